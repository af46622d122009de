/*
 * Decodes images from file paths or content URIs at a reduced size and upright orientation.
 * loadScaledBitmap picks a target size from the screen size and the DeviceScore tier.
 * decodeSampledBitmap reads the image twice through the ContentResolver, first for its bounds and
 * then for its pixels with a sample size. It then applies the EXIF rotation from readExifRotation
 * through rotateBitmap.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Low-end devices target 60% of the screen, mid-range devices 80%, and all others the full
     * screen; for example a 1080x2400 screen becomes 648x1440 on a low-end device.
     */
    public static Bitmap loadScaledBitmap(Context context, String inputPath) {
        Size screenSize = DeviceScore.getScreenSize(context);
        if (DeviceScore.isLowEnd(context)) {
            screenSize = new Size((int) (screenSize.getWidth() * 0.6f)
                    , (int) (screenSize.getHeight() * 0.6f));
        } else if (DeviceScore.isMidRange(context)) {
            screenSize = new Size((int) (screenSize.getWidth() * 0.8f)
                    , (int) (screenSize.getHeight() * 0.8f));
        }
        return decodeSampledBitmap(context, inputPath, screenSize);
    }

    public static Bitmap decodeSampledBitmap(Context context, String inputPath,
                                             Size targetSize) {
        Bitmap inputBitmap = null;
        if (context == null || inputPath == null) return inputBitmap;
        InputStream inputStream1 = null;
        InputStream inputStream2 = null;
        try {
            Uri uri = Uri.parse(inputPath);
            if (inputPath.startsWith("/")) {
                uri = Uri.fromFile(new File(inputPath));
            }
            ContentResolver resolver = context.getContentResolver();
            inputStream1 = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, which
            // is why the stream is opened a second time for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream1, null, options);
            int orgWidth = options.outWidth;
            int orgHeight = options.outHeight;

            options.inSampleSize = 1;
            if (targetSize == null) {
                targetSize = DeviceScore.getScreenSize(context);
            }
            // Only the longer side is compared. For example, a 4000x3000 image with a 1080-wide
            // target gives round(3.70) = 4. BitmapFactory rounds values that are not powers of two
            // down to a power of two.
            if (orgWidth > orgHeight) {
                if (orgWidth > targetSize.getWidth()) {
                    options.inSampleSize = Math.round(orgWidth * 1.0f / targetSize.getWidth());
                }
            } else {
                if (orgHeight > targetSize.getHeight()) {
                    options.inSampleSize = Math.round(orgHeight * 1.0f / targetSize.getHeight());
                }
            }
            options.inJustDecodeBounds = false;
            inputStream2 = resolver.openInputStream(uri);
            inputBitmap = BitmapFactory.decodeStream(inputStream2, null, options);
        } catch (Throwable e) {
            Logger.logError(logTag, e);
        }
        // The streams are closed outside the try, so they are released whether or not decoding
        // threw; closeQuietly ignores a null left by a failed open.
        FileUtil.closeQuietly(inputStream1);
        FileUtil.closeQuietly(inputStream2);
        int rotateDegrees = readExifRotation(context, inputPath);
        if (inputBitmap != null && rotateDegrees != 0) {
            inputBitmap = rotateBitmap(inputBitmap, rotateDegrees);
        }
        return inputBitmap;
    }

    /**
     * Opens its own stream so the EXIF data is read from the start. Only the plain 90, 180 and 270
     * orientations map to a rotation; mirrored tags, other tags and read failures all yield 0.
     */
    public static int readExifRotation(Context context, String inputPath) {
        int rotationDegrees = 0;
        try {
            Uri uri = Uri.parse(inputPath);
            if (inputPath.startsWith("/")) {
                uri = Uri.fromFile(new File(inputPath));
            }
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(imageStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
                default:
                    rotationDegrees = 0;
                    break;
            }
            imageStream.close();
        } catch (Throwable e) {
            Logger.logError(logTag, e);
        }
        return rotationDegrees;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private final static String logTag = "BZBitmapUtil";
}
