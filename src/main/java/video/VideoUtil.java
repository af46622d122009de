package video;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers of the theme editor for the files it turns into videos. */
public class VideoUtil {

    /** Writes the bitmap as a PNG file; false when it cannot be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the 100 quality has no effect; false also when the bitmap cannot
            // be encoded.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Size in MB of a video of that length and frame size, at the 30 fps and 0.25 bits per pixel
     * of an H.264 recording; 0 for a non-positive length or size.
     */
    public static float estimateSpaceMb(long durationMs, int width, int height) {
        if (durationMs <= 0 || width <= 0 || height <= 0) return 0;
        // The cast to double comes first so width * height cannot overflow int. Example: 1080x1920
        // gives 15,552,000 bits/s; 10 s is about 18.5 MB.
        double bitsPerSecond = (double) width * height * 30 * 0.25;
        return (float) (bitsPerSecond * durationMs / 1000.0 / 8 / 1024 / 1024);
    }
}
