package com.dalberex.iosdialer.remoteconfig;

/**
 * Remote-config description of the call themes index. The reader rejects it if any of the five
 * string fields is null.
 */
public class CallThemesConfig {
    public String baseUrl;
    public String index_dir;
    public String index_filename;
    public String themes_dir;
    public String thumbnails_dir;
    public int start;
    public int end;
    public boolean enable_s;

    public CallThemesConfig( String baseUrl, String index_dir, String index_filename, String themes_dir, String thumbnails_dir, int start, int end, boolean enable_s ) {
        this.baseUrl = baseUrl;
        this.index_dir = index_dir;
        this.index_filename = index_filename;
        this.themes_dir = themes_dir;
        this.thumbnails_dir = thumbnails_dir;
        this.start = start;
        this.end = end;
        this.enable_s = enable_s;
    }
}
