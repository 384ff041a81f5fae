/*
 * Lists active downloads and keeps the list in step with the static DownBroadcast.downloadList
 * text and DownBroadcast.downloadInfo map. onCreate sets isRunning, starts a DownListThread, and
 * binds a SimpleAdapter to items; updateList edits items in place and calls notifyDataSetChanged.
 * isRunning is static, so onCreate, stopRunning and onDestroy share one flag across instances.
 * onPause finishes the activity, so leaving the screen ends it.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DownManagement extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_down);
		
		//下载列表控件对象
		downloadListView = (ListView)findViewById(R.id.down_list);
		isRunning = true;
		
		new DownListThread(this).start();
		
		//下载列表点击监听
		downloadListView.setOnItemClickListener(new DownItemClickListener(this));
		
		// The adapter reads items directly; only icon, title, status and info are bound, while
		// appid and type are stored but not shown.
		adapter = new SimpleAdapter(this, items, R.layout.down_list_test, 
  		          new String[]{"icon", "title", "status", "info"}, 
  		          new int[]{R.id.app_icon, R.id.app_title, R.id.app_status, R.id.app_info});
  	
		//应用程序列表数据绑定
		downloadListView.setAdapter(adapter);
		
		//返回按键
		topBack = (ImageButton)findViewById(R.id.downs_toufh);
		topBack.setOnClickListener(new DownBackClickListener(this));
		//删除按键
		topDelete = (ImageButton)findViewById(R.id.downs_toudel);
		topDelete.setOnClickListener(new DownDeleteClickListener(this));
		//下载管理按键
		downloadFileButton = (Button)findViewById(R.id.downs_downfile);
		downloadFileButton.setOnTouchListener(new DownFileTouchListener(this));
	}

	/**
	 * 按当前下载任务更新列表：已有的更新进度，新的加入，已不存在的移除
	 */
	static void updateList(DownManagement management) {
		// Each line is read as an app id, a carriage return, then other text; lines without a
		// carriage return are skipped, as are ids with no downloadInfo entry.
		String[] lines = DownBroadcast.downloadList.split("\n");
		for (int index = 0; index < lines.length; index++) {
			if (lines[index].contains("\r")) {
				String appId = lines[index].substring(0, lines[index].indexOf('\r'));
				if (DownBroadcast.downloadInfo.get(appId) != null) {
					// 0:名称 1:速度 2:已下载 3:总大小 4:百分比
					String[] info = (String[]) DownBroadcast.downloadInfo.get(appId);
					boolean found = false;
					for (int row = 0; row < management.items.size(); row++) {
						HashMap<String, Object> item = management.items.get(row);
						if (item.get("appid").toString().equals(appId)) {
							// Exactly 100 percent switches the row to a finished message with
							// total size and name; anything else shows downloaded/total, speed per
							// second and percent, e.g. info 3.1, 10.0, 120K, 31 gives 3.1/10.0,
							// then 120K per second, then 31%.
							if (!info[4].equals("100")) {
								item.put("info", info[2] + "/" + info[3] + "\uff0c" + info[1] + "/\u79d2\uff0c"
										+ info[4] + "%");
							} else {
								item.put("info", info[3] + "MB\uff0c" + info[0] + " \u4e0b\u8f7d\u5b8c\u6bd5!");
							}
							found = true;
							break;
						}
					}
					if (!found) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("appid", appId);
						map.put("icon", R.drawable.ic_launcher);
						map.put("title", info[0]);
						map.put("status", "\u6b63\u5728\u4e0b\u8f7d");
						map.put("info", info[2] + "/" + info[3] + "\uff0c" + info[1] + "/\u79d2\uff0c" + info[4] + "%");
						map.put("type", "0");
						management.items.add(map);
					}
				}
			}
		}
		for (int i = 0; i < management.items.size(); i++) {
			// A row is kept only if downloadList contains a newline, its id and a carriage return,
			// so an id on the first line counts only when the text starts with a newline. i--
			// steps back because remove shifts later rows left.
			if (!DownBroadcast.downloadList.contains("\n" + management.items.get(i).get("appid").toString() + "\r")) {
				management.items.remove(i);
				i--;
			}
		}
		management.adapter.notifyDataSetChanged();
	}

	static void stopRunning() {
		isRunning = false;
	}
	
	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		finish();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**下载列表适配器*/
	SimpleAdapter adapter;
	/**
	 * updateList reads DownBroadcast's static fields, not this instance.
	 */
	DownBroadcast listFetcher = new DownBroadcast(this);
	/**下载列表*/
	ArrayList<HashMap<String, Object>> items = new ArrayList<>();
	private ListView downloadListView;
	/**加载状态*/
	boolean loading = false;
	/**当前运行状态*/
	static boolean isRunning = true;
	
	/**进度更新句柄*/
	Handler handler = new DownHandler(this);
	
	/** 返回按键 */
	private ImageButton topBack;
	/** 删除所有 */
	private ImageButton topDelete;
	/** 下载管理 */
	private Button downloadFileButton;
}
