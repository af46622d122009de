package com.dalberex.iosdialer.appui.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;

import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDatabase;
import com.dalberex.iosdialer.appui.ringtones.NbbRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemeManager;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.calltheme.db.CallThemeDatabase;
import com.dalberex.iosdialer.calltheme.db.CallThemeRepository;
import com.dalberex.iosdialer.contactlog.ContactManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.util2.SystemUtils;
import callerinfo.CallerInfoRepository;
import defaults.CallThemeDefaults;
import prefs.AppPrefs;
import prefs.ThemePrefs;
import thememanager.ThemeManager;
import cdnserver.CdnServer;

/**
 * What the call-theme tests set up around the app: the user's grants (contacts, audio, write
 * settings, a default ringtone in the system settings), and fresh theme singletons for this test's
 * application (Robolectric keeps static fields from test to test).
 */
public final class ThemeHost {

    private ThemeHost() {
    }

    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Forgotten before any getInstance below, so those singletons build for this application.
        AppStarter.forgetSingletons(CallThemesRepository.class, ThemeRingtoneRepository.class,
                CspDataSource.class, CspDatabase.class, CallThemeRepository.class, CustomThemeManager.class,
                ThemePrefs.class, AppPrefs.class, NbbRingtoneRepository.class, CallThemeDefaults.class,
                ThemeManager.class, CallerInfoRepository.class, ContactManager.class);
        // CallThemeDatabase holds its instance in a field named INSTANCE, cleared apart from the
        // others; a renamed field throws NoSuchFieldException.
        Field db = CallThemeDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(app).grantPermissions(SystemUtils.audioPermissions);
        // The WRITE_SETTINGS grant (Settings.System.canWrite) is an app-op of the host.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE,
                "content://media/internal/audio/media/1");
        // The media framework reads the clips' length (the server's placeholder clips last 1 s);
        // Robolectric's retriever knows a file's metadata only when told.
        for (String id : new String[]{"blue_waves", "red_neon", "green_leaves"}) {
            // Robolectric's retriever matches metadata by path string, so the path must equal the
            // one the app reads; "1000" ms is the clips' 1 s.
            ShadowMediaMetadataRetriever.addMetadata(CallThemesRepository.getInstance(app).getThemePath(id),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        return app;
    }

    /** Idles the main looper (and lets worker threads run) until the condition holds, at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of a 50 ms sleep make the 20 s limit; each round also moves the looper clock
        // 50 ms for delayed posts.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // A last idle runs what the final round posted, so the check sees it even after a timeout.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The ids of a gallery tab as the repository publishes it, in order. */
    public static String tabIds(String tabKey) {
        LinkedHashMap<String, CallThemeDetail[]> tabs =
                CallThemesRepository.getInstance(RuntimeEnvironment.getApplication()).getThemesLiveData().getValue();
        StringBuilder ids = new StringBuilder();
        // Empty string when nothing is published yet or the tab is absent; otherwise ids like
        // "a,b,c".
        if (tabs != null && tabs.get(tabKey) != null) {
            for (CallThemeDetail theme : tabs.get(tabKey)) {
                ids.append(ids.length() == 0 ? "" : ",").append(theme.id);
            }
        }
        return ids.toString();
    }

    /** The theme server stand-in on the port the app's remote-config default names. */
    public static CdnServer startServer() throws Exception {
        // A fixed port because the app's config default names it; two servers at once would clash,
        // so each test must close its own.
        return new CdnServer(Paths.get(CdnServer.DEFAULT_FOLDER), CdnServer.DEFAULT_PORT).start();
    }

    /** Picks the ringtone picker's first row (the phone's default ringtone) and presses Select. */
    public static void chooseDefaultRingtone(FragmentManager fm) throws Exception {
        Dialog dialog = shown(fm, "ThemeRingtonePickerDialogFragment").requireDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerViewRingtones);
        waitFor("the picker's rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        dialog.findViewById(R.id.btnSelect).performClick();
    }

    /**
     * In the contacts sheet a theme page opened, ticks the first of the listed contacts (checked
     * by name), sets the theme with the default ringtone and waits for the sheet to close.
     */
    public static void chooseFirstContact(FragmentManager fm, int listed, String name) throws Exception {
        DialogFragment sheet = shown(fm, "SetThemeToContactsDialogFragment");
        Dialog dialog = sheet.requireDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerSpecificContacts);
        waitFor("the contact rows", () -> rows.getChildCount() == listed);
        View first = rows.getChildAt(0);
        assertEquals(name, ((TextView) first.findViewById(R.id.txtContactName)).getText().toString());
        first.performClick();
        // The button is enabled only once the tap's selection is taken in.
        waitFor("the selection", () -> dialog.findViewById(R.id.btnSetItemToChooseContacts).isEnabled());
        dialog.findViewById(R.id.btnSetItemToChooseContacts).performClick();
        // The picker opens in the sheet's child fragment manager, not in fm.
        chooseDefaultRingtone(sheet.getChildFragmentManager());
        waitFor("the sheet to close", () -> fm.findFragmentByTag("SetThemeToContactsDialogFragment") == null);
    }

    /** Waits until the dialog fragment with this tag is added, and returns it. */
    private static DialogFragment shown(FragmentManager fm, String tag) throws Exception {
        waitFor("the " + tag, () -> fm.findFragmentByTag(tag) != null);
        // Throws ClassCastException if the tag names a fragment that is no DialogFragment.
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /** The theme the in-call screen gets for a caller's number, and whether it is the all-callers one. */
    public static Pair<CallThemeDetail, Boolean> inCallThemeFor(String number) throws Exception {
        AtomicReference<Pair<CallThemeDetail, Boolean>> result = new AtomicReference<>();
        // The callback may arrive on another thread; the AtomicReference makes its value visible
        // to this waiting one.
        CspDataSource.getInstance(RuntimeEnvironment.getApplication()).requestTheme(number, result::set);
        waitFor("the in-call theme lookup", () -> result.get() != null);
        return result.get();
    }
}
