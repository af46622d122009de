package themeindex;

import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.calltheme.CallThemesWrapper;
import com.dalberex.iosdialer.remoteconfig.CallThemesConfig;
import com.dralevo.log.NbbLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the call-theme index file downloaded from baseUrl + index_dir + index_filename:
 * {"themes":[{"id":"...","p":"0|1","m":"0|1"}, ...]} (the shape of CallThemesWrapper). Entries
 * without an id are dropped. When the config gives a range (end > start), only the entries
 * [start, end) are kept. A missing or malformed file gives an empty list.
 */
public class CallThemeIndexParser {

    /**
     * Never returns null: a read or parse failure logs and gives an empty list, so callers need no
     * null check.
     */
    public static List<CallTheme> parse(File indexFile, CallThemesConfig config) {
        List<CallTheme> themes = new ArrayList<>();
        CallThemesWrapper wrapper;
        try (Reader reader = new InputStreamReader(new FileInputStream(indexFile), StandardCharsets.UTF_8)) {
            wrapper = new Gson().fromJson(reader, CallThemesWrapper.class);
        } catch (IOException | JsonParseException e) {
            NbbLog.i("CallThemeIndexParser " + e);
            return themes;
        }
        // Gson yields null for an empty file, and a missing "themes" key leaves the field null.
        if (wrapper == null || wrapper.themes == null) {
            return themes;
        }
        for (CallTheme theme : wrapper.themes) {
            if (theme == null || theme.id == null || theme.id.isEmpty()) {
                continue;
            }
            // p and m default to "0", so later code can read them without a null check.
            if (theme.p == null) theme.p = "0";
            if (theme.m == null) theme.m = "0";
            themes.add(theme);
        }
        // The range counts kept entries, after id-less ones are dropped. Example: start 2, end 10
        // over 5 entries keeps indexes 2 to 4; start 7 gives from 5, to 5, an empty list.
        if (config != null && config.end > config.start) {
            int from = Math.max(0, Math.min(config.start, themes.size()));
            int to = Math.min(config.end, themes.size());
            // Copied, so the result is not a subList view of the wider list.
            themes = new ArrayList<>(themes.subList(from, to));
        }
        return themes;
    }
}
