/*
 * Forwards image-loading progress to DownFileList: each onProgress posts a message with code 2 to
 * list.handler, with progress in arg1 and the maximum in arg2, while status reports are ignored.
 */
package app.download;

import android.os.Message;

import app.helpers.ImageLoader;
import com.zendeno.yougais.DownFileList;

public class DownFileListProgressListener implements ImageLoader.ProgressListener{
    public final DownFileList list;

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onProgress(int progress, int max) {
        Message msg = new Message();
        msg.arg1 = progress;
        msg.arg2 = max;
        msg.what = 2;
        list.handler.sendMessage(msg);
    }

    public DownFileListProgressListener(DownFileList list) {
        this.list = list;
    }
}
