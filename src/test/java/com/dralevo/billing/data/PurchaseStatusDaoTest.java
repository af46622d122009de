/*
 * Writes two purchases through the Room DAO on a background thread, then reads them back through
 * getAll's LiveData, pumping the main looper until the latest list it delivers holds both rows.
 */
package com.dralevo.billing.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusDaoTest {

    /**
     * Only sku and token are set; every other field keeps its default.
     */
    private static NbbPurchase purchase(String sku, String token) {
        NbbPurchase p = new NbbPurchase();
        p.sku = sku;
        p.purchaseToken = token;
        return p;
    }

    @Test
    public void insertedPurchasesComeBackThroughGetAll() throws Exception {
        PurchaseStatusDao dao = PurchaseDatabase.getInstance(RuntimeEnvironment.getApplication()).purchaseStatusDao();

        // Room refuses blocking writes on the main thread, so insert from another thread.
        Thread writer = new Thread(() -> dao.insertAll(Arrays.asList(purchase("premium_1m", "tok-a"), purchase("premium_1y", "tok-b"))));
        // Joining makes sure the insert has finished before the query is observed.
        writer.start();
        writer.join();

        LiveData<List<NbbPurchase>> all = dao.getAll();
        List<List<NbbPurchase>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner; each emission is kept so the latest one can be
        // checked.
        all.observeForever(seen::add);
        // Polls up to 500 times at 10 ms, about five seconds, until the newest emission has two
        // rows; idling the main looper delivers the result Room posts from its query thread.
        for (int i = 0; i < 500 && (seen.isEmpty() || seen.get(seen.size() - 1).size() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // On timeout the last emission fails the size check; with no emission at all, get(-1)
        // throws.
        List<NbbPurchase> rows = seen.get(seen.size() - 1);
        assertEquals(2, rows.size());
        assertEquals("premium_1m", rows.get(0).sku);
        assertEquals("tok-a", rows.get(0).purchaseToken);
        assertEquals("premium_1y", rows.get(1).sku);
        assertEquals("tok-b", rows.get(1).purchaseToken);
    }
}
