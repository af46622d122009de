/*
 * Thin single-instance front over NbbBillingDataSource that exposes the same purchases LiveData
 * and passes purchase-list replacements straight through.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public class NbbBillingRepository {

    public LiveData<List<NbbPurchase>> nbbPurchasesLiveData;
    private final NbbBillingDataSource dataSource;
    private static NbbBillingRepository instance;

    private NbbBillingRepository(Context context) {
        dataSource = NbbBillingDataSource.getInstance(context);
        // This is the same LiveData object, not a copy, so observers here see every database
        // change.
        this.nbbPurchasesLiveData = dataSource.nbbPurchases;
    }

    public static NbbBillingRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NbbBillingRepository(context);
        }
        return instance;
    }

    /**
     * Local data Source interaction
     */
    public void updatePurchasesInDb(List<NbbPurchase> purchases) {
        dataSource.updatePurchasesInDb(purchases);
    }
}
