/*
 * Adds two native handle values to a ViewMark built from a start time, end time and view; each
 * handle starts at 0 until set.
 */
package com.selbetix.bzmedia.bean;

import android.view.View;

/**
 * 带原生句柄的视图标记
 */
public class NativeMark extends ViewMark {
    /**
     * Starts at 0L; this and saveNativeHandle are stored and returned unchanged, with no check.
     */
    private long nativeHandle = 0L; // 关联的原生句柄地址
    private long saveNativeHandle = 0L; // 保存用的原生句柄地址
    public NativeMark(long startTime, long endTime, View view) {
        super(startTime, endTime, view);
    }
    public long getNativeHandle() {
        return nativeHandle;
    }
    public long getSaveNativeHandle() {
        return saveNativeHandle;
    }
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }
    public void setSaveNativeHandle(long saveNativeHandle) {
        this.saveNativeHandle = saveNativeHandle;
    }
}
