package defaults;

import android.content.Context;

import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dralevo.util.NbbFileUtils;

import java.io.File;

/**
 * The built-in theme every caller gets until another one is chosen: no video (the call screens
 * show ThemeManager.defaultBackground instead), its music, if any, in default_bgm/<id>.mp3 under
 * the app folder (CallThemeBgmUtils reads the same place).
 */
public class CallThemeDefaults {

    public static final String DEFAULT_THEME = "default_theme";
    /**
     * Same value under two names; either one matches stored theme ids.
     */
    public static final String defaultThemeId = DEFAULT_THEME;

    private static CallThemeDefaults instance;

    public final CallThemeDetail defaultTheme;

    private CallThemeDefaults(Context context) {
        // The path is fixed whether or not the mp3 exists.
        File bgm = new File(NbbFileUtils.getAppSpecificTopDir(context), "default_bgm/" + DEFAULT_THEME + ".mp3");
        defaultTheme = new CallThemeDetail(DEFAULT_THEME, "", bgm.getAbsolutePath());
        // Marked downloaded because nothing of this theme is fetched.
        defaultTheme.status = CallThemeDetail.DownloadState.DOWNLOADED;
    }

    public static synchronized CallThemeDefaults getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton holds on to no activity.
            instance = new CallThemeDefaults(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isDefaultThemeId(String themeId) {
        return DEFAULT_THEME.equals(themeId);
    }

    public static boolean isDefaultTheme(String themeId) {
        return isDefaultThemeId(themeId);
    }

    /** No theme chosen: null or "". */
    public static boolean isEmpty(String themeId) {
        return themeId == null || themeId.isEmpty();
    }

    /** No theme video to show for this id: none chosen, or the default theme (a plain colour). */
    public static boolean isInvalidThemeId(String themeId) {
        // Both null and "" count as no theme.
        return isEmpty(themeId) || isDefaultThemeId(themeId);
    }
}
