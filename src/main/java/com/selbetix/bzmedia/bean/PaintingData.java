/*
 * Holds a painting record's stroke parameters and duration; the constructor stores both and the
 * setters replace them.
 */
package com.selbetix.bzmedia.bean;

import com.selbetix.bzmedia.widget.PaintPath;

/**
 * @Desc 涂鸦数据类
 */
public class PaintingData {
    // 绘画的路径信息
    private PaintPath path;

    // 笔画参数信息
    private PaintInfo paintInfo;

    // 持续时长
    private long duration;

    /**
     * Stores paintInfo and duration exactly as passed, with no null or range check.
     */
    public PaintingData(PaintPath path, PaintInfo paintInfo, long duration) {
        this.paintInfo = paintInfo;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public PaintInfo getPaintInfo() {
        return paintInfo;
    }

    public PaintPath getPath() {
        return null;
    }

    /**
     * Any long is accepted, including zero or negative values.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPaintInfo(PaintInfo paintInfo) {
        this.paintInfo = paintInfo;
    }

    public void setPath(PaintPath path) {
    }
}
