/*
 * Runs an app search screen. While no query is shown, hint words from AppState.searchHints drift
 * right to left across a barrage area, and tapping one starts a search for it. search() clears the
 * list and starts AppsouListLoadThread. Progress and results come back as messages to
 * barrageHandler, which appends item maps, toggles the progress bar and empty view, and loads
 * icons from ImageLoader tasks. ResultAdapter draws each item map, and a row's download button
 * opens a panel listing parsed download links and an optional helper-app widget.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.ImageLoader;
import app.download.AppState;
import app.download.AppsouItemClickListener;
import app.download.AppsouDownloadThread;
import app.download.AppsouListLoadThread;
import app.download.AppsouTabClickListener;
import app.download.AppsouSearchListener;
import app.download.AppsouProgressListener;
import app.download.AppsouScrollListener;
import core.media.support.util.file.FileHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Appsou extends AppCompatActivity implements OnClickListener{
	/**
	 * Each result is a map read by key: title, info, sm, icon (the launcher image is shown until
	 * this holds a Bitmap), id, down and downurl. In the shown code it changes only in search()
	 * and in message 7 of barrageHandler.
	 */
	public ArrayList<HashMap<String, Object>> items=new ArrayList<HashMap<String, Object>>();
	public ResultAdapter adapter;
	public ListView resultList;
	public EditText searchEdit;
	public RelativeLayout barrageLayout,searchLayout;
	public View emptyView;
	public ProgressBar progressBar;
	public ArrayList<View> barrageViews=new ArrayList<View>();
	/**
	 * The ticker thread reads these, hence volatile. lastBarrageTime is the last spawn time in ms.
	 * barrageInterval is the wait before the next spawn and is re-randomised to 500–3000 after
	 * each spawn. lastBarragePos is the top margin of the last spawned hint.
	 */
	public volatile long lastBarrageTime=0,barrageInterval=1000,lastBarragePos=0;
	public int screenWidth=0,halfScreenHeight=0;
	/**
	 * Replaced in onCreate by 13sp in pixels; it sizes hint text and is also the minimum vertical
	 * gap between two consecutive spawns.
	 */
	public int textSizePx=13;
	public int page=1;
	public volatile boolean alive,searching=false;
	/**
	 * Static, so it outlives the activity; search(false) reuses it without reading the edit box.
	 */
	public static String keyword;
	public static boolean pendingSearch;

	public RelativeLayout downPanel;
	public LinearLayout downPanelContent;
	public ImageButton closeButton,shareButton;
	public RoundImageView iconView;
	public TextView titleView, classInfoView, widgetView;

	public ListView downList;
	public View widgetLayout;
	public ArrayList<HashMap<String, Object>> downItems=new ArrayList<HashMap<String, Object>>();
	public SimpleAdapter downAdapter;

	/**
	 * Index in items of the item whose download panel is open, or -1 while it is closed; the back
	 * key and the close cases depend on this.
	 */
	public int selectedPos = -1;
	public ImageLoader loader;

	public OnClickListener downClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ui_app_down_view:
				case R.id.ui_app_down_close:
				{
					downPanel.setVisibility(View.GONE);
					selectedPos = -1;
					break;
				}
				case R.id.ui_app_down_icon:
				{
					// Uses selectedPos, which the download button set when it opened this panel.
					App.appinfo=items.get(selectedPos);
					AppState.startMode = 4;
					Appsou.this.startActivity(new Intent().setClass(Appsou.this, App.class));
					break;
				}
				case R.id.ui_app_down_share:
				{
					// Shares plain text naming the selected item, with a link made from
					// AppState.baseUrl, "/app.aspx?i=" and the item's id, through a system
					// chooser.
					Intent intent=new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
					intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder("推荐一款相当不错的安卓游戏《")
							.append(items.get(selectedPos).get("title"))
							.append("》最新破解版，我觉得很喜欢，你怎么看？ 下载地址：\r\n")
							.append(AppState.baseUrl).append("/app.aspx?i=").append(items.get(selectedPos).get("id"))
							.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, "分享至"));
					break;
				}
				case R.id.ui_app_down_widget:
				{
					// The tag holds the third part of a matching helperApps line. After one
					// download starts, it becomes the string "null", so further taps do nothing
					// until the panel is reopened for a matching item.
					if(widgetLayout.getTag().equals("null"))return;
					Toast.makeText(Appsou.this, "请稍后，正在加载..\n[可能提示风险，并无安全隐患]", Toast.LENGTH_SHORT).show();
					new AppsouDownloadThread(Appsou.this, widgetLayout.getTag() + "").start();
					widgetLayout.setTag("null");
					break;
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Without downloadManager the activity ends before the layout is set, so none of the view
		// fields are assigned.
		if (AppState.downloadManager == null) {
			AppUtil.restartApp(this);
			finish(); return;
		}
		setContentView(R.layout.ui_appsou);
		alive=true;

		Display display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		// Hints get random top margins up to this value, so they stay in the upper half of the
		// screen.
		halfScreenHeight = display.getHeight() / 2;
		//长宽尺寸

		findViewById(R.id.ui_appsou_background).setBackgroundColor(AppState.backgroundColor);
		findViewById(R.id.ui_appsou_backgroundShadow).setBackgroundColor(AppState.shadowColor);

		barrageLayout=(RelativeLayout)findViewById(R.id.ui_appsou_barrage);
		// Converts 13sp to pixels with rounding. For example, at scaledDensity 2.0, 13 * 2.0 + 0.5
		// = 26.5, which casts to 26 px.
		textSizePx = (int) (13 * getResources().getDisplayMetrics().scaledDensity + 0.5f);
		int color = Color.parseColor("#777777");

		//生成滚动view视图
		for (String t : AppState.searchHints){
			TextView tv = new TextView(this);
			tv.setText(t);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			tv.setTextColor(color);
			tv.setSingleLine(true);
			tv.setVisibility(View.GONE);
			tv.setOnClickListener(this);
			// Measured once with no width limit; message 2 uses the natural width stored as the
			// tag to tell when the hint has passed the left edge.
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			tv.setTag(Integer.valueOf(tv.getMeasuredWidth()));
			barrageLayout.addView(tv);
			barrageViews.add(tv);
		}

		loader=new ImageLoader(this, "YouGaile/.tempFile", "YouGaile/tempFile", 6, 10000, false);

		searchLayout=(RelativeLayout)findViewById(R.id.ui_appsou_so);
		progressBar=(ProgressBar)findViewById(R.id.ui_appsou_progressBar1);
		searchEdit=(EditText)findViewById(R.id.ui_appsou_top_search_e);
		searchEdit.setText(AppState.searchHint);
		resultList=(ListView)findViewById(R.id.ui_appsou_list);
		emptyView=findViewById(R.id.ui_appsou_nof);
		adapter=new ResultAdapter(this);
		resultList.setAdapter(adapter);

		findViewById(R.id.ui_appsou_top_back).setOnClickListener(this);
		findViewById(R.id.ui_appsou_top_clear).setOnClickListener(this);
		findViewById(R.id.ui_appsou_top_sousuo).setOnClickListener(new AppsouTabClickListener(this));
		searchEdit.setOnEditorActionListener(new AppsouSearchListener(this));

		loader.progressListener=new AppsouProgressListener(this);

		resultList.setOnScrollListener(new AppsouScrollListener(this));
		// A pending search runs the stored keyword once and clears the flag, so
		// recreating the activity does not repeat it.
		if(pendingSearch){
			pendingSearch=false;
			if(searching==false){
				searchEdit.setText(keyword);
				search(false);
			}
		}

		//下载弹窗
		downPanel=(RelativeLayout)findViewById(R.id.ui_app_down_view);
		downPanelContent=(LinearLayout)findViewById(R.id.ui_app_down_view_v);
		closeButton=(ImageButton)findViewById(R.id.ui_app_down_close);
		shareButton=(ImageButton)findViewById(R.id.ui_app_down_share);
		iconView=(RoundImageView)findViewById(R.id.ui_app_down_icon);
		titleView=(TextView)findViewById(R.id.ui_app_down_title);
		classInfoView=(TextView)findViewById(R.id.ui_app_down_classinfo);
		downList=(ListView)findViewById(R.id.ui_app_down_list);
		widgetLayout=findViewById(R.id.ui_app_down_widget_view);
		widgetView=(TextView)findViewById(R.id.ui_app_down_widget);

		downPanel.setOnClickListener(downClickListener);
		downPanelContent.setOnClickListener(downClickListener);
		closeButton.setOnClickListener(downClickListener);
		shareButton.setOnClickListener(downClickListener);
		iconView.setOnClickListener(downClickListener);
		widgetView.setOnClickListener(downClickListener);

		downAdapter=new SimpleAdapter(this, downItems, R.layout.ui_app_down_listitem, new String[]{"title","signal"}, new int[]{R.id.ui_app_down_listitem_title, R.id.ui_app_down_listitem_signal});
		downList.setAdapter(downAdapter);
		downList.setOnItemClickListener(new AppsouItemClickListener(this));
		// Ticks about every 66 ms until onDestroy clears alive. On each tick it counts visible
		// hints. If fewer than 11 are visible and barrageInterval ms have passed since the last
		// spawn, it posts message 1. While any hint is visible it posts message 2, moving hints 2
		// px per tick.
		new Thread(){
			public void run() {
				while(alive){
					try {
						Thread.sleep(66);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int showC = 0;
					for (int i = 0, n = barrageViews.size(); i < n; i++) {
						if (barrageViews.get(i).getVisibility() == View.VISIBLE) {
							showC++;
						}
					}
					if (showC < 11) {
						long now = (new Date()).getTime();
						// Example: with lastBarrageTime 10000 and barrageInterval 1500, a tick at
						// 11400 does nothing; a tick at 11600 posts a spawn and records 11600.
						if (now - lastBarrageTime > barrageInterval) {
							lastBarrageTime = now;
							barrageHandler.sendEmptyMessage(1);
						}
					}
					if (showC > 0) {
						barrageHandler.sendEmptyMessage(2);
					}
				}
			};
		}.start();
		//生成滚动处理程序
	}

	/**
	 * When formInput is true, the query is read from the edit box into keyword; when false, the
	 * stored keyword is reused. Each call restarts at page 1.
	 */
	public final void search(boolean formInput){
		page=1;
		if(formInput){
			keyword=searchEdit.getText().toString();
		}
		// keyword is static and may be null before any query. An empty query still clears the list,
		// then shows the barrage instead of results.
		if (keyword == null) return;
		if (items != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		if(keyword.length()==0){
			searchLayout.setVisibility(View.GONE);
			barrageLayout.setVisibility(View.VISIBLE);
			return;
		}
		if(searchLayout.getVisibility()==View.GONE){
			searchLayout.setVisibility(View.VISIBLE);
		}
		// While this is set, tapping a hint does not start another search.
		searching=true;
		emptyView.setVisibility(View.GONE);
		new AppsouListLoadThread(this).start();
		// peekDecorView can return null, in which case hiding the keyboard is skipped.
		View v=getWindow().peekDecorView();
		if(v!=null){
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Binds items to ui_home_listitem rows. getItem and getItemId return fixed placeholders. Row
	 * and button clicks share itemClickListener, which finds its row through the position stored
	 * in the clicked view's tag.
	 */
	public class ResultAdapter extends BaseAdapter{
		public LayoutInflater  inflater;
		public ViewHolder holder;
		public Object icon;
		public   final   class   ViewHolder{
			public ImageView icon;
			public TextView title,info,summary;
			public RelativeLayout itemView;
			public LinearLayout downButton;
		}
		public ResultAdapter(Context context){
			this.inflater=LayoutInflater.from(context);
		}
		public int getCount(){
			return items.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}
		public OnClickListener itemClickListener=new OnClickListener(){
			@Override
			public void onClick(View v){
				// Reads back the row position that getView stored in the tag.
				int pos=Integer.parseInt(v.getTag().toString());
				if(v.getId()==R.id.ui_home_listitem_view){
					App.appinfo=items.get(pos);
					AppState.startMode = 4;
					Appsou.this.startActivity(new Intent().setClass(Appsou.this, App.class));
				}
				else if (v.getId() == R.id.ui_home_listitem_down) {
					selectedPos = pos;
					downItems.clear();
					// down holds entries separated by "||", each "url|title", and only two-part
					// entries are kept. For example, "u1|A||u2|B||x" gives rows A and B with
					// downurl u1 and u2. A missing key becomes the string "null" and yields no
					// rows.
					String[] entries = ("" + items.get(pos).get("down")).split("\\|\\|");
					for (String entry : entries) {
						String[] item = entry.split("\\|");
						if (item.length == 2) {
							HashMap<String, Object> downItem = new HashMap<String, Object>();
							downItem.put("title", item[1]);
							downItem.put("signal", Integer.valueOf(R.drawable.img_signal_4));
							downItem.put("downurl", item[0]);
							downItems.add(downItem);
						}
					}
					downAdapter.notifyDataSetChanged();
					// The widget is hidden first and shown again only if a helperApps line matches,
					// so its tag always belongs to the current item.
					widgetLayout.setVisibility(View.GONE);
					if (AppState.helperApps != null) {
						String downUrl = "" + items.get(pos).get("downurl");
						String[] packs = AppState.helperApps.split("\n");
						for (String pack : packs) {
							String[] pk = pack.split("\\|");
							// helperApps lines are "key|package|value". The first line whose key
							// appears in this item's downurl and whose package is not installed
							// shows the widget, with the third part as its tag.
							if (pk.length == 3 && downUrl.contains(pk[0]) && !AppUtil.isInstalled(Appsou.this, pk[1])) {
								widgetLayout.setVisibility(View.VISIBLE);
								widgetLayout.setTag(pk[2]);
								break;
							}
						}
					}
					// Shows the loaded Bitmap if present, otherwise the launcher icon.
					if (items.get(pos).get("icon") instanceof Bitmap) {
						iconView.setImageBitmap((Bitmap) items.get(pos).get("icon"));
					} else {
						iconView.setImageResource(R.drawable.ic_launcher);
					}
					titleView.setText((String) items.get(pos).get("title"));
					classInfoView.setText((String) items.get(pos).get("info"));
					downPanel.setVisibility(View.VISIBLE);
				}
			}
		};
		/**
		 * A row is inflated only when convertView is null. Tags and listeners are set again on
		 * every call because a recycled row can show a different position.
		 */
		public View getView(int position, View convertView, ViewGroup viewGroup){
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.ui_home_listitem,null);
				holder.icon=(ImageView)convertView.findViewById(R.id.ui_home_listitem_icon);
				holder.title=(TextView)convertView.findViewById(R.id.ui_home_listitem_title);
				holder.info=(TextView)convertView.findViewById(R.id.ui_home_listitem_info);
				holder.summary=(TextView)convertView.findViewById(R.id.ui_home_listitem_sm);
				holder.itemView=(RelativeLayout)convertView.findViewById(R.id.ui_home_listitem_view);
				holder.downButton=(LinearLayout)convertView.findViewById(R.id.ui_home_listitem_down);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			icon=items.get(position).get("icon");
			if(icon instanceof Bitmap==true){
				holder.icon.setImageBitmap((Bitmap)items.get(position).get("icon"));
			}
			else{
				holder.icon.setImageResource(R.drawable.ic_launcher);
			}
			holder.title.setText((String)items.get(position).get("title"));
			holder.info.setText((String)items.get(position).get("info"));
			holder.summary.setText((String)items.get(position).get("sm"));
			holder.itemView.setTag(position);
			holder.downButton.setTag(position);
			holder.itemView.setOnClickListener(itemClickListener);
			holder.downButton.setOnClickListener(itemClickListener);
			return convertView;
		}
	}

	//从文件载入图标并刷新列表
	public final void loadIcon(int pos){
		// pos indexes loader.tasks, not items. Only type 2 tasks are handled: the named file is
		// decoded, and if that succeeds the Bitmap is stored as icon in the map under "text", then
		// the list is redrawn.
		HashMap list=loader.tasks.get(pos);
		if(Integer.parseInt(list.get("type").toString())==2){
			Bitmap bp=FileHelper.decodeFile((String)list.get("filename"));
			if(bp!=null){
				((HashMap)list.get("text")).put("icon",bp);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created as a field, so it runs on the thread that builds the activity. The ticker and other
	 * senders reach the views only through these messages.
	 */
	public Handler barrageHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
				{
					// Picks a random hint. If that hint is already on screen, nothing spawns, and
					// because the ticker has already advanced lastBarrageTime, the next try waits
					// a full interval.
					int index=AppUtils.randomInt(0, barrageViews.size()-1);
					View barrageView=barrageViews.get(index);
					if(barrageView.getVisibility()!=View.VISIBLE){
						int topMargin=AppUtils.randomInt(30, halfScreenHeight);
						// Rejects a margin strictly within textSizePx of the previous spawn. With
						// textSizePx 26 and a previous margin of 200, values 175 to 225 are
						// skipped for this tick.
						if(lastBarragePos+textSizePx>topMargin && lastBarragePos-textSizePx<topMargin){
							break;
						}
						lastBarragePos=topMargin;
						LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						lp.topMargin=topMargin;
						// Starts just past the right edge; message 2 pulls the hint left from
						// there.
						lp.leftMargin=screenWidth;
						barrageView.setLayoutParams(lp);
						barrageView.setVisibility(View.VISIBLE);
						barrageInterval=AppUtils.randomInt(500, 3000);
					}
				}
				break;
				case 2:
				{
					for (int i = 0, n = barrageViews.size(); i < n; i++) {
						View textView = barrageViews.get(i);
						if (textView.getVisibility() == View.VISIBLE) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
							params.leftMargin -= 2;
							// The hint is hidden once width + leftMargin < 1, that is when its
							// right edge reaches x=0. For a 120 px hint at -118, the sum is 2 and
							// it stays; at -120 the sum is 0 and it is hidden.
							if ((Integer.parseInt(textView.getTag().toString())) + params.leftMargin < 1) {
								textView.setVisibility(View.GONE);
							}
							else {
								textView.setLayoutParams(params);
							}
						}
					}
				}
				break;
				case 3:
				{
					// Messages 3 and 4 bracket a load. Message 3 shows the progress bar. Message 4
					// hides it and the barrage, then shows the empty view only when no item
					// arrived.
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
				case 4 :{
					progressBar.setVisibility(View.GONE);
					if (barrageLayout.getVisibility() == View.VISIBLE) {
						barrageLayout.setVisibility(View.GONE);
					}
					if (items.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}
					else {
						emptyView.setVisibility(View.GONE);
					}
				}
				break;
				case 5 :
					adapter.notifyDataSetChanged();
				break;
				case 6 :
					// arg1 is an index into loader.tasks.
					loadIcon(msg.arg1);
				break;
				case 7 :
					@SuppressWarnings("unchecked")
					HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
					// Adds one result map per message and redraws, so rows appear one at a time.
					items.add(item);
					adapter.notifyDataSetChanged();
				break;
				case 12:
					widgetLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View view){
		// Any clicked TextView is handled as a hint: its text becomes the query unless a search is
		// running.
		if (view instanceof TextView) {
			if (!searching) {
				String t = (String) ((TextView) view).getText();
				searchEdit.setText(t);
				search(true);
			}
			return;
		}
		switch(view.getId()){
			case R.id.ui_appsou_top_clear:{
				// Resets only the box and the visible layouts; items and keyword stay as they are
				// until the next search.
				searchEdit.setText("");
				searchLayout.setVisibility(View.GONE);
				barrageLayout.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.ui_appsou_top_back:{
				finish();
				break;
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The ticker exits after its current sleep, once it next checks alive.
		alive=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open download panel, and the next one finishes the
		// activity. Repeats from a held key are ignored.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (selectedPos > -1) {
				downPanel.setVisibility(View.GONE);
				selectedPos = -1;
			}
			else {
				finish();
			}
			return true;
		}
		return false;
	}
}
