/*
 * Gates a subclass's startup on runtime permissions: checkForPermissions takes the denied list
 * from Utils.getDeniedPermissions and either calls init at once or requests the whole list under
 * Constants.REQUEST_CODE_EXTERNAL_PERMISSION. The reply arrives in onRequestPermissionsResult,
 * which calls init only when every permission in it was granted. Otherwise it shows a dialog: OK
 * asks again for the first denied permission, and Cancel closes the activity. Subclasses implement
 * init and must call checkForPermissions to start. init can run again on any later reply that
 * grants everything.
 */
package com.brivono.provider;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * A base class for all activity that want to perform run-time permissions related things.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * shall execute when all necessary permissions are granted.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @return list of all the permissions that are not granted.
     */
    protected List<String> getDeniedPermissionsList() {
        List<String> deniedPermissionsList = Utils.getDeniedPermissions(this);
        if (deniedPermissionsList.size() > 0) {
            for (String permission: deniedPermissionsList) {
                // The dialog explains a permission that was denied before; a first request needs none.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    continue;
                }
                // Passes false for request because checkForPermissions sends the system request
                // right after this returns, so OK here only dismisses the dialog.
                showRationaleDialog(new String[]{permission}, Constants.REQUEST_CODE_EXTERNAL_PERMISSION,
                        "Permission Denied", "Permission is required for mocking location", false);
                // Stops at the first permission that needs a rationale, so at most one dialog
                // appears even when several were denied before.
                break;
            }
        }
        return deniedPermissionsList;
    }

    /**
     * shows the rationale dialog for a permission.
     * @param permission permission needed.
     * @param requestCode request code to be used for requesting permission.
     * @param title title of dialog
     * @param message Message to be shown
     * @param request should request the permission or not.
     */
    protected void showRationaleDialog(final String[] permission, final int requestCode, String title,
                                     String message, final boolean request) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With request true, OK asks again for the permission, and the answer
                        // comes back to onRequestPermissionsResult. This repeats until it is
                        // granted or Cancel is pressed.
                        if (request) {
                            ActivityCompat.requestPermissions(BaseActivity.this, permission, requestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the activity, so init never runs.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] results) {
        if (requestCode == Constants.REQUEST_CODE_EXTERNAL_PERMISSION) {
            for (int i = 0; i< permissions.length; i++) {
                // Example: results [GRANTED, DENIED] stop at index 1, show a dialog for
                // permissions[1] only, and skip init.
                if (results[i] == PackageManager.PERMISSION_DENIED) {
                    showRationaleDialog(new String[]{permissions[i]}, requestCode, "Permission Denied",
                            "Permission is required for mocking location", true);
                    return;
                }
            }
            // An interrupted request delivers empty arrays: nothing was granted.
            if (results.length > 0) {
                init();
            }
        } else {
            // Replies for other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * checks whether all the run time permissions are
     * given or not.
     */
    protected void checkForPermissions() {
        List<String> deniedPermissionsList = getDeniedPermissionsList();
        // An empty list means nothing is denied, so init runs without any request or dialog.
        if (deniedPermissionsList.size() == 0) {
            init();
        } else {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]),
                    Constants.REQUEST_CODE_EXTERNAL_PERMISSION);
        }
    }
}
