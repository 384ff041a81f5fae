/*
 * Performs one download job on its own thread. It first asks the server for the file size,
 * finishes at once if a file of that size is already in place, and otherwise starts the chain of
 * SegmentThreads that fetch byte ranges into temporary segment files. While segments run it writes
 * progress to the task's downinfo row once a second; when they stop it either ends the task as
 * paused or failed, or joins the segments into the target file, marks the row finished and hands
 * the file to verifyPackage. Its exit paths give back the dispatcher slot taken for it.
 */
package app.helpers.download;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zendeno.yougais.DownList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * 下载线程<br>
 * 用于从网络接收下载数据并写入文件
 */
public class DownloadThread extends Thread {
	
	public final DownloadTask task;
	
	/**
	 * 构造函数
	 * @param dt - 下载任务
	 */
	public DownloadThread(DownloadTask dt) {
		super();
		task = dt;
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		long filesize = -1;
		
		try {
			conn = (HttpURLConnection) task.url.openConnection();
			
			// Asks for the unencoded body, so the reported length counts the same bytes the
			// segment Range requests address.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(20000);
			conn.setRequestProperty("Referer",  task.url.toString());
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Reading the length sends the request; -1 means the server gave no usable length.
			filesize = conn.getContentLength();
			if(filesize == -1) {
				String fileSizeStr = conn.getHeaderField("Content-Length");
				if(fileSizeStr != null) {//取content-length 是失败的处理
					try {
						filesize = Long.parseLong(fileSizeStr);
					} catch(NumberFormatException e) {
						// 解析 Content-Length 失败
					}
				}
			}
			conn.disconnect();
			if(filesize == -1) { // 无法获取目标文件大小
				task.finish(DownloadTask.STATUS_FAILED);
				return;
			}
			
			task.totalSize = filesize;
			// rangeEnd is the last byte index, such as 2999 for a 3000-byte file; the segment
			// threads carve their ranges from it.
			task.rangeEnd = filesize - 1;
			
			task.itemInfo.get("icon");

			String downloadTitle = "“" + task.itemInfo.get("title") + "”下载";
			// 下载列表页面 Intent
			final Intent intent = new Intent();
			intent.setClass(task.config.context, DownList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			// 判断本地是否有此文件
			SQLiteDatabase db;
			File file = new File(task.filePath);
			
			if(file.exists()) { // 文件已存在
				// A file of exactly the expected size counts as complete with no check of its
				// content; any other size is deleted and fetched again.
				if(file.length() == task.totalSize) { // 文件大小相同，直接完成
					db = task.openDatabase();
					task.dbHelper.updateRows(db, "downinfo", "status=2", "_id=" + task.rowId);
					task.finish(DownloadTask.STATUS_FINISHED);
					task.downloadedBytes = task.totalSize;
					task.formatSize(task.totalSize);
					task.formatSize(task.totalSize);
					task.verifyPackage(db);
					db.close();
					return;
				} else { // 文件大小不同
					file.delete(); // 删除本地错误文件
				}
			}
			
			// 分段数量
			task.segmentsLeft = 3;
			task.segmentSize = task.totalSize / task.segmentsLeft;
			task.downloadedBytes = 0;
			
			// 开始分段下载
			task.activeSegments++;
			new SegmentThread(task).start();
			
			// 状态更新
			db = task.openDatabase();
			// Each segment thread counts the next one before starting it and decrements itself on
			// finishing or failing, so zero means all of them have stopped.
			while(task.activeSegments > 0) {
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Progress goes to the row every second, whether or not the display throttle below
				// fires.
				task.dbHelper.updateRows(db, "downinfo", "filesize='" + task.totalSize + "', " + "filesizeok='" + task.downloadedBytes + "'", "_id=" + task.rowId);
				
				long timeNow = new Date().getTime();

				if((DownloadManager.lastUpdateTime + 1600) < timeNow) {
					DownloadManager.lastUpdateTime = timeNow;
					
					// 计算进度
					long percent = task.downloadedBytes * 100 / task.totalSize;
					
					task.formatSize(task.downloadedBytes);
					task.formatSize(task.totalSize);
				}
			}
			
			db.close();
			
			if(task.cancelled) { // 暂停, or a segment failed
				// A segment's failed() leaves status FAILED; a pause or any other cancel ends as
				// PAUSED, and the partial segment files let a later run append where each stopped.
				task.finish(task.status == DownloadTask.STATUS_FAILED ? DownloadTask.STATUS_FAILED : DownloadTask.STATUS_PAUSED);
				return;
			}
			
			task.downloadedBytes = task.totalSize;
			task.formatSize(task.downloadedBytes);
			task.formatSize(task.totalSize);
			
			// 文件重命名以切除临时文件名
			String tempName = task.config.segmentDir + task.hash + ".temp" + 0;
			file = new File(tempName);
			file.renameTo(new File(task.filePath));
			
			// 合并各个分段
			file = new File(task.filePath);
			try {
				if(!file.exists())
					file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				task.finish(DownloadTask.STATUS_FAILED);
				return;
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file, true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				task.finish(DownloadTask.STATUS_FAILED);
				return;
			}
			
			// Appends in index order, which is byte order: for 3000 bytes the chain gives temp2
			// bytes 2000-2999, temp1 1000-1999 and temp0 0-999. With three segments index 3 is
			// never written, and absent files are skipped.
			for(int segmentIndex = 0; segmentIndex <= 3; segmentIndex++) {
				
				String segmentName = task.config.segmentDir + task.hash + ".temp" + segmentIndex;
				File segmentFile = new File(segmentName);
				if(segmentFile.exists()) {
					// 将文件分段的数据合并
					try (InputStream input = new FileInputStream(segmentFile)) {
						byte[] buffer = new byte[512];
						int len;
						while((len = input.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} catch (IOException e) {
						// The segment is kept and the task fails, so the file is not marked finished.
						e.printStackTrace();
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						task.finish(DownloadTask.STATUS_FAILED);
						return;
					}
					
					// 删除临时文件
					segmentFile.delete();
				}
			} // end for
			
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// Same effect as finish(STATUS_FINISHED), spelled out; the slot is given back before
			// verifyPackage runs, so the dispatcher can start another job during the install
			// check.
			task.status = DownloadTask.STATUS_FINISHED;
			db = task.openDatabase();
			task.dbHelper.updateRows(db, "downinfo", "status=2", "_id=" + task.rowId);
			task.cancelled = true;
			synchronized (DownloadManager.class) { DownloadManager.activeCount--; }
			
			// 下载完毕后，判断APP包名
			task.formatSize(task.totalSize);
			task.formatSize(task.totalSize);
			task.verifyPackage(db);

			db.close();
		} catch (IOException e) {
			e.printStackTrace();
			task.finish(DownloadTask.STATUS_FAILED);
			return;
		}
	} // end function run
} // end class
