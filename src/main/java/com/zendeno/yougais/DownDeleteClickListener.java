/*
 * A click listener that empties the whole download queue. Each task is marked cancelled and its
 * downinfo row is deleted, all through one database handle that is closed afterwards. Then the
 * shared task list is cleared, and the screen's fetcher and list are refreshed.
 */
package com.zendeno.yougais;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.download.AppState;
import app.helpers.download.DownloadManager;
import app.helpers.download.DownloadTask;

/** Deletes every download: stopped, dropped from the manager and from downinfo. */
public class DownDeleteClickListener implements View.OnClickListener {
	public final DownManagement management;

	public DownDeleteClickListener(DownManagement management) {
		this.management = management;
	}

	@Override
	public void onClick(View v) {
		// When either static is null there is no queue or manager to clear, so the click returns
		// before any database is opened.
		if (DownloadManager.tasks == null || AppState.downloadManager == null) return;
		SQLiteDatabase db = AppState.downloadManager.openDatabase();
		for (DownloadTask task : DownloadManager.tasks) {
			task.setStatus(DownloadTask.STATUS_CANCELLED);
			AppState.downloadManager.dbHelper.deleteRows(db, "downinfo", "_id=" + task.rowId);
		}
		db.close();
		DownloadManager.tasks.clear();
		management.listFetcher.refresh();
		DownManagement.updateList(management);
	}
}
