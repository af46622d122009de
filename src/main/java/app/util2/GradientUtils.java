/*
 * Makes lightened variants of a color in HSL space and combines three of them into a bottom-left
 * to top-right gradient drawable.
 */
package app.util2;

import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.ColorUtils;

public class GradientUtils {

    public static GradientDrawable createBackgroundGradient(int baseColor) {

        // Lightness rises by 0.1, 0.2 and 0.3; a base with L = 0.5 gives stops at 0.6, 0.7 and
        // 0.8.
        int lightColor1   = lightenColor(baseColor, 0.1f);
        int lightColor2  = lightenColor(baseColor, 0.2f);
        int lightColor3 = lightenColor(baseColor, 0.3f);

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{
                        lightColor1,
                        lightColor2,
                        lightColor3
                }
        );

        return gradient;
    }

    public static int lightenColor(int color, Float brightnessDelta) {

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);

        // Lightness is clamped to 0–1, so L = 0.85 plus 0.3 becomes 1.0 (white); a negative delta
        // darkens instead.
        hsl[2] = Math.max(0f, Math.min(hsl[2] + brightnessDelta, 1f));

        return ColorUtils.HSLToColor(hsl);
    }

}
