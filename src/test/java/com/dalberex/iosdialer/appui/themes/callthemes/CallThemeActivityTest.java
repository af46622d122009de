package com.dalberex.iosdialer.appui.themes.callthemes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dalberex.iosdialer.appui.themes.preview.CallerBgPreviewActivity;
import com.dalberex.iosdialer.appui.themes.preview.InCallBgPreviewActivity;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;
import com.dalberex.iosdialer.livewallpaper.ToolXLiveWallpaperService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dialogs.FlashLedDialogFragment;
import app.dialogs.PremiumActivityLauncher;
import app.dialogs.ProgressDialog;
import app.dialogs.ThemeRingtonePickerDialogFragment;
import app.welvolix.CallThemeFragment;
import app.welvolix.VideoBgmFragment;
import prefs.ThemePrefs;
import cdnserver.CdnServer;

/**
 * A theme page (CallThemeActivity, as the gallery starts it with
 * the theme id, and with arg_csp from the contact's theme picker) over the themes the stand-in
 * server's index names. Choices made in the ringtone picker go through its own rows and button; the
 * result is read back as the in-call screen reads it, through CspDataSource.requestTheme.
 */
@RunWith(RobolectricTestRunner.class)
public class CallThemeActivityTest {

    private static CdnServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ThemeHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        app = ThemeHost.prepare();
        // What the gallery's lifecycle observer does when the theme tab opens.
        CallThemesRepository repository = CallThemesRepository.getInstance(app);
        repository.getThemesLiveData().observeForever(tabs -> { });
        repository.loadIndexAsync();
        ThemeHost.waitFor("the server's index", () -> ThemeHost.tabIds("all").contains("blue_waves"));
    }

    private CallThemeActivity open(String themeId, ContactSpecificPref csp) throws Exception {
        Intent intent = new Intent(app, CallThemeActivity.class).putExtra("id", themeId);
        if (csp != null) {
            intent.putExtra("arg_csp", csp);
        }
        ActivityController<CallThemeActivity> controller = Robolectric.buildActivity(CallThemeActivity.class, intent).setup();
        ThemeHost.waitFor("the theme page", () -> page(controller.get()) != null && page(controller.get()).getView() != null);
        return controller.get();
    }

    private static CallThemeFragment page(CallThemeActivity activity) {
        return (CallThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The page of a theme not yet downloaded streams its video from the server. */
    @Test
    public void aThemePagePreviewsTheServersVideo() throws Exception {
        CallThemeActivity activity = open("blue_waves", null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_common_caller_show_and_wallpaper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSetCallerShowCsp).getVisibility());
        Fragment player = page(activity).getChildFragmentManager().findFragmentById(R.id.themePlayerContainer);
        assertTrue(player instanceof VideoBgmFragment);
        assertEquals(server.getBaseUrl() + "call_themes/videos/blue_waves.mp4", player.requireArguments().getString("video_url"));
        assertFalse(new File(player.requireArguments().getString("video_file_path")).exists());
    }

    /** "Set for all callers" downloads the video first, then asks for the ringtone. */
    @Test
    public void settingAThemeDownloadsItFirst() throws Exception {
        CallThemeActivity activity = open("green_leaves", null);

        activity.findViewById(R.id.cardSetCallerShow).performClick();

        FragmentManager fm = page(activity).getChildFragmentManager();
        ThemeHost.waitFor("the picker after the download", () -> fm.findFragmentByTag("ThemeRingtonePickerDialogFragment") != null);
        String local = CallThemesRepository.getInstance(app).findThemeById("green_leaves").path;
        assertArrayEquals(Files.readAllBytes(Paths.get(CdnServer.DEFAULT_FOLDER, "call_themes/videos/green_leaves.mp4")),
                Files.readAllBytes(Paths.get(local)));
        assertTrue(ThemeHost.tabIds("downloaded").contains("green_leaves"));
    }

    /** The download's error path: the server lacks the theme's video (404); "Downloading" closes and the theme stays not downloaded. */
    @Test
    public void aDownloadTheServerRefusesClosesTheDialog() throws Exception {
        CallThemeActivity activity = open("green_leaves", null);
        server.close();
        try (CdnServer lacking = new CdnServer(Files.createTempDirectory("no-videos"), CdnServer.DEFAULT_PORT).start()) {
            activity.findViewById(R.id.cardSetCallerShow).performClick();

            FragmentManager fm = page(activity).getChildFragmentManager();
            ThemeHost.waitFor("the Downloading dialog to close", () -> fm.findFragmentByTag(ProgressDialog.TAG) == null
                    && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            // The closed dialog is the progress dialog (process_dialog's message).
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage));
            assertNull(fm.findFragmentByTag("ThemeRingtonePickerDialogFragment"));
            assertFalse(CallThemesRepository.getInstance(app).isThemeDownloaded("green_leaves"));
        } finally {
            server = ThemeHost.startServer();
        }
    }

    /** Set for all callers with the default ringtone; the in-call lookup then gives it to any caller. */
    @Test
    public void aThemeSetForAllCallersIsWhatTheCallScreenGets() throws Exception {
        CallThemeActivity activity = open("blue_waves", null);
        activity.findViewById(R.id.cardSetCallerShow).performClick();

        ThemeHost.chooseDefaultRingtone(page(activity).getChildFragmentManager());

        ThemeHost.waitFor("the caller preview", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallerBgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("blue_waves", ThemePrefs.getInstance(app).getActiveThemeId());
        TestContactsProvider.register();
        Pair<CallThemeDetail, Boolean> theme = ThemeHost.inCallThemeFor("+15550001111");
        assertEquals("blue_waves", theme.first.id);
        assertTrue(theme.second);
    }

    /** Set for a contact chosen in the contacts sheet; only that contact's calls get it. */
    @Test
    public void aThemeSetForAChosenContactIsWhatTheirCallScreenGets() throws Exception {
        TestContactsProvider contacts = TestContactsProvider.register();
        contacts.addContact(7, "Ann Lee", false, List.of("+15550007777"), List.of());
        contacts.addContact(8, "Bob Ray", false, List.of("+15550008888"), List.of());
        // The theme pages open over MainActivity, whose resume has ContactManager load the contacts.
        ContactManager.getInstance(app).requestReload();
        CallThemeActivity activity = open("blue_waves", null);

        activity.findViewById(R.id.btnChooseContacts).performClick();

        ThemeHost.chooseFirstContact(page(activity).getChildFragmentManager(), 2, "Ann Lee");

        Pair<CallThemeDetail, Boolean> annTheme = ThemeHost.inCallThemeFor("+15550007777");
        assertEquals("blue_waves", annTheme.first.id);
        assertFalse(annTheme.second);
        // Bob was not chosen: his calls keep the theme set for all callers (none yet: the default).
        assertEquals("default_theme", ThemeHost.inCallThemeFor("+15550008888").first.id);
    }

    /** The page opened from a contact's theme picker saves the theme for that contact only. */
    @Test
    public void aContactsOwnThemeIsSavedAndReadBack() throws Exception {
        TestContactsProvider contacts = TestContactsProvider.register();
        contacts.addContact(9, "Cy Doe", false, List.of("+15550009999"), List.of());
        CallThemeActivity activity = open("blue_waves", new ContactSpecificPref(9, ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetCallerShowCsp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_common_caller_show_and_wallpaper).getVisibility());

        activity.findViewById(R.id.btnSetCallerShowCsp).performClick();
        ThemeHost.chooseDefaultRingtone(page(activity).getChildFragmentManager());

        AtomicReference<Pair<CallThemeDetail, Boolean>> theme = new AtomicReference<>();
        ThemeHost.waitFor("the contact's saved theme", () -> {
            try {
                theme.set(ThemeHost.inCallThemeFor("+15550009999"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "blue_waves".equals(theme.get().first.id);
        });
        assertFalse(theme.get().second);
        FragmentManager fm = page(activity).getChildFragmentManager();
        ThemeHost.waitFor("the Processing dialog to close", () -> fm.findFragmentByTag(ProgressDialog.TAG) == null);
    }

    /** The page's two preview frames open the incoming-call and in-call previews of the theme. */
    @Test
    public void thePreviewsOpen() throws Exception {
        CallThemeActivity activity = open("red_neon", null);

        activity.findViewById(R.id.frameCallerBg).performClick();
        Intent incoming = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallerBgPreviewActivity.class.getName(), incoming.getComponent().getClassName());
        assertEquals("red_neon", incoming.getStringExtra("id"));
        CallerBgPreviewActivity callerPreview = Robolectric.buildActivity(CallerBgPreviewActivity.class, incoming).setup().get();
        assertTrue(callerPreview.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof app.calls.ui.IncomingCallFragment);

        activity.findViewById(R.id.frame_in_call_bg).performClick();
        Intent inCall = shadowOf(activity).getNextStartedActivity();
        assertEquals(InCallBgPreviewActivity.class.getName(), inCall.getComponent().getClassName());
        ActivityController<InCallBgPreviewActivity> inCallPreview = Robolectric.buildActivity(InCallBgPreviewActivity.class, inCall).setup();
        assertTrue(inCallPreview.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof app.calls.ui.CallThemeFragment);
        // A chosen background is still the picker's choice after the preview is recreated.
        inCallPreview.get().onPositionChanged(3);
        inCallPreview.recreate();
        Fragment preview = inCallPreview.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(3, preview.getChildFragmentManager().findFragmentById(R.id.colorPickerContainer)
                .requireArguments().getInt("color_index"));
    }

    /**
     * "Set as wallpaper" downloads the video; the sheet's set button copies it to the file the
     * live wallpaper plays. (The next step, WallpaperManager.clear and the live-wallpaper picker,
     * cannot run here: Robolectric 4.18.1's WallpaperManager shadow fails to load on SDK 35.)
     */
    @Test
    public void aThemeVideoBecomesTheWallpaperFile() throws Exception {
        CallThemeActivity activity = open("blue_waves", null);
        activity.findViewById(R.id.btnSetAsWallpaper).performClick();

        FragmentManager fm = page(activity).getChildFragmentManager();
        ThemeHost.waitFor("the wallpaper sheet", () -> fm.findFragmentByTag("SetAsWallpaperOrClearExistingDialogFragment") != null);
        ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("SetAsWallpaperOrClearExistingDialogFragment"))
                .requireDialog().findViewById(R.id.btnSetAsWallpaper).performClick();

        File wallpaper = new File(com.dralevo.util.NbbFileUtils.getAppSpecificTopDir(app), app.getString(R.string.home_wallpaper_file_name));
        ThemeHost.waitFor("the wallpaper file", wallpaper::isFile);
        assertArrayEquals(Files.readAllBytes(Paths.get(CdnServer.DEFAULT_FOLDER, "call_themes/videos/blue_waves.mp4")),
                Files.readAllBytes(wallpaper.toPath()));

        // The live wallpaper plays the file once it is prepared, and only while it is shown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wallpaper.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        WallpaperService.Engine hidden = startWallpaper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(wallpaperPlayer(hidden).isPlaying());

        WallpaperService.Engine shown = startWallpaper();
        ReflectionHelpers.setField(shown, "mReportedVisible", true);
        shown.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(wallpaperPlayer(shown).isPlaying());
    }

    /** A wallpaper engine whose surface is made; its player then prepares the video. */
    private static WallpaperService.Engine startWallpaper() {
        WallpaperService.Engine engine = Robolectric.setupService(ToolXLiveWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return engine;
    }

    private static MediaPlayer wallpaperPlayer(WallpaperService.Engine engine) {
        return ReflectionHelpers.getField(engine, "player");
    }

    /** The flash frame opens the flash sheet; its switch turns flash alerts on. */
    @Test
    public void theFlashSheetTurnsFlashAlertsOn() throws Exception {
        CallThemeActivity activity = open("blue_waves", null);
        assertFalse(prefs.AppPrefs.getInstance(app).isGlobalFlashAlertsOn());

        activity.findViewById(R.id.frameFlash).performClick();

        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                page(activity).getChildFragmentManager().findFragmentByTag(FlashLedDialogFragment.TAG);
        sheet.requireDialog().findViewById(R.id.switchFlashAlerts).performClick();
        assertTrue(prefs.AppPrefs.getInstance(app).isGlobalFlashAlertsOn());
    }

    /** A premium theme is locked for an unpaid user; its unlock button offers premium. */
    @Test
    public void aPremiumThemeOffersTheUpgrade() throws Exception {
        CallThemeActivity activity = open("red_neon", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUnlock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_common_caller_show_and_wallpaper).getVisibility());

        activity.findViewById(R.id.btnUnlock).performClick();

        FragmentManager fm = page(activity).getChildFragmentManager();
        ThemeHost.waitFor("the premium offer", () -> fm.findFragmentByTag(PremiumActivityLauncher.dialogTag) != null);
    }
}
