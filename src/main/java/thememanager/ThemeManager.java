package thememanager;

import android.content.Context;

import app.util2.RandomThemeColors;

/**
 * The call screens' plain backgrounds. A background is stored as an index into
 * backgroundColors (ThemePrefs.setInCallBackground, ColorPickerFragment); -1919 stands for the
 * theme video instead of a colour.
 */
public class ThemeManager {

    /** Index of the background the default theme and unset in-call backgrounds use. */
    public static int defaultBackground = 0;

    public static final int USE_VIDEO = -1919;

    /**
     * This is the palette array itself, so stored background indexes depend on its order.
     */
    public static final int[] backgroundColors = RandomThemeColors.palette;

    private static ThemeManager instance;
    private final Context context;

    private ThemeManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so the singleton holds no activity; the first caller's
     * context is the one kept.
     */
    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Colour of a background index; out-of-range indexes fall back to the default one. */
    public static int getBackgroundColor(int index) {
        // Also covers USE_VIDEO: a negative index yields the default colour instead of an
        // exception.
        if (index < 0 || index >= backgroundColors.length) {
            index = defaultBackground;
        }
        return backgroundColors[index];
    }
}
