/*
 * Native bindings where the long handle from initNative goes first to every other call, and
 * setNoiseTexture supplies an extra texture id.
 */
package com.cydaro.effect.opengl;

public class NoiseEffectProgram
{
    public static native long initNative(boolean transparent);
    public static native int onDrawFrame(long program, int texInId, float offset);
    public static native int release(long program);
    public static native void setInputSize(long program, float w, float h);
    public static native void setNoiseTexture(long program, int noiseTextureId);
}
