package app.util2;

import android.content.Context;

/**
 * Colours of a ringtone's row and visualizer, fixed by a seed (the CRC32 of its id), so a ringtone
 * looks the same on every screen. The colour is RandomThemeColors' theme colour for that seed.
 */
public class RingtoneColors {

    /** The lines of the visualizer take these in turn after the ringtone's own colour. */
    private static final int[] extraColors = new int[]{
            RandomThemeColors.palette[0],
            RandomThemeColors.palette[15],
            RandomThemeColors.palette[29],
    };

    public static int getColor(Context context, boolean hasTransparency, int seed, boolean randomizeAlpha) {
        return RandomThemeColors.randomThemeColor(context, hasTransparency, seed, randomizeAlpha);
    }

    public static int[] getExtraColors() {
        // A copy, so callers cannot change the shared array.
        return extraColors.clone();
    }

    /** Number of visualizer lines for a ringtone: 40 to 79, fixed by its id. */
    public static float getDensity(String id) {
        // floorMod keeps negative hash codes in 0..39. A hash of -1 gives 39, so 79 lines. A null
        // id throws.
        return 40 + Math.floorMod(id.hashCode(), 40);
    }
}
