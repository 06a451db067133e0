/*
 * A screen with no content that asks for the permissions passed in its intent and reports the
 * outcome as its result code. start packs the permissions into an extra and launches it for a
 * result. onCreate finishes at once when nothing is missing, and otherwise asks the platform.
 * onRequestPermissionsResult folds the platform's answer into one result before finishing.
 */
package pt.iol.likeme.ui.utils.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks the user for the permissions it is started with and finishes at once. It is started for
 * result with request code 0, and answers PERMISSIONS_GRANTED (0) when every permission is held
 * or PERMISSIONS_DENIED (1) otherwise; ProfileFragment opens the picker on (0, 0).
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final int REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "pt.iol.likeme.permissions";

    public static void start(Activity activity, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        // The varargs array is stored as a string array extra, which onCreate reads back under the
        // same key.
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra counts as nothing to ask for, so the activity returns granted without
        // showing a prompt.
        if (permissions == null || !new PermissionChecker(this).lacksPermissions(permissions)) {
            finishWith(PERMISSIONS_GRANTED);
        } else if (savedInstanceState == null) {
            // On a re-creation the request asked before is still pending.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with no results, which counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Each result is ANDed into granted, so one denial among several permissions makes the
            // whole answer denied. For example, granted plus denied gives PERMISSIONS_DENIED.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finishWith(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int result) {
        // The result is set before finish so that the caller receives it together with request
        // code 0.
        setResult(result);
        finish();
    }
}
