/*
 * Carries the settings for one theme video render. The constructor fixes the context, the source
 * and destination paths and the target encoder size. The setters fill in the trim window,
 * duration, viewport, canvas size and matrix before the object goes to ThemeSaver.save. save
 * refuses the object unless the target size is positive and both viewport and matrix are set.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Context;
import android.graphics.Matrix;

import com.selbetix.bzmedia.bean.ViewPort;

public class ThemeSaveParams {

    private final Context context;
    private final String inputPath;
    private final String outputPath;
    /**
     * The trim window is passed to the frame getter and to clipAudio. When start is above zero and
     * end is after start, their difference replaces duration as the progress denominator.
     */
    private long startTime;
    private long endTime;
    private long duration;
    /**
     * Destination rectangle on the canvas bitmap that each decoded frame is scaled into.
     */
    private ViewPort viewPort;
    private String imagePath;
    /**
     * The encoder rounds the target size down to a multiple of 8, so 725 becomes 720.
     */
    private final int targetWidth;
    private final int targetHeight;
    /**
     * Size of the ARGB canvas bitmap that frames are composited onto; Bitmap.createBitmap rejects
     * zero or negative values.
     */
    private int width;
    private int height;
    /**
     * Stays null until setMatrix is called, and save reports failure while it is null.
     */
    private Matrix matrix = null;

    public ThemeSaveParams(Context context, String inputPath, String outputPath, int targetWidth, int targetHeight) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public Context getContext() {return this.context;}

    public long getDuration() {return duration;}

    public long getEndTime() {return endTime;}

    public String getImagePath() {return imagePath;}

    public String getInputPath() {return this.inputPath;}

    public String getOutputPath() {return this.outputPath;}

    public int getTargetHeight() {return this.targetHeight;}

    public int getTargetWidth() {return this.targetWidth;}

    public long getStartTime() {return startTime;}

    public ViewPort getViewPort() {return viewPort;}

    public int getHeight() {
        return height;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {return width;}

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setViewPort(ViewPort viewPort) {
        this.viewPort = viewPort;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
