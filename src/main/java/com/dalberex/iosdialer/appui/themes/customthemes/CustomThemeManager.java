/*
 * Keeps a LiveData map, ordered by id, of the user's saved themes, built by scanning the themes
 * folder. A rescan happens on creation, after a delete, and on each onResume of any lifecycle that
 * registers lifecycleObserver. Each entry is built from its file name by build(), which points
 * path and name at the video and downloadUrl at the matching music file. newThemeFilePath only
 * names a file; the theme appears once a non-empty file exists and a rescan runs.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dralevo.util.NbbFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The user's own (DIY) themes: videos saved as custom_themes/custom_theme_<16 digits>.mp4 under
 * the app folder, their music in custom_bgm/<id>.mp3. A custom theme keeps its video file path in
 * both name and path. "custom_theme_0000000000000001" is the gallery's "make your own" tile, not a
 * theme.
 */
public class CustomThemeManager {

    private static final String PREFIX = "custom_theme_";
    /**
     * This id also starts with PREFIX, so isCustomThemeId accepts it; isCustomThemeEntry is what
     * tells it apart.
     */
    private static final String ENTRY_ID = "custom_theme_0000000000000001";

    private static CustomThemeManager instance;
    private final Context context;
    /**
     * Map from theme id to detail, in the order scan() produced.
     */
    private final MutableLiveData<LinkedHashMap<String, CallThemeDetail>> themes = new MutableLiveData<>();

    /**
     * Registering this on a lifecycle makes each resume rescan the folder, picking up themes saved
     * or deleted while away.
     */
    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            refresh();
        }
    };

    private CustomThemeManager(Context context) {
        this.context = context;
        // setValue has to run on the main thread, so the first getInstance call must come from
        // there.
        themes.setValue(scan());
    }

    public static synchronized CustomThemeManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from keeping an activity alive.
            instance = new CustomThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isCustomThemeId(String themeId) {
        // A plain prefix test; null gives false.
        return themeId != null && themeId.startsWith(PREFIX);
    }

    public static boolean isCustomThemeEntry(String themeId) {
        return ENTRY_ID.equals(themeId);
    }

    public LiveData<LinkedHashMap<String, CallThemeDetail>> getThemes() {
        return themes;
    }

    /** The saved theme of that id, or null when its file is gone. */
    public CallThemeDetail getTheme(String themeId) {
        LinkedHashMap<String, CallThemeDetail> map = themes.getValue();
        CallThemeDetail theme = map != null ? map.get(themeId) : null;
        // A file saved since the last scan is not in the map yet; it is then built from disk but
        // not added to the map.
        return theme != null ? theme : (new File(themesDir(), themeId + ".mp4").isFile() ? build(themeId) : null);
    }

    public void deleteTheme(String themeId) {
        // The delete results are not checked; a theme without a music file is deleted the same
        // way.
        new File(themesDir(), themeId + ".mp4").delete();
        new File(bgmDir(), themeId + ".mp3").delete();
        // The rescan goes out through postValue, so observers see the removal a little later.
        refresh();
    }

    /** Path for the next saved theme: custom_themes/custom_theme_<time, 16 digits>.mp4. */
    public String newThemeFilePath() {
        File dir = themesDir();
        dir.mkdirs();
        // %016d pads the milliseconds with zeros to 16 digits, e.g. 123456789 gives
        // custom_theme_0000000123456789.
        String id = PREFIX + String.format(Locale.US, "%016d", System.currentTimeMillis());
        return new File(dir, id + ".mp4").getAbsolutePath();
    }

    private void refresh() {
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        themes.postValue(scan());
    }

    private File themesDir() {
        return new File(NbbFileUtils.getAppSpecificTopDir(context), "custom_themes");
    }

    private File bgmDir() {
        return new File(NbbFileUtils.getAppSpecificTopDir(context), "custom_bgm");
    }

    private CallThemeDetail build(String themeId) {
        String path = new File(themesDir(), themeId + ".mp4").getAbsolutePath();
        CallThemeDetail theme = new CallThemeDetail(new CallTheme(themeId));
        theme.name = path;
        theme.path = path;
        // Only the music file's path is set; the file itself may not exist.
        theme.downloadUrl = new File(bgmDir(), themeId + ".mp3").getAbsolutePath();
        theme.status = CallTheme.DownloadState.DOWNLOADED;
        return theme;
    }

    /** Newest first; empty files (unfinished saves) are left out. */
    private LinkedHashMap<String, CallThemeDetail> scan() {
        LinkedHashMap<String, CallThemeDetail> map = new LinkedHashMap<>();
        File[] files = themesDir().listFiles();
        // listFiles gives null when the folder does not exist yet or cannot be read, and the map
        // is then empty.
        if (files == null) return map;
        // Sorting by modification time from newest to oldest, with LinkedHashMap keeping insertion
        // order, makes the newest theme come first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (File file : files) {
            String name = file.getName();
            // Directories, empty files, other extensions and names without the prefix are all
            // skipped.
            if (!file.isFile() || file.length() == 0 || !name.endsWith(".mp4") || !isCustomThemeId(name)) continue;
            // Drops the 4 characters of ".mp4" to get the id.
            String id = name.substring(0, name.length() - 4);
            map.put(id, build(id));
        }
        return map;
    }
}
