/*
 * Shows the shared download queue as a selectable list, where each task is paired with one row map
 * that the adapter reads by string keys. A handler message of type 1 builds a row for every task
 * whose extras is null, reading stored sizes and package names from the downinfo table, and on
 * later messages updates those same maps in place. The row map is held both in items and in
 * task.extras, so leaving the screen clears every extras to force a rebuild next time. Clicks on a
 * row change the task status or start install and launch work, and a type 4 message later
 * refreshes the install state of a row. The status_title text is also used as a sub-state: the
 * install, installing, launching and launch labels decide what a finished task's button does.
 */
package com.zendeno.yougais;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppState;
import app.download.DownListPollThread;
import app.download.DownListProgressListener;
import app.download.DownListInstallThread;
import core.media.support.util.file.FileHelper;
import app.helpers.AppUtil;
import app.helpers.DatabaseHelper;
import app.helpers.ImageLoader;
import app.helpers.download.DownloadManager;
import app.helpers.download.DownloadTask;
import app.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity that owns the row list and reacts to the buttons in both top bars: the normal bar and
 * the selection bar.
 */
public class DownList extends AppCompatActivity implements View.OnClickListener {
	public DownloadAdapter adapter;
	/**
	 * The same list object as DownloadManager.tasks, so removing a task here also removes it from
	 * the manager's queue.
	 */
	public List<DownloadTask> tasks;
	/**
	 * One row map per displayed task, in build order. The adapter positions, the view tags and the
	 * click handlers all index this list.
	 */
	public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
	public ImageButton backButton;
	public ImageButton selectAllButton;
	public ImageButton deleteButton;
	public TextView apkText;
	public TextView selectTitle;
	public View noFilesView;
	public View topNormalView;
	public View topSelectView;
	public ListView listView;
	/**
	 * Set in onCreate and cleared on back and in onDestroy.
	 */
	public boolean active;
	public DatabaseHelper dbHelper = null;
	/**
	 * One decimal digit, used by formatSize for every size and speed text.
	 */
	public DecimalFormat sizeFormat = new DecimalFormat("0.0");
	public ImageLoader imageLoader;
	/**
	 * Message codes: 1 rebuilds or updates all rows, 2 means the image loader finished the entry
	 * at index arg1, 4 rechecks the install state of the row map carried in obj.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1) {
				// One connection serves every cursor in this pass and is closed after the loop.
				SQLiteDatabase db = openDatabase();
				for(DownloadTask task : tasks){
					// A null extras means the task has no row yet. A new map is built, and later
					// passes skip this block and go to the in-place switch below.
					if(task.extras == null){
						HashMap<String, Object> listItem = new HashMap<>();
						listItem.put("id", task.rowId);
						listItem.put("sele", false);
						listItem.put("icon", task.itemInfo.get("icon"));
						listItem.put("title", task.itemInfo.get("title"));
						// Stays empty unless downinfo holds a package name longer than three
						// characters.
						listItem.put("packagename", "");
						String ds = null;
						switch(task.status){
							case DownloadTask.STATUS_FAILED:
								listItem.put("status_t", "失败");
								listItem.put("status_title", "开始");
								listItem.put("status_icon", R.drawable.img_down_go);
								break;
							case DownloadTask.STATUS_DOWNLOADING:
								listItem.put("status_t", "下载中");
								listItem.put("status_title", "暂停");
								listItem.put("status_icon", R.drawable.img_down_stop);
								break;
							case DownloadTask.STATUS_FINISHED:
								listItem.put("status_t", "已完成");
								// A finished task defaults to the install button. It switches to
								// launch only when the stored package name is installed with the
								// task's version; both are compared in lower case.
								StringUtils.putStringAndInt(listItem, "status_title", "安装", R.drawable.img_down_ok, "status_icon");
 								Cursor cursor = dbHelper.query(db,"packagename","downinfo",StringUtils.builder("where _id=").append(task.rowId).append(" LIMIT 0,1").toString());
 								if(cursor.moveToNext()){
 									if(cursor.getString(0).length() > 3 && AppUtil.isInstalled(DownList.this, cursor.getString(0).toLowerCase(), task.itemInfo.get("version").toString().toLowerCase())){
 										listItem.put("packagename", cursor.getString(0));
 										StringUtils.putStringAndInt(listItem, "status_title", "启动", R.drawable.img_down_open, "status_icon");
 									}
 								}
 								cursor.close();
								break;
							case DownloadTask.STATUS_PAUSED:
								listItem.put("status_t", "已暂停");
								listItem.put("status_title", "继续");
								listItem.put("status_icon", R.drawable.img_down_go);
								break;
							case DownloadTask.STATUS_INSTALLING:
								listItem.put("status_t", "已完成");
								listItem.put("status_title", "安装中");
								listItem.put("status_icon", R.drawable.img_down_inst);
								break;
							case DownloadTask.STATUS_INSTALLED:
								listItem.put("status_t", "已完成");
								StringUtils.putStringAndInt(listItem, "status_title", "启动", R.drawable.img_down_open, "status_icon");
								// The installed state is shown as launch and then folded back to
								// FINISHED. The next update pass then takes the FINISHED branch,
								// which leaves a launch title untouched.
								task.status = DownloadTask.STATUS_FINISHED;
 								cursor = dbHelper.query(db,"packagename","downinfo",StringUtils.builder("where _id=").append(task.rowId).append(" LIMIT 0,1").toString());
 								if(cursor.moveToNext()){
 									if(cursor.getString(0).length() > 3){
 										listItem.put("packagename", cursor.getString(0));
 									}
 								}
 								cursor.close();
								break;
							default:
								listItem.put("status_t", "等待");
								listItem.put("status_title", "开始");
								listItem.put("status_icon", R.drawable.img_down_go);
								break;
						}
						// Percent comes from integer division. For example, 512000 of 2048000
						// bytes gives 25, and the size text is "500.0K/2.0M".
						if(task.status == DownloadTask.STATUS_DOWNLOADING && task.downloadedBytes > 0 && task.totalSize > 0){
							listItem.put("Progressbar1", (task.downloadedBytes * 100) / task.totalSize);
							listItem.put("status_s", "");
							ds = formatSize(task.downloadedBytes) + "/" + formatSize(task.totalSize);
							listItem.put("status_d", ds);
						}else if(task.status == DownloadTask.STATUS_FINISHED || task.status == DownloadTask.STATUS_INSTALLING || task.status == DownloadTask.STATUS_INSTALLED){
							listItem.put("Progressbar1", 100);
							listItem.put("status_s", "");
							ds = formatSize(task.downloadedBytes) + "/" + formatSize(task.totalSize);
							listItem.put("status_d", ds);
						}else{
							// For waiting, paused and failed tasks the sizes come from the table.
							// A -1 marks a value that is missing or unparsable, and without a
							// positive total the bar shows 0 and the size text is empty.
							long l = -1, l2 = -1;
							Cursor cursor = dbHelper.query(db,"filesize,filesizeok","downinfo",StringUtils.builder("where _id=").append(task.rowId).append(" LIMIT 0,1").toString());
							if(cursor.moveToNext()){
								try{
									l = Long.parseLong(cursor.getString(0));
									l2 = Long.parseLong(cursor.getString(1));
								}catch(NumberFormatException j){
								}
							}
							cursor.close();
							// a stored total size of 0 cannot be used as a divisor
							if(l > 0 && l2 != -1){
								listItem.put("Progressbar1", (l2 * 100) / l);
								listItem.put("status_d", formatSize(l2) + "/" + formatSize(l));
							}else{
								listItem.put("Progressbar1", 0);
								listItem.put("status_d", "");
							}
							listItem.put("status_s", "");
						}
						// The task reference lets the click, delete and restart code get back from
						// a row to its task.
						listItem.put("download", task);
						listItem.put("versionname", task.itemInfo.get("version"));
						listItem.put("dirfilename", task.filePath);
						items.add(listItem);
						// Attaching the map to the task makes later passes edit the very object
						// the adapter displays.
						task.extras = listItem;
						// A String icon is a URL that has not been fetched yet. The row map is
						// handed to the loader, and onImageLoaded later gets it back under "text".
						// The type 1 passed here is the only type onImageLoaded handles.
						if(task.itemInfo.get("icon") instanceof String){
							imageLoader.addTask((String) task.itemInfo.get("icon2"), 1, listItem);
							imageLoader.start();
						}
						continue;
					}
					// Existing rows are updated in place. A waiting task has no case here, so its
					// row keeps the text it already has.
					switch (task.status) {
					case DownloadTask.STATUS_FAILED:
						task.extras.put("status_t", "失败");
						StringUtils.putStringAndInt(task.extras, "status_title", "开始", R.drawable.img_down_go, "status_icon");
						task.extras.put("status_s", "");
						break;
					case DownloadTask.STATUS_DOWNLOADING:
						task.extras.put("status_t", "下载中");
						task.extras.put("status_title", "暂停");
						task.extras.put("status_icon", R.drawable.img_down_stop);
						// The speed is the byte gain since the previous pass, kept in progressMark
						// and shown with a /s suffix. For example, a mark of 1048576 and a current
						// 1572864 give "512.0K/s". The first pass only records the mark, and a
						// stalled task within 1 MiB of its total shows a fixed "1K/s".
						if(task.totalSize > 0){
							if (task.downloadedBytes > task.progressMark) {
								if(task.progressMark > 0){
									task.extras.put("status_s", formatSize(task.downloadedBytes - task.progressMark) + "/s");
								}
								task.progressMark = task.downloadedBytes;
							}else if (task.downloadedBytes >= (task.totalSize - (1024 * 1024))) {
								task.extras.put("status_s", "1K/s");
							}
							task.extras.put("status_d", formatSize(task.downloadedBytes) + "/" + formatSize(task.totalSize));
							task.extras.put("Progressbar1", (task.downloadedBytes * 100) / task.totalSize);
						}
						break;
					case DownloadTask.STATUS_FINISHED:
						// These titles were set by the install thread, a click or an install
						// check. Overwriting them with the install label on every pass would undo
						// those states.
						if(task.extras.get("status_title").equals("安装中")||task.extras.get("status_title").equals("启动中")||task.extras.get("status_title").equals("启动")){
							continue;
						}
						task.extras.put("status_t", "已完成");
						task.extras.put("status_title", "安装");
						task.extras.put("status_s", "");
						task.extras.put("status_icon", R.drawable.img_down_ok);
						task.extras.put("Progressbar1", 100);
						break;
					case DownloadTask.STATUS_INSTALLING:
						task.extras.put("status_t", "已完成");
						task.extras.put("status_title", "安装中");
						task.extras.put("status_icon", R.drawable.img_down_inst);
						task.extras.put("Progressbar1", 100);
						break;
					case DownloadTask.STATUS_INSTALLED:
						task.extras.put("status_t", "已完成");
						task.extras.put("status_title", "启动");
						task.extras.put("status_icon", R.drawable.img_down_open);
						task.extras.put("Progressbar1", 100);
						task.status = DownloadTask.STATUS_FINISHED;
 						Cursor cursor = dbHelper.query(db,"packagename","downinfo",StringUtils.builder("where _id=").append(task.rowId).append(" LIMIT 0,1").toString());
 						if(cursor.moveToNext()){
 							if(cursor.getString(0).length() > 3){
 								task.extras.put("packagename", cursor.getString(0));
 							}
 						}
 						cursor.close();
						break;
					case DownloadTask.STATUS_PAUSED:
						task.extras.put("status_t", "已暂停");
						StringUtils.putStringAndInt(task.extras, "status_title", "继续", R.drawable.img_down_go, "status_icon");
						task.extras.put("status_s", "");
						break;
					}

				}
				db.close();

				// With no tasks, notification 1 is cancelled. The empty view is not shown here;
				// only delete turns it on.
				if(tasks.size() == 0){
					NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if(m != null){
						m.cancel(1);
					}
				}else{
					if(noFilesView.getVisibility() == View.VISIBLE){
						noFilesView.setVisibility(View.GONE);
					}
				}
				adapter.notifyDataSetChanged();
			}else if(msg.what == 2){
				onImageLoaded(msg.arg1);
			}else if(msg.what == 4){
				try{
				// A failure during the recheck is caught and ignored, and the adapter is not
				// refreshed in that case.
				refreshInstallState(DownList.this, (HashMap<String, Object>)msg.obj);
				}catch(Exception e){}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Without a download manager the app is restarted and this activity closes before any view
		// or field is set up, which is why onDestroy checks tasks for null.
		if(AppState.downloadManager == null){
			AppUtil.restartApp(this);
			finish();
			return;
		}
		setContentView(R.layout.ui_downlist);
		active = true;
		backButton = (ImageButton) findViewById(R.id.ui_downlist_back);
		selectAllButton = (ImageButton) findViewById(R.id.ui_downlist_seleall);
		deleteButton = (ImageButton) findViewById(R.id.ui_downlist_delete);
		apkText = (TextView) findViewById(R.id.ui_downlist_apk);
		selectTitle = (TextView) findViewById(R.id.ui_downlist_seletitle);
		noFilesView = findViewById(R.id.ui_downlist_nof);
		topNormalView = findViewById(R.id.ui_downlist_top_1);
		topSelectView = findViewById(R.id.ui_downlist_top_2);
		listView = (ListView) findViewById(R.id.ui_downlist_list);
		adapter = new DownloadAdapter(this);
		listView.setAdapter(adapter);

		if(AppState.downloadManager == null){
			AppState.downloadManager = new DownloadManager(this, AppState.getYouGaileDir(this) + ".tempFile", AppState.getYouGaileDir(this) + "ApkFile");
		}
		tasks = DownloadManager.tasks;

		dbHelper = new DatabaseHelper(this);
		imageLoader = new ImageLoader(this, "YouGaile/.tempFile", "YouGaile/tempFile", 6, 10000, false);
		// The poll thread is given this activity and started after tasks, dbHelper and imageLoader
		// are assigned.
		new DownListPollThread(this).start();

		backButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		apkText.setOnClickListener(this);
		selectTitle.setOnClickListener(this);

		imageLoader.listener = new DownListProgressListener(this);
	}

	/**
	 * When the activity comes back to the foreground, each row's button is matched to the device's
	 * current install state. The task's own package name is used first, with the row's stored name
	 * as a fallback. Rows showing install that are now installed, and rows stuck at launching,
	 * become launch. Rows at installing go back to install, with the task reset to FINISHED,
	 * unless the package is now installed.
	 */
	@Override
	public void onRestart() {
		super.onRestart();

		String packageName;
		for (HashMap<String, Object> map : items) {
			DownloadTask task = (DownloadTask) map.get("download");
			packageName = task.packageName;
			if (packageName == null) {
				packageName = (String) map.get("packagename");
			}
			if (packageName != null) {
				packageName = packageName.toLowerCase();
			}
			if ((map.get("status_title").equals("安装") && AppUtil.isInstalled(this, packageName,
				map.get("versionname").toString().toLowerCase()))
				|| map.get("status_title").equals("启动中")) {
				map.put("status_icon", R.drawable.img_down_open);
				map.put("status_title", "启动");
			}else if (map.get("status_title").equals("安装中")) {
				if (!AppUtil.isInstalled(this, packageName, task.itemInfo.get("version").toString().toLowerCase())) {
					map.put("status_icon", R.drawable.img_down_ok);
					map.put("status_title", "安装");
					task.status = DownloadTask.STATUS_FINISHED;
				}else{
					map.put("status_icon", R.drawable.img_down_open);
					map.put("status_title", "启动");
				}
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Each unit step needs strictly more than 1024 of the smaller unit. For example, 1048576 bytes
	 * gives "1024.0K" and 5368709120 bytes gives "5.0G".
	 */
	public final String formatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte > 1024) {
			double d = kiloByte / 1024;
			if (d > 1024) {
				return sizeFormat.format(d / 1024) + "G";
			} else {
				return sizeFormat.format(d) + "M";
			}
		}else {
			return sizeFormat.format(kiloByte) + "K";
		}
	}

	/**
	 * Creates the downinfo table on first use. Every caller closes the returned database itself.
	 */
	public final SQLiteDatabase openDatabase(){
		SQLiteDatabase db = dbHelper.openDatabase("downdata_ygs.db");
		if(!dbHelper.tableExists(db, "downinfo")){
			dbHelper.createTable(db, "downinfo", "_id integer primary key, url text, urlmd5 text, dir text, filename text, gameinfo text, status interger, filesize text, filesizeok text, packagename text, createTime datetime");
		}
		return db;
	}

	@Override
	public void onClick(View v) {
		int id =v.getId();
		switch (id) {
		case R.id.ui_downlist_seleall:
			// If any row is unselected, all rows become selected and the count shows items.size().
			// If all rows were already selected, all are cleared and the normal top bar returns.
			boolean b = false;
			for(HashMap<String, Object> item : items){
				if(item.get("sele").equals(false)){
					b = true;
					item.put("sele", true);
				}
			}
			if(b){
				selectTitle.setText("已选中" + items.size() + "个");
			}else{
				for(HashMap<String, Object> item : items){
					item.put("sele", false);
				}
				topNormalView.setVisibility(View.VISIBLE);
				topSelectView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.ui_downlist_back:
			// Clearing extras makes the next visit build fresh rows through the handler instead of
			// reusing maps from this list.
			active = false;
			for(DownloadTask dt: tasks){
				dt.extras = null;
			}
			finish();
			break;
		case R.id.ui_downlist_apk:
			startActivity(new Intent().setClass(this, DownFileList.class));
			break;
		case R.id.ui_downlist_delete:
			SQLiteDatabase db = openDatabase();
			// The loop walks a clone because matching maps are removed from items inside it.
			for(HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>)items.clone()){
				if(map.get("sele").equals(true)){
					DownloadTask task = (DownloadTask)map.get("download");
					// The status is set before the task's database row is deleted and the task is
					// dropped from the shared queue. Nulling itemInfo lets a late onImageLoaded
					// tell that the row is gone.
					task.setStatus(- 2);
					dbHelper.deleteRows(db, "downinfo", StringUtils.builder("_id=").append(task.rowId).toString());
					tasks.remove(task);
					task.extras = null;
					task.itemInfo = null;
					items.remove(map);
				}
			}
			db.close();
			topNormalView.setVisibility(View.VISIBLE);
			topSelectView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// Shows the empty placeholder once the last task has been deleted.
			if(noFilesView.getVisibility() == View.GONE && tasks.size() == 0){
				noFilesView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onDestroy(){
		active = false;
		// tasks is still null if onCreate returned early because the manager was missing.
		if(tasks != null){
			for(DownloadTask dt :tasks){
				dt.extras = null;
			}
		}
		super.onDestroy();
	}

	 /**
	  * The position indexes the loader's own task list. The entry's "text" value is the row map
	  * that the handler passed to addTask, so the decoded bitmap replaces the URL string in that
	  * row.
	  */
	 public final void onImageLoaded(final int position){
			HashMap<String, Object> h = imageLoader.tasks.get(position);
			int type = Integer.parseInt(h.get("type").toString());
			if(type == 1){
			 Bitmap bitmap = FileHelper.decodeFile((String)h.get("filename"));
		     if(bitmap != null){
		 		HashMap<String, Object> data = (HashMap<String, Object>)h.get("text");
		 		data.put("icon", bitmap);
		 		adapter.notifyDataSetChanged();
		 		DownloadTask task = (DownloadTask)data.get("download");
		 		// The bitmap is also stored on the task so that a row rebuilt after extras are
		 		// cleared starts with the loaded icon, unless the row was deleted meanwhile.
		 		if(task.itemInfo != null)
		 			task.itemInfo.put("icon", bitmap);
		     }
			}
	 }

	 /**
	  * Static, so the install thread can reach it through the activity. The row needs non-null
	  * packagename and versionname values, because both are turned into strings before the check.
	  */
	 public static void refreshInstallState(DownList list, HashMap<String, Object> map){
	   	if(AppUtil.isInstalled(list, map.get("packagename").toString().toLowerCase(),map.get("versionname").toString().toLowerCase())){
			map.put("status_icon", R.drawable.img_down_open);
			map.put("status_title", "启动");
	   	}else{
			map.put("status_icon", R.drawable.img_down_ok);
			map.put("status_title", "安装");
	   	}
	   	list.adapter.notifyDataSetChanged();
	 }

	/**
	 * Binds rows straight from the items list. The holder field is reassigned on every getView
	 * call and only holds the most recent row's views.
	 */
	public class DownloadAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public Object icon;
		public DownloadAdapter.ViewHolder holder;
		public final DownList outer = DownList.this;

		/**
		 * Top-level .apk entries go to the temp directory, nested file entries go under outputDir,
		 * and directory entries and top-level non-apk files are skipped. The checks use the
		 * lower-cased name, but the paths use the name as stored. outputDir is joined by plain
		 * concatenation, so "/a/b" with "c/d" gives "/a/bc/d", which fails the inside check and is
		 * skipped. The method returns the last top-level apk written, or null if there was none.
		 */
		public String extractApkFromZip(String zipPath, String outputDir, boolean overwrite) throws IOException {
			File zipFile = new File(zipPath);
			ZipInputStream zipInputStream = null;
			String apkPath = null;

			try {
				zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
				ZipEntry zipEntry;

				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					String fileName = zipEntry.getName().toLowerCase();

					if (!fileName.contains("/")) {
						if (fileName.endsWith(".apk")) {
							String tempDir = AppState.getYouGaileDir(DownList.this) + ".tempFile/";
							String entryPath = tempDir + zipEntry.getName();
							if (!isInsideDir(tempDir, entryPath)) {
								continue;
							}
							apkPath = entryPath;
							FileHelper.extractEntry(zipInputStream, zipEntry, apkPath, overwrite);
						}
					} else {
						if (!fileName.endsWith("/")) {
							String outputPath = outputDir + zipEntry.getName();
							if (!isInsideDir(outputDir, outputPath)) {
								continue;
							}
							FileHelper.extractEntry(zipInputStream, zipEntry, outputPath, overwrite);
						}
					}
				}
			} finally {
				if (zipInputStream != null) {
					zipInputStream.close();
				}
			}

			return apkPath;
		}

		/**
		 * Both paths are made canonical so that ".." parts are resolved first. The trailing
		 * separator on the prefix stops "/data/tmp2" from counting as inside "/data/tmp".
		 */
		private boolean isInsideDir(String baseDir, String path) throws IOException {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}

		/**
		 * Each clickable view carries its row position as a tag, set in getView. A click on the
		 * row body itself does nothing.
		 */
		public View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean selected = true;
				int i = Integer.parseInt(v.getTag().toString());
				if (v.getId() == R.id.ui_downlist_listitem_view) {
				}else if (v.getId() == R.id.ui_downlist_listitem_status_view) {
					DownloadTask task = (DownloadTask)items.get(i).get("download");
					switch(task.status){
						// A waiting, paused or failed task is queued as waiting and the dispatcher
						// is started to pick it up.
						case DownloadTask.STATUS_WAITING:
						case DownloadTask.STATUS_PAUSED:
						case DownloadTask.STATUS_FAILED:
							task.setStatus(DownloadTask.STATUS_WAITING);
							items.get(i).put("status_t", "等待");
							items.get(i).put("status_title", "暂停");
							items.get(i).put("status_icon", R.drawable.img_down_go);
					    	AppState.downloadManager.startDispatcher();
							break;
						case DownloadTask.STATUS_DOWNLOADING:
							task.setStatus(DownloadTask.STATUS_PAUSED);
							items.get(i).put("status_t", "已暂停");
							items.get(i).put("status_title", "继续");
							items.get(i).put("status_icon", R.drawable.img_down_go);
							break;
						// For a finished task the title picks the action. The install label starts
						// the install thread behind an installing label. The launch label tries to
						// open the package and goes back to launch if that fails. Both paths
						// refresh the view themselves and return.
						case DownloadTask.STATUS_FINISHED:
					    	HashMap<String, Object> map = items.get(i);
					    	if(map.get("status_title").equals("安装")){
					        	StringUtils.putStringAndInt(map, "status_title", "安装中", R.drawable.img_down_inst, "status_icon");
					    		adapter.notifyDataSetChanged();
					        	new DownListInstallThread(DownloadAdapter.this, map).start();
					    	}else if(map.get("status_title").equals("启动")){
					    		map.put("status_title", "启动中");
					    		adapter.notifyDataSetChanged();
					    		DownloadTask dd = (DownloadTask)map.get("download");
					    		String pn = dd.packageName;
					    		if(pn == null){
				    				pn = (String) map.get("packagename");
					    		}
					    		if(!AppUtil.launchApp(DownList.this, pn)){
				    				Toast.makeText(DownList.this, "打开失败!", Toast.LENGTH_SHORT).show();
				    				map.put("status_title", "启动");
				    				adapter.notifyDataSetChanged();
					    		}
					    	}
							return;
						default:
							return;
					}
					adapter.notifyDataSetChanged();
				}else if (v.getId() == R.id.ui_downlist_listitem_sele_view){
					if (items.get(i).get("sele").equals(selected)) {
						items.get(i).put("sele", false);
					} else {
						items.get(i).put("sele", selected);
					}
					adapter.notifyDataSetChanged();
					// After a toggle, the selected rows are counted. Any selection shows the
					// selection bar with the count; none brings back the normal bar.
					boolean b = false;
					int k = 0;
					for(HashMap<String, Object> item : items){
						if(item.get("sele").equals(selected)){
							b = true;
							k++;
						}
					}
					if(b){
						selectTitle.setText("已选中" + k + "个");
						topNormalView.setVisibility(View.GONE);
						topSelectView.setVisibility(View.VISIBLE);
					}else{
						topNormalView.setVisibility(View.VISIBLE);
						topSelectView.setVisibility(View.GONE);
					}
				}else if (v.getId() == R.id.ui_downlist_listitem_icon) {
					// Hands the task's item info to the detail screen through a static field
					// before starting it.
					App.appinfo = ((DownloadTask) items.get(i).get("download")).itemInfo;
					AppState.startMode = 2;
					startActivity(new Intent().setClass(DownList.this, App.class));
				}
			}
		};

		public DownloadAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Rows are reached through the position tags set in getView, not through getItem or
		 * getItemId.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		/**
		 * Tags and listeners are set again on each bind because a recycled view may now show a
		 * different position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				this.holder = new DownloadAdapter.ViewHolder();
				convertView = this.inflater.inflate(R.layout.ui_downlist_listitem, null);
				this.holder.statusIcon = ((ImageView)convertView.findViewById(R.id.ui_downlist_listitem_status_icon));
				this.holder.statusTitle = (TextView) convertView.findViewById(R.id.ui_downlist_listitem_status_title);
				this.holder.selectIcon = ((ImageView)convertView.findViewById(R.id.ui_downlist_listitem_sele));
				this.holder.selectView = ((LinearLayout)convertView.findViewById(R.id.ui_downlist_listitem_sele_view));
				this.holder.iconView = ((ImageView)convertView.findViewById(R.id.ui_downlist_listitem_icon));
				this.holder.titleText = ((TextView)convertView.findViewById(R.id.ui_downlist_listitem_title));
				this.holder.progressBar = ((ProgressBar)convertView.findViewById(R.id.ui_downlist_listitem_Progressbar1));
				this.holder.statusText = ((TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_t));
				this.holder.speedText = ((TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_s));
				this.holder.sizeText = ((TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_d));
				this.holder.statusView = ((LinearLayout)convertView.findViewById(R.id.ui_downlist_listitem_status_view));
				convertView.setTag(this.holder);
			} else {
				this.holder = ((DownloadAdapter.ViewHolder)convertView.getTag());
			}
			this.holder.statusIcon.setImageResource(Integer.parseInt(items.get(position).get("status_icon").toString()));
			this.holder.statusTitle.setText((String) items.get(position).get("status_title"));
			if (items.get(position).get("sele").equals(true)){
				this.holder.selectIcon.setImageResource(R.drawable.img_down_select_no);
			}else{
				this.holder.selectIcon.setImageResource(R.drawable.img_down_select_off);
			}
			this.icon =  items.get(position).get("icon");
			if ((this.icon instanceof Bitmap)) {
				this.holder.iconView.setImageBitmap((Bitmap )items.get(position).get("icon"));
			} else{
				this.holder.iconView.setImageResource(R.drawable.ic_launcher);
			}
			this.holder.titleText.setText((String) items.get(position).get("title"));
			// The progress value may be stored as a long from the division or as an int literal.
			// Parsing its text accepts both.
			this.holder.progressBar.setProgress(Integer.parseInt(items.get(position).get("Progressbar1").toString()));
			this.holder.statusText.setText((String) items.get(position).get("status_t"));
			this.holder.speedText.setText((String) items.get(position).get("status_s"));
			this.holder.sizeText.setText((String) items.get(position).get("status_d"));
			this.holder.selectView.setTag(Integer.valueOf(position));
			this.holder.statusView.setTag(Integer.valueOf(position));
			this.holder.iconView.setTag(Integer.valueOf(position));
			this.holder.selectView.setOnClickListener(this.itemClickListener);
			this.holder.statusView.setOnClickListener(this.itemClickListener);
			this.holder.iconView.setOnClickListener(this.itemClickListener);
			return convertView;
		}

		/**
		 * Caches the row's child views so recycled rows skip the lookups.
		 */
		public final class ViewHolder {
			public ImageView selectIcon;
			public LinearLayout selectView;
			public ImageView statusIcon;
			public TextView statusText;
			public TextView statusTitle;
			public ImageView iconView;
			public TextView titleText;
			public TextView speedText;
			public TextView sizeText;
			public ProgressBar progressBar;
			public LinearLayout statusView;
			public ViewHolder() {
			}
		}
	}
}
