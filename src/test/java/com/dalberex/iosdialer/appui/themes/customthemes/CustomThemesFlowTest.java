package com.dalberex.iosdialer.appui.themes.customthemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dalberex.iosdialer.appui.themes.preview.CallerBgPreviewActivity;
import com.dalberex.iosdialer.appui.mediapicker.MediaPickerFragment2;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;
import com.dralevo.util.MediaStoreUtils;

import app.util2.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The picker host hands the picked item to the theme editor; the editor's save renders
 * through ThemeSaver (the GL stand-ins draw nothing; the source's audio is cut and muxed for real
 * by the host's MediaExtractor/MediaMuxer) into a custom theme that opens CustomThemeActivity and
 * that CustomThemesFragment lists; deleting it empties the list. CustomThemeActivity applies a
 * custom theme; the result is read back as the in-call screen reads it (CspDataSource.requestTheme).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomThemesFlowTest {

    private String videoPath;

    @Before
    public void setUp() throws Exception {
        // Another test's night-mode choice stays in AppCompat's static state and would recreate
        // the screens started here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The theme singletons hold the first test's application; the user's grants for themes.
        ThemeHost.prepare();
        // A 3-second video with a picture and a sound track, as the host's media services see it.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Four bytes only make the file exist. Its tracks and duration come from the shadows, not
        // from its content.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        videoPath = video.getAbsolutePath();
        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240);
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        // One video track and one audio track on the same source. The audio track is the one the
        // save cuts and muxes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), videoFormat, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), audioFormat, new byte[64]);
        // 3000 ms is the clip's 3 seconds. It is registered for both the path and the file Uri,
        // since the clip may be opened either way.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(videoPath), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The dialer's own permissions (screens other than the launcher restart the app without them).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemUtils.callPermissions);
        // Gives the data directory a size and free space under the host's StatFs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    private ArrayList<MediaStoreUtils.PhotoVideoItem> pickedVideo() {
        ArrayList<MediaStoreUtils.PhotoVideoItem> items = new ArrayList<>();
        // The item's id is the path's hash, and its 3000 matches the shadowed duration. -1 and
        // false are passed as they stand.
        items.add(new MediaStoreUtils.PhotoVideoItem(videoPath.hashCode(), "", videoPath, -1, 3000, false));
        return items;
    }

    @Test
    public void pickedMediaReachesTheEditor() {
        MediaPickEditActivity activity = Robolectric.buildActivity(MediaPickEditActivity.class).setup().get();
        Fragment picker = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(picker instanceof MediaPickerFragment2);

        // What MediaPickerFragment2 hands its host when the user is done picking.
        activity.onMediaLoaded(pickedVideo());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeEditorActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<MediaStoreUtils.PhotoVideoItem> items = next.getParcelableArrayListExtra("selected_items");
        assertEquals(videoPath, items.get(0).filePath);
        // The picker host finishes once it has handed the items on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingInTheEditorMakesACustomThemeAndOpensIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeEditorActivity.class);
        intent.putParcelableArrayListExtra("selected_items", pickedVideo());
        // visible() attaches the editor's window in addition to creating and resuming it.
        ThemeEditorActivity editor = Robolectric.buildActivity(ThemeEditorActivity.class, intent).setup().visible().get();

        editor.findViewById(R.id.onSaveVideo).performClick();
        // ThemeSaver runs on its own thread; its end closes the saving dialog on the main thread.
        ThemeHost.waitFor("the saved theme's page", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(CustomThemeActivity.class.getName(), next.getComponent().getClassName());
        String themeId = next.getStringExtra("id");
        // The id passed on is one the manager recognizes as a custom theme's.
        assertTrue(CustomThemeManager.isCustomThemeId(themeId));
        // The file is there; under the host's fakes it stays empty (the recorder stand-in has no GL
        // to encode from, and the fake extractor cannot read back what the muxer wrote).
        assertTrue(themeFile(themeId).exists());
    }

    /** Where the manager keeps the video of the custom theme of that id (beside its next new one). */
    private static File themeFile(String themeId) {
        // The next new path is asked for only to learn the folder. The theme's own file there is
        // its id plus ".mp4".
        String next = CustomThemeManager.getInstance(RuntimeEnvironment.getApplication()).newThemeFilePath();
        return new File(new File(next).getParentFile(), themeId + ".mp4");
    }

    /** A custom theme as the editor leaves it: its 3-second video in the custom themes' folder. */
    private static String savedTheme() throws Exception {
        String path = CustomThemeManager.getInstance(RuntimeEnvironment.getApplication()).newThemeFilePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Registers the 3-second duration for the new file, as it did for the picked clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The id is the file name without ".mp4", which themeFile reverses.
        return new File(path).getName().replace(".mp4", "");
    }

    @Test
    public void savedThemeIsListedAndDeletingRemovesIt() throws Exception {
        CustomThemeManager manager = CustomThemeManager.getInstance(RuntimeEnvironment.getApplication());
        String themeId = savedTheme();
        String path = themeFile(themeId).getPath();

        CustomThemesActivity list = Robolectric.buildActivity(CustomThemesActivity.class).setup().get();
        // Lets pending main-thread work reach the list before its items are counted.
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = findRecycler(list.findViewById(R.id.customThemesContainer));
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(path, manager.getTheme(themeId).path);

        manager.deleteTheme(themeId);
        // Deletion reaches the list through the main looper, so it is idled before counting again.
        ShadowLooper.idleMainLooper();
        LinkedHashMap<String, CallThemeDetail> themes = manager.getThemes().getValue();
        assertTrue(themes.isEmpty());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    /** The custom theme's page, as the editor and the list open it. */
    private static CustomThemeFragment open(String themeId, ContactSpecificPref csp) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomThemeActivity.class).putExtra("id", themeId);
        if (csp != null) {
            intent.putExtra("arg_csp", csp);
        }
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class, intent).setup().get();
        ThemeHost.waitFor("the theme page", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        return (CustomThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void aCustomThemeSetForAllCallersIsWhatTheCallScreenGets() throws Exception {
        String themeId = savedTheme();
        CustomThemeFragment page = open(themeId, null);

        page.requireView().findViewById(R.id.cardSetCallerShow).performClick();
        ThemeHost.chooseDefaultRingtone(page.getChildFragmentManager());

        ThemeHost.waitFor("the caller preview", () -> shadowOf(page.requireActivity()).peekNextStartedActivity() != null);
        Intent preview = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(CallerBgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        TestContactsProvider.register();
        Pair<CallThemeDetail, Boolean> theme = ThemeHost.inCallThemeFor("+15550001111");
        assertEquals(themeId, theme.first.id);
        assertTrue(theme.second);
    }

    @Test
    public void aCustomThemeSetForAChosenContactIsWhatTheirCallScreenGets() throws Exception {
        TestContactsProvider.register().addContact(7, "Ann Lee", false, List.of("+15550007777"), List.of());
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).requestReload();
        String themeId = savedTheme();
        CustomThemeFragment page = open(themeId, null);

        page.requireView().findViewById(R.id.btnChooseContacts).performClick();
        // 1 matches the single contact added above.
        ThemeHost.chooseFirstContact(page.getChildFragmentManager(), 1, "Ann Lee");

        Pair<CallThemeDetail, Boolean> annTheme = ThemeHost.inCallThemeFor("+15550007777");
        assertEquals(themeId, annTheme.first.id);
        assertFalse(annTheme.second);
    }

    /** Opened from a contact's theme picker, the page saves the custom theme for that contact alone. */
    @Test
    public void aContactsOwnCustomThemeIsSaved() throws Exception {
        TestContactsProvider.register().addContact(9, "Cy Doe", false, List.of("+15550009999"), List.of());
        String themeId = savedTheme();
        CustomThemeFragment page = open(themeId, new ContactSpecificPref(9, ""));
        // When opened with arg_csp, the row for all callers is hidden.
        assertEquals(View.GONE, page.requireView().findViewById(R.id.rel_common_caller_show_and_wallpaper).getVisibility());

        page.requireView().findViewById(R.id.btnSetCallerShowCsp).performClick();

        ThemeHost.waitFor("the contact's saved theme", () -> {
            try {
                return themeId.equals(ThemeHost.inCallThemeFor("+15550009999").first.id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Another caller still gets the default, so the save reached only this contact.
        assertEquals("default_theme", ThemeHost.inCallThemeFor("+15550001111").first.id);
    }

    /**
     * Depth-first search for the first RecyclerView at or under the view. Returns null if there is
     * none.
     */
    private static RecyclerView findRecycler(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
