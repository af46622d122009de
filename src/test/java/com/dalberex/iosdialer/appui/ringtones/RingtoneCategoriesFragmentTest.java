/*
 * Drives the ringtone page end to end under Robolectric. Each test gets a fresh content server
 * whose address goes into the remote config, launches the app, and places the categories fragment
 * in the main screen's navigation host. Tests click views and build each activity the click
 * started. They then poll the main looper until background loads fill the lists.
 */
package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cdnserver.CdnServer;

/** From the app's start: the ringtone page's categories and its search. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneCategoriesFragmentTest {

    private Application app;
    private CdnServer server;
    private RingtoneCategoriesFragment page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The 3 becomes the p_interval value in the ringtone_108 config JSON that points the app
        // at this server.
        server = RingtoneTestSupport.startServerAndConfigure(app, 3);
        page = RingtoneTestSupport.openRingtonePage(RingtoneTestSupport.startApp(app));
    }

    @After
    public void tearDown() {
        // Activities close before the server so their players and pollers stop first.
        RingtoneTestSupport.closeActivities();
        server.close();
    }

    /** The Rock banner opens the category, which lists the server's rock ringtones; a tap plays one. */
    @Test
    public void rockCategoryListsAndPlaysTheServersRockRingtones() throws Exception {
        // Measuring at 1080x5000 binds every row, so getChildAt(4) finds a real view.
        RecyclerView categories = RingtoneTestSupport.layOut(page.requireView().findViewById(R.id.recycler_view_categories));
        assertEquals(20, categories.getAdapter().getItemCount());
        categories.getChildAt(4).performClick(); // "q", Rock

        RingtonesByCategoryActivity category = RingtoneTestSupport.follow(page.requireActivity(), RingtonesByCategoryActivity.class);
        RecyclerView list = category.findViewById(R.id.recyclerViewRingtones);
        // Loads run off the main thread; waitFor idles the looper for up to 15 s, then fails.
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // rowTitled throws AssertionError when no row matches, so this line asserts the title.
        RingtoneTestSupport.rowTitled(list, "Rock Anthem");

        // The row's frame plays the track, streamed from the server; its progress bar follows the player.
        View row = RingtoneTestSupport.rowTitled(list, "Classic Rock Riff");
        row.findViewById(R.id.frameRingtoneItem).performClick();
        ProgressBar progress = row.findViewById(R.id.progressBar);
        // waitFor advances the looper clock, so the player's progress updates run.
        RingtoneTestSupport.waitFor(() -> progress.getProgress() > 0);
    }

    /** The search card opens search; a word of a title finds that ringtone. */
    @Test
    public void searchFindsARingtoneByAWordOfItsTitle() throws Exception {
        page.requireView().findViewById(R.id.cardViewSearch).performClick();

        SearchRingtoneActivity search = RingtoneTestSupport.follow(page.requireActivity(), SearchRingtoneActivity.class);
        RecyclerView list = search.findViewById(R.id.recyclerViewRingtones);
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
        ((EditText) search.findViewById(R.id.items_search_bar)).setText("duck");
        // Typing before the six rows loaded could see a count of one only by chance.
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        RingtoneTestSupport.rowTitled(list, "Funny Duck").performClick();
        RelatedRingtonesNavActivity related = RingtoneTestSupport.follow(search, RelatedRingtonesNavActivity.class);
        // The related page is keyed by the tapped ringtone's id, passed as ringtone_id.
        assertEquals("1004", related.getIntent().getStringExtra("ringtone_id"));
    }
}
