/*
 * Native bindings where the long handle from initNative is passed first to setInputSize,
 * onDrawFrame and release.
 */
package com.cydaro.effect.opengl;

public class GLightEffectProgram
{
    public static native long initNative(boolean transparent);
    public static native void setInputSize(long program, float w, float h);
    public static native int onDrawFrame(long program, int texInId, float radius);
    public static native int release(long program);
}
