/*
 * Runs the runtime-permission flow for one activity: applyPermissions requests whichever of the
 * three permissions are still missing, and the activity must forward onRequestPermissionsResult
 * and onActivityResult here. A refusal shows a dialog that only leads to the settings page. Coming
 * back from it either reports success to the listener or requests again, so the loop ends only
 * once everything is granted. The listener must be set before any result arrives.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs at start (storage for downloads and the key
 * file, phone state for the push id). The listener hears once all are granted; a refusal leads to
 * the app's settings page and a new check on return.
 */
public class PermissionHelper {
    private static final int REQUEST_PERMISSIONS = 1001;
    private static final int REQUEST_SETTINGS = 1002;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public interface PermissionListener {
        void onPermissionsApplied();
    }

    private final Activity activity;
    private PermissionListener listener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnApplyPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the current grant state each time, in PERMISSIONS order; an empty list means all are
     * granted.
     */
    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean isAllGranted() {
        return missing().isEmpty();
    }

    public void applyPermissions() {
        List<String> missing = missing();
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left to the activity.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Rechecks the real state instead of reading grantResults, so permissions granted earlier
        // also count.
        if (isAllGranted()) {
            listener.onPermissionsApplied();
            return;
        }
        // The dialog cannot be cancelled, so its only way out is the button to the settings page.
        new AlertDialog.Builder(activity)
                .setMessage("需要存储和电话权限才能正常使用，请在设置中开启")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Starting settings under REQUEST_SETTINGS routes the return to
                        // onActivityResult.
                        activity.startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        if (isAllGranted()) {
            listener.onPermissionsApplied();
        } else {
            // If any are still missing, it asks again, which can bring the dialog back.
            applyPermissions();
        }
    }
}
