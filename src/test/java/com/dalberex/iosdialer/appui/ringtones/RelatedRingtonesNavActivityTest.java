package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import app.util2.SystemUtils;
import cdnserver.CdnServer;

/**
 * From the app's start: ringtone page → Rock → a ringtone's row → the similar-ringtones
 * screen, and what its three buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedRingtonesNavActivityTest {

    private Application app;
    private CdnServer server;
    private RingtoneTestSupport.MediaProvider media;
    private TestContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = RingtoneTestSupport.startServerAndConfigure(app, 3);
        // Saved media files land under the cache directory's "media" folder, so media.fileOf can
        // read back what was stored.
        media = RingtoneTestSupport.registerMediaProvider(new File(app.getCacheDir(), "media"));
        contacts = RingtoneTestSupport.registerContacts();
        // Two contacts, ids 7 and 8, with one number each. The contacts sheet lists both.
        contacts.addContact(7, "Alice", false, Collections.singletonList("555 1000"), Collections.emptyList());
        contacts.addContact(8, "Bob", false, Collections.singletonList("555 2000"), Collections.emptyList());
    }

    @After
    public void tearDown() {
        // Activities are closed before the server they stream from.
        RingtoneTestSupport.closeActivities();
        server.close();
    }

    /** From the app's start to the similar-ringtones screen of the Rock ringtone with this title. */
    private RelatedRingtonesNavActivity openRelated(String title) throws Exception {
        RingtoneCategoriesFragment page = RingtoneTestSupport.openRingtonePage(RingtoneTestSupport.startApp(app));
        // The categories list is laid out so its children exist to be tapped.
        RecyclerView categories = RingtoneTestSupport.layOut(page.requireView().findViewById(R.id.recycler_view_categories));
        categories.getChildAt(4).performClick(); // "q", Rock
        // follow builds the activity from the intent the previous activity started.
        RingtonesByCategoryActivity category = RingtoneTestSupport.follow(page.requireActivity(), RingtonesByCategoryActivity.class);
        RecyclerView list = category.findViewById(R.id.recyclerViewRingtones);
        // Rock holds two ringtones, and the row is tapped only once both are listed.
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        RingtoneTestSupport.rowTitled(list, title).performClick();
        RelatedRingtonesNavActivity related = RingtoneTestSupport.follow(category, RelatedRingtonesNavActivity.class);
        ViewPager2 pager = related.findViewById(R.id.viewPagerRingtones);
        // The pager holds the two Rock ringtones.
        RingtoneTestSupport.waitFor(() -> pager.getAdapter().getItemCount() == 2);
        return related;
    }

    /** What the user grants the screen's permission sheet: system settings and the audio files. */
    private void grantSettingsAndAudio() {
        RingtoneTestSupport.allowWriteSettings(app, true);
        Shadows.shadowOf(app).grantPermissions(SystemUtils.audioPermissions);
    }

    /**
     * The dialog fragment is added and its dialog created asynchronously, so both are waited for.
     */
    private static DialogFragment dialog(RelatedRingtonesNavActivity activity, String tag) throws InterruptedException {
        RingtoneTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        RingtoneTestSupport.waitFor(() -> dialog.getDialog() != null);
        return dialog;
    }

    private static void waitForToast(String text) throws InterruptedException {
        RingtoneTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private byte[] serverFile(String id) throws Exception {
        // The bytes the server sends for this id, to compare with what the device stored.
        return Files.readAllBytes(Paths.get(CdnServer.DEFAULT_FOLDER, "ringtones", id + ".mp3"));
    }

    private String customRingtoneOf(long contactId) {
        // Null when the contact row is missing or has no custom ringtone.
        try (Cursor cursor = app.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The tapped ringtone is the first page and plays in the player; the other Rock ringtone
     * follows.
     */
    @Test
    public void similarRingtonesStartAtTheTappedOneAndPlayIt() throws Exception {
        RelatedRingtonesNavActivity related = openRelated("Classic Rock Riff");

        RingtoneDetailFragment first = null;
        // Looks for the page whose ringtone_id argument is 1003, the tapped ringtone.
        for (Fragment fragment : related.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RingtoneDetailFragment
                    && "1003".equals(fragment.requireArguments().getString("ringtone_id"))) first = (RingtoneDetailFragment) fragment;
        }
        assertNotNull(first);
        // The tapped ringtone is page 0.
        assertEquals(0, ((ViewPager2) related.findViewById(R.id.viewPagerRingtones)).getCurrentItem());
        // The first page's ringtone goes to the screen's player, streamed from the server, and
        // plays: once it has played a little, it is not paused (the page is selected once).
        RingtoneTestSupport.waitFor(() -> related.getRingtonePlayer().getStateLiveData().getValue() != null
                && "1003".equals(related.getRingtonePlayer().getStateLiveData().getValue().name)
                && related.getRingtonePlayer().getStateLiveData().getValue().progress > 0);
        assertEquals(NbbRingtonePlayer.PlaybackState.STATE_PLAYING,
                related.getRingtonePlayer().getStateLiveData().getValue().state);
        // The native-ad pages come only with loaded ads; the ad stand-in never fills.
        for (Fragment fragment : related.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof NativeAdFragment);
        }
    }

    /** "Set ringtone" downloads the track and makes it the phone's ringtone. */
    @Test
    public void setAsThePhoneRingtone() throws Exception {
        grantSettingsAndAudio();
        RelatedRingtonesNavActivity related = openRelated("Classic Rock Riff");

        related.findViewById(R.id.btnSetRingtoneForAll).performClick();

        // The ringtone is set asynchronously after the download.
        RingtoneTestSupport.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The stored file must match the served file byte for byte.
        assertTrue(Arrays.equals(serverFile("1003"), Files.readAllBytes(media.fileOf(set).toPath())));
    }

    /**
     * The save-or-set sheet. "Save" copies the track to the media store; the second choice
     * (code 1, RingtoneManager.TYPE_NOTIFICATION = 2, MediaStoreUtils' TYPE_SYSTEM_DEFAULT_ALARM)
     * makes it the alarm sound, as the sheet's btnSetAlarm says.
     */
    @Test
    public void saveToMusicThenSetAsAlarmSound() throws Exception {
        grantSettingsAndAudio();
        RelatedRingtonesNavActivity related = openRelated("Classic Rock Riff");

        related.findViewById(R.id.btnDownloadRingtone).performClick();
        // The first choice only saves the track.
        dialog(related, "ChooseSaveLocalOrAlarmDialogFragment").getDialog().findViewById(R.id.btnSaveToMedia).performClick();
        waitForToast(app.getString(R.string.saved_successfully));
        // Exactly one audio row exists after the save.
        assertEquals(1, media.db.query("audio", null, null, null, null, null, null).getCount());

        related.findViewById(R.id.btnDownloadRingtone).performClick();
        dialog(related, "ChooseSaveLocalOrAlarmDialogFragment").getDialog().findViewById(R.id.btnSetAlarm).performClick();
        RingtoneTestSupport.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null);
        // Only the alarm is set, and the notification sound stays unset.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    /** The contacts sheet lists the phone's contacts; the chosen one gets the ringtone. */
    @Test
    public void setForAChosenContact() throws Exception {
        grantSettingsAndAudio();
        RelatedRingtonesNavActivity related = openRelated("Classic Rock Riff");

        related.findViewById(R.id.btnSetRingtoneForChooseContacts).performClick();
        DialogFragment sheet = dialog(related, "SetRingtoneToContactsDialogFragment");
        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerSpecificContacts);
        // Both contacts are listed before one is picked.
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        RingtoneTestSupport.layOut(list).getChildAt(0).performClick(); // Alice
        View apply = sheet.getDialog().findViewById(R.id.btnSetItemToChooseContacts);
        // Apply becomes enabled only once a contact is chosen.
        RingtoneTestSupport.waitFor(apply::isEnabled);
        apply.performClick();

        waitForToast(app.getString(R.string.ringtone_contacts_set_success));
        // Only the chosen contact, Alice (7), gets a custom ringtone, and Bob (8) keeps none.
        assertNotNull(customRingtoneOf(7));
        assertEquals(null, customRingtoneOf(8));
    }

    /**
     * A premium ringtone stays locked for the unpaid user. "Watch an ad": the rewarded ad and
     * its backup interstitial do not fill, so the code answers "try again"; "premium" opens the
     * premium offer, with the recommended SKU of the store's stand-in.
     */
    @Test
    public void premiumRingtoneStaysLockedAndOffersPremium() throws Exception {
        // The billing store is registered before the app starts, so the premium offer has a SKU to
        // show.
        AppStarter.registerBillingStore();
        grantSettingsAndAudio();
        // "Rock Anthem" is 1006, the premium ringtone.
        RelatedRingtonesNavActivity related = openRelated("Rock Anthem");
        NbbRingtoneRepository repository = NbbRingtoneRepository.getInstance(app);

        // Setting a locked ringtone opens the watch-ad-or-premium sheet instead.
        related.findViewById(R.id.btnSetRingtoneForAll).performClick();
        dialog(related, "WatchAdOrBuyPremiumDialogFragment").getDialog().findViewById(R.id.btnWatchAd).performClick();
        waitForToast(app.getString(R.string.reward_not_load_try_again));
        // No ad filled, so the ringtone is still locked and no ringtone is set.
        assertTrue(repository.isPremiumLocked(repository.getRingtone("1006")));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        related.findViewById(R.id.btnSetRingtoneForAll).performClick();
        // A second try, this time choosing premium.
        dialog(related, "WatchAdOrBuyPremiumDialogFragment").getDialog().findViewById(R.id.btnBuyPremium).performClick();
        TextView offer = dialog(related, "RecommendedBillingDialogFragment").requireDialog().findViewById(R.id.txtFreeTrial);
        // The offer shows the text of the recommended yearly SKU.
        RingtoneTestSupport.waitFor(() -> offer.getText().toString().equals("Premium, yearly "));
    }
}
