/*
 * Checks CallThemeIndexParser.parse against the served index file and against small JSON files
 * written to a temporary folder. It covers the flags read from each entry, entries dropped for
 * lacking an id, the start and end range taken from CallThemesConfig, and input that cannot be
 * read.
 */
package themeindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.remoteconfig.CallThemesConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class CallThemeIndexParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only start and end vary between tests. With config(0, 0) every entry is kept, as the tests
     * that use it show.
     */
    private static CallThemesConfig config(int start, int end) {
        return new CallThemesConfig("http://127.0.0.1:8089/", "call_themes/", "index.json",
                "call_themes/videos/", "call_themes/thumbnails/", start, end, false);
    }

    /**
     * Writes the JSON as UTF-8 to a new file in the temporary folder, which the rule deletes after
     * the test.
     */
    private File write(String json) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void theServedIndexGivesEveryThemeWithItsFlags() {
        // The path is relative, so it resolves against the working directory the tests run from.
        // Of its three themes, the first has background music and the second is premium.
        List<CallTheme> themes = CallThemeIndexParser.parse(
                new File("stubs/cdnserver/files/call_themes/index.json"), config(0, 0));
        assertEquals(3, themes.size());
        assertEquals("blue_waves", themes.get(0).id);
        assertTrue(themes.get(0).hasBgm());
        assertTrue(themes.get(1).isPremium());
    }

    @Test
    public void entriesWithoutIdAreDroppedAndMissingFlagsReadAsZero() throws Exception {
        // The entry without an id and the one with an empty id are dropped. The remaining "a" has
        // no flags, so premium and background music both read false.
        List<CallTheme> themes = CallThemeIndexParser.parse(
                write("{\"themes\":[{\"p\":\"1\"},{\"id\":\"\"},{\"id\":\"a\"}]}"), config(0, 0));
        assertEquals(1, themes.size());
        assertEquals("a", themes.get(0).id);
        assertEquals(false, themes.get(0).isPremium());
        assertEquals(false, themes.get(0).hasBgm());
    }

    @Test
    public void aRangeInTheConfigKeepsOnlyThoseEntries() throws Exception {
        // config(1, 5) keeps entries from index 1 on, here "b" and "c". An end past the list's
        // length is not an error.
        List<CallTheme> themes = CallThemeIndexParser.parse(
                write("{\"themes\":[{\"id\":\"a\"},{\"id\":\"b\"},{\"id\":\"c\"}]}"), config(1, 5));
        assertEquals(2, themes.size());
        assertEquals("b", themes.get(0).id);
        assertEquals("c", themes.get(1).id);
    }

    @Test
    public void aMalformedOrMissingIndexGivesNoThemes() throws Exception {
        // Non-JSON content and a file that does not exist both yield an empty list instead of
        // throwing.
        assertTrue(CallThemeIndexParser.parse(write("<html>not json"), config(0, 0)).isEmpty());
        assertTrue(CallThemeIndexParser.parse(new File(tmp.getRoot(), "absent.json"), config(0, 0)).isEmpty());
    }
}
