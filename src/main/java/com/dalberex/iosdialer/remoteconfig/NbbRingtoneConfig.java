package com.dalberex.iosdialer.remoteconfig;

/**
 * Ringtone index settings; max_cate_count and p_interval must be at least -1 for the config to be
 * accepted.
 */
public class NbbRingtoneConfig {
    public String baseUrl;
    public String index_filename;
    public String ringtone_dir;
    public int max_cate_count;
    public boolean daily_shuffle;
    public int p_interval;

    public NbbRingtoneConfig( String baseUrl, String index_filename, String ringtone_dir, int max_cate_count, boolean daily_shuffle, int p_interval ) {
        this.baseUrl = baseUrl;
        this.index_filename = index_filename;
        this.ringtone_dir = ringtone_dir;
        this.max_cate_count = max_cate_count;
        this.daily_shuffle = daily_shuffle;
        this.p_interval = p_interval;
    }
}
