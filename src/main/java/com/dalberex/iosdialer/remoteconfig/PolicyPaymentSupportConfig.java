package com.dalberex.iosdialer.remoteconfig;

/**
 * Support and payment links; the reader returns null if any of the four fields is null.
 */
public class PolicyPaymentSupportConfig {
    public String privacy_terms_of_service_url;
    public String payment_url;
    public String support_email;
    public String oppo_set_as_default_phone_app_url;

    public PolicyPaymentSupportConfig( String privacy_terms_of_service_url, String payment_url, String support_email, String oppo_set_as_default_phone_app_url ) {
        this.privacy_terms_of_service_url = privacy_terms_of_service_url;
        this.payment_url = payment_url;
        this.support_email = support_email;
        this.oppo_set_as_default_phone_app_url = oppo_set_as_default_phone_app_url;
    }
}
