/*
 * Picks a seed-determined theme color from one of two fixed palettes, chosen by dark mode and
 * storage access, and can lower its alpha for a translucent tint. randomThemeColor builds the
 * first candidate and, only when transparency is requested, tries following seeds until the
 * luminance check passes. Candidates are requested with channel scaling off, so the result is a
 * palette entry, with alpha set to 50 of 255 when hasTransparency is true.
 */
package app.util2;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import utils.StorageAccessChecker;

import java.util.Random;

public class RandomThemeColors {

    public static int[] palette = new int[]{
            -9134206,
            -12663029,
            -11288675,
            -15416434,
            -1358497,
            -42629,
            -318090,
            -2011862,
            -39836,
            -440174,
            -1685432,
            -6225867,
            -1354925,
            -373077,
            -6381100,
            -14576897,
            -13515052,
            -10199894,
            -16746326,
            -15174504,
            -3702534,
            -34576,
            -5941780,
            -4549423,
            -3851852,
            -4373871,
            -5552430,
            -1267607,
            -37327,
            -36864,
            -162785,
            -30645,
    };

    public static int[] darkPalette = new int[]{
            -9134206,
            -12663029,
            -11288675,
            -15416434,
            -1358497,
            -42629,
            -318090,
            -2011862,
            -39836,
            -440174,
            -1685432,
            -6225867,
            -1354925,
            -373077,
            -6381100,
            -14576897,
            -13515052,
            -10199894,
            -16746326,
            -15174504,
            -3702534,
            -34576,
            -5941780,
            -4549423,
            -3851852,
            -4373871,
            -5552430,
            -1267607,
            -37327,
            -36864,
            -162785,
            -30645,
    };

    public static int randomThemeColor(Context context, boolean hasTransparency, int seed, boolean randomizeAlpha) {
        int color = generateThemeColor(context, hasTransparency, seed, false);
        int maxCounter = 0;

        // Without transparency the first candidate is returned as is; with it, up to 100 retries
        // on seed+1, seed+2 and so on, returning the last candidate even if it still fails.
        while (hasTransparency && !hasGoodContrast(color) && maxCounter < 100) {
            maxCounter++;
            color = generateThemeColor(context, true, ++seed, false);
        }

        return color;
    }

    private static int generateThemeColor(Context context, boolean hasTransparency, int seed, boolean randomizeAlpha) {
        Random generator = new Random(seed);

        // the first value of the sequence is skipped
        generator.nextInt(50);

        // Each factor is 0.00–0.49 and each sign is ±1, so a scaled channel ends up between 0.51
        // and 1.49 times its value.
        float rand21 = generator.nextInt(50) / 100f;
        float rand22 = generator.nextInt(50) / 100f;
        float rand23 = generator.nextInt(50) / 100f;
        float negR2 = generator.nextBoolean() ? 1.f : -1;
        float negG2 = generator.nextBoolean() ? 1.f : -1;
        float negB2 = generator.nextBoolean() ? 1.f : -1;

        //Randomization
        //we are maintainintg opacity and randomzing RGB
        int color = 0;
        // The dark palette is used only when dark mode is on and storage access is also granted;
        // otherwise the regular palette is used.
        boolean isDark = SystemUtils.isDarkMode(context);
        boolean hasReadPermission = StorageAccessChecker.hasStorageAccess();

        if (isDark && hasReadPermission) {
            int index = generator.nextInt(darkPalette.length);
            color = darkPalette[index];
        } else {
            int index = generator.nextInt(palette.length);
            color = palette[index];
        }


        if (randomizeAlpha) {
            //we randomize the RGB channels and keep the alpha
            int a2 = (color >> 24) & 0xFF;
            int r2 = (color >> 16) & 0xFF;
            int g2 = (color >> 8) & 0xFF;
            int b2 = color & 0xFF;

            r2 *= (1 + negR2 * rand21);
            g2 *= (1 + negG2 * rand22);
            b2 *= (1 + negB2 * rand23);

            // Out-of-range channels are recomputed from the alpha byte with the sign flipped; a2 =
            // 255, factor 0.3 and sign +1 give (int)(255 × 0.7) = 178.
            if (r2 > 255 || r2 < 0) r2 = (int) (a2 * (1 - negR2 * rand21));
            if (g2 > 255 || g2 < 0) g2 = (int) (a2 * (1 - negG2 * rand22));
            if (b2 > 255 || b2 < 0) b2 = (int) (a2 * (1 - negB2 * rand23));

            color = (a2 << 24) + (r2 << 16) + (g2 << 8) + b2;

            String hexColor2 = String.format("%02X", (color));
        }


        // setAlphaComponent replaces only the alpha byte, so 50 gives about 20% opacity over
        // unchanged RGB.
        return hasTransparency ? ColorUtils.setAlphaComponent(color, 50) : color;
    }

    public static boolean hasGoodContrast(int hexColor) {
        double luminance = ColorUtils.calculateLuminance(hexColor);
        double threshold = 0.7;
        // Luminance runs from 0 to 1; only colors darker than 0.7 pass.
        return (luminance < threshold);
    }
}
