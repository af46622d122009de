package app.dialpad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.CallLogTestProvider;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;
import com.dralevo.util.preference.NbbRatingPref2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalberex.iosdialer.contactlog.RecentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.callnotification.NotificationHelper;
import prefs.AppPrefs;

/**
 * What the dialing, recents and contacts tests set up around the app: the user's consent (dialer
 * role, permissions), the network country, Telecom phone accounts, and the host's contacts and call
 * log providers with the tests' rows; then the app's start (MainActivity) and its tabs.
 */
public final class DialingHost {

    /**
     * Only static helpers; never instantiated.
     */
    private DialingHost() {
    }

    /**
     * The user's consent as the host holds it (the dialer role, the call permissions and
     * READ_PHONE_STATE), a network country, and no singleton left over from an earlier test's
     * application.
     */
    public static Application prepare() throws Exception {
        Application app = AppStarter.holdRoleAndPermissions();
        // READ_PHONE_STATE is granted on top of what holdRoleAndPermissions gives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed network country, so behaviour that depends on it is the same on every run.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        // These singletons would otherwise keep state and context from an earlier test's
        // application.
        AppStarter.forgetSingletons(ContactManager.class, RecentManager.class, AppPrefs.class,
                NbbRatingPref2.class, NotificationHelper.class);
        // The user's appearance choice "follow system" (what App starts with): the screens then
        // keep App's night mode instead of switching it, which would recreate every activity
        // AppCompat still tracks (earlier tests' screens too).
        AppPrefs.getInstance(app).setAppThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        return app;
    }

    /** Starts the app as the launcher does and waits for its delayed setup (tabs, managers). */
    public static MainActivity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        return startMain(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts MainActivity with the intent (as the system hands it over) and waits for its setup. */
    public static MainActivity startMain(Intent intent) {
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class, intent)).setup().get();
        // 350 ms of looper time must cover MainActivity's delayed setup. If that delay grows, the
        // tabs are not ready when tests use them.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Static, so it outlives each test; closeAll empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Remembers a screen the test starts, for closeAll. */
    public static <T extends ActivityController<?>> T track(T controller) {
        started.add(controller);
        return controller;
    }

    /**
     * Destroys the screens the test started, as leaving the app does: NbbEvent2 hands each event to
     * one live observer, so a screen left alive would take the next test's events.
     */
    public static void closeAll() {
        // Newest first, the way leaving the app unwinds its screens.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
    }

    /** Taps the tab of the bottom navigation and returns the fragment it shows. */
    public static Fragment openTab(MainActivity activity, int tabId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(tabId);
        // The tab switch commits on the main looper; without idling, currentTab still returns the
        // old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return currentTab(activity);
    }

    /** The fragment the navigation host shows. */
    public static Fragment currentTab(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigation host's primary fragment is the destination it currently shows.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Registers enabled call-capable accounts labelled as given; returns their handles. */
    public static List<PhoneAccountHandle> registerSims(Context context, String... labels) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        List<PhoneAccountHandle> handles = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // All accounts share one ComponentName, so the id must differ: "sim0", "sim1", and so
            // on by position.
            PhoneAccountHandle handle = new PhoneAccountHandle(
                    new ComponentName("com.android.phone", "TelephonyConnectionService"), "sim" + i);
            // Enabled and CAPABILITY_CALL_PROVIDER, so each account can place calls.
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, labels[i])
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                    .setIsEnabled(true)
                    .build());
            handles.add(handle);
        }
        return handles;
    }

    /** Registers the host's contacts provider with {id, name, number} rows (not starred). */
    public static void registerContacts(Object[]... rows) {
        TestContactsProvider provider = TestContactsProvider.register();
        for (Object[] row : rows) {
            // row[0] must be a Long (1L, not 1), or the cast throws ClassCastException.
            provider.addContact((Long) row[0], (String) row[1], false, List.of((String) row[2]), List.of());
        }
    }

    /** Registers the host's call log with {number, type, date} rows (30 s, read, no cached name). */
    public static void registerCallLog(Object[]... rows) {
        CallLogTestProvider provider = CallLogTestProvider.register();
        for (Object[] row : rows) {
            // row[1] must be an Integer call type and row[2] a Long time in milliseconds; other
            // types fail the casts.
            provider.addCall((String) row[0], (Integer) row[1], (Long) row[2], 30L, "", false);
        }
    }

    /** Runs the main looper until the condition holds (the managers load on worker threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 200 rounds of about 10 ms, roughly 2 s, without failing, so the
        // caller must still assert the condition.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs callbacks posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
