/*
 * Makes bundled asset files usable as ordinary filesystem paths. getLocalPath maps a relative
 * asset name to a copy under the app's internal files directory. It reuses that copy when it
 * already exists and is readable and non-empty, and otherwise calls copyAsset to stream the asset
 * out first.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetFileManager {

    /**
     * Synchronized on the class, so two threads copying at once don't interleave their writes.
     * Parent directories are created before the output is opened. On any error the partly written
     * target is deleted, so a later isValidFile check does not accept it.
     */
    private synchronized static void copyAsset(AssetManager assetManager, String fileName, String filePath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            FileUtil.prepareFile(filePath);
            in = assetManager.open(fileName);
            out = new FileOutputStream(filePath);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } catch (Throwable e) {
            Logger.logError(logTag, e);
            new File(filePath).delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Throwable e) {
                Logger.logError(logTag, e);
            }
        }
    }

    private final static String logTag = "bz_AssetsFileManager";

    public static String getLocalPath(Context context, String assetPath) {
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return assetPath;
        }
        // Absolute paths are treated as already local and returned unchanged; for example
        // "filters/a.png" becomes <filesDir>/assets/filters/a.png.
        if (assetPath.startsWith("/")) return assetPath;
        try {
            String localPath = context.getFilesDir().getAbsolutePath() + "/assets/" + assetPath;
            if (FileUtil.isValidFile(localPath)) {
                return localPath;
            }
            Logger.logInfo(logTag, "getFinalPath copyFile path=" + assetPath);
            AssetManager assetManager = context.getAssets();
            copyAsset(assetManager, assetPath, localPath);
            return localPath;
        } catch (Throwable e) {
            Logger.logError(logTag, e);
        }
        return assetPath;
    }

}
