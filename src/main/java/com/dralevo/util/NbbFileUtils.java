package com.dralevo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dralevo.log.NbbLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * File helpers: the app's own folder, names and extensions, paths of content URIs and copies.
 */
public class NbbFileUtils {

    /** The app's own top folder on shared storage, or in internal storage where that is missing. */
    public static File getAppSpecificTopDir(Context context) {
        // Null when shared storage is not available, so internal storage is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result is ignored: mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /** The extension of a file name or path with its dot ("a.mp3" gives ".mp3"), or "". */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "a.b.mp3" gives ".mp3", "dir.v2/file" gives "",
        // ".hidden" gives ".hidden".
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    /**
     * Path must not be null; "music/song.mp3" gives "song".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        return name.substring(0, name.length() - getExtension(name).length());
    }

    /** The file system path behind a file or media content URI, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path itself; any other URI asks its provider for the DATA column,
        // which it may leave empty.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // Providers throw, for instance, on an unknown column or a missing permission; either
            // way the result is null.
            NbbLog.e("NbbFileUtils", "no path for " + uri);
        }
        return null;
    }

    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path == null ? null : new File(path);
    }

    public static boolean isImageFile(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            // getType is null for file URIs and for providers without a type; then the last
            // segment's name decides, so "photo.jpg" counts as an image.
            type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }
        return type != null && type.startsWith("image/");
    }

    /** Creates the folders above the file at the given path. */
    public static void mkDirsFromPath(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static boolean fileExistsInAssets(Context context, String fileName) {
        // Opening is the only probe an asset offers; the stream is closed at once.
        try (InputStream ignored = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean nbbCopyFile(Context context, File source, String destPath) {
        return nbbCopyFile(context, source, destPath, true);
    }

    /** Copies source to destPath; an existing destination is kept when replaceIfExists is false. */
    public static boolean nbbCopyFile(Context context, File source, String destPath, boolean replaceIfExists) {
        File dest = new File(destPath);
        // An existing destination counts as success without its contents being compared.
        if (dest.exists() && !replaceIfExists) {
            return true;
        }
        mkDirsFromPath(destPath);
        // FileOutputStream truncates the destination; a failed copy may leave part of the file
        // behind.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            NbbLog.e("NbbFileUtils", "copy failed: " + e);
            return false;
        }
    }

    public static boolean nbbCopyFileToUri(Context context, File source, Uri uri) {
        return nbbCopyFileToUri(context, source, uri, true);
    }

    /** Writes source into the item at uri; an item that holds data is kept when replaceIfExists is false. */
    public static boolean nbbCopyFileToUri(Context context, File source, Uri uri, boolean replaceIfExists) {
        ContentResolver resolver = context.getContentResolver();
        if (!replaceIfExists) {
            // A missing or unreadable item throws, and an unknown size reads as -1; both go on to
            // the write below.
            try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r")) {
                if (fd != null && fd.getStatSize() > 0) {
                    return true;
                }
            } catch (IOException | RuntimeException ignored) {
                // No readable data yet: write it below.
            }
        }
        // "wt" truncates, so a shorter source leaves none of the old bytes. A null stream counts
        // as a failure.
        try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(uri, "wt")) {
            if (out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            NbbLog.e("NbbFileUtils", "copy to " + uri + " failed: " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
