// Stand-in for uk.co.deanwild.materialshowcaseview.shape.Shape (library "MaterialShowcaseView" by
// deanwild), which no registry serves: the hole a showcase cuts around its target.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The outline of the hole a showcase cuts around its target. */
public interface Shape {
    /** Draws the shape centred on (x, y). */
    void draw(Canvas canvas, Paint paint, int x, int y);

    int getWidth();

    int getHeight();
}
