package r5;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Checks a picked file before it becomes a custom theme: 0 valid, -1 unreadable, -2 not an image
 * or video the phone can decode, -3 a video shorter than a second.
 */
public class MediaFileValidator {
    private static final long MIN_VIDEO_DURATION_MS = 1000;

    public static int validate(Activity activity, String filePath, boolean isPhoto) {
        // A null or unreadable path gives -1 before any decoding is tried.
        if (filePath == null || !new File(filePath).canRead()) return -1;
        if (isPhoto) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size, with no pixels allocated. When decoding fails, outWidth stays
            // -1, which gives -2.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outWidth > 0 && options.outHeight > 0 ? 0 : -2;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // A file that is audio only, or whose metadata cannot be read, gives -2.
            if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) return -2;
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // "999" gives -3 and "1000" gives 0. A missing duration gives -3. A non-numeric one
            // throws and is caught as -2.
            return duration != null && Long.parseLong(duration) >= MIN_VIDEO_DURATION_MS ? 0 : -3;
        } catch (RuntimeException e) {
            return -2;
        } finally {
            // release can itself throw, and that must not replace the result.
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }
}
