/*
 * Declares static native calls that draw YUV420 byte frames. The handle from init is passed to
 * draw, setRotation and setFlip, and finally to release.
 */
package com.selbetix.bzmedia.opengl;

/**
 * <pre>
 *     desc   : openGL加速YUV420P数据
 *
 * </pre>
 */
public class YUV420Program {

    public native static long init();

    public native static int draw(long handle, byte[] data, int width, int height);

    public native static void release(long handle);

    public native static void setRotation(long mNativeContext, int rotation);

    public native static void setFlip(long mNativeContext, boolean flipVertical, boolean flipHorizontal);

}
