/*
 * Background service, started by the splash screen, that ages the cached config file once a minute
 * so the splash's checkConfig refetches it. A worker thread loops while running is true, which
 * onDestroy clears.
 */
package com.zendeno.yougais;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.helpers.AppUtils;
import app.download.AppState;

import java.io.File;
import java.util.Date;

public class service extends Service {

    /**
     * volatile so the loop thread sees onDestroy's write; it exits after at most one more
     * 60-second sleep.
     */
    public volatile boolean running = true;
    public IBinder binder = new ServiceBinder();
    public String appDir = null;

    public void onCreate(){
        appDir = AppState.getFilesPath(this);
        new Thread() {
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        File fcfg = new File(appDir + "config/xmlbubble.bo");
                        if (!fcfg.exists()) continue;
                        long lmt = fcfg.lastModified();
                        long curtm = new Date().getTime();
                        // After 12 hours the file is backdated to 6 hours ago, outside
                        // checkConfig's three-hour window, forcing a refetch: modified at 00:00,
                        // at 12:01 it is set to 06:01. Newer files are left alone, and a future
                        // timestamp is pulled back to now.
                        if (curtm - lmt > 43200000) {
                            scheduleCheck();
                            curtm -= 21600000;
                        }
                        else if (lmt <= curtm) continue;
                        fcfg.setLastModified(curtm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public final void scheduleCheck(){
    }

    public class ServiceBinder extends Binder {}

    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    public void onDestroy(){
        running = false;
        super.onDestroy();
    }

}
