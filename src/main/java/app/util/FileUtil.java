/*
 * File helpers built around a few rules. prepareFile makes sure a target's parent directory exists
 * before anything writes to it. copyStream does the byte copying and closes both streams, and the
 * write and copy helpers chain these two. The delete helpers remove only regular files, and
 * isValidFile decides whether an existing file can be reused.
 */
package app.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtil {

    public static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Creates only the parent directories and returns the File object; the file itself is not
     * created. Returns null for a path with no parent, such as a bare "a.txt".
     */
    public static File prepareFile(String filePath) {
        File file = new File(filePath);
        File newFile = null;
        if (file.getParentFile() == null) return newFile;
        newFile = createFileInDir(
                file.getParentFile().getPath() + "/",
                getFileName(filePath)
        );
        return newFile;
    }

    public static File createFileInDir(String dir, String name) {
        File file = new File(dir);
        if (!file.exists()) {
            boolean res = file.mkdirs();
            Logger.logWarn(logTag, "createNewFile mkdirs=" + res);
        }
        File resultFile = new File(file, name);
        return resultFile;
    }

    /**
     * Directories are never deleted; a missing file or null returns false.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = false;
        if (file == null || !file.exists() || file.isDirectory()) {
            return deletedAll;
        }
        deletedAll = file.delete();
        return deletedAll;
    }

    public static boolean deleteFilePath(String filePath) {
        boolean result = false;
        if (filePath == null || filePath.length() <= 0) return result;
        File file = new File(filePath);
        result = deleteFile(file);
        return result;
    }

    public static void deleteFiles(List<String> paths) {
        if (paths == null || paths.isEmpty()) return;
        for (String path : paths) {
            deleteFilePath(path);
        }
    }

    /**
     * Takes ownership of both streams and closes them on every path, even when only one of them is
     * null. Returns true only if the copy and the flush finished.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        if (inputStream == null || outputStream == null) {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            return false;
        }
        boolean res = false;
        try {
            byte[] buffer = new byte[1024 * 4];
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
            res = true;
        } catch (Throwable e) {
            Logger.logException(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return res;
    }

    public static boolean writeStreamToFile(InputStream inputStream, String path) {
        if (inputStream == null || path == null) return false;
        try {
            prepareFile(path);
            // There is no explicit close here because copyStream closes the output stream.
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            return copyStream(inputStream, fileOutputStream);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return false;
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            prepareFile(dstPath);
            FileInputStream fis = new FileInputStream(srcPath);
            FileOutputStream fos = new FileOutputStream(dstPath);
            boolean res = FileUtil.copyStream(fis, fos);
            fis.close();
            return res;
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return false;
    }


    /**
     * A directory counts as valid even when empty. A regular file must be readable and hold at
     * least one byte, so a zero-length leftover is rejected.
     */
    public static boolean isValidFile(String filePath) {
        boolean result = false;
        if (TextUtils.isEmpty(filePath)) {
            return result;
        }
        File file = new File(filePath);
        result = file.exists() && file.canRead() &&
                (file.isDirectory() || (file.isFile() && file.length() > 0));
        return result;
    }

    /**
     * Returns the part after the last separator; for example "/a/b/c.png" gives "c.png", and a
     * path without a separator is returned whole.
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) return filePath;
        int start = filePath.lastIndexOf(File.separator);
        if (start != -1) filePath = filePath.substring(start + 1);
        return filePath;
    }

    private final static String logTag = "h";
}
