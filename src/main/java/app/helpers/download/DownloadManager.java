/*
 * Keeps the shared list of download jobs and their rows in the downinfo table, and starts the
 * dispatcher that runs them. The constructor prepares the config and directories and, on first use
 * only, loads each unfinished row as a paused task; the list is static, so later managers share
 * it. addTask normalises the URL, skips a URL already pending, inserts a waiting row, reads back
 * its id, queues the task and wakes the dispatcher. parseItem reads back the gameinfo XML that
 * addTask writes, and openDatabase creates the table when it is absent.
 */
package app.helpers.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.download.AppState;
import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.DatabaseHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理器<br>
 * 管理后台下载作业<br><br>
 * 
 * <b>Tips:</b><br>
 * 下载管理器使用分段、多线程方式下载文件。
 */
public class DownloadManager {

	public DownloadConfig config = null;

	/**
	 * Shared by all managers and threads; a copy-on-write list lets the dispatcher iterate while
	 * addTask appends.
	 */
	public static List<DownloadTask> tasks = null;
	/**
	 * Number of DownloadThreads holding a dispatcher slot; raised by DispatchThread and lowered on
	 * DownloadThread's exit paths, under the DownloadManager class lock.
	 */
	public static volatile int activeCount;
	public volatile boolean dispatcherRunning = true;
	public Context context = null;
	public DatabaseHelper dbHelper = null;
	public boolean ready = false;
	/**
	 * Static, so the 1600 ms progress throttle in DownloadThread is shared by all downloads
	 * together.
	 */
	public static long lastUpdateTime;
	public Handler handler;

	/**
	 * 下载管理器构造函数
	 * @param ctx 上下文
	 * @param segmentDir 分段临时文件存放目录
	 * @param fileDir 下载文件存放目录
	 */
	public  DownloadManager(Context ctx, String segmentDir, String fileDir) {
        handler = new Handler() {
            public void handleMessage(Message msg) {

				if (msg.what == 1) {
					Toast.makeText(context, "已启动广告屏蔽\n[可能提示风险，并无安全隐患]", Toast.LENGTH_SHORT).show();
				}
            };
        };
		config = new DownloadConfig();
		// A separator is appended because paths are later built by plain concatenation (dir +
		// fileName, segmentDir + hash + ".temp" + n).
		config.segmentDir = segmentDir + File.separator;
		config.fileDir = fileDir + File.separator;
		config.context = ctx;
		
		context = ctx;
		dbHelper = new DatabaseHelper(ctx);
		
		AppUtil.makeDirs(config.segmentDir, true);
		AppUtil.makeDirs(config.fileDir, true);
		
		// Without AppState.multiThreadDownload, only one job runs at a time.
		if(!AppState.multiThreadDownload) {
			config.threadCount = 1;
		}

		// The field starts out true, so it is cleared here for the first startDispatcher call to
		// actually start a thread.
		dispatcherRunning = false;

		// History loads once per process because tasks is static; rows with status 2 (finished)
		// are left out, and the rest come newest first.
		if(tasks == null) {
			tasks = new CopyOnWriteArrayList<DownloadTask>();
			SQLiteDatabase db = openDatabase();
			Cursor cursor = dbHelper.query(db, "_id, url, urlmd5, dir, filename, gameinfo, status", "downinfo", "where status<>2 order by createTime desc");
			
			// 加载历史作业
			DownloadTask dt = null;
			while(cursor.moveToNext()) {
				try {
					// Columns follow the select list: 1 url, 3 dir, 4 filename, 2 urlmd5, 5
					// gameinfo, 0 _id; each restored task starts PAUSED, whatever its stored
					// status.
					dt = new DownloadTask(config, cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getString(2),parseItem(cursor.getString(5)), DownloadTask.STATUS_PAUSED, cursor.getInt(0));
				} catch (MalformedURLException e) {
					// A row whose URL no longer parses is skipped instead of ending the load.
					e.printStackTrace();
					dt = null;
				}
				if(dt != null)
					tasks.add(dt);
			}
			cursor.close();
			db.close();
		}
	}

	/**
	 * Queues a download of u, saved as fn in config.fileDir; nothing happens when ii is null or
	 * the same URL is already pending.
	 */
	public void addTask(String u, String fn,HashMap<String, Object> ii) {
		String url = u;
		String fileName = fn;
		String directory = config.fileDir;
		HashMap<String, Object> map = ii;

		if(ii == null) {
			return;
		}
		// Spaces become %20, so a b.apk turns into a%20b.apk.
		if(url.contains(" ")){
			url = url.replace(" ", "%20");
		}

		String cn = url;
		// When the default charset needs more than one byte for some char, each such char is
		// percent-encoded on its own and single-byte chars are kept; under UTF-8 an é becomes
		// %C3%A9.
		if(cn.getBytes().length != cn.length()) {
			String nu = "";
			for(char c : cn.toCharArray()) {
				if(String.valueOf(c).getBytes().length==1) {
					nu += c;
				} else {
					nu = nu + Uri.encode(String.valueOf(c));
				}
			}
			url = nu;
		}
		// The hash of the lower-cased final URL is the duplicate key, so URLs that differ only in
		// case count as the same download.
		String urlmd5 = AppUtils.md5(url.toLowerCase());
		SQLiteDatabase db = openDatabase();
		Cursor cursor = dbHelper.query(db, "_id", "downinfo", "where urlmd5='"+urlmd5+"' and status<>2 order by _id desc LIMIT 0,1");
		
		// 判重
		if(cursor.moveToNext()) {
			cursor.close();
			db.close();
			return;
		}

		boolean success = false;
		long rid = 0;
		
		// Stores the item fields as a flat XML snippet that parseItem reads back; the icon2 value
		// is written as the icon tag, and a missing key is written as the text null.
		String gameinfo = new StringBuilder("<item><id>").append(map.get("id")).append("</id><title>").append(map.get("title")).append("</title><icon>").append(map.get("icon2")).append("</icon><info>").append(map.get("info")).append("</info><version>").append(map.get("version")).append("</version><platform>").append(map.get("platform")).append("</platform><sm>").append(map.get("sm")).append("</sm><down>").append(map.get("down")).append("</down><downurl>").append(map.get("downurl")).append("</downurl><uptime>").append(map.get("uptime")).append("</uptime></item>").toString();	
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(new Date().getTime());
		// Formats the time as year-month-day hours:minutes:seconds, all taken from the one
		// calendar argument.
		String createTime = new Formatter(Locale.CHINA).format("%1$tY-%1$tm-%1$td %1$tT", calendar).toString();

		try {
			// The new row starts with status 0 (waiting) and filesize and filesizeok of -1 until
			// DownloadThread writes real sizes.
			db.execSQL("INSERT INTO downinfo (url, urlmd5, dir, filename, gameinfo, status, filesize, filesizeok, packagename, createTime) VALUES (?, ?, ?, ?, ?, 0, '-1', '-1', '', ?)",
					new Object[] { url, urlmd5, directory, fileName, gameinfo, createTime });
			success = true;
		} catch (SQLException e) {
			e.printStackTrace();
			success = false;
		}
		cursor.close();
		
		if(success) {
			// Reads back the id of the newest row with this hash, which is the row just inserted;
			// without an id the task could not update its row, so nothing is queued.
			cursor = dbHelper.query(db, "_id", "downinfo", "where urlmd5='"+urlmd5+"' order by _id desc LIMIT 0,1");
			if(cursor.moveToNext()) {
				rid = cursor.getInt(0);
			} else {
				cursor.close();
				db.close();
				return;
			}
		} else {
			db.close();
			return;
		}
		cursor.close();
		db.close();

		DownloadTask task = null;
		try {
			// The task gets the same directory that was stored in the row, so its filePath is
			// fileDir followed by fn.
			task = new DownloadTask(config, url, directory, fileName, urlmd5, map, DownloadTask.STATUS_WAITING, (int)rid);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if(task != null) {
			tasks.add(task);
			startDispatcher();
		}
	}

	/**
	 * Starts a dispatcher unless one is running. A running one picks up a waiting task on its next
	 * pass: it scans and stops under this same lock, so it cannot stop without seeing the task.
	 */
	public synchronized void startDispatcher() {
		if(dispatcherRunning)
			return;
		
		dispatcherRunning = true;
		new DispatchThread(this).start();
	}
	/**
	 * Inverse of the snippet addTask builds: each tag is read with extractTag, and the icon tag
	 * fills both icon and icon2.
	 */
	public final HashMap<String, Object> parseItem(String xml) {

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("id", AppUtils.extractTag(xml, "id"));
		map.put("title", AppUtils.extractTag(xml, "title"));
		map.put("icon", AppUtils.extractTag(xml, "icon"));
		map.put("icon2", AppUtils.extractTag(xml, "icon"));
		map.put("info", AppUtils.extractTag(xml, "info"));
		map.put("version", AppUtils.extractTag(xml, "version"));
		map.put("platform", AppUtils.extractTag(xml, "platform"));
		map.put("sm", AppUtils.extractTag(xml, "sm"));
		map.put("down", AppUtils.extractTag(xml, "down"));
		map.put("downurl", AppUtils.extractTag(xml, "downurl"));
		map.put("uptime", AppUtils.extractTag(xml, "uptime"));
	
		return map;
	}
	/**
	 * Opens the download database and creates downinfo on first use; the caller closes the
	 * returned handle. DownloadTask.openDatabase creates the same table, so the two schemas must
	 * stay in step.
	 */
	public final SQLiteDatabase openDatabase() {
		SQLiteDatabase db = dbHelper.openDatabase("downdata_ygs.db");
		
		if(!dbHelper.tableExists(db, "downinfo")) {
			String schema = "_id integer primary key, url text, urlmd5 text, dir text, filename text, gameinfo text, status interger, filesize text, filesizeok text, packagename text, createTime datetime";
			dbHelper.createTable(db, "downinfo", schema);
		}
		
		return db;
	}
}
