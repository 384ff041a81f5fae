/*
 * Starts queued downloads in the background: while dispatcherRunning holds and fewer jobs than
 * config.threadCount are active, each pass starts a DownloadThread for the first waiting,
 * uncancelled task, and a pass that finds none clears the flag and exits.
 */
package app.helpers.download;

/**
 * 调度线程<br>
 * 用于调度后台下载的作业
 */
public class DispatchThread extends Thread {
	
	public final DownloadManager manager;

	/**
	 * 构造函数
	 * @param mgr - 下载管理对象
	 */
	public DispatchThread(DownloadManager mgr) {
		super();
		manager = mgr;
	}
	
	@Override
	public void run() {
		while(manager.dispatcherRunning) {
			if(DownloadManager.activeCount < manager.config.threadCount) synchronized (manager) {
				boolean emptyFlag = true;

				// 每轮只启动一个等待中的作业
				for(DownloadTask task : DownloadManager.tasks) {
					if((task.status == DownloadTask.STATUS_WAITING) &&
							!task.cancelled) {
						task.setStatus(DownloadTask.STATUS_DOWNLOADING);
						// Uses the class lock, the same one finish and DownloadThread take when
						// they decrement the count.
						synchronized (DownloadManager.class) { DownloadManager.activeCount++; }
						new DownloadThread(task).start();
						
						emptyFlag = false;
						break;
					}
				}

				if(emptyFlag) {
					manager.dispatcherRunning = false;
					return;
				}
			}
		}
	}

}
