/*
 * Holds one call log entry. The constructor replaces each null argument with a default, so no
 * getter returns null.
 */
package com.dalberex.iosdialer.contactlog;

import java.util.Date;

import app.util2.RandomPaletteColors;

public class CallRecord {
    private final Long id;
    private final Date date;
    private final Long duration;
    private final String name;
    private final String number;
    private final int type;
    private final String geocodedLocation;
    private final String photoUri;
    private int colorIndex;


    /**
     * Shared fallback returned by RecentManager.getRecord. Its number is the text Unknown, its id
     * and type are -1, and its date is fixed when the class loads.
     */
    public static final CallRecord UNKNOWN = new CallRecord("Unknown", null, null,
            null, null, null, null, null);

    /**
     * The number comes first, before id. The defaults are id -1, date now, duration 0, type -1 and
     * empty strings for the text fields.
     */
    public CallRecord(String number, Long id, Date date, Long duration, String name, Integer type, String geocodedLocation, String photoUri) {
        this.id = id != null ?  id : -1;
        this.date = date != null ? date : new Date();
        this.number = number != null ? number : "";
        this.duration = duration != null ? duration : 0;
        this.name = name != null ? name : "";
        this.type = type != null ? type : -1;
        this.geocodedLocation = geocodedLocation != null ? geocodedLocation : "";
        this.photoUri = photoUri != null ? photoUri : "";
        // Computed once, from the number after its null default is applied, so the palette call
        // never sees null.
        this.colorIndex = RandomPaletteColors.randomPaletteColor(this.number.hashCode(), true);
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
