package com.dalberex.iosdialer.remoteconfig;

/**
 * Update prompt settings; accepted only when all three strings are present and targetVersion is
 * greater than 365.
 */
public class VersionUpdateConfig {
    public boolean mandatory;
    public String market_url;
    public String web_url;
    public String description;
    public int targetVersion;

    public VersionUpdateConfig( boolean mandatory, String market_url, String web_url, String description, int targetVersion ) {
        this.mandatory = mandatory;
        this.market_url = market_url;
        this.web_url = web_url;
        this.description = description;
        this.targetVersion = targetVersion;
    }
}
