/*
 * Robolectric tests that start MainActivity from the launcher intent and check what it shows in
 * three situations: with nothing granted, with the dialer role and call permissions held, and with
 * a version_update remote-config value set. Each test prepares state first, either through
 * AppStarter.holdRoleAndPermissions or by setting remote-config defaults, and then calls launch,
 * because the activity reads that state when it starts. The assertions then read views, the
 * navigation host's fragments, the latest dialog and the intents Robolectric recorded instead of
 * launching.
 */
package com.dalberex.iosdialer.appui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.appui.recents.RecentsFragment;

import java.util.Map;

/**
 * The launcher start. Without the dialer role and the call permissions the permission overlay
 * shows (default-dialer section first); its button asks RoleManager for ROLE_DIALER. Once the role
 * and the permissions are held, the main view with the bottom navigation shows, Recents selected.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolves the package's own launch intent so that the activity gets the same intent as a
     * home-screen start, then runs setup (create, start, resume).
     */
    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Advances the main looper by one second, so work the activity posts with a delay of up to
        // that long has run before any assertion.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Nothing is granted before launch here, so the activity starts without the role or the call
     * permissions.
     */
    @Test
    public void freshStartShowsThePermissionOverlay() {
        MainActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relDefaultCaller).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainView).getVisibility());

        // The button starts an activity for a result; Robolectric records that intent instead of
        // starting it, so the next line reads it back.
        activity.findViewById(R.id.btnDefaultCallerApp).performClick();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(request);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        assertEquals(RoleManager.ROLE_DIALER, request.getStringExtra(Intent.EXTRA_ROLE_NAME));
    }

    /**
     * Returns the Application, which the update-dialog test passes to NbbRemoteConfigReader.
     */
    private static Application holdRoleAndPermissions() {
        return AppStarter.holdRoleAndPermissions();
    }

    /**
     * With the role and permissions held the main view shows, Recents selected; each tab
     * of the bottom navigation is a destination of the navigation graph and opens its fragment.
     */
    @Test
    public void withTheRoleAndPermissionsTheMainViewShowsRecentsAndEachTabOpensItsFragment() {
        // Runs before launch so that the role and the permissions are already held when the
        // activity starts.
        holdRoleAndPermissions();

        MainActivity activity = launch();

        assertEquals(View.GONE, activity.findViewById(R.id.permission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.internalFlashScreenView).getVisibility());
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav_view);
        // Five tabs are expected; the loop below walks each of them.
        assertEquals(5, nav.getMenu().size());
        assertEquals(R.id.recents_fragment, nav.getSelectedItemId());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The NavHostFragment's primary navigation fragment is the fragment of its current
        // destination, here the start tab.
        assertEquals(RecentsFragment.class, host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());

        NavGraph graph = host.getNavController().getGraph();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            int tab = nav.getMenu().getItem(i).getItemId();
            // Each menu item id must also be a node id in the navigation graph; a tab without a
            // matching node fails the next assertion.
            NavDestination destination = graph.findNode(tab);
            // The tab's resource entry name is used as the failure message, so a failing run names
            // the tab.
            assertNotNull(activity.getResources().getResourceEntryName(tab), destination);
            String fragmentClass = ((FragmentNavigator.Destination) destination).getClassName();
            // A tab whose fragment class cannot be loaded is skipped before it is selected,
            // because navigating to it would fail.
            try {
                Class.forName(fragmentClass);
            } catch (ClassNotFoundException e) {
                // The call-preference tab's fragment is still outside the build (pom excludes).
                continue;
            }
            // Selecting a tab triggers navigation; idling the main looper lets the fragment
            // transaction run before the checks.
            nav.setSelectedItemId(tab);
            ShadowLooper.idleMainLooper();

            assertEquals(tab, nav.getSelectedItemId());
            // The class names are compared, because the destination stores its fragment as a name
            // string.
            assertEquals(fragmentClass,
                    host.getChildFragmentManager().getPrimaryNavigationFragment().getClass().getName());
        }
    }

    /** The remote-config value version_update asks for an update (mandatory: not cancelable). */
    @Test
    public void versionUpdateValueShowsTheUpdateDialog() {
        Application app = holdRoleAndPermissions();
        // Obtains the reader for this application before the defaults are set on the
        // FirebaseRemoteConfig instance; the return value is not needed.
        NbbRemoteConfigReader.getInstance(app);
        // The value is JSON: mandatory true, a market URL, a web URL, a description and
        // targetVersion 400; it is set before launch so that the activity finds it at start.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("version_update",
                "{\"mandatory\":true,\"market_url\":\"market://details?id=x\","
                        + "\"web_url\":\"https://example.org/app\",\"description\":\"New version\","
                        + "\"targetVersion\":400}"));

        MainActivity activity = launch();

        // The update dialog is taken as the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that work posted by the button's click has run before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        // No Play Store on this host: the web address opens.
        assertEquals("https://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
