/*
 * Converts dp and sp to pixels by multiplying by the display density or the font-scaled density; a
 * null context returns the value unchanged.
 */
package app.util;

import android.content.Context;

public class DensityUtil {

    public static float dpToPx(Context context, float dpValue) {
        if (context == null) return dpValue;
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) density = 1f;
        return dpValue * density;
    }

    public static float spToPx(Context context, float spValue) {
        if (context == null) return spValue;
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        if (density <= 0) density = 1f;
        return spValue * density;
    }
}
