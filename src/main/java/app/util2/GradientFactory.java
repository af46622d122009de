/*
 * Builds a diagonal linear shader from (0,0) to (width,height); with null positions the colors are
 * spaced evenly, and CLAMP extends the edge colors beyond that span.
 */
package app.util2;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientFactory {
    public static Shader createLinearGradient(float width, float height, int[] colors) {
        return new LinearGradient(
                0f, 0f, width, height,
                colors,
                null,
                Shader.TileMode.CLAMP
        );
    }
}
