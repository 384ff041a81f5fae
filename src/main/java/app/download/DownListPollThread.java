/*
 * Sends an empty message with code 1 to the DownList handler about every 1.6 seconds while
 * list.active is true; an interrupt is logged and polling continues until active turns false.
 */
package app.download;

import com.zendeno.yougais.DownList;

public class DownListPollThread extends Thread {
    public final DownList list;

    public DownListPollThread(DownList list) {
        super();
        this.list = list;
    }

    @Override
    public void run() {
        while (list.active) {
            list.handler.sendEmptyMessage(1);
            try {
                Thread.sleep(1600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
