/*
 * Base for the app's activities. It adds a loading overlay, passes runtime-permission results to a
 * one-shot callback, and reports the write-settings permission through a LiveData event. Both
 * setContentView overloads look up the overlay after the layout is set, so the processing methods
 * act only when that layout contains loadingSpinner. onCreate applies the saved theme mode, and in
 * any activity other than the launcher it restarts the app when call permissions are missing.
 * requestWriteSettingsPermission opens system settings with request code 14, and onActivityResult
 * posts the outcome.
 */
package com.dalberex.iosdialer.appui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.R;
import com.bumptech.glide.Glide;
import com.dralevo.ads.NbbAppOpenAd;
import com.dralevo.log.NbbLog;
import com.dralevo.util.SingleLiveEvent;

import app.permission.PermissionUtils;
import prefs.AppPrefs;
import app.util2.SystemUtils;
import toast.ToastMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Fired at most once per request: it is cleared after any notification and in onDestroy.
     */
    private PermissionCallback permissionCallback;
    /**
     * When false, the back button is ignored while the overlay is visible.
     */
    protected boolean processingCancelable = true;
    /**
     * Created in onCreate and cleared in onDestroy, so requestWriteSettingsPermission must be
     * called between them.
     */
    private SingleLiveEvent<Boolean> writeSettingsEvent;
    protected View loadingView;

    public interface PermissionCallback {
        void onPermissionDenied();

        void onPermissionsGranted();

        void onPermissionsPermanentlyDenied(String[] permissions);
    }

    private void initLoadingView() {
        this.loadingView = findViewById(R.id.loadingSpinner);
        if (this.loadingView != null) {
            // 8 is View.GONE, so the overlay starts hidden, and Glide loads the processing
            // drawable into its image.
            this.loadingView.setVisibility(8);
            ImageView imgProcessing = findViewById(R.id.imgProcessing);
            LinearLayout linearLayout = findViewById(R.id.linSpinner);
            Glide.with(this).load(R.drawable.processing).into(imgProcessing);
        }
    }

    public void showProcessing(String message, boolean cancelable) {
        if (this.loadingView != null) {
            // 0 is View.VISIBLE. The cancelable flag is stored so that onBackPressed can honour
            // it.
            this.loadingView.setVisibility(0);
            TextView txtProcessing = findViewById(R.id.txtProcessing);
            txtProcessing.setText(message);
            this.processingCancelable = cancelable;
        }
    }

    public void updateProcessingMessage(String message) {
        // Reuses the current cancelable flag, so only the text changes.
        showProcessing(message, this.processingCancelable);
    }

    public void hideProcessing() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14 is the code used by requestWriteSettingsPermission. The result is read from
        // Settings.System.canWrite, not from resultCode.
        if (requestCode == 14) {
            boolean isGranted = Settings.System.canWrite(this);
            if (this.writeSettingsEvent != null) {
                this.writeSettingsEvent.setValue(isGranted);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.loadingView != null && this.loadingView.getVisibility() == 0 && !this.processingCancelable) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        AppCompatDelegate.getDefaultNightMode();
        SystemUtils.isDarkMode(this);
        // The theme mode saved in preferences overrides the default set when the application
        // started.
        AppCompatDelegate.setDefaultNightMode(AppPrefs.getInstance(context).getAppThemeMode());
        this.writeSettingsEvent = new SingleLiveEvent<>();
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The launcher component of this package is compared with this activity; compareTo 0 means
        // this is the launcher activity.
        ComponentName launcherComponent = i.getComponent();
        // Activities other than the launcher one restart the app when required permissions are missing
        if (getComponentName().compareTo(launcherComponent) != 0) {
            boolean grant = PermissionUtils.hasAllPermissions(this, SystemUtils.callPermissions);
            if (!grant) {
                NbbLog.i("PermissionCheck", "Not grant mustHavePermissions, restartAppMainActivity now");
                SystemUtils.restartApp(this);
            }
        } else {
            NbbLog.i("PermissionCheck", "This is MainActivity's BaseActivity");
        }
    }

    public void showToast(String msg) {
        ToastMaker.makeToast(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.permissionCallback = null;
        this.writeSettingsEvent = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.hasAllPermissions(this, permissions) && this.permissionCallback != null) {
            this.permissionCallback.onPermissionsGranted();
            this.permissionCallback = null;
        }
        ArrayList<String> permissionsDenied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // -1 is PackageManager.PERMISSION_DENIED.
            if (grantResults[i] == -1) {
                permissionsDenied.add(permissions[i]);
            }
        }
        ArrayList<String> permissionsPermanentlyDenied = new ArrayList<>();
        List<String> finalPermissionsPermanentlyDenied = new ArrayList<>();
        for (String permission : permissionsDenied) {
            // A denied permission for which no rationale should be shown is treated as permanently
            // denied.
            if (!shouldShowRequestPermissionRationale(permission)) {
                finalPermissionsPermanentlyDenied.add(permission);
            }
        }
        Collections.addAll(permissionsPermanentlyDenied, (String[]) finalPermissionsPermanentlyDenied.toArray(new String[0]));
        // Any plain denial wins. For example, with A and B denied and only A permanent,
        // onPermissionDenied fires and the method returns.
        for (String permission2 : permissionsDenied) {
            if (!permissionsPermanentlyDenied.contains(permission2) && this.permissionCallback != null) {
                this.permissionCallback.onPermissionDenied();
                this.permissionCallback = null;
                return;
            }
        }
        // Reached when every denied permission is permanent, and only if no earlier branch has
        // cleared the callback.
        if (this.permissionCallback != null) {
            this.permissionCallback.onPermissionsPermanentlyDenied((String[]) permissionsPermanentlyDenied.toArray(new String[0]));
            this.permissionCallback = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The overlay lookup must run after super so that findViewById searches the new layout.
        super.setContentView(layoutResID);
        initLoadingView();
    }

    public LiveData<Boolean> requestWriteSettingsPermission() {
        // If permission is already held, the event is set at once and observers of the returned
        // LiveData get true.
        if (Settings.System.canWrite(this)) {
            this.writeSettingsEvent.setValue(true);
        } else {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 14);
            // The app-open ad library is told to overlook its next ad before the toast is shown.
            NbbAppOpenAd.setOverlookNextAd();
            ToastMaker.makeText(this, R.string.please_grant_permission, Toast.LENGTH_SHORT).show();
        }
        return this.writeSettingsEvent;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initLoadingView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Must be set before requesting permissions; a later call replaces any pending callback.
     */
    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }
}
