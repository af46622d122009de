/*
 * Picks a seed-determined color from a fixed palette, optionally scales its RGB channels, and
 * tries following seeds until the color passes a luminance check. Each candidate comes from a
 * fresh Random built on its seed, so the same seed and flag always give the same color.
 */
package app.util2;

import androidx.core.graphics.ColorUtils;

import java.util.Random;

public class RandomPaletteColors {

    public static int[] palette = new int[]{
            -1739917,
            -1092784,
            -1023342,
            -1294214,
            -5552196,
            -7461718,
            -8708190,
            -9823334,
            -11922292,
            -8497214,
            -8812853,
            -10720320,
            -12627531,
            -14142061,
            -15064194,
            -12409355,
            -14776091,
            -15108398,
            -15374912,
            -15906911,
            -16537100,
            -16611119,
            -16689253,
            -16732991,
            -16738393,
            -16743537,
            -14244198,
            -16738680,
            -16746133,
            -16750244,
            -13730510,
            -5262293,
            -6382300,
            -141259,
            -278483,
            -415707,
            -688361,
            -30107,
            -36797,
            -43230,
            -2604267,
            -4246004,
            -4412764,
            -6190977,
            -9614271,
            -10665929,
            -6381922,
            -9079435,
            -10395295,
            -7297874
    };

    public static int randomPaletteColor(int seed, boolean randomizeAlpha) {
        int color = generatePaletteColor(seed, randomizeAlpha);
        int maxCounter = 0;

        // Retries with seed+1, seed+2 and so on while luminance is 0.7 or more, stopping after 100
        // retries and returning the last candidate even if it still fails.
        while (!hasGoodContrast(color) && maxCounter < 100) {
            maxCounter++;
            color = generatePaletteColor(++seed, randomizeAlpha);
        }
        return color;
    }

    private static int generatePaletteColor(int seed, boolean randomizeAlpha) {
        Random generator = new Random(seed);

        // the first value of the sequence is skipped
        generator.nextInt(50);

        // Each factor is 0.00–0.49 because nextInt(50) gives 0–49, and each sign below is ±1, so a
        // channel is scaled by 0.51 to 1.49.
        float rand21 = generator.nextInt(50) / 100f;
        float rand22 = generator.nextInt(50) / 100f;
        float rand23 = generator.nextInt(50) / 100f;
        float negR2 = generator.nextBoolean() ? 1.f : -1;
        float negG2 = generator.nextBoolean() ? 1.f : -1;
        float negB2 = generator.nextBoolean() ? 1.f : -1;

        //Randomization
        //we are maintainintg opacity and randomzing RGB
        int index = generator.nextInt(palette.length);
        // The index is the eighth value drawn from the seeded sequence, so it depends on the seed
        // alone.
        int color = palette[index];

        if (randomizeAlpha) {
            //we randomize the RGB channels and keep the alpha
            int a2 = (color >> 24) & 0xFF;
            int r2 = (color >> 16) & 0xFF;
            int g2 = (color >> 8) & 0xFF;
            int b2 = color & 0xFF;

            // The compound assignment truncates back to int; for example 100 with factor 0.25 and
            // sign +1 becomes 125.
            r2 *= (1 + negR2 * rand21);
            g2 *= (1 + negG2 * rand22);
            b2 *= (1 + negB2 * rand23);

            // A channel pushed outside 0–255 is recomputed from the alpha byte with the sign
            // flipped; for example a2 = 255, factor 0.3 and sign +1 give (int)(255 × 0.7) = 178.
            if (r2 > 255 || r2 < 0) r2 = (int) (a2 * (1 - negR2 * rand21));
            if (g2 > 255 || g2 < 0) g2 = (int) (a2 * (1 - negG2 * rand22));
            if (b2 > 255 || b2 < 0) b2 = (int) (a2 * (1 - negB2 * rand23));

            // Repacks as ARGB; an alpha of 255 shifted left by 24 gives a negative int, the usual
            // form of an opaque color.
            color = (a2 << 24) + (r2 << 16) + (g2 << 8) + b2;
        }

        String hexColor2 = String.format("%02X", (color));

        return color;
    }

    public static boolean hasGoodContrast(int hexColor) {
        double luminance = ColorUtils.calculateLuminance(hexColor);
        double threshold = 0.7;

        // Luminance runs from 0 for black to 1 for white; only colors darker than 0.7 pass.
        return (luminance < threshold);
    }
}
