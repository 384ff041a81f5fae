/*
 * Forwards image-loading progress to the Appsou screen: each onProgress call posts a message with
 * code 6 to its barrageHandler, carrying progress in arg1 and the maximum in arg2, while status
 * reports are ignored.
 */
package app.download;

import android.os.Message;

import app.helpers.ImageLoader;
import com.zendeno.yougais.Appsou;

public class AppsouProgressListener implements ImageLoader.ProgressListener{
    public final Appsou app;

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onProgress(int progress, int max) {
        Message msg = new Message();
        msg.arg1 = progress;
        msg.arg2 = max;
        msg.what = 6;
        app.barrageHandler.sendMessage(msg);
    }

    public AppsouProgressListener(Appsou app) {
        this.app = app;
    }
}
