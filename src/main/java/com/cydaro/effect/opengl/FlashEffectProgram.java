/*
 * Native bindings with no input-size call; the handle from initNative goes to onDrawFrame and
 * release.
 */
package com.cydaro.effect.opengl;

public class FlashEffectProgram
{
    public static native long initNative(boolean transparent);
    public static native int onDrawFrame(long program, int texInId, float radius);
    public static native int release(long program);
}
