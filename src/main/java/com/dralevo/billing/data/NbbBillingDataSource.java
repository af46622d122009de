/*
 * Holds the purchase database handle and exposes stored purchases as observable data.
 * updatePurchasesInDb swaps the whole stored set for a new list on a background thread, and
 * observers of nbbPurchases see the result once the write commits.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NbbBillingDataSource {

    private static volatile NbbBillingDataSource instance;

    private final PurchaseDatabase database;
    public LiveData<List<NbbPurchase>> nbbPurchases;

    /**
     * One static single thread is shared by all callers, so replacement writes run one at a time
     * in the order submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private NbbBillingDataSource(Context context) {
        database = PurchaseDatabase.getInstance(context);
        nbbPurchases = database.purchaseStatusDao().getAll();
    }

    public static NbbBillingDataSource getInstance(Context context) {
        if (instance == null) {
            if (instance == null) {
                instance = new NbbBillingDataSource(context);
            }
        }
        return instance;
    }

    public void deleteLocalUserData() {
        // Replacing with an empty list leaves the purchases table empty.
        updatePurchasesInDb(new ArrayList<NbbPurchase>());
    }

    public void updatePurchasesInDb(final List<NbbPurchase> purchases) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable insertRunnable = new Runnable() {
                    @Override
                    public void run() {
                        database.purchaseStatusDao().deleteAll();
                        database.purchaseStatusDao().insertAll(purchases);
                    }
                };
                // Delete and insert share one transaction, so observers never see the table
                // emptied in between, and a failed insert rolls back the delete.
                database.runInTransaction(insertRunnable);
            }
        });
    }
}
