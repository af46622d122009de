/*
 * Plain record of one catalog item as read from the billing XML, with every property kept as a
 * string. The boolean-style methods compare those strings case-insensitively against the kind
 * constants in BillingConstants or against true.
 */
package com.dralevo.billing.data;

public class NbbSku {

    public String attribute;
    public String period;
    public String active;
    public String sku;
    public String recommended;
    public String limited_time;

    public NbbSku(String attribute, String period, String active, String sku,
                  String recommended, String limited_time) {
        this.attribute = attribute;
        this.period = period;
        this.active = active;
        this.sku = sku;
        this.recommended = recommended;
        this.limited_time = limited_time;
    }

    /**
     * Field-by-field copy that lets NbbSkuDetails start from a catalog entry; the strings are
     * shared, which is harmless since strings cannot change.
     */
    public NbbSku(NbbSku skuParam) {
        this.attribute = skuParam.attribute;
        this.period = skuParam.period;
        this.active = skuParam.active;
        this.sku = skuParam.sku;
        this.recommended = skuParam.recommended;
        this.limited_time = skuParam.limited_time;
    }

    /**
     * True for both one-time kinds, consumable or not; subscriptions and unknown kinds give false.
     */
    public boolean isInApp() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_NOT_CONSUMABLE)
                || attribute.equalsIgnoreCase(BillingConstants.ONETIME_CONSUMABLE);
    }

    public boolean isOnetimeNotConsumable() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_NOT_CONSUMABLE);
    }

    public boolean isOnetimeConsumable() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_CONSUMABLE);
    }

    public boolean isRecommended() {
        // Any value other than true in some letter case, such as yes or 1, counts as false.
        return recommended.equalsIgnoreCase("true");
    }

    public boolean isActive() {
        return active.equalsIgnoreCase("true");
    }

    public boolean isLimitedTimePromotion() {
        return limited_time.equalsIgnoreCase("true");
    }

    public boolean isSubs() {
        return attribute.equalsIgnoreCase(BillingConstants.SUBS);
    }

}
