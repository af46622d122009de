/*
 * Starts a local CDN server once for the class and downloads through it with the app's
 * DownloadManager, using the folders and base URL of the call-themes remote config. config()
 * asserts that the configured base URL is this server's, so neither test can reach another host.
 * The first test downloads the index, parses it and saves it through CallThemeRepository, then
 * polls the repository's LiveData for the stored list. The second test compares a downloaded video
 * with the server's file and checks that an unknown path yields null.
 */
package com.dalberex.iosdialer.calltheme.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.remoteconfig.CallThemesConfig;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.util.DownloadManager;
import com.dralevo.util.NbbFileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import themeindex.CallThemeIndexParser;
import cdnserver.CdnServer;

/**
 * The gallery's data path against the theme-server stand-in, reached only through the
 * remote-config default (call_themes_108 → R.string.call_themes_default, port 8089): the index is
 * downloaded, parsed and stored in the theme database; a theme's video downloads to the path the
 * repository builds (themes_dir + id + ".mp4").
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeServerIndexTest {

    /**
     * Shared by both tests; startServer creates it before any test and stopServer closes it after
     * all of them.
     */
    private static CdnServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ThemeHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Reads the config from the remote-config reader for this application and asserts that it
     * points at the server started for this class.
     */
    private static CallThemesConfig config() {
        CallThemesConfig config = NbbRemoteConfigReader.getInstance(RuntimeEnvironment.getApplication())
                .getCallThemesIndexConfig();
        assertNotNull(config);
        assertEquals(server.getBaseUrl(), config.baseUrl);
        return config;
    }

    /** The gallery's index comes from the server and lands in the theme database. */
    @Test
    public void galleryIndexIsDownloadedParsedAndStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CallThemesConfig config = config();
        // Saves the index under the app's top directory at the same relative path it has on the
        // server, index_dir + index_filename.
        File indexFile = new File(NbbFileUtils.getAppSpecificTopDir(ctx), config.index_dir + config.index_filename);
        // Downloads on the worker and returns the file, or null when the download fails, as the
        // second test's unknown path shows.
        File got = DownloadManager.downloadFileByWorkerThread(new InputParameter.Builder(config.baseUrl,
                config.baseUrl + config.index_dir + config.index_filename, indexFile.getAbsolutePath()).build(), null);
        assertNotNull(got);

        List<CallTheme> themes = CallThemeIndexParser.parse(indexFile, config);
        CallThemeRepository repository = CallThemeRepository.getInstance(ctx);
        repository.saveThemes(themes);
        List<CallTheme> stored = null;
        // An observer keeps the LiveData active so that it loads and posts the stored list, and
        // the empty lambda ignores the values.
        repository.getAllThemes().observeForever(list -> { });
        // Polls up to 50 times, 100 ms apart (about 5 s), idling the main looper each time so
        // posted values are delivered, and stops once three themes are stored.
        for (int i = 0; i < 50 && (stored == null || stored.size() != 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            stored = repository.getAllThemes().getValue();
        }
        assertNotNull(stored);
        assertEquals(3, stored.size());
        assertEquals("blue_waves", stored.get(0).id);
        assertEquals("red_neon", stored.get(1).id);
    }

    /** A theme's video downloads byte for byte; an id the index does not name gets nothing. */
    @Test
    public void aThemeDownloads() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CallThemesConfig config = config();
        String relative = config.themes_dir + "green_leaves.mp4";
        File local = new File(NbbFileUtils.getAppSpecificTopDir(ctx), relative);
        File got = DownloadManager.downloadFileByWorkerThread(new InputParameter.Builder(config.baseUrl,
                config.baseUrl + relative, local.getAbsolutePath()).build(), null);
        assertNotNull(got);
        // The expected bytes are the file at the same relative path under
        // CdnServer.DEFAULT_FOLDER, which is what the server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get(CdnServer.DEFAULT_FOLDER, relative)),
                Files.readAllBytes(local.toPath()));

        // The server has no file at this path, so downloadFileByWorkerThread is expected to return
        // null.
        File missing = new File(NbbFileUtils.getAppSpecificTopDir(ctx), config.themes_dir + "nope.mp4");
        File none = DownloadManager.downloadFileByWorkerThread(new InputParameter.Builder(config.baseUrl,
                config.baseUrl + config.themes_dir + "nope.mp4", missing.getAbsolutePath()).build(), null);
        assertNull(none);
    }
}
