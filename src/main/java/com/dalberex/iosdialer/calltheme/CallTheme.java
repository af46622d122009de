/*
 * Models one call theme as a table row: an id plus two flag strings that count as set only when
 * equal to "1" in any case, and a primaryKey that stays 0 until the row is read back.
 */
package com.dalberex.iosdialer.calltheme;

public class CallTheme {
    public int primaryKey = 0;

    public String id;

    // "1" when the theme is premium
    public String p;

    // "1" when the theme has background music
    public String m;

    public CallTheme() {}

    public CallTheme(String id, String premium,String bgm) {
        this.id = id;
        this.p = premium;
        this.m = bgm;
    }

    /**
     * Both flags default to "0", so hasBgm and isPremium return false.
     */
    public CallTheme(String id) {
        this.id = id;
        this.p = "0";
        this.m = "0";
    }

    public enum DownloadState {
        UNDEFINED,
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED
    }

    public boolean hasBgm()
    {
        return m != null && m.equalsIgnoreCase("1");
    }

    public boolean isPremium() {
        return p.equalsIgnoreCase("1");
    }

}
