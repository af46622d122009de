/*
 * Wraps a native encoder that is reached only through an int handle. The Builder collects four
 * required settings (input sample rate, channel count, output sample rate, bitrate) plus an
 * optional quality level and five optional tag strings, and create() passes all of them to the
 * native init. Each public method then forwards the stored handle and its own arguments to the
 * static native method of the same name and returns that method's result unchanged.
 */
package com.dralevo.audiorecorder.lame;

public class Encoder {

    public static class Builder {

        /**
         * Quality defaults to 7 unless quality() is called, and is passed to init without any
         * range check.
         */
        private int quality = 7;

        /**
         * These tag fields stay null unless their setter is called, and null goes straight through
         * to init.
         */
        private String title = null;
        private String artist = null;
        private String album = null;
        private String year = null;
        private String comment = null;

        private final int inputSampleRate;
        private final int channels;
        private final int outputSampleRate;
        private final int bitrate;

        /**
         * The four required settings are fixed here; the optional ones are set by the chained
         * setters before create().
         */
        public Builder(int inputSampleRate, int channels, int outputSampleRate, int bitrate) {
            this.inputSampleRate = inputSampleRate;
            this.channels = channels;
            this.outputSampleRate = outputSampleRate;
            this.bitrate = bitrate;
        }

        /**
         * Each call builds a new Encoder and makes a new native init call, so one Builder can
         * produce several independent handles.
         */
        public Encoder create() {
            return new Encoder(this);
        }

        public Builder id3tagAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder id3tagArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder id3tagComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder id3tagTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder id3tagYear(String year) {
            this.year = year;
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

    }

    // Native encoder handle returned by init
    private final int handle;

    /**
     * The handle from init is the object's only state, and it is final, so every later call uses
     * the same native instance.
     */
    private Encoder(Builder builder) {
        handle = init(builder.inputSampleRate, builder.channels, builder.outputSampleRate,
                builder.bitrate, builder.quality, builder.title, builder.artist, builder.album,
                builder.year, builder.comment);
    }

    /**
     * The native methods are static and take the handle explicitly; the instance wrappers below
     * supply it.
     */
    private static native void cherinboStereo2Mono(int handle, short[] buffer,int samples_read);
    private static native int cherinboVOEProcess(int handle, short[] buffer, int samples_read, int sampleCount);
    private static native void close(int handle);
    private static native int encode(int handle, short[] bufferLeft, short[] bufferRight,
            int samplesRead, byte[] mp3Buffer);
    private static native int encodeBufferInterleaved(int handle, short[] pcm,
            int samplesRead, byte[] mp3buf);
    private static native int flush(int handle, byte[] mp3Buffer);
    private static native int init(int inputSampleRate, int channels, int outputSampleRate,
            int bitrate, int quality, String title, String artist, String album, String year, String comment);

    public void cherinboStereo2Mono(short[] buffer,int samples_read){
        cherinboStereo2Mono(handle, buffer, samples_read);
    }

    public int cherinboVOEProcess(short[] buffer, int samples_read, int sampleCount) {
        return cherinboVOEProcess(handle, buffer, samples_read, sampleCount);
    }

    /**
     * Closes LAME.
     */
    public void close() {
        close(handle);
    }

    /**
     * Takes separate left and right sample arrays and samplesRead, writes output into mp3Buffer,
     * and returns the native int result unchanged.
     */
    public int encode(short[] bufferLeft, short[] bufferRight, int samplesRead, byte[] mp3Buffer) {
        return encode(handle, bufferLeft, bufferRight, samplesRead, mp3Buffer);
    }

    public int encodeBufferInterleaved(short[] pcm, int samplesRead, byte[] mp3buf) {
        return encodeBufferInterleaved(handle, pcm, samplesRead, mp3buf);
    }

    /**
     * Writes whatever the native side still holds into mp3buf and returns the native int result.
     */
    public int flush(byte[] mp3buf) {
        return flush(handle, mp3buf);
    }

}
