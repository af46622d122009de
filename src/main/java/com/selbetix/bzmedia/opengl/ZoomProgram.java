/*
 * Declares static native calls for zoom and drag drawing. initNative returns a context handle that
 * every later setter and onDrawFrame take, until release is called with it.
 */
package com.selbetix.bzmedia.opengl;

/**
 * <pre>
 *     desc   : openGL加速放大缩小、拖动
 *
 * </pre>
 */

public class ZoomProgram {

    public native static long initNative(boolean outputIsSquare);

    public native static int onDrawFrame(long mNativeContext,int textureId);

    public native static void setTextureSize(long mNativeContext,int width,int height);

    public native static void setRadius(long mNativeContext,float radius);

    public native static void setZoomRatio(long mNativeContext,float value);

    public native static void setCenterPoint(long mNativeContext,float point_x, float point_y);

    public native static int release(long mNativeContext);


}
