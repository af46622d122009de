/*
 * Collects the input and output paths plus transcoding options: key frame interval, time range,
 * target size, bitrate and frame rate. Unset options hold negative defaults. Bitrate can be set
 * directly or derived from the source through setVideoDefinition or setVideoDefinitionRatio. Both
 * read a VideoInfo from BZMedia.b for the input path and overwrite bitRate. Whichever of the three
 * runs last wins. Target size should be set before setVideoDefinition, because that method reads
 * it.
 */
package com.selbetix.bzmedia.bean;

import com.selbetix.bzmedia.BZMedia;

import ua.g_2;

public class VideoTransCodeParams {
    private final String inputPath;
    private final String outputPath;
    private int gopSize = 30;//关键帧间隔
    private long startTime = -1;
    private long endTime = -1;
    /**
     * The -2 default is not positive, so setVideoDefinition falls back to the source dimensions
     * until both targets are set.
     */
    private int targetWidth = -2;
    private int targetHeight = -2;
    private long bitRate = -1;
    private int frameRate = -1;

    /***
     * @param inputPath 输入路径
     * @param outputPath 输出路径
     */
    public VideoTransCodeParams(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public long getBitRate() {
        return bitRate;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getGopSize() {
        return gopSize;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTargetHeight(int targetHeight) {
        // Rounds toward zero to an even value; 721 becomes 720 and -3 becomes -2.
        this.targetHeight = (targetHeight / 2) * 2;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = (targetWidth / 2) * 2;
    }

    /**
     * Leaves bitRate unchanged when the definition or input path is null or when BZMedia.b returns
     * null.
     */
    public void setVideoDefinition(VideoDefinition videoDefinition) {
        if (videoDefinition == null || inputPath == null) {
            return;
        }

        VideoInfo videoInfo = BZMedia.b(inputPath);
        if (videoInfo == null) {
            return;
        }

        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();

        // The target size replaces the source size only when both sides are positive.
        if (targetWidth > 0 && targetHeight > 0) {
            width = targetWidth;
            height = targetHeight;
        }

        // Takes the lower of the source bitrate and g_2.a for the chosen size. For example, with
        // 4000000 and 3000000 the result is 3000000, MIDDLE gives 1500000 and LOW gives 750000.
        long bitRate = Math.min(videoInfo.getVideoBitRate(), g_2.a(width, height));
        switch (videoDefinition) {
            case HIGH:
                break;
            case MIDDLE:
                bitRate /= 2;
                break;
            case LOW:
                bitRate /= 4;
                break;
        }

        this.bitRate = bitRate;
    }

    /**
     * Scales the source video bitrate by the ratio without target size or the g_2.a cap, so 0.5 on
     * 4000000 gives 2000000. A ratio of zero or below leaves bitRate unchanged.
     */
    public void setVideoDefinitionRatio(float precent) {
        if (precent <= 0 || inputPath == null) {
            return;
        }

        VideoInfo videoInfo = BZMedia.b(inputPath);
        if (videoInfo == null) {
            return;
        }

        bitRate = (long) (videoInfo.getVideoBitRate() * precent);
    }
}
