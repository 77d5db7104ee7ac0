package permissionrequest;

import android.app.Activity;

/**
 * Asks the platform to request permissions from the user.
 */
public class PermissionRequest {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
