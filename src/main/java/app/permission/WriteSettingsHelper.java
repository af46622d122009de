/*
 * Helpers for MIUI devices: read an app-op permission through a hidden AppOpsManager method, read
 * the MIUI version from a system property, and open the permission screen that suits that version.
 * openPermissionSettings ties these together, picking a screen by version code and falling back to
 * the standard app-details settings when no MIUI screen could be started.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.dralevo.log.NbbLog;

import utils.StorageAccessChecker;

import java.lang.reflect.Method;

public class WriteSettingsHelper {
    // Queries the MIUI-specific app op 10021 through the hidden AppOpsManager.checkOpNoThrow method.
    public static boolean checkMiuiOpAllowed(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The method is looked up by name and signature at run time because it is not part of
            // the public API; the call passes the op, this process's uid and the package name.
            Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            // True only when the returned mode is 0; any exception, including a method that does
            // not exist on the device or a null result, is logged and gives false.
            return ((Integer) method.invoke(appOpsManager, new Object[]{10021, Integer.valueOf(Process.myUid()), context.getPackageName()})).intValue() == 0;
        } catch (Exception e) {
            NbbLog.e("MiUiPermissionUtil", "not support: " + e);
            return false;
        }
    }
    /**
     * Wraps checkMiuiOpAllowed, logging the outcome and turning any exception it still throws into
     * false.
     */
    public static boolean isPermissionGrantedSafe(Context context) {
        boolean allowed;
        try {
            allowed = checkMiuiOpAllowed(context);
            NbbLog.i(String.valueOf(allowed));
        } catch (Exception e) {
            allowed = false;
            NbbLog.i("");
        }
        return allowed;
    }
    public static int getMiuiVersionCode() {
        // Drops the first character of the version name and parses the rest, so a name of one
        // letter followed by 12 gives 12; a missing property or an unparsable remainder gives -1.
        String miuiVersionName = StorageAccessChecker.getSystemProperty("ro.miui.ui.version.name");
        if (miuiVersionName != null) {
            try {
                return Integer.parseInt(miuiVersionName.substring(1));
            } catch (Exception e) {
                NbbLog.e("MiUiUtils", "get miui version code error, version : " +miuiVersionName);
                NbbLog.e("MiUiPermissionUtil", Log.getStackTraceString(e));
            }
        }
        return -1;
    }

    public static boolean openAppDetailsSettings(Context context) {
        String pkgName = context.getPackageName();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", pkgName, null));
        intent.setFlags(536870912 | 67108864);
        try {
            // startActivity throws when no activity handles the intent; the boolean tells the
            // caller whether a screen opened.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean openMiuiAppPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // Targets a named activity in the MIUI security center, so on devices without it
        // startActivity throws and false is returned.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(536870912 | 67108864);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Starts the same activity, with the same extra and flags, as openMiuiAppPermissionEditor;
     * openPermissionSettings uses it for version 7.
     */
    public static boolean openMiuiAppPermissionEditorFallback(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(536870912 | 67108864);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // Version 8 and above go to a different activity in the security center.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(536870912 | 67108864);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openPermissionSettings(Context context) {
        boolean jump = false;
        // For example, a version code of 12 takes the >= 8 branch; -1 from a device without the
        // property, or anything below 5, only logs and leaves jump false.
        int miuiVersionCode = getMiuiVersionCode();
        if (miuiVersionCode == 5) {
            jump = openAppDetailsSettings(context);
        } else if (miuiVersionCode == 6) {
            jump = openMiuiAppPermissionEditor(context);
        } else if (miuiVersionCode == 7) {
            jump = openMiuiAppPermissionEditorFallback(context);
        } else if (miuiVersionCode >= 8) {
            jump = openMiuiPermissionEditor(context);
        } else {
            NbbLog.e("MiUiPermissionUtil", "this is not MiUi version, or a special MIUI rom version, its version code " + miuiVersionCode);
        }
        // Reached when no MIUI screen opened; this standard app-details intent is started without
        // a catch, so a failure here propagates to the caller.
        if (!jump) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }


}
