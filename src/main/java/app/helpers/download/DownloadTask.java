/*
 * Holds the state of one download, which the manager, the dispatcher, DownloadThread and the
 * segment threads read and write directly through public fields. setStatus and finish move it
 * between the STATUS_ codes and keep the cancelled flag in step, which the transfer threads poll
 * to stop; finish also gives back the manager's active slot. After a download, verifyPackage finds
 * the package name, from the APK itself or from an APK pulled out of an archive by extractApk, and
 * records it in the task's downinfo row.
 */
package app.helpers.download;

import android.database.sqlite.SQLiteDatabase;

import app.download.AppState;
import app.helpers.AppUtil;
import com.zendeno.yougais.Home;
import app.helpers.DatabaseHelper;
import core.media.support.util.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载任务<br>
 * 表示一个下载任务
 */
public class DownloadTask {
	
	/**
	 * 全局配置
	 */
	public DownloadConfig config = null;
	
	/**
	 * URL 对象
	 */
	public URL url = null;
	
	/**
	 * 文件路径
	 */
	public String filePath = null;
	
	/**
	 * 下载链接的 MD5 值<br>
	 * 用于命名分段临时文件
	 */
	public String hash = null;

	/**
	 * Set by verifyPackage once a package name is found; null before that.
	 */
	public String packageName = null;
	
	/**
	 * 文件总大小（单位：字节[byte]）
	 */
	public long totalSize = -1;
	
	/**
	 * 下载范围的结束字节
	 */
	public long rangeEnd = -1;
	
	/**
	 * 已下载字节数（单位：字节[byte]）
	 */
	public long downloadedBytes = 0;
	
	/**
	 * 下载进度百分比标记
	 */
	public long progressMark = -1;
	
	/**
	 * 任务当前状态<br>
	 * 可选值见 STATUS_* 常量
	 */
	public int status = 0;

	/**
	 * 数据表中的行ID
	 */
	public int rowId = 0;
	
	/**
	 * 剩余分段数量
	 */
	public int segmentsLeft = 0;
	
	/**
	 * 运行中的分段数量
	 */
	public volatile int activeSegments = 0;
	
	/**
	 * 分段大小（单位：字节[byte]）
	 */
	public long segmentSize = 0;
	
	/**
	 * 任务取消标识<br>
	 * @see DownloadTask#setStatus
	 */
	public boolean cancelled = true;
	
	/**
	 * 扩展数据
	 */
	public HashMap<String,Object> extras=null;
	
	/**
	 * 游戏信息
	 */
	public HashMap<String,Object> itemInfo=null;
	
	public DatabaseHelper dbHelper=null;
	/**
	 * Used by formatSize to print sizes with one decimal place.
	 */
	public DecimalFormat sizeFormat = new DecimalFormat("0.0");
	
	/**
	 * 下载任务构造函数
	 * @param cfg 下载管理器配置
	 * @param url 下载链接
	 * @param dir 下载文件存放目录
	 * @param fn 下载文件名称
	 * @param hs 下载链接MD5值
	 * @param ii 游戏信息
	 * @param state 初始状态
	 * @param rowid 数据表中的行ID
	 * @throws MalformedURLException URL 异常
	 */
	public DownloadTask(DownloadConfig cfg, String url, String dir, String fn, String hs, HashMap<String,Object> ii, int state, int rowid) throws MalformedURLException {
		super();
		config = cfg;
		hash = hs;
		// A malformed URL throws here, and the callers then add no task.
		this.url = new URL(url);
		// dir must already end with a separator, as the manager's config paths do.
		filePath = dir + fn;
		itemInfo = ii;
		
		status = state;
		rowId = rowid;
		dbHelper = new DatabaseHelper(cfg.context);
		
		// cancelled starts true and is cleared only once construction has succeeded.
		cancelled = false;
	}
	
	/**
	 * Sets the state and the cancelled flag the transfer threads poll: WAITING resets progress and
	 * clears cancelled so the dispatcher picks the task up again, PAUSED and CANCELLED set it so
	 * running segments stop at their next read, and any other state leaves the flag as it is.
	 */
	public void setStatus(int state) {
		status = state;
		
		if(state == STATUS_WAITING) {
			downloadedBytes = 0;
			progressMark = -1;
			
			cancelled = false;
		} else if(state == STATUS_PAUSED || state == STATUS_CANCELLED) {
			cancelled = true;
		}
	}

	/**
	 * Runs only when AppState.autoInstall is set. It finds the package name, stores it, and ends
	 * in INSTALLED if that version is installed, otherwise hands the APK to the installer and ends
	 * in FINISHED. itemInfo must hold a version
	 * when a package name is found.
	 */
	public void verifyPackage(SQLiteDatabase db) {
		if(AppState.autoInstall) {
			status = STATUS_INSTALLING;

			// 判断是否为APK文件
			boolean boo = !filePath.toLowerCase().endsWith(".apk");
			String packageName = null;
			String absPath = filePath;
			if(!boo){
				// 是apk文件
				packageName = AppUtil.getApkPackageName(config.context, filePath);
			} else {

				// absPath stays null, and so no package name is found, when extraction fails or
				// the archive has no top-level APK.
				absPath = null;
				try {
					absPath =  extractApk(filePath,AppUtil.getStorageRoot(config.context) +  "/",true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(absPath != null) {
					packageName = AppUtil.getApkPackageName(config.context,absPath);
				}
			}

			// 取得包名，保存到数据库
			if(packageName != null) {
				dbHelper.updateRows(db, "downinfo", "packagename='" + packageName + "'", "_id=" + rowId);
				this.packageName = packageName;

				// The lower-cased version from itemInfo is compared with the installed app; a
				// match ends in INSTALLED without starting the installer.
				if(AppUtil.isInstalled(config.context,packageName,itemInfo.get("version").toString().toLowerCase())){
					status = STATUS_INSTALLED;
					return;
				}
				Home.installApk(null, config.context, absPath);
			}
			status = STATUS_FINISHED;
		}
	}

	/**
	 * Same database and schema as DownloadManager.openDatabase; the caller closes the handle.
	 */
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = dbHelper.openDatabase("downdata_ygs.db");

		if(!dbHelper.tableExists(db, "downinfo")) {
			String schema = "_id integer primary key, url text, urlmd5 text, dir text, filename text, gameinfo text, status interger, filesize text, filesizeok text, packagename text, createTime datetime";
			dbHelper.createTable(db, "downinfo", schema);
		}

		return db;
	}
	/**
	 * Ends a running download: sets the final state, marks it cancelled so any segment still
	 * reading stops, and gives back the dispatcher slot. Call it once per started DownloadThread,
	 * or activeCount drifts and the dispatcher starts too many or too few jobs.
	 */
	public void finish(int status) {
		this.status = status;
		cancelled = true;
		synchronized (DownloadManager.class) { DownloadManager.activeCount--; }
	}

	/**
	 * Divides by 1024 and picks K, M or G; a value must exceed 1024 of a unit to move up, so
	 * 5,000,000 bytes is 4882.8 K, then 4.77 after another division, giving 4.8M, while exactly
	 * 1,048,576 bytes gives 1024.0K.
	 */
	public String formatSize(double size) {
		double fs = size;
		double k = fs / 1024;
		if (k > 1024) {
			k = k / 1024;
			if (k > 1024) {
				k = k / 1024;
				return sizeFormat.format(k) + "G";
			} else {
				return sizeFormat.format(k) + "M";
			}
		} else {
			return sizeFormat.format(k) + "K";
		}
	}
	/**
	 * 下载任务作业状态：<br>
	 * 下载作业已添加到队列，排队等待调动<br>
	 */
	public static final int STATUS_WAITING = 0;
	
	/**
	 * 下载任务作业状态：<br>
	 * 下载作业正在进行中<br>
	 */
	public static final int STATUS_DOWNLOADING = 1;

	/**
	 * 下载任务作业状态：<br>
	 * 下载作业暂停中<br>
	 */
	public static final int STATUS_PAUSED = 3;

	/**
	 * 下载任务作业状态：<br>
	 * 校验安装包中<br>
	 */
	public static final int STATUS_INSTALLING = 4;

	/**
	 * 下载任务作业状态：<br>
	 * 下载完成<br>
	 */
	public static final int STATUS_FINISHED = 2;

	/**
	 * 下载任务作业状态：<br>
	 * 已安装<br>
	 */
	public static final int STATUS_INSTALLED = 5;

	/**
	 * 下载任务作业状态：<br>
	 * 下载作业失败<br>
	 */
	public static final int STATUS_FAILED = -1;

	/**
	 * 下载任务作业状态：<br>
	 * 下载作业已取消<br>
	 */
	public static final int STATUS_CANCELLED = -2;
	/**
	 * Walks the archive once. Top-level entries ending in .apk in any case go into the .tempFile
	 * folder under the AppState directory, and the last one found is the returned path; entries in
	 * subfolders go under dir only when their canonical path stays inside it, and folder entries
	 * are skipped. Returns null when there is no top-level APK, and the stream is closed on all
	 * paths.
	 */
	public final String extractApk(String zipName, String dir, boolean overwrite)throws IOException {
		File file =  new File(zipName);
		ZipInputStream inZip = null;
		// 分析ZIP文件
		try {
			inZip = new ZipInputStream(new FileInputStream(file));
			ZipEntry zipEntry = null;

			String szName = "";
			String apkName = null;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				szName = szName.toLowerCase();
				// Only these tests use the lower-cased name; the output paths keep the entry's own
				// name.
				boolean boo = !szName.contains("/");
				if (boo) {
					if (szName.endsWith(".apk")) {
						apkName = AppState.getYouGaileDir(config.context) + ".tempFile/" + zipEntry.getName();
						FileHelper.extractEntry(inZip, zipEntry, apkName, overwrite);
					}
				} else {
					if (!szName.endsWith("/")) {
						String target = dir + zipEntry.getName();
						if (isInsideDir(dir, target)) {
							FileHelper.extractEntry(inZip, zipEntry, target, overwrite);
						}
					}
				}
			}
			return apkName;
		} finally {
			if (inZip != null) {
				inZip.close();
			}
		}
	}

	/**
	 * Compares canonical paths, so dot segments and symbolic links are resolved first; a separator
	 * is added to the base so that base /a/b does not accept /a/bc/x.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
