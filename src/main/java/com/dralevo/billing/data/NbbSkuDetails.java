/*
 * Joins a catalog NbbSku with the store's SkuDetails for the same product id and derives display
 * fields from the price. The constructor copies the catalog entry, checks that the ids match
 * ignoring case, converts the price, resolves the currency, and last splits the formatted price
 * into symbol and number.
 */
package com.dralevo.billing.data;

import com.android.billingclient.api.SkuDetails;

import java.util.Currency;
import java.util.Locale;

public class NbbSkuDetails extends NbbSku {
    // From SkuDetail
    public final SkuDetails skuDetails;
    public final String title;
    public final String price;
    public final String description;

    public String price_symbol;
    public String price_number;

    public boolean isPurchased = false;
    public String purchaseToken = "";

    public double priceAmount; // 2.5567
    public String currencyCode; // USD, EUR
    public String currencySymbol; // $, €
    public String deprecatedPreviousPrice;

    public NbbSkuDetails(NbbSku nbbSku, SkuDetails skuDetails) {
        super(nbbSku);

        if( !skuDetails.getSku().equalsIgnoreCase(sku) ) {
            throw new IllegalStateException("NbbSkuDetails has different sku with superclass NbbSku!");
        }

        this.skuDetails = skuDetails;

        this.title = skuDetails.getTitle();
        this.price = skuDetails.getPrice();
        this.description = skuDetails.getDescription();

        // Store prices come in millionths, so 2,990,000 micros becomes 2.99.
        this.priceAmount = skuDetails.getPriceAmountMicros() / 1000000.0;
        this.currencyCode = skuDetails.getPriceCurrencyCode();
        // Currency.getInstance throws IllegalArgumentException for an unknown code, and getSymbol
        // depends on the device's default locale.
        Currency currency = Currency.getInstance(currencyCode);
        this.currencySymbol = currency.getSymbol();

        // A figure 1.5 times the real price: USD at 2.00 gives USD 3.00, with the decimal
        // separator taken from the default locale.
        this.deprecatedPreviousPrice = currencyCode + " " +
                String.format(Locale.getDefault(), "%.2f", 1.5 * priceAmount);

        splitPriceSymbol();
    }

    private void splitPriceSymbol() {
        price_symbol = "";
        price_number = price;

        // split a leading currency symbol, or else a leading currency code, off the price
        if( currencySymbol != null && currencySymbol.length() != 0
                && price.toLowerCase().indexOf(currencySymbol.toLowerCase()) == 0 ) {
            price_symbol = currencySymbol;
            price_number = price.substring(currencySymbol.length());
        }
        else if( currencyCode != null && currencyCode.length() != 0
                && price.toLowerCase().indexOf(currencyCode.toLowerCase()) == 0 ) {
            price_symbol = currencyCode;
            price_number = price.substring(currencyCode.length());
        }
    }
}
