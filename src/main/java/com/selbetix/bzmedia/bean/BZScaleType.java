/*
 * Chooses whether content is stretched to fill or scaled and cropped.
 */
package com.selbetix.bzmedia.bean;

public enum BZScaleType {
    /**
     * 填充模式-拉伸填充
     */
    NORMAL,

    /**
     * 填充模式-铺满填充，不拉伸图像，充满画面，溢出裁切
     */
    CENTER_CROP
}
