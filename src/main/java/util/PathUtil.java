package util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Turns a path or a Uri string into a Uri. */
public class PathUtil {

    /** A plain file path becomes a file Uri; anything else (content://, file://) is parsed as it is. */
    public static Uri toUri(Context context, String path) {
        // null yields Uri.EMPTY, so callers always get a non-null Uri.
        if (path == null) return Uri.EMPTY;
        // A leading slash marks a file path, which Uri.parse would leave without a scheme.
        if (path.startsWith("/")) return Uri.fromFile(new File(path));
        return Uri.parse(path);
    }
}
