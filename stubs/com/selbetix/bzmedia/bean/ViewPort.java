/*
 * Stand-in for com.selbetix.bzmedia.bean.ViewPort of the native media SDK (not in this repository):
 * a drawing rectangle in pixels.
 */
package com.selbetix.bzmedia.bean;

public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
