/*
 * Stand-in for com.selbetix.bzmedia.bean.BZColor of the native media SDK (not in this repository):
 * an RGBA colour with 0..1 channels.
 */
package com.selbetix.bzmedia.bean;

public class BZColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public BZColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
