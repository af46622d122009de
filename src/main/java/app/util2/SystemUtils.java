/*
 * Static device and app helpers: runtime permission lists chosen once by API level, checks for
 * memory, screen width, layout direction and dark mode, an app restart, URL opening with error
 * toasts, and a device info string. The permission arrays are filled in the static initializer
 * when the class loads.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;

import toast.ToastMaker;

import java.util.Locale;

public class SystemUtils {
    public static String[] callPermissions;
    public static String[] audioPermissions;
    public static String[] videoPermissions;

    static {
        // From API 33 the call list also asks for POST_NOTIFICATIONS, a runtime permission from
        // that level; the lists for API 30–32 and for older levels are the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callPermissions = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CALL_PHONE
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            callPermissions = new String[]{
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CALL_PHONE
            };
        } else {
            callPermissions = new String[]{
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.CALL_PHONE
            };
        }

        // From API 33 media-specific read permissions are used; API 30–32 request read access
        // only, and older levels also request write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            audioPermissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            audioPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            audioPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // From API 33 video needs both the video and the image media permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            videoPermissions = new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            videoPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            videoPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }


    public static int getScreenshotMode(Context context) {
        // The mode comes from a string resource, so it can differ by resource configuration; "1"
        // maps to 1, "2" to 2, and any other value to 0.
        var mode = context.getString(R.string.screenshot_mode).toLowerCase(Locale.US);

        if (mode.equalsIgnoreCase("1")) return 1;
        if (mode.equalsIgnoreCase("2")) return 2;
        return 0;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // lowMemory is the system's flag that available memory has fallen below its low-memory
        // threshold.
        return memoryInfo.lowMemory;
    }

    public static boolean isSmallScreen(Context context) {
        // Compares raw pixel width, not dp, so the result depends on screen density as well as
        // physical size.
        return context.getResources().getDisplayMetrics().widthPixels < 800;
    }

    public static void restartApp(Context context) {
        // The launcher intent supplies the main activity's component; makeRestartActivityTask
        // starts it as the root of a cleared task.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName mComponentName = mStartActivity.getComponent();
        Intent mIntent = Intent.makeRestartActivityTask(mComponentName);
        context.startActivity(mIntent);
        // The process is killed right after the activity is started, so the app comes back in a
        // fresh process.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static void openUrl(Context context, String url) {
        try {
            if (url == null || url.isEmpty()) {
                ToastMaker.makeText(context, context.getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles ACTION_VIEW for this URI.
            NbbLog.i(e.toString());
            ToastMaker.makeText(context, context.getString(R.string.error_no_browser_open_url), Toast.LENGTH_SHORT).show();
        }
    }

    public static String getDeviceInfo() {
        return "Device Info :\n" + "Android SDK: " + Build.VERSION.SDK_INT + ", \nRelease: " + Build.VERSION.RELEASE + ", \nBrand: " + Build.BRAND + ", \nDevice: " + Build.DEVICE + ", \nId: " + Build.ID + ", \nHardware: " + Build.HARDWARE + ", \nManufacturer: " + Build.MANUFACTURER + ", \nModel: " + Build.MODEL + ", \nProduct: " + Build.PRODUCT;
    }

    public static boolean isRightToLeft(Context context) {
        // Direction comes from a boolean resource, not from the current locale.
        return context.getResources().getBoolean(R.bool.is_right_to_left);
    }


    public static boolean isDarkMode(Context context) {
        // Masking uiMode keeps only the night bits, so other mode bits do not affect the result.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
