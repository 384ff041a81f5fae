/*
 * A polling loop that refreshes the list fetcher on this thread, then posts message 1 so
 * DownHandler redraws the list on the handler's thread.
 */
package com.zendeno.yougais;

/** Refreshes DownManagement's list once a second while it runs. */
public class DownListThread extends Thread {
	public final DownManagement management;

	public DownListThread(DownManagement management) {
		this.management = management;
	}

	@Override
	public void run() {
		while (DownManagement.isRunning) {
			management.listFetcher.refresh();
			management.handler.sendEmptyMessage(1);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the thread at once, without waiting for
				// isRunning to be cleared.
				return;
			}
		}
	}
}
