/*
 * PointF with in-place normalization, plus a signed angle in degrees between two vectors.
 */
package com.sytedor.widget.gesturedetectors;

import android.graphics.PointF;

public class Vector2D extends PointF {
    /**
     * Both arguments are normalized in place. For example, going from (1,0) to (0,1) gives 90 and
     * the reverse gives -90, and any result lies between -360 and 360.
     */
    public static float angleBetween(Vector2D first, Vector2D second) {
        first.normalize();
        second.normalize();
        float angle = (float) ((Math.atan2(second.y, second.x) - Math.atan2(first.y, first.x)) * 57.29577951308232d);
        return angle;
    }

    /**
     * A zero-length vector divides by zero here and leaves both components NaN.
     */
    public void normalize() {
        float mag = (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
        this.x /= mag;
        this.y /= mag;
    }
}
