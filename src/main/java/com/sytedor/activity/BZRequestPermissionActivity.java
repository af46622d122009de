/*
 * Asks for the runtime permissions listed in the launching intent and reports a single pass/fail
 * answer. onCreate reads the request id and the permission array. It answers at once if the array
 * is null or empty (false) or if every permission is already held (true). Otherwise it requests
 * only the missing permissions. Every answer goes out as a local broadcast tagged with the request
 * id, and then the activity finishes.
 */
package com.sytedor.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.Logger;
import app.permission.PermissionUtils;

import com.dalberex.iosdialer.R;

import java.util.ArrayList;
import java.util.Map;

public class BZRequestPermissionActivity extends AppCompatActivity {
    private static final String TAG = "BZRequestPermissionActivity";

    /**
     * Success requires a non-empty result map in which every entry is granted. For example,
     * {CAMERA: true, MIC: false} gives false, and an empty map also gives false.
     */
    private void onPermissionResult(String requestId, Map<String, Boolean> grant) {
        boolean success = !grant.isEmpty();
        for (Map.Entry<String, Boolean> entry : grant.entrySet()) {
            if (!entry.getValue().booleanValue()) {
                success = false;
                break;
            }
        }
        Logger.logInfo(TAG, "requestPermission success=" + success + " result size=" + grant.size());
        sendResult(requestId, success);
    }

    /**
     * Receivers match the broadcast to their request through request_id. That id may be null if
     * the launching intent did not carry one.
     */
    private void sendResult(String requestId, boolean success) {
        Intent intent = new Intent("bz_permission_finish");
        intent.putExtra("request_id", requestId);
        intent.putExtra("request_result", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        Intent intent = getIntent();
        final String requestId = intent.getStringExtra("request_id");
        String[] permissions = intent.getStringArrayExtra("permission_array");
        if (permissions == null || permissions.length == 0) {
            sendResult(requestId, false);
            Logger.logDebug(TAG, "null == permissions || permissions.length == 0");
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (String s : permissions) {
            if (!PermissionUtils.hasPermission(this, s)) {
                arrayList.add(s);
            }
        }
        if (arrayList.isEmpty()) {
            sendResult(requestId, true);
            Logger.logInfo(TAG, "arrayList.isEmpty() No need to request permission.");
            return;
        }
        String[] array = new String[arrayList.size()];
        arrayList.toArray(array);
        // The result callback is registered during onCreate, which the Activity Result API
        // requires to happen before the activity is started.
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grant -> onPermissionResult(requestId, grant)).launch(array);
    }
}
