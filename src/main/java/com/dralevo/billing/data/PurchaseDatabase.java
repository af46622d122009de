/*
 * Room database holding purchase rows, kept as one shared instance.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class PurchaseDatabase extends RoomDatabase {

    private static volatile PurchaseDatabase instance;

    public abstract PurchaseStatusDao purchaseStatusDao();

    public static PurchaseDatabase getInstance(Context context) {
        if (instance == null) {
            if (instance == null) {
                // Built on the application context so the database does not hold on to an activity
                // or service passed in.
                instance = buildDatabase(context.getApplicationContext());
            }
        }
        return instance;
    }

    private static PurchaseDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,PurchaseDatabase.class, "nbb_purchases_db")
                .fallbackToDestructiveMigration()
                .build();
    }
}
