/*
 * Native bindings where the long handle from initNative is passed first to onDrawFrame, release
 * and setInputSize.
 */
package com.cydaro.effect.opengl;

public class OldFilmEffectProgram
{
    public static native long initNative(boolean transparent);
    public static native int onDrawFrame(long program, int texInId, float offset);
    public static native int release(long program);
    public static native void setInputSize(long program, float w, float h);
}
