/*
 * Checks runtime permissions against the stored context and reports true at the first one not
 * granted. An empty list yields false.
 */
package pt.iol.likeme.ui.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether any of the given runtime permissions is still missing.
 */
public final class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * True as soon as one of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission, so the later ones are not checked.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
