/*
 * Declares static native calls for texture cropping: the handle from initCropTexture is passed to
 * cropTexture and then to cropTextureRelease.
 */
package com.selbetix.bzmedia.opengl;

public class CropTextureUtil {

    public static native long initCropTexture(boolean outputIsSquare);

    public static native int cropTexture(long handle, int textureIn, int srcWidth, int srcHeight, int top, int left, int mDstWidth, int mDstHeight);

    public static native int cropTextureRelease(long mNativeContext);
}
