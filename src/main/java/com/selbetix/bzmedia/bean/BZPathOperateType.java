package com.selbetix.bzmedia.bean;

/**
 * @Desc 路径操作类型
 */
public enum BZPathOperateType {
    /**
     * 移动到新的起点
     */
    MOVE_TO,

    /**
     * 二次贝塞尔曲线路径
     */
    QUAD_TO,

    /**
     * 线段路径
     */
    LINE_TO,
}
