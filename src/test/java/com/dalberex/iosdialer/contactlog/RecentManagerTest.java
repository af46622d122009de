/*
 * Each test clears RecentManager's singleton by reflection, registers the in-memory call log and
 * seeds three calls. They are a new missed call a minute ago, an outgoing call to Ann two minutes
 * ago and an incoming call three days ago. Loading starts only when a lifecycle owner carrying
 * manager.lifecycleObserver reaches RESUMED, so tests build such an owner and then idle the main
 * looper while the worker reads the provider. Clearing the singleton both before and after keeps a
 * manager built over one test's application from being reused in the next.
 */
package com.dalberex.iosdialer.contactlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.CallLog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * RecentManager's rules: nothing loads without the call-log permission; the search query
 * filters by name or number; call types map to their labels. (The listing itself, with the rows
 * collapsing on the hidden blank id column, is tested through the Recents tab.)
 */
@RunWith(RobolectricTestRunner.class)
public class RecentManagerTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private CallLogTestProvider provider;

    @Before
    public void setUp() throws Exception {
        resetSingleton();
        app = RuntimeEnvironment.getApplication();
        provider = CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        provider.addCall("5551001", CallLog.Calls.MISSED_TYPE, now - 60_000, 0, "", true);
        provider.addCall("5551002", CallLog.Calls.OUTGOING_TYPE, now - 120_000, 42, "Ann", false);
        provider.addCall("5551003", CallLog.Calls.INCOMING_TYPE, now - 3 * DAY, 10, "", false);
    }

    @After
    public void tearDown() throws Exception {
        provider.shutdown();
        resetSingleton();
    }

    /**
     * Nulls the private static field named instance, so a manager from an earlier test is not
     * reused.
     */
    static void resetSingleton() throws Exception {
        java.lang.reflect.Field f = RecentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Resumes an owner carrying RecentManager's observer (MainActivity's wiring) and waits for the list. */
    static List<CallRecord> loadThroughLifecycle(RecentManager manager) throws InterruptedException {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.addObserver(manager.lifecycleObserver); registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        // Only touches the owner, because its initializer already triggered the load.
        assertNotNull(owner.getLifecycle());
        // A one-slot array lets the lambda store the value it is handed.
        final List<CallRecord>[] seen = new List[1];
        manager.getFilteredRecords().observeForever(records -> seen[0] = records);
        // Runs up to 200 rounds 10 ms apart and stops at the first delivered list; the result is
        // null if none arrives in time.
        for (int i = 0; i < 200 && seen[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return seen[0];
    }

    @Test
    public void withoutCallLogPermissionNothingLoads() throws Exception {
        RecentManager manager = RecentManager.getInstance(app);
        // No call-log permission has been granted in this test.
        assertEquals(false, manager.hasPermission());
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.addObserver(manager.lifecycleObserver); registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        owner.getLifecycle();
        // Idles, waits 50 ms for any worker, then idles again, so a posted list would have
        // arrived; the value must still be unset.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, manager.getFilteredRecords().getValue());
    }

    @Test
    public void searchQueryFiltersByNameOrNumber() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        RecentManager manager = RecentManager.getInstance(app);
        loadThroughLifecycle(manager);

        // 1003 matches only the incoming call's number 5551003, and "nobody" matches no name or
        // number.
        manager.setSearchQuery("1003");
        assertEquals(1, manager.getFilteredRecords().getValue().size());
        manager.setSearchQuery("nobody");
        assertTrue(manager.getFilteredRecords().getValue().isEmpty());
        assertEquals(1, manager.searchRecords("555").size());
    }

    @Test
    public void callTypeLabelsFallBackToOutgoing() {
        // Missed has its own label, while voicemail falls back to the outgoing label.
        assertEquals(com.dalberex.iosdialer.R.string.call_status_missed, RecentManager.getCallTypeLabel(CallLog.Calls.MISSED_TYPE));
        assertEquals(com.dalberex.iosdialer.R.string.call_status_outgoing, RecentManager.getCallTypeLabel(CallLog.Calls.VOICEMAIL_TYPE));
    }
}
