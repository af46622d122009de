/*
 * Adds display data to a stored preference: the contact name, contactHash copied into contactType,
 * the theme actually shown, the selection state, and whether the theme differs from the app's.
 * Both constructors start effectiveThemeId at the row's theme id.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

public class MarkedContactSpecificPref extends ContactSpecificPref {
    public int contactType;
    public String contactName = "";
    public String effectiveThemeId = "";

    public boolean isSelected;
    public Boolean isForeignTheme = false;

    public MarkedContactSpecificPref(long contactId, String themeId) {
        super(contactId, themeId);
        this.effectiveThemeId = themeId;
    }

    public MarkedContactSpecificPref(ContactSpecificPref pref) {
        super(pref);
        this.effectiveThemeId = pref.themeId;
    }
}
