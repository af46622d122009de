/*
 * Holds a video's width, height, duration, rotation, frame rate, bit rates and sample rate through
 * plain getters and setters. Its one computed result is getVideoScaleSize, which swaps width and
 * height for quarter-turn rotations and then fits that size into a bounding box. The box keeps the
 * aspect ratio and gives even dimensions.
 */
package com.selbetix.bzmedia.bean;

import android.util.Size;

public class VideoInfo {
    private int width;
    private int height;
    private long duration;
    private int rotate;
    private double frameRate;
    private long videoBitRate;
    private long audioBitRate;
    private long sampleRate;

    /**
     * Returns the rotated size scaled to fit inside maxVideoWidth by maxVideoHeight. Because the
     * scale may exceed 1, small videos are enlarged as well.
     */
    public Size getVideoScaleSize(int maxVideoWidth, int maxVideoHeight) {
        Size size = new Size(getWidth(), getHeight());
        // Only exact 90 or 270 swap the axes; any other rotation value keeps width and height as
        // stored.
        if (getRotate() == 90 || getRotate() == 270) {
            size = new Size(getHeight(), getWidth());
        }
        // If either bound or either dimension is not positive, the size is returned unscaled and
        // unrounded, which also avoids dividing by zero.
        if (maxVideoWidth > 0 && maxVideoHeight > 0 && size.getWidth() > 0 && size.getHeight() > 0) {
            float widthScale = maxVideoWidth * 1.0f / size.getWidth();
            float heightScale = maxVideoHeight * 1.0f / size.getHeight();
            // The smaller factor keeps both sides within the box. Example: 1002x600 with a
            // 501x1000 box gives factors 0.5 and about 1.67, so scale is 0.5 and the size is
            // 501x300.
            float scale = Math.min(heightScale, widthScale);
            int w = (int) (size.getWidth() * scale);
            int h = (int) (size.getHeight() * scale);
            // Truncating division rounds down to even, so the 501 from that example becomes 500,
            // giving 500x300.
            w = (w / 2) * 2;
            h = (h / 2) * 2;
            size = new Size(w, h);
        }
        return size;
    }

    public long getAudioBitRate() {
        return audioBitRate;
    }

    public long getDuration() {
        return duration;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public long getVideoBitRate() {
        return videoBitRate;
    }

    public int getWidth() {
        return width;
    }

    public void setAudioBitRate(long audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setVideoBitRate(long videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", rotate=" + rotate +
                ", frameRate=" + frameRate +
                ", videoBitRate=" + videoBitRate +
                ", audioBitRate=" + audioBitRate +
                ", sampleRate=" + sampleRate +
                '}';
    }
}
