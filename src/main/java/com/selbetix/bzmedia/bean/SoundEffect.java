/*
 * Carries a named audio effect's tempo, pitch and speed plus a start and end time, and moves it
 * across Android Parcels. writeToParcel, readFromParcel and the Parcel constructor all use one
 * field order, so the three must change together. CREATOR lets the platform rebuild instances and
 * arrays from a Parcel.
 */
package com.selbetix.bzmedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc 效果器数据
 */
public class SoundEffect implements Parcelable {
    /**
     * 名称
     */
    private String name;
    /**
     * 节拍参数
     */
    private float tempo = 1.0f;
    /**
     * 音调参数
     */
    private float pitch = 1.0f;
    /**
     * 播放速度参数
     */
    private float speed = 1.0f;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * Leaves tempo, pitch and speed at 1.0f, name null and both times 0.
     */
    public SoundEffect() {
    }

    /**
     * Overwrites every field of this existing instance in place, reading in the order
     * writeToParcel wrote: name, three floats, then two longs.
     */
    public void readFromParcel(Parcel source) {
        name = source.readString();
        tempo = source.readFloat();
        pitch = source.readFloat();
        speed = source.readFloat();
        startTime = source.readLong();
        endTime = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(tempo);
        dest.writeFloat(pitch);
        dest.writeFloat(speed);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Sets only pitch; tempo and speed stay at 1.0f, name null and both times 0.
     */
    public SoundEffect(float pitch) {
        this.pitch = pitch;
    }

    /**
     * Start and end times are left at 0 and must be set separately.
     */
    public SoundEffect(String name, float tempo, float pitch, float speed) {
        this.name = name;
        this.tempo = tempo;
        this.pitch = pitch;
        this.speed = speed;
    }

    protected SoundEffect(Parcel in) {
        name = in.readString();
        tempo = in.readFloat();
        pitch = in.readFloat();
        speed = in.readFloat();
        startTime = in.readLong();
        endTime = in.readLong();
    }


    public static final Creator<SoundEffect> CREATOR = new Creator<SoundEffect>() {
        @Override
        public SoundEffect createFromParcel(Parcel in) {
            return new SoundEffect(in);
        }

        @Override
        public SoundEffect[] newArray(int size) {
            return new SoundEffect[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parceled content holds no special objects such as file
        // descriptors.
        return 0;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public float getPitch() {
        return pitch;
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getTempo() {
        return tempo;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }
}
