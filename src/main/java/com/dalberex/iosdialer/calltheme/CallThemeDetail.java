/*
 * Extends a theme with display and download fields, which start as empty strings, and a download
 * status that starts as UNDEFINED.
 */
package com.dalberex.iosdialer.calltheme;

public class CallThemeDetail extends CallTheme{

    public DownloadState status = DownloadState.UNDEFINED;

    public String name = "";

    public String previewUrl = "";

    public String path = "";

    public String downloadUrl = "";

    public String thumbnailUrl = "";

    /**
     * Copies only id and the two flags, so primaryKey stays 0 and every detail field stays empty.
     */
    public CallThemeDetail(CallTheme theme) {
        super(theme.id,theme.p, theme.m);
    }

    public CallThemeDetail(String id, String name, String url) {
        super(id,"0","0");
        this.name = name != null ? name : "";
        this.downloadUrl = url != null ? url : "";
    }
}
