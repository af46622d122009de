/*
 * Stand-in for com.selbetix.bzmedia.bean.VideoRecordParams of the native media SDK (not in this
 * repository): what the native VideoRecorder reads when a recording starts.
 */
package com.selbetix.bzmedia.bean;

import com.selbetix.bzmedia.BZMedia;

public class VideoRecordParams {
    private int targetWidth;
    private int targetHeight;
    private int videoFrameRate;
    private boolean needFlipVertical;
    private BZMedia.PixelFormat pixelFormat;
    private boolean needAudio;
    private boolean allFrameIsKey;
    private boolean synEncode;
    private String outputPath;

    public void setTargetWidth(int targetWidth) { this.targetWidth = targetWidth; }

    public void setTargetHeight(int targetHeight) { this.targetHeight = targetHeight; }

    public void setVideoFrameRate(int videoFrameRate) { this.videoFrameRate = videoFrameRate; }

    public void setNeedFlipVertical(boolean needFlipVertical) { this.needFlipVertical = needFlipVertical; }

    public void setPixelFormat(BZMedia.PixelFormat pixelFormat) { this.pixelFormat = pixelFormat; }

    public void setNeedAudio(boolean needAudio) { this.needAudio = needAudio; }

    public void setAllFrameIsKey(boolean allFrameIsKey) { this.allFrameIsKey = allFrameIsKey; }

    public void setSynEncode(boolean synEncode) { this.synEncode = synEncode; }

    public void setOutputPath(String outputPath) { this.outputPath = outputPath; }

    /** Read by the native recorder. */
    public String getOutputPath() { return outputPath; }
}
