/*
 * Provides one process-wide Room database whose file is first copied from a bundled asset, so the
 * app opens a pre-populated table. getInstance lazily builds it with double-checked locking.
 * buildDatabase copies the asset before Room opens the file, so Room finds existing data.
 * copyDatabaseFromAssets can also be called with replaceExisting set to overwrite the file.
 */
package com.dalberex.iosdialer.pinyindb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PinyinDatabase2 extends RoomDatabase {
    public abstract PinyinDao getPinyinDao();

    // Singleton
    private static volatile PinyinDatabase2 instance;

    public static PinyinDatabase2 getInstance(Context context) {
        if (instance == null) {
            synchronized (PinyinDatabase2.class) {
                if (instance == null) {
                    // The application context is stored, so the database does not keep a caller's
                    // activity alive.
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    // Build database from asset to force pre-populated database.
    private static PinyinDatabase2 buildDatabase(Context context) {
        copyDatabaseFromAssets(context, false);

        PinyinDatabase2 database = Room.databaseBuilder(
                context,
                PinyinDatabase2.class,
                // name of the database
                "nbb-pinyin-v2.db")
                .fallbackToDestructiveMigration()
                .build();

        return database;
    }

    // Path of the database file in the app's databases folder.
    public static String getDatabaseFilePath(Context context) {
        return context.getDatabasePath("nbb-pinyin-v2.db").getPath();
    }

    /**
     * Copy the database from assets on first launch,
     * or again when replaceExisting is set.
     */
    public static void copyDatabaseFromAssets(Context context, boolean replaceExisting) {
        String databaseFilePath = getDatabaseFilePath(context);
        File f = new File(getDatabaseFilePath(context));
        // An existing file is kept unless replaceExisting is true, so a plain launch never
        // recopies the asset.
        if (f.exists()) {
            if (replaceExisting) {
                f.delete();
            } else {
                // Database already exist - do nothing
                return;
            }
        }

        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            // The databases folder may not exist before the first database is created, and
            // FileOutputStream would fail without it.
            parent.mkdirs();
        }

        try (InputStream is = context.getAssets().open("nbb-pinyin-v2.db");
             OutputStream output = new FileOutputStream(databaseFilePath)) {

            byte[] buffer = new byte[10240];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 10240
            // bytes is written exactly as read.
            while ((length = is.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is deleted, so the next call sees no file and tries the copy
            // again.
            f.delete();
        }

    }
}
