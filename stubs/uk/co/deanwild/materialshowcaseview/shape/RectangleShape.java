// Stand-in for uk.co.deanwild.materialshowcaseview.shape.RectangleShape (library
// "MaterialShowcaseView" by deanwild), which no registry serves.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A rectangular hole of a given size around the showcase's target. */
public class RectangleShape implements Shape {
    private final int width;
    private final int height;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y) {
        canvas.drawRect(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f, paint);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
