package ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.util2.GradientUtils;

/** Gives a view a gradient background made from one base colour. */
public class GradientHelper {

    private static final float CORNER_RADIUS_DP = 24f;

    /**
     * vertical: top to bottom, otherwise bottom-left to top-right. roundTop: rounds the two top
     * corners, as for a bottom sheet.
     */
    public void applyGradient(View view, boolean vertical, int baseColor, boolean roundTop) {
        GradientDrawable gradient = GradientUtils.createBackgroundGradient(baseColor);
        gradient.setOrientation(vertical ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BL_TR);
        if (roundTop) {
            // Converts dp to pixels: at density 3.0 the radius is 72 px.
            float r = CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density;
            // Pairs run top-left, top-right, bottom-right, bottom-left, x then y; the four zeros
            // keep the bottom corners square.
            gradient.setCornerRadii(new float[]{r, r, r, r, 0f, 0f, 0f, 0f});
        }
        view.setBackground(gradient);
    }
}
