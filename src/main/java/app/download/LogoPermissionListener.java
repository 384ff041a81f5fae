/*
 * Asks for write access to external storage when a dialog button is pressed, using the platform
 * runtime permission request on API 23 and later; the answer arrives through the activity's
 * onRequestPermissionsResult with the same request code.
 */
package app.download;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.zendeno.yougais.logoActivity;

public class LogoPermissionListener implements DialogInterface.OnClickListener {
    public final logoActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The activity has to match this same code when the result comes back.
        final int requestCode = 60542;
        int sdkInt = Build.VERSION.SDK_INT;
        // Runtime permissions only exist from API 23 on
        if (sdkInt < 23) {
            return;
        }
        if (sdkInt >= 23) {
            // An activity that implements the AndroidX validator gets to check the request code
            // before the request is made.
            if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                ((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode(requestCode);
            }

            // The request is asynchronous, so this method returns at once and the dialog click
            // does not wait for the user's answer.
            activity.requestPermissions(permissions, requestCode);
        } else {
            if (!(activity instanceof ActivityCompat.OnRequestPermissionsResultCallback))
                return;

            Handler handler = new Handler(Looper.getMainLooper());
            // Before API 23 permissions are granted at install time: report them as they stand.
            handler.post(new Runnable() {
                public void run() {
                    int[] results = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        results[i] = activity.checkPermission(permissions[i], android.os.Process.myPid(), android.os.Process.myUid());
                    }
                    activity.onRequestPermissionsResult(requestCode, permissions, results);
                }
            });
        }
    }

    public LogoPermissionListener(logoActivity activity) {
        this.activity = activity;
    }
}
