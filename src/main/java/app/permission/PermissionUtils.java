/*
 * Static helpers for runtime permissions, the default-dialer check and a yes/no dialog. Checks go
 * through ContextCompat one permission at a time, and requests use request code 9998, so results
 * come back to the activity's onRequestPermissionsResult under that code.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;

public class PermissionUtils {

    /**
     * Stops at the first missing permission; an empty array counts as all granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // True only when this app's package equals the system's default dialer package.
        return context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    public static void requestPermissions(
            Activity activity,
            String[] permissions,
            BaseActivity.PermissionCallback callback) {
        // When everything is already granted the callback runs at once on the calling thread and
        // no request is made.
        if (hasAllPermissions(activity, permissions)) {
            callback.onPermissionsGranted();
        } else {
            // Only a BaseActivity stores the callback for the result; any other activity just gets
            // the system request.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setPermissionCallback(callback);
                ((BaseActivity) activity).requestPermissions(permissions, 9998);
            } else {
                activity.requestPermissions(permissions, 9998);
            }

        }
    }

    /**
     * Overload without a callback: does nothing when all permissions are already held.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (!hasAllPermissions(activity, permissions)) {
            activity.requestPermissions(permissions, 9998);
        }
    }

    public static void showConfirmDialog(
            Context context,
            int titleResourceId,
            ConfirmDialogListener listener) {
        // Yes reports true and No false; since the dialog is cancelable, dismissing it with back
        // or an outside tap calls neither, so the listener may never hear back.
        new AlertDialog
                .Builder(context, R.style.DeleteAlertDialogTheme)
                .setCancelable(true)
                .setTitle(context.getString(titleResourceId))
                .setPositiveButton(
                        context.getString(R.string.common_nbb_action_yes),
                        ((dialog, which) -> onConfirmClicked(listener, dialog, which)))
                .setNegativeButton(
                        context.getString(R.string.common_nbb_action_no),
                        ((dialog, which) -> onCancelClicked(listener, dialog, which)))
                .create()
                .show();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat
                .checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void onConfirmClicked(
            ConfirmDialogListener listener,
            DialogInterface dialog,
            int which) {
        listener.onResult(true);
    }

    private static void onCancelClicked(
            ConfirmDialogListener listener,
            DialogInterface dialog,
            int which) {
        listener.onResult(false);
    }

    public interface ConfirmDialogListener {

        void onResult(boolean isConfirmed);
    }
}
