/*
 * Selects the background fill: Gaussian blur, solid color or image.
 */
package com.selbetix.bzmedia.bean;

public enum BgFillType {
    /**
     * 高斯模糊背景
     */
    GAUSS_BLUR,

    /**
     * 纯色背景
     */
    COMMON_COLOR,

    /**
     * 图像背景
     */
    IMAGE
}
