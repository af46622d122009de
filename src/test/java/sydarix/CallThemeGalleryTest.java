/*
 * Drives the theme gallery's All and Downloaded pages under Robolectric, with the index and media
 * served by a local CdnServer that runs for the whole class. ThemeHost prepares the app before
 * each test. The gallery is reached three ways: MainActivity launched and switched to its theme
 * tab, CallThemeFragment placed in a bare AppCompatActivity, and CallThemePickerActivity for one
 * contact. Pages fill asynchronously, so every test first waits through page until a tab's grid
 * holds the expected cells. It then clicks cells and checks the activity started next, the removal
 * of a downloaded file, or the permission flow.
 */
package sydarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.CallThemePickerActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dalberex.iosdialer.appui.themes.callthemes.CallThemeActivity;
import com.dalberex.iosdialer.appui.themes.customthemes.MediaPickEditActivity;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.SystemUtils;
import cdnserver.CdnServer;

/**
 * The theme gallery (sydarix.CallThemeFragment with its All /
 * Downloaded pages) over the stand-in server's index, as the theme tab, the contact's theme picker
 * and CallPreferenceFragment host it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallThemeGalleryTest {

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
    }

    /** The gallery page of a tab key, once its grid holds the given number of cells (and shows two, if it has them). */
    private static RecyclerView page(FragmentActivity activity, String key, int cells) throws Exception {
        // The grid is held in an AtomicReference so the polling lambda can set it. It is reset on
        // every poll, so a page seen earlier but later detached is not returned.
        AtomicReference<RecyclerView> grid = new AtomicReference<>();
        ThemeHost.waitFor(key + " page with " + cells + " cells", () -> {
            grid.set(null);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                find(f, key, grid);
            }
            // The adapter must hold exactly the given number of cells, with at least min(cells, 2)
            // children laid out. For 4 cells that means two children. For 0 cells no child is
            // needed, so an emptied page also passes.
            return grid.get() != null && grid.get().getAdapter() != null
                    && grid.get().getAdapter().getItemCount() == cells && grid.get().getChildCount() >= Math.min(cells, 2);
        });
        return grid.get();
    }

    private static void find(Fragment f, String key, AtomicReference<RecyclerView> grid) {
        // A tab page matches only when its "key" argument equals the wanted key and its view
        // exists. Child fragment managers are searched recursively, so pages nested at any depth
        // are found, and a later match replaces an earlier one.
        if (f instanceof CallThemeTabFragment && key.equals(f.requireArguments().getString("key")) && f.getView() != null) {
            grid.set(f.getView().findViewById(R.id.theme_recycler_view));
        }
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            find(child, key, grid);
        }
    }

    /** The app as the launcher starts it, with the user's consent, on its theme tab. */
    private MainActivity startOnTheThemeTab() {
        // The role and permissions are granted before the activity is built, so setup runs as it
        // would for a user who has already agreed.
        AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the main-looper work posted during setup, up to one second of it, before the bottom
        // navigation switches to the theme tab.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.call_pref_fragment);
        return activity;
    }

    /** From the app's start: the theme tab lists the server's themes after the custom tile; a tap opens one. */
    @Test
    public void theThemeTabListsTheServersThemes() throws Exception {
        MainActivity activity = startOnTheThemeTab();

        // Four cells: the custom tile first, then the three themes of the served index.
        RecyclerView all = page(activity, "all", 4);
        assertEquals("custom_theme_0000000000000001,blue_waves,red_neon,green_leaves", ThemeHost.tabIds("all"));
        // red_neon is the index's premium theme: locked for an unpaid user.
        all.getChildAt(1).performClick();
        // The second cell, blue_waves, was clicked, so the next started activity must be
        // CallThemeActivity with that id in its "id" extra.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallThemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("blue_waves", open.getStringExtra("id"));
    }

    /** A downloaded theme shows in Downloaded with a delete button; confirming removes the file. */
    @Test
    public void aDownloadedThemeIsDeleted() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is committed with commitNow, so it exists before page starts polling for
        // its grid.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, CallThemeFragment.newInstance(null)).commitNow();
        page(activity, "all", 4);
        CallThemesRepository repository = CallThemesRepository.getInstance(app);
        // The download is started without a callback. The test learns of its end by waiting until
        // the Downloaded tab lists red_neon.
        repository.downloadTheme("red_neon", null);
        ThemeHost.waitFor("the download", () -> ThemeHost.tabIds("downloaded").equals("red_neon"));
        // The file is checked to exist before deletion, so the later exists check shows that
        // confirming the dialog removed it.
        File video = new File(repository.findThemeById("red_neon").path);
        assertTrue(video.isFile());

        ((TabLayout) activity.findViewById(R.id.themeCategoryTabs)).getTabAt(1).select();
        // Selecting the second tab shows the Downloaded page, which holds the single downloaded
        // theme.
        RecyclerView downloaded = page(activity, "downloaded", 1);
        downloaded.getChildAt(0).findViewById(R.id.imgDeleteDownloadedTheme).performClick();
        // The delete button opens a confirmation dialog, and only its positive button starts the
        // removal.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The test waits until the tab lists nothing, then checks that the file is gone and that
        // the page has drawn zero cells.
        ThemeHost.waitFor("the emptied Downloaded page", () -> ThemeHost.tabIds("downloaded").isEmpty());
        assertFalse(video.exists());
        page(activity, "downloaded", 0);
    }

    /**
     * From the gallery: with no custom theme yet, the custom tile first asks for the photo and
     * video permissions; once the user grants them, it opens the media picker.
     */
    @Test
    public void theCustomTileOpensTheMediaPickerOnceMediaMayBeRead() throws Exception {
        MainActivity activity = startOnTheThemeTab();
        // The first cell is the custom tile.
        page(activity, "all", 4).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Nothing starts yet, because reading media still needs permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The permission sheet (PhotoVideoStoragePermissionDialogFragment) asks; the user agrees.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The permissions are granted in the shadow app before the result is delivered. The new
        // int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // reports as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(SystemUtils.videoPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling lets the result handling run, so the media picker has started before the check
        // below.
        ShadowLooper.idleMainLooper();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickEditActivity.class.getName(), open.getComponent().getClassName());
    }

    /** A contact's theme picker names the contact and hands the contact on with the chosen theme. */
    @Test
    public void aContactsThemePickerOpensThemesForThatContact() throws Exception {
        // Registers contact 9 in the test contacts provider, so the picker can name it in its
        // title.
        TestContactsProvider.register().addContact(9, "Cy Doe", false, List.of("+15550009999"), List.of());
        // The picker receives the contact as a ContactSpecificPref with id 9 under "arg_csp".
        Intent intent = new Intent(app, CallThemePickerActivity.class).putExtra("arg_csp", new ContactSpecificPref(9, ""));
        CallThemePickerActivity activity = Robolectric.buildActivity(CallThemePickerActivity.class, intent).setup().get();

        assertEquals("Choose a theme for Cy Doe", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // The picker hides the dialpad button that the gallery shows elsewhere.
        assertEquals(View.GONE, activity.findViewById(R.id.mainDialpadButton).getVisibility());
        RecyclerView all = page(activity, "all", 4);
        all.getChildAt(1).performClick();

        Intent open = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(CallThemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("blue_waves", open.getStringExtra("id"));
        // The picker passes the same contact on with the chosen theme, so the opened theme screen
        // gets contact id 9.
        assertEquals(9L, ((ContactSpecificPref) open.getParcelableExtra("arg_csp")).contactId);
    }
}
