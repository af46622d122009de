/*
 * Holds one contact's call preferences as a Room table row that can also travel in a Parcel: a
 * theme id, a flash switch with its text, and three voice-speaker switches. writeToParcel and the
 * Parcel constructor must use the same field order, so any new field goes into both at the same
 * position.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactSpecificPref implements Parcelable {
    public int primaryKey = 0;

    public long contactId;

    /**
     * Empty means the contact has no theme of its own, and CspDataSource then shows the app's
     * selected theme for the contact.
     */
    public String themeId = "";

    /**
     * The switch fields default to 0, and the table stores them as non-null integers.
     */
    public int flashSwitch = 0;

    public String flashCharSequence = "";

    public int numberVoiceSpeakerSwitch = 0;

    public int lastFourDigitsNumberVoiceSpeakerSwitch = 0;

    public int regionVoiceSpeakerSwitch = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(primaryKey);
        dest.writeLong(contactId);
        dest.writeString(themeId);
        dest.writeInt(flashSwitch);
        dest.writeString(flashCharSequence);
        dest.writeInt(numberVoiceSpeakerSwitch);
        dest.writeInt(lastFourDigitsNumberVoiceSpeakerSwitch);
        dest.writeInt(regionVoiceSpeakerSwitch);
    }

    public ContactSpecificPref(long contactId, String themeId) {
        this.contactId = contactId;
        this.themeId = themeId;
    }

    /**
     * Copies every field. MarkedContactSpecificPref builds its entries from stored rows this way.
     */
    public ContactSpecificPref(ContactSpecificPref pref) {
        this.primaryKey = pref.primaryKey;
        this.contactId = pref.contactId;
        this.themeId = pref.themeId;
        this.flashSwitch = pref.flashSwitch;
        this.flashCharSequence = pref.flashCharSequence;
        this.numberVoiceSpeakerSwitch = pref.numberVoiceSpeakerSwitch;
        this.lastFourDigitsNumberVoiceSpeakerSwitch = pref.lastFourDigitsNumberVoiceSpeakerSwitch;
        this.regionVoiceSpeakerSwitch = pref.regionVoiceSpeakerSwitch;
    }

    public ContactSpecificPref() {
        this.themeId = "";
        this.flashCharSequence = "";
    }

    /**
     * Reads int, long, string, int, string, int, int, int, exactly as writeToParcel writes them;
     * reading in any other order would shift every later value.
     */
    protected ContactSpecificPref(Parcel in) {
        themeId = "";
        flashCharSequence = "";
        primaryKey = in.readInt();
        contactId = in.readLong();
        themeId = in.readString();
        flashSwitch = in.readInt();
        flashCharSequence = in.readString();
        numberVoiceSpeakerSwitch = in.readInt();
        lastFourDigitsNumberVoiceSpeakerSwitch = in.readInt();
        regionVoiceSpeakerSwitch = in.readInt();
    }

    /**
     * Android's Parcelable contract requires this CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ContactSpecificPref> CREATOR = new Creator<ContactSpecificPref>() {
        @Override
        public ContactSpecificPref createFromParcel(Parcel in) {
            return new ContactSpecificPref(in);
        }

        @Override
        public ContactSpecificPref[] newArray(int size) {
            return new ContactSpecificPref[size];
        }
    };

}
