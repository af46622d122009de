package storage;

import android.content.Context;

import java.io.File;

/** Scratch files of the theme editor, in the cache folder "theme_temp". */
public class TempFiles {

    private static File dir(Context context) {
        return new File(context.getCacheDir(), "theme_temp");
    }

    /** Empties the folder of the previous editing session and makes sure it exists. */
    public static void prepare(Context context) {
        File dir = dir(context);
        File[] files = dir.listFiles();
        if (files != null) {
            // Only direct children are deleted; a subfolder that is not empty stays.
            for (File file : files) file.delete();
        }
        dir.mkdirs();
    }

    /** A new file path in the folder, unique within this run. */
    public static String newPath(Context context) {
        File dir = dir(context);
        dir.mkdirs();
        // nanoTime keeps names unique within one run. The file has no extension and is not created
        // here.
        return new File(dir, "temp_" + System.nanoTime()).getAbsolutePath();
    }
}
