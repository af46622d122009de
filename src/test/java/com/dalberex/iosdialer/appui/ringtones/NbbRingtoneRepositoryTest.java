/*
 * Robolectric tests of NbbRingtoneRepository against a local CdnServer that RingtoneTestSupport
 * starts and configures. setUp keeps all four of the repository's LiveData observed, loads the
 * ringtones and waits until the map holds six, so every test works on the same loaded set. The
 * tests cover export without the write-settings grant, premium locking and unlocking, search, and
 * grouping by category key. tearDown closes the server.
 */
package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.RingtoneManager;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import com.dralevo.util.DownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import model.Ringtone;
import cdnserver.CdnServer;

/** The repository rules the ringtone screens rest on (write-settings grant, unlock, search, grouping). */
@RunWith(RobolectricTestRunner.class)
public class NbbRingtoneRepositoryTest {

    private Application app;
    private CdnServer server;
    private NbbRingtoneRepository repository;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = RingtoneTestSupport.startServerAndConfigure(app, 3);
        // The repository is taken from getInstance with the test application.
        repository = NbbRingtoneRepository.getInstance(app);
        // The repository's data are mediators: they follow their sources only while observed,
        // as the screens observe them.
        repository.getRingtoneMap().observeForever(value -> { });
        repository.getGroupedRingtones().observeForever(value -> { });
        repository.getSearchResults().observeForever(value -> { });
        repository.getVisibleRingtones().observeForever(value -> { });
        // Loading starts only after the observers are attached; the wait then blocks until all six
        // ringtones from the server are in the map.
        repository.loadRingtones();
        RingtoneTestSupport.waitFor(() -> repository.getRingtoneMap().getValue() != null
                && repository.getRingtoneMap().getValue().size() == 6);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Downloads one ringtone and waits for the listener to hand over the file; a reported failure
     * throws an AssertionError from the callback.
     */
    private File download(String id) throws InterruptedException {
        AtomicReference<File> downloaded = new AtomicReference<>();
        repository.downloadRingtone(id, new DownloadListener() {
            @Override public void onProgress(float rate, long written, long total) { }
            @Override public void onCompleteFile(File file) { downloaded.set(file); }
            @Override public void onCompleteBytes(byte[] bytes) { }
            @Override public void onFailed(String reason) { throw new AssertionError(reason); }
        });
        RingtoneTestSupport.waitFor(() -> downloaded.get() != null);
        return downloaded.get();
    }

    /**
     * Waits until the LiveData holds a non-null value and returns it; a value of false still
     * counts as present.
     */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        RingtoneTestSupport.waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    @Test
    public void withoutWriteSettingsTheRingtoneIsNotSet() throws Exception {
        // The write-settings grant is refused before the download and the export.
        RingtoneTestSupport.allowWriteSettings(app, false);
        download("1001");

        // The export answers false, and the system ringtone setting stays unset.
        assertFalse(await(repository.exportToMediaStore(repository.getRingtone("1001"), RingtoneManager.TYPE_RINGTONE)));
        assertEquals(null, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void premiumRingtoneStaysLockedUntilUnlocked() {
        Ringtone premium = repository.getRingtone("1002");
        Ringtone free = repository.getRingtone("1001");

        assertTrue(repository.isPremiumLocked(premium));
        // A locked premium ringtone reports state 2; after setFavorite the same ringtone reports
        // state 1 and is no longer locked.
        assertEquals(2, repository.getRingtoneState(premium));
        assertFalse(repository.isPremiumLocked(free));

        repository.setFavorite(premium); // what an earned reward does

        assertFalse(repository.isPremiumLocked(premium));
        assertEquals(1, repository.getRingtoneState(premium));
    }

    @Test
    public void searchMatchesTheFirstWordOfTheQuery() throws Exception {
        // For the query "rock band" the results are 1003 and then 1006, in that order.
        repository.setSearchQuery("rock band");
        RingtoneTestSupport.waitFor(() -> repository.getSearchResults().getValue() != null);

        assertEquals(2, repository.getSearchResults().getValue().size());
        assertEquals("1003", repository.getSearchResults().getValue().get(0).id);
        assertEquals("1006", repository.getSearchResults().getValue().get(1).id);
    }

    @Test
    public void groupedByCategoryKey() throws Exception {
        // The wait also requires the "q" group to be non-empty, so a grouped value published
        // before the ringtones were sorted in does not satisfy it.
        RingtoneTestSupport.waitFor(() -> repository.getGroupedRingtones().getValue() != null
                && repository.getGroupedRingtones().getValue().get("q").length > 0);

        // The grouping holds 20 keys, including empty ones: "q" has two ringtones and "1" has
        // none.
        assertEquals(20, repository.getGroupedRingtones().getValue().size());
        assertEquals(2, repository.getGroupedRingtones().getValue().get("q").length);
        assertEquals(0, repository.getGroupedRingtones().getValue().get("1").length);
    }
}
