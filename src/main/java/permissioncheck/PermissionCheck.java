package permissioncheck;

import android.content.Context;

/**
 * Asks the platform whether this app holds a permission.
 */
public class PermissionCheck {

    /** 0 (PackageManager.PERMISSION_GRANTED) when granted, not 0 when not. */
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
