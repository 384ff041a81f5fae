package app.helpers.download;

import android.content.Context;

/**
 * 下载管理器配置<br><br>
 * 
 * <b>Note:</b><br>
 * 下载文件存放目录、下载文件临时存放目录必须先行配置
 */
public class DownloadConfig {
	
	/**
	 * 分段临时文件存放目录
	 */
	public String segmentDir = null;
	
	/**
	 * 下载文件存放目录
	 */
	public String fileDir = null;
	
	/**
	 * 并发下载作业个数<br>
	 * 默认值：3
	 */
	public volatile int threadCount = 3;
	
	/**
	 * Android 上下文
	 */
	public Context context = null;
	
	/**
	 * 构造函数
	 */
	public DownloadConfig() {
	}
	
}
