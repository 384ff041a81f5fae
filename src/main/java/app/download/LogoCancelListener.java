/*
 * When the dialog is cancelled, continues to logoActivity.initDeviceInfo, the same step
 * LogoDialogClickListener runs on a button click.
 */
package app.download;

import android.content.DialogInterface;

import com.zendeno.yougais.logoActivity;

public class LogoCancelListener implements DialogInterface.OnCancelListener {
    public final logoActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.initDeviceInfo();
    }

    public LogoCancelListener(logoActivity activity) {
        this.activity = activity;
    }
}
