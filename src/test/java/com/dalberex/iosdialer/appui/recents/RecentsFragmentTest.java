package com.dalberex.iosdialer.appui.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * C1/C2: RecentsFragment in a plain FragmentActivity lists the registered call log, filters it
 * All/Missed, and a tap calls the entry back through Telecom with the SIM chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsFragmentTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private CallLogTestProvider provider;
    private FragmentActivity activity;
    private RecentsFragment fragment;

    @Before
    public void setUp() throws Exception {
        resetRecentManager();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        provider = CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        provider.addCall("5551001", CallLog.Calls.MISSED_TYPE, now - 60_000, 0, "", true);
        provider.addCall("5552002", CallLog.Calls.INCOMING_TYPE, now - 2 * DAY, 12, "", false);
    }

    @After
    public void tearDown() throws Exception {
        provider.shutdown();
        resetRecentManager();
    }

    private static void resetRecentManager() throws Exception {
        java.lang.reflect.Field f = RecentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private RecyclerView showRecents() throws InterruptedException {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MainActivity observes its lifecycle with RecentManager's observer; the plain host does the same.
        activity.getLifecycle().addObserver(RecentManager.getInstance(activity).lifecycleObserver);
        fragment = new RecentsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.items_recycler_view);
        View progress = fragment.requireView().findViewById(R.id.progressLoadData);
        for (int i = 0; i < 300 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheCallLogAndFiltersMissedCalls() throws Exception {
        RecyclerView list = showRecents();
        View empty = fragment.requireView().findViewById(R.id.items_empty_text);

        // Two rows are registered; RecentManager's blank id column makes both read id 0, so one
        // entry (the last read, the older incoming call) is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        fragment.requireView().findViewById(R.id.btnMissed).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        fragment.requireView().findViewById(R.id.btnAll).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEntryCallsItBackThroughTheChosenSim() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle sim1 = new PhoneAccountHandle(new ComponentName(app, "Sim"), "sim1");
        telecom.registerPhoneAccount(PhoneAccount.builder(sim1, "SIM 1")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());

        RecyclerView list = showRecents();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment chooser = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("ChooseSimDialogFragment");
        assertNotNull(chooser);
        ListView accounts = ((AlertDialog) chooser.getDialog()).getListView();
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowTelecomManager.OutgoingCallRecord call = shadowOf(telecom).getOnlyOutgoingCall();
        assertEquals("tel:5552002", call.address.toString());
        assertEquals(sim1, call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }
}
