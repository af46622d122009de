package com.dalberex.iosdialer.appui.ringtones;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import ringtoneserver.RingtoneServer;

/** H1: a category page lists the server's ringtones of that category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RingtonesByCategoryActivityTest {

    private RingtoneServer server;

    @Before
    public void setUp() throws Exception {
        server = RingtoneTestSupport.startServerAndConfigure(RuntimeEnvironment.getApplication(), 3);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static List<String> titlesOf(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtSongTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void rockCategoryListsTheServersRockRingtones() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RingtonesByCategoryActivity.class)
                .putExtra("category_id", "q")
                .putExtra("category_name", app.getString(R.string.common_nbb_ringtone_rock))
                .putExtra("thumb_res_id", R.drawable.ringtone_rock);
        ActivityController<RingtonesByCategoryActivity> controller =
                Robolectric.buildActivity(RingtonesByCategoryActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewRingtones);

        RingtoneTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        List<String> titles = titlesOf(list);
        assertEquals(2, titles.size());
        assertEquals(true, titles.contains("Classic Rock Riff"));
        assertEquals(true, titles.contains("Rock Anthem"));
        controller.pause().stop().destroy();
    }
}
