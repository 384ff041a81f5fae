/*
 * Builds a text snapshot of the active downloads each time refresh is called, reading
 * DownloadManager.tasks. It keeps each task's byte count from the previous call in lastBytes to
 * derive speed.
 */
package com.zendeno.yougais;

import app.helpers.download.DownloadManager;
import app.helpers.download.DownloadTask;

import java.util.HashMap;

/**
 * The current downloads for DownManagement, from this version's DownloadManager.tasks:
 * downloadList has a "\n" + id + "\r" line each, downloadInfo maps the id to {name, speed,
 * done, total, percent}, sizes in MB and the speed in KB since the last refresh.
 */
public class DownBroadcast {
	public static String downloadList = "";
	public static HashMap<String, Object> downloadInfo = new HashMap<String, Object>();
	public final DownManagement management;
	public final HashMap<String, Long> lastBytes = new HashMap<String, Long>();

	public DownBroadcast(DownManagement management) {
		this.management = management;
	}

	public void refresh() {
		StringBuilder list = new StringBuilder();
		HashMap<String, Object> info = new HashMap<String, Object>();
		if (DownloadManager.tasks != null) {
			for (DownloadTask task : DownloadManager.tasks) {
				String id = String.valueOf(task.rowId);
				Long last = lastBytes.get(id);
				// Speed is the bytes gained since the previous refresh, in KB: 3,145,728 then
				// 3,670,016 bytes gives 512K, and a task's first refresh shows 0.
				long speed = last == null ? 0 : Math.max(0, task.downloadedBytes - last) / 1024;
				lastBytes.put(id, task.downloadedBytes);
				// A total of 0 or less gives 0 percent instead of dividing by zero.
				long percent = task.totalSize > 0 ? task.downloadedBytes * 100 / task.totalSize : 0;
				list.append("\n").append(id).append("\r");
				info.put(id, new String[]{String.valueOf(task.itemInfo.get("title")), speed + "K",
						String.format("%.1f", task.downloadedBytes / 1048576.0),
						String.format("%.1f", Math.max(0, task.totalSize) / 1048576.0), String.valueOf(percent)});
			}
		}
		// New objects are swapped in rather than filled in place, so a reader never sees a map
		// that is still being filled.
		downloadInfo = info;
		downloadList = list.toString();
	}
}
