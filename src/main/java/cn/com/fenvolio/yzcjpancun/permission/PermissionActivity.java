/*
 * Sits between a caller and the system permission dialog. The static helper packs the permission
 * names into an extra and starts this screen for a result under the caller's request code.
 * onCreate keeps only the names that PermissionChecker reports as lacking. When none are left, it
 * returns RESULT_OK at once and shows no dialog. Otherwise it requests the remaining names, and
 * onRequestPermissionsResult turns the answer into the result code before finishing.
 */
package cn.com.fenvolio.yzcjpancun.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for the permissions that are still denied and finishes with RESULT_OK when all are
 * granted, RESULT_CANCELED when any is refused.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE_PERMISSIONS = 0;

    /**
     * The request code belongs to the caller, and the caller's onActivityResult receives RESULT_OK
     * or RESULT_CANCELED under it.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionChecker checker = new PermissionChecker(this);
        List<String> lacking = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (checker.lacksPermissions(this, permission)) {
                lacking.add(permission);
            }
        }
        if (lacking.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, lacking.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        // Each entry that is not granted clears the flag, so {GRANTED, DENIED} gives
        // RESULT_CANCELED while {GRANTED} gives RESULT_OK.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
