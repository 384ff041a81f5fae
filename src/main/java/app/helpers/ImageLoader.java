/*
 * Downloads URLs into a cache folder named by each URL's MD5, using up to threads workers that
 * share tasks, next and running under this object's lock. Callers add tasks and then call start.
 * Each worker claims the next index, downloads to a per-index temp file, renames it into the cache
 * and reports progress. The last worker to stop calls onComplete with the task count.
 */
package app.helpers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches images into a cache folder with a few threads. Each task is a map with "url", "type",
 * "filename" (the cached file) and "text" (what the caller draws it on); listeners hear the index
 * of each task whose file is ready.
 */
public class ImageLoader {

	public interface Callback {
		void onProgress(int index, int total);

		void onComplete(int total);
	}

	public interface ProgressListener extends Callback {
		default void onStatus(int status) {
		}

		default void onFinish(int index) {
		}

		/**
		 * A ProgressListener used as a Callback therefore hears completion through
		 * onFinish(total).
		 */
		default void onComplete(int total) {
			onFinish(total);
		}
	}

	public final ArrayList<HashMap<String, Object>> tasks = new ArrayList<HashMap<String, Object>>();
	public Callback listener;
	public ProgressListener progressListener;
	public final String tempDir;
	public final String cacheDir;
	public final int threads;
	public int next = 0;
	public int running = 0;

	/** tempDir and cacheDir are below the storage root; a file is moved to cacheDir when whole. */
	public ImageLoader(Context context, String tempDir, String cacheDir, int threads, int timeoutMs, boolean flag) {
		String root = AppUtil.getStorageRoot(context) + "/";
		this.tempDir = root + tempDir + "/";
		this.cacheDir = root + cacheDir + "/";
		this.threads = threads;
	}

	public synchronized void addTask(String url, int type, Object target) {
		HashMap<String, Object> task = new HashMap<String, Object>();
		task.put("url", url);
		task.put("type", type);
		// One URL always maps to one file, so a cached image is reused.
		task.put("filename", cacheDir + AppUtils.md5(url));
		task.put("text", target);
		tasks.add(task);
	}

	/** Fetches every task added since the last start. */
	public synchronized void start() {
		// Starts no more workers than there are unclaimed tasks: threads=3, 10 tasks and next=8
		// start 2 workers.
		while (running < threads && next + running < tasks.size()) {
			running++;
			new Thread() {
				public void run() {
					work();
				}
			}.start();
		}
	}

	public void work() {
		while (true) {
			int index;
			HashMap<String, Object> task;
			synchronized (this) {
				if (next >= tasks.size()) {
					running--;
					// The test runs under the lock, so only the worker that brings running to 0
					// reports completion.
					if (running == 0 && listener != null) listener.onComplete(tasks.size());
					return;
				}
				index = next++;
				task = tasks.get(index);
			}
			File file = new File((String) task.get("filename"));
			if (!file.exists()) {
				// The index suffix keeps two tasks for the same URL from sharing a temp file.
				String temp = tempDir + file.getName() + "." + index;
				if (HttpClient.download((String) task.get("url"), temp, true) == 0) {
					file.getParentFile().mkdirs();
					new File(temp).renameTo(file);
				}
			}
			if (file.exists()) {
				if (listener != null) listener.onProgress(index, tasks.size());
				if (progressListener != null) progressListener.onProgress(index, tasks.size());
			}
		}
	}
}
