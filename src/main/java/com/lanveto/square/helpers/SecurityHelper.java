package com.lanveto.square.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lanveto.square.activities.Security;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for Android runtime permissions. A permission goes either to the explanation
 * screen or straight to the system dialog.
 */
public class SecurityHelper {

    // -------------------------------
    // Variables
    // -------------------------------
    private static final String TAG = "SecurityHelper";
    private final static LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(3);
    /**
     * The request code of the explanation screen
     */
    public static final int REQUEST_CODE_SECURITY = 4321;

    /**
     * Ask for  a list of permissions.
     *
     * @param activity          Activity requesting the permissions
     * @param arr_permissions   Permissions to ask for
     * @param intReqCode        Request code
     * @return                  True if the permissions are granted, false if those permissions are not granted.
     */
    public static Boolean checkPermissionsFor(Activity activity, String[] arr_permissions, int intReqCode) {
        // Permissions for which the platform says a rationale should be shown. They are sent to
        // the Security screen.
        List<String> rationalePermissions = new ArrayList<>();
        // Permissions that can be requested directly, without explanation
        List<String> pendingPermissions = new ArrayList<>();
        // Boolean value if all the permissions are already granted.
        Boolean allGranted = true;

        Logger.debug(loggerConfig, ">*> checkPermissionsFor: Permissions to check: " + TextUtils.join(", ", arr_permissions));

        // Check what permissions are pending
        for (String permissionName : arr_permissions) {
            if (ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {
                Logger.debug(loggerConfig, ">*> checkPermissionsFor: checking " + permissionName + ": PERMISSION DENIED");

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)) {
                    Logger.debug(loggerConfig, ">*> checkPermissionsFor: Should show explanation. added " + permissionName + " to rationalePermissions");
                    rationalePermissions.add(permissionName);
                } else {
                    // No explanation needed, we can request the permission.
                    Logger.debug(loggerConfig, ">*> checkPermissionsFor: Should NOT show explanation. added " + permissionName + " to pendingPermissions");
                    pendingPermissions.add(permissionName);
                }

            }
        }

        // If we will show the dialog, these permissions are not granted yet.
        if (rationalePermissions.size() > 0) {
            // If any permission needs a rationale, the whole call goes to the explanation screen.
            // The permissions that could be requested directly are not requested in this call.
            Logger.debug(loggerConfig, ">*> checkPermissionsFor: Permission explanation is needed");
            Intent intent = new Intent(activity, Security.class);
            // Passed as a String[] under "permission-requested". Whatever reads this extra must
            // use the same key and type.
            intent.putExtra("permission-requested", rationalePermissions.toArray(new String[]{}));

            Logger.debug(loggerConfig, ">*> checkPermissionsFor: Permissions added to explain: " + rationalePermissions);

            // The result comes back through onActivityResult with REQUEST_CODE_SECURITY, not
            // intReqCode, so callers must handle both codes.
            activity.startActivityForResult(intent, REQUEST_CODE_SECURITY);

            allGranted = false;
            // If there's no permissions to show the dialog, they are requested directly
        } else if (pendingPermissions.size() > 0) {
            Logger.debug(loggerConfig, ">*> checkPermissionsFor: Requesting permissions directly: " + pendingPermissions);
            // The result arrives through onRequestPermissionsResult with intReqCode.
            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[]{}), intReqCode);

            allGranted = false;
        }

        // True only when every permission is already granted, which includes an empty array. False
        // means a request is now running, so the caller must wait for the callback instead of
        // going on.
        return allGranted;
    }

    /**
     * WARNING! This method will request the permissions WITHOUT the explanation screen.
     * Ask for the permissions directly.
     *
     * @param activity          Activity requesting the permissions
     * @param arr_permissions   Permissions to ask for
     * @param intReqCode        Request code
     */
    public static void requestPermissionsFor(Activity activity, String[] arr_permissions, int intReqCode) {
        Logger.debug(loggerConfig, ">*> requestPermissionsFor: Requesting permissions directly");
        // The current state is not checked, so permissions that are already granted are requested
        // again.
        ActivityCompat.requestPermissions(activity, arr_permissions, intReqCode);
    }
}
