package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ringtoneserver.RingtoneServer;

/** H2: typing in the search bar finds the server's ringtones by title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchRingtoneActivityTest {

    private RingtoneServer server;

    @Before
    public void setUp() throws Exception {
        server = RingtoneTestSupport.startServerAndConfigure(RuntimeEnvironment.getApplication(), 3);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void searchFindsARingtoneByAWordOfItsTitle() throws Exception {
        ActivityController<SearchRingtoneActivity> controller =
                Robolectric.buildActivity(SearchRingtoneActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewRingtones);
        // With no query yet the list holds every ringtone once the index is in.
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);

        ((EditText) controller.get().findViewById(R.id.items_search_bar)).setText("duck");
        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(Collections.singletonList("Funny Duck"), RingtonesByCategoryActivityTest.titlesOf(list));
        controller.pause().stop().destroy();
    }
}
