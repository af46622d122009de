package com.dalberex.iosdialer.remoteconfig;

/**
 * A promotion with discount and end time; the end time is parsed with the US medium-date,
 * short-time format.
 */
public class LimitedTimePromotionConfig {
    public long discount;
    
    public String localEndTime;

    public LimitedTimePromotionConfig( long discount, String localEndTime ) {
        this.discount = discount;
        this.localEndTime = localEndTime;
    }
}
