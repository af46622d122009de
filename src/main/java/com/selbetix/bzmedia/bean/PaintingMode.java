package com.selbetix.bzmedia.bean;

/**
 * @Desc 绘图模式
 */
public enum PaintingMode {

    /**
     * 普通线条绘制
     */
    LINE_MODE,

    /**
     * 图像填充
     */
    PIC_MODE,

    /**
     * 橡皮擦
     */
    ERASER_MODE
}
