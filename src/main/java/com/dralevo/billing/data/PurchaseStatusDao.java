/*
 * Declares the read, bulk insert and delete-all operations on the purchases table.
 */
package com.dralevo.billing.data;

import androidx.lifecycle.LiveData;

import java.util.List;

interface PurchaseStatusDao {
    LiveData<List<NbbPurchase>> getAll();

    void insertAll(List<NbbPurchase> purchases);

    void deleteAll();
}
