/*
 * Holds the optional permission names as one shared array for runtime permission requests.
 */
package app.helpers;

import android.Manifest;

public class PermissionUtil {
	/** Permissions the app runs without; denying one only limits some functions. */
	public static final String[] optionalPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
}
