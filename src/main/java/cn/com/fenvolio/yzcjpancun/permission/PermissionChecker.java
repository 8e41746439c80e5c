/*
 * Reports whether any of several runtime permissions is currently denied, checking each one
 * against the application context kept at construction.
 */
package cn.com.fenvolio.yzcjpancun.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    private final Context mContext;

    public PermissionChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean lacksPermissions(Activity act, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first denied permission; with no permissions passed, the loop never
            // runs and the result is false.
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }


}
