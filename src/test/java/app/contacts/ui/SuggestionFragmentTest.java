package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.dialpad.DialPadActivity;
import com.dalberex.iosdialer.contactlog.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.dialpad.DialingHost;

/** B4: the Android dial pad's suggestion list follows the typed digits (T9 initials, then numbers). */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFragmentTest {

    private DialPadActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = DialingHost.prepare();
        DialingHost.registerContacts(
                new Object[]{1L, "Kate", "555 0001"},
                new Object[]{2L, "Liam", "777 0002"},
                new Object[]{3L, "Bob", "234 0003"});
        ActivityController<DialPadActivity> controller = Robolectric.buildActivity(DialPadActivity.class,
                new Intent(app, DialPadActivity.class).putExtra("unlock_screen", false));
        controller.create();
        controller.get().getLifecycle().addObserver(ContactManager.getInstance(controller.get()).lifecycleObserver);
        controller.start().resume().visible();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownNames() {
        RecyclerView list = activity.findViewById(R.id.items_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    private void press(int... keyIds) throws InterruptedException {
        for (int id : keyIds) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneKeyMatchesInitialsAndMoreKeysMatchNumbers() throws Exception {
        press(R.id.key_5);
        DialingHost.idleUntil(() -> shownNames().size() == 2);
        assertEquals(List.of("Kate", "Liam"), shownNames());

        press(R.id.key_5);
        DialingHost.idleUntil(() -> shownNames().size() == 1);
        assertEquals(List.of("Kate"), shownNames());
    }

    @Test
    public void noMatchOnTwoDigitsOffersToCreateTheContact() throws Exception {
        press(R.id.key_9, R.id.key_9);
        DialingHost.idleUntil(() -> activity.findViewById(R.id.linBottomCreateContactMenu).getVisibility() == View.VISIBLE);

        assertEquals(List.of(), shownNames());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linBottomCreateContactMenu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.items_empty_text).getVisibility());
    }
}
