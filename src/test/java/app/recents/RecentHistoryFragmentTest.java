/*
 * Loads a call log holding one outgoing call through RecentManager on a bare FragmentActivity. The
 * test then adds RecentHistoryFragment for a different number and checks that the list is empty
 * and the empty text shows. setUp and tearDown both clear RecentManager's static instance by
 * reflection, so the manager this test uses is tied to this test's provider and activity.
 */
package app.recents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.CallLogTestProvider;
import com.dalberex.iosdialer.contactlog.RecentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history part of the details sheet shows the empty text for a number without calls (the
 * sheet opened from a Recents row, with its history, is tested in RecentsFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RecentHistoryFragmentTest {
    private CallLogTestProvider provider;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        resetRecentManager();
        Application app = RuntimeEnvironment.getApplication();
        // Both call log permissions are granted before the provider is registered and the manager
        // reads it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        provider = CallLogTestProvider.register();
        // The single call is a 75-second outgoing call to 5553003, stamped with the current time.
        provider.addCall("5553003", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 75, "", false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecentManager manager = RecentManager.getInstance(activity);
        // The activity has already started, so adding the observer brings the manager's
        // lifecycleObserver up to the activity's current state.
        activity.getLifecycle().addObserver(manager.lifecycleObserver);
        final boolean[] loaded = {false};
        // The flag turns true once the filtered records are non-null, which means they have
        // loaded.
        manager.getFilteredRecords().observeForever(r -> loaded[0] = r != null);
        // At most 300 rounds of idling plus a 10 ms sleep give the worker thread about three
        // seconds; the loop ends early once the records have loaded.
        for (int i = 0; i < 300 && !loaded[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the provider down and clears the manager, so the next test starts with neither.
        provider.shutdown();
        resetRecentManager();
    }

    private static void resetRecentManager() throws Exception {
        // Reflection writes null into RecentManager's private static instance field.
        java.lang.reflect.Field f = RecentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private View show(String number) {
        RecentHistoryFragment f = RecentHistoryFragment.newInstance(number);
        // commitNow attaches the fragment synchronously, so requireView works right after it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.requireView();
    }

    @Test
    public void aNumberWithoutCallsShowsTheEmptyText() {
        View root = show("999");
        RecyclerView list = root.findViewById(R.id.items_recycler_view);
        // The adapter has zero items because the only logged call is to 5553003, not 999.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.items_empty_text).getVisibility());
    }
}
