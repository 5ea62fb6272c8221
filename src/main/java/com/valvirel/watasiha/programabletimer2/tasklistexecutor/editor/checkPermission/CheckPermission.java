/*
 * Checks one runtime permission for a caller and calls its onPermissionAllowed when the permission
 * is already held or is granted later. The single instance keeps the last caller passed to check.
 * Both the request code and the callback in onRequestPermissionsResult come from that caller, so
 * check must run first and the activity must forward its permission result here. A new check made
 * before an earlier result arrives replaces the stored caller.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvirel.watasiha.programabletimer2.R;

public class CheckPermission {


    private static CheckPermission ourInstance = null;

    public static CheckPermission getInstance() {
        if (ourInstance == null) {
            ourInstance = new CheckPermission();
        }
        return ourInstance;
    }

    private CheckPermission() {
    }

    private CheckPermissionInterface checkPermissionInterface;

    public void check(Activity activity, CheckPermissionInterface checkPermissionInterface) {

        this.checkPermissionInterface = checkPermissionInterface;

        // On API levels up to JELLY_BEAN the runtime check is skipped and the callback runs at
        // once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            int permission = ActivityCompat.checkSelfPermission(activity, checkPermissionInterface.getPermission());

            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermission(activity, checkPermissionInterface.getPermission());
                return;
            }
        }

        checkPermissionInterface.onPermissionAllowed();
        return;
    }

    private void requestPermission(final Activity activity, final String permission) {

        // Both branches send the same request. The denial toast is shown first only when no
        // rationale is expected.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
            return;
        }


        showMessagePermissionDenied(activity);

        // Request the permission. The result will be received in onRequestPermissionsResult().
        ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
    }


    public void onRequestPermissionsResult(final Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == getRequestCode()) {
            // An empty grantResults array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkPermissionInterface.onPermissionAllowed();

            } else {
                showMessagePermissionDenied(activity);
            }
        }
    }


    private void showMessagePermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.message_permission_denied, Toast.LENGTH_SHORT).show();
    }


    /**
     * Maps the stored caller's permission to a fixed code; for example, READ_EXTERNAL_STORAGE
     * gives 1, and permissions not listed give 0. The same mapping is used both when requesting
     * and when matching the result.
     */
    private int getRequestCode() {

        switch (checkPermissionInterface.getPermission()) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return 1;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return 2;
            case Manifest.permission.VIBRATE:
                return 3;
            case Manifest.permission.INTERNET:
                return 4;
            case Manifest.permission.ACCESS_NETWORK_STATE:
                return 5;
            case Manifest.permission.ACCESS_WIFI_STATE:
                return 6;
            case Manifest.permission.READ_PHONE_STATE:
                return 7;
            case Manifest.permission.RECORD_AUDIO:
                return 8;
        }
        return 0;
    }
}
