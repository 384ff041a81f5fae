package app.helpers.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载分段线程<br>
 * 用于从网络接收分段下载数据并写入文件
 */
public class SegmentThread extends Thread {
	
	public final DownloadTask task;
	
	/**
	 * 构造函数
	 * @param dt - 下载任务
	 */
	public SegmentThread(DownloadTask dt) {
		super();
		task = dt;
	}

	/**
	 * Takes the next segment index and byte range, then starts the following thread. It then
	 * downloads its range into segmentDir/hash.tempN, appending to a partial file if one exists.
	 */
	@Override
	public void run() {
		
		long rangeStart = 0;
		long rangeEnd = 0;
		
		// Indices count down: the first thread gets 2 and the file's tail, the last gets 0 and its
		// head.
		task.segmentsLeft--;
		
		int segmentIndex = task.segmentsLeft;
		
		// 先计算本分段长度，task.rangeEnd 为剩余未分配的字节
		if(task.rangeEnd > task.segmentSize) {
			// 剩余字节多于一个分段
			rangeEnd = task.segmentSize;
			
			task.rangeEnd = task.rangeEnd - rangeEnd;
		} else {
			rangeEnd = task.rangeEnd;
			rangeStart = 0;
			
			task.rangeEnd = 0;
		}
		
		// 最后一个线程，处理余数
		if(task.segmentsLeft == 0 && task.rangeEnd > 0) {
			rangeEnd = rangeEnd + task.rangeEnd;
			task.rangeEnd = 0;
		}
		
		// 计算区间
		rangeEnd += task.rangeEnd;
		if(task.rangeEnd > 0)
			rangeStart = task.rangeEnd + 1;
		
		// 开始下一线程
		if(task.rangeEnd > 0) {
			synchronized (task) { task.activeSegments++; }
			new SegmentThread(task).start();
		}
		
		// 计算文件存放路径
		String segmentName = task.config.segmentDir + task.hash + ".temp" + segmentIndex;
		File segment = new File(segmentName);
		
		InputStream input = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		long localFileLen = 0L;
		
		if(segment.exists()) { // 已有分段被下载
			localFileLen = segment.length();
			
			// Ranges are inclusive, so a segment holds rangeEnd - rangeStart + 1 bytes.
			if(localFileLen >= (rangeEnd - rangeStart + 1)) {
				// 该段已下载完毕，线程终止
				synchronized (task) { task.activeSegments--; }
				return;
			} else {
				try {
					// 配置 HTTP 请求
					conn = (HttpURLConnection) task.url.openConnection();
					conn.setRequestProperty("Accept-Encoding", "identity");
					// Resumes from the byte after those already on disk.
					conn.setRequestProperty("Range", "bytes=" + (rangeStart + localFileLen) + "-" + rangeEnd);
					conn.setConnectTimeout(20000);
					conn.setRequestProperty("Referer", task.url.toString());
					conn.setRequestProperty("Accept-Language", "zh-CN");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Connection", "Keep-Alive");
					long filesize2 = conn.getContentLength();
					if(filesize2 == -1) {
						String fileSizeStr = conn.getHeaderField("Content-Length");
						if(fileSizeStr != null) {//取content-length 是失败的处理
							try {
								filesize2 = Long.parseLong(fileSizeStr);
							} catch(NumberFormatException e) {
								// 解析 Content-Length 失败
							}
						}
					}
					// A server that ignores Range answers 200 with the whole file.
					if(filesize2 == -1 || conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) { // 无法获取目标文件大小
						failed();
						return;
					}
					
					// 获取输入流
					input = conn.getInputStream();
					bis = new BufferedInputStream(input);
					
					// 获取文件输出流
					fos = new FileOutputStream(segment, true);
				} catch (IOException e) {
					e.printStackTrace();
					failed();
					return;
				}
			}
		} else {
			try {
				// 配置 HTTP 请求
				conn = (HttpURLConnection) task.url.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
				conn.setConnectTimeout(20000);
				conn.setRequestProperty("Referer", task.url.toString());
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "Keep-Alive");
				long filesize = conn.getContentLength();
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
				// A server that ignores Range answers 200 with the whole file.
				if(filesize == -1 || conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) { // 无法获取目标文件大小
					failed();
					return;
				}
				
				// 获取输入流
				input = conn.getInputStream();
				bis = new BufferedInputStream(input);
				
				// 获取文件输出流
				fos = new FileOutputStream(segment);
			} catch (IOException e) {
				e.printStackTrace();
				failed();
				return;
			}
		}
		
		byte[] buffer = new byte[1024];
		int len = 0;
		
		// 更新状态
		task.downloadedBytes += localFileLen;
		
		// 读取输入，写入分段文件
		try {
			while ((len = bis.read(buffer)) != -1) {
				if (task.cancelled) { // 取消，中断读取
					break;
				}
				
				task.downloadedBytes += len;
				
				fos.write(buffer, 0, len);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				bis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
			failed();
			return;
		}
		
		// 关闭输入流
		if(input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// 关闭文件输出流
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 关闭缓冲流
		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// DownloadThread's wait loop ends when this reaches 0.
		synchronized (task) { task.activeSegments--; }
		
	} // run

	/** Fails the task once: the other segments stop at their next read and DownloadThread frees the slot. */
	public final void failed() {
		task.status = DownloadTask.STATUS_FAILED;
		task.cancelled = true;
		synchronized (task) { task.activeSegments--; }
	}

}
