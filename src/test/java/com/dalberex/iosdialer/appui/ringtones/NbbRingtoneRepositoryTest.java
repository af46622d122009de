package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.MediaStoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import model.Ringtone;
import ringtoneserver.RingtoneServer;

/** The ringtone jobs as the similar-ringtones screen runs them through the repository (H4-H7). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NbbRingtoneRepositoryTest {

    private Application app;
    private RingtoneServer server;
    private NbbRingtoneRepository repository;
    private RingtoneTestSupport.MediaProvider media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = RingtoneTestSupport.startServerAndConfigure(app, 3);
        media = RingtoneTestSupport.registerMediaProvider(new File(app.getCacheDir(), "media"));
        repository = NbbRingtoneRepository.getInstance(app);
        // The repository's data are mediators: they follow their sources only while observed,
        // as the screens observe them.
        repository.getRingtoneMap().observeForever(value -> { });
        repository.getGroupedRingtones().observeForever(value -> { });
        repository.getSearchResults().observeForever(value -> { });
        repository.getVisibleRingtones().observeForever(value -> { });
        repository.loadRingtones();
        RingtoneTestSupport.waitFor(() -> repository.getRingtoneMap().getValue() != null
                && repository.getRingtoneMap().getValue().size() == 6);
    }

    @After
    public void tearDown() {
        server.close();
    }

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

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        RingtoneTestSupport.waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    @Test
    public void setAsPhoneRingtone() throws Exception {
        RingtoneTestSupport.allowWriteSettings(app, true);
        Ringtone ringtone = repository.getRingtone("1003");
        File file = download("1003");
        assertTrue(repository.isDownloaded(ringtone));

        assertTrue(await(repository.exportToMediaStore(ringtone, RingtoneManager.TYPE_RINGTONE)));

        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(set);
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(media.fileOf(set).toPath())));

        repository.addRecent("1003");
        RingtoneTestSupport.waitFor(() -> repository.getVisibleRingtones().getValue() != null
                && !repository.getVisibleRingtones().getValue().isEmpty());
        assertEquals("1003", repository.getVisibleRingtones().getValue().get(0).id);
    }

    @Test
    public void withoutWriteSettingsTheRingtoneIsNotSet() throws Exception {
        RingtoneTestSupport.allowWriteSettings(app, false);
        download("1001");

        assertFalse(await(repository.exportToMediaStore(repository.getRingtone("1001"), RingtoneManager.TYPE_RINGTONE)));
        assertEquals(null, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void savedToMusicAndSetAsSecondSound() throws Exception {
        RingtoneTestSupport.allowWriteSettings(app, true);
        Ringtone ringtone = repository.getRingtone("1005");
        File file = download("1005");

        // "Save": the copy the screen makes (MediaStoreUtils type 0), filed under Ringtones/<app name>/
        Uri saved = MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(app, file,
                app.getString(R.string.common_nbb_app_name), "saved_" + ringtone.name + ".mp3", false, 0, null);
        assertNotNull(saved);
        assertEquals(file.length(), media.fileOf(saved).length());

        // The second choice passes RingtoneManager.TYPE_NOTIFICATION (2), which MediaStoreUtils
        // reads as its TYPE_SYSTEM_DEFAULT_ALARM (2): the sound becomes the default alarm sound.
        assertTrue(await(repository.exportToMediaStore(ringtone, RingtoneManager.TYPE_NOTIFICATION)));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void setForChosenContacts() throws Exception {
        RingtoneTestSupport.ContactsProvider contacts = RingtoneTestSupport.registerContactsProvider(7, 8);
        download("1004");

        assertTrue(await(repository.applyToContacts(repository.getRingtone("1004"),
                Collections.singletonList(new ContactSpecificPref(7L, "")))));

        String custom = contacts.customRingtoneOf(7);
        assertNotNull(custom);
        assertEquals(new File(app.getCacheDir(), "media").getAbsolutePath(), media.fileOf(Uri.parse(custom)).getParent());
        assertEquals(null, contacts.customRingtoneOf(8));
    }

    @Test
    public void premiumRingtoneStaysLockedUntilUnlocked() {
        Ringtone premium = repository.getRingtone("1002");
        Ringtone free = repository.getRingtone("1001");

        assertTrue(repository.isPremiumLocked(premium));
        assertEquals(2, repository.getRingtoneState(premium));
        assertFalse(repository.isPremiumLocked(free));

        repository.setFavorite(premium); // what an earned reward does

        assertFalse(repository.isPremiumLocked(premium));
        assertEquals(1, repository.getRingtoneState(premium));
    }

    @Test
    public void searchMatchesTheFirstWordOfTheQuery() throws Exception {
        repository.setSearchQuery("rock band");
        RingtoneTestSupport.waitFor(() -> repository.getSearchResults().getValue() != null);

        assertEquals(2, repository.getSearchResults().getValue().size());
        assertEquals("1003", repository.getSearchResults().getValue().get(0).id);
        assertEquals("1006", repository.getSearchResults().getValue().get(1).id);
    }

    @Test
    public void groupedByCategoryKey() throws Exception {
        RingtoneTestSupport.waitFor(() -> repository.getGroupedRingtones().getValue() != null
                && repository.getGroupedRingtones().getValue().get("q").length > 0);

        assertEquals(20, repository.getGroupedRingtones().getValue().size());
        assertEquals(2, repository.getGroupedRingtones().getValue().get("q").length);
        assertEquals(0, repository.getGroupedRingtones().getValue().get("1").length);
    }
}
