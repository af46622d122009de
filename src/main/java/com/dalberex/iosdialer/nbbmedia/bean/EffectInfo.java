/*
 * Holds one video effect: its EffectEngine type and the time window in which it applies. It is
 * parcelable, and its transient effect processor is skipped both by writeToParcel and by Java
 * serialization. The processor is also left out of equals and hashCode, so two entries with the
 * same type and window are equal whether or not a processor has been attached.
 */
package com.dalberex.iosdialer.nbbmedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydaro.effect.opengl.EffectEngine;

import java.util.Objects;

import effects.Effect;

public class EffectInfo implements Parcelable {
    /**
     * Attached lazily by BaseHelper.applyEffects on the first frame inside the window, then
     * reused.
     */
    private transient Effect effectProcessor;
    private EffectEngine.EffectType effectType;
    /**
     * Inclusive bounds, compared directly against the position that applyEffects receives.
     */
    private long startTime;
    private long endTime;

    public EffectInfo(EffectEngine.EffectType effectType, long startTime, long endTime) {
        this.effectType = effectType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EffectInfo that = (EffectInfo) o;
        return startTime == that.startTime
                && endTime == that.endTime
                && effectType == that.effectType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(effectType, startTime, endTime);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored as its ordinal, with -1 for null, so reordering the EffectType
        // constants changes what earlier parcels decode to.
        dest.writeInt(this.effectType == null ? -1 : this.effectType.ordinal());
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * The reads must follow the write order of int, long, long; the preset values are overwritten
     * by those reads.
     */
    protected EffectInfo(Parcel in) {
        this.effectType = null;
        this.startTime = -1L;
        this.endTime = -1L;
        int tmpEffectType = in.readInt();
        this.effectType = tmpEffectType == -1 ? null : EffectEngine.EffectType.values()[tmpEffectType];
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<EffectInfo> CREATOR = new Parcelable.Creator<EffectInfo>() {

        @Override
        public EffectInfo createFromParcel(Parcel source) {
            return new EffectInfo(source);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    public EffectEngine.EffectType getEffectType() {
        return effectType;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEffectProcessor(Effect effectProcessor) {
        this.effectProcessor = effectProcessor;
    }

    public Effect getEffectProcessor() {
        return effectProcessor;
    }
}
