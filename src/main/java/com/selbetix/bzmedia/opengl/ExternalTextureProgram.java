/*
 * Declares static native calls for drawing an external video texture. initNative returns a context
 * handle that the other calls take, from initGlResource through drawing, rotation and flip changes
 * to releaseGlResource.
 */
package com.selbetix.bzmedia.opengl;

/**
 * <pre>
 *     desc   : openGL加速外部视频纹理(SurfaceTexture)
 * </pre>
 */
public class ExternalTextureProgram {

    public native static long initNative(boolean flipVertical, boolean flipHorizontal);

    /**
     * Convenience overload that passes false for the horizontal flip, so only the vertical flip is
     * chosen by the caller.
     */
    public static long initNative(boolean flipVertical) {
        return initNative(flipVertical, false);
    }


    public native static int initGlResource(long mNativeContext);

    public native static int onDrawFrame(long mNativeContext);

    public native static int setVideoRotation(long mNativeContext,int rotation);

    public native static int setFlip(long handle,boolean flipVertical,boolean flipHorizontal);

    public native static int releaseGlResource(long mNativeContext);

}
