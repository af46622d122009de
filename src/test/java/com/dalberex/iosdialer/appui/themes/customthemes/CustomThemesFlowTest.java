package com.dalberex.iosdialer.appui.themes.customthemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.mediapicker.MediaPickerFragment2;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * G1-G3: the picker host hands the picked item to the theme editor; the editor's save renders
 * through ThemeSaver (the GL stand-ins draw nothing; the source's audio is cut and muxed for real
 * by the host's MediaExtractor/MediaMuxer) into a custom theme that opens CustomThemeActivity and
 * that CustomThemesFragment lists; deleting it empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomThemesFlowTest {

    private String videoPath;

    @Before
    public void setUp() throws Exception {
        // Another test's night-mode choice stays in AppCompat's static state and would recreate
        // the screens started here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The manager is a process-wide singleton holding the first test's application.
        Field instance = CustomThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A 3-second video with a picture and a sound track, as the host's media services see it.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        videoPath = video.getAbsolutePath();
        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240);
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), videoFormat, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), audioFormat, new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(videoPath), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The dialer's own permissions (screens other than the launcher restart the app without them).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemUtils.callPermissions);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    private ArrayList<MediaStoreUtils.PhotoVideoItem> pickedVideo() {
        ArrayList<MediaStoreUtils.PhotoVideoItem> items = new ArrayList<>();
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
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingInTheEditorMakesACustomThemeAndOpensIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeEditorActivity.class);
        intent.putParcelableArrayListExtra("selected_items", pickedVideo());
        ThemeEditorActivity editor = Robolectric.buildActivity(ThemeEditorActivity.class, intent).setup().visible().get();

        editor.findViewById(R.id.onSaveVideo).performClick();
        CustomThemeManager manager = CustomThemeManager.getInstance(editor);
        // ThemeSaver runs on its own thread; its end closes the saving dialog on the main thread.
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            SystemClock.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CustomThemeActivity.class.getName(), next.getComponent().getClassName());
        String themeId = next.getStringExtra("id");
        assertTrue(CustomThemeManager.isCustomThemeId(themeId));
        // The file is there; under the host's fakes it stays empty (the recorder stand-in has no GL
        // to encode from, and the fake extractor cannot read back what the muxer wrote).
        assertTrue(new File(new File(manager.newThemeFilePath()).getParentFile(), themeId + ".mp4").exists());
    }

    @Test
    public void savedThemeIsListedAndDeletingRemovesIt() throws Exception {
        CustomThemeManager manager = CustomThemeManager.getInstance(RuntimeEnvironment.getApplication());
        String path = manager.newThemeFilePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        String themeId = new File(path).getName().replace(".mp4", "");

        CustomThemesActivity list = Robolectric.buildActivity(CustomThemesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = findRecycler(list.findViewById(R.id.customThemesContainer));
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(path, manager.getTheme(themeId).path);

        manager.deleteTheme(themeId);
        ShadowLooper.idleMainLooper();
        LinkedHashMap<String, CallThemeDetail> themes = manager.getThemes().getValue();
        assertTrue(themes.isEmpty());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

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
