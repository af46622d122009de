/*
 * Value object holding decoded frame dimensions and four crop offsets, compared and hashed by all
 * six ints so equal settings match in hash-based collections.
 */
package com.selbetix.bzmedia.bean;

import java.util.Objects;

/**
 * @Desc 解码信息
 */
public class DecoderInfo {
    /**
     * 解码宽度
     */
    public int mCodecWidth;
    public int mCodecHeight;
    public int mCropLeft;
    public int mCropTop;
    public int mCropRight;
    public int mCropBottom;
    /**
     * Equality needs the exact same class, so a subclass instance never equals a DecoderInfo even
     * with matching fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DecoderInfo that = (DecoderInfo) o;
        return mCodecWidth == that.mCodecWidth && mCodecHeight == that.mCodecHeight && mCropLeft == that.mCropLeft && mCropTop == that.mCropTop && mCropRight == that.mCropRight && mCropBottom == that.mCropBottom;
    }
    public DecoderInfo(int codecWidth, int codecHeight, int cropLeft, int cropTop, int cropRight, int cropBottom) {
        mCodecWidth = codecWidth;
        mCodecHeight = codecHeight;
        mCropLeft = cropLeft;
        mCropTop = cropTop;
        mCropRight = cropRight;
        mCropBottom = cropBottom;
    }
    public DecoderInfo() {
    }
    /**
     * Hashes the same six fields that equals compares, keeping the hashes of equal objects equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mCodecWidth, mCodecHeight, mCropLeft, mCropTop, mCropRight, mCropBottom);
    }
}
