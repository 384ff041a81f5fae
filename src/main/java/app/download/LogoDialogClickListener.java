/*
 * Runs logoActivity.initDeviceInfo on a dialog button click, whichever button was pressed, just as
 * cancelling the dialog does.
 */
package app.download;

import android.content.DialogInterface;

import com.zendeno.yougais.logoActivity;

public class LogoDialogClickListener implements DialogInterface.OnClickListener {
    public final logoActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.initDeviceInfo();
    }

    public LogoDialogClickListener(logoActivity activity) {
        this.activity = activity;
    }
}
