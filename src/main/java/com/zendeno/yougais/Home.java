/*
 * Builds and runs the main four-tab home screen from a cached server config file, and hosts an
 * overlay panel for choosing a download link. onCreate does the one-time wiring: it inflates the
 * tab pages, restores settings, and parses the config into a banner carousel, balloon tags, an app
 * list, popular categories and a category grid. Every image is queued on a shared ImageLoader.
 * Background work reports back through uiHandler messages: loadImage places finished images, and
 * checkUpdate runs first on a worker thread and again on the UI thread. Several helper classes in
 * app.download receive this activity and work on its public fields.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zxing.activity.CaptureActivity;

import app.helpers.HttpClient;
import app.helpers.ActivityHolder;
import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.DatabaseHelper;
import app.helpers.ImageLoader;
import app.helpers.download.DownloadManager;
import core.media.support.util.file.FileHelper;
import app.download.HomeBannerPageListener;
import app.download.HomeRotateThread;
import app.download.HomeApkDownloadThread;
import app.download.DownloadCleanupThread;
import app.download.HomeItemClickListener;
import app.download.AppInfoClickListener;
import app.download.HomePagerAdapter;
import app.download.HomeScrollListener;
import app.download.AppState;
import app.download.HomeTabPageListener;
import app.download.HomeProgressListener;
import app.download.HomeDownloadThread;
import app.download.HomeNoOpClickListener;
import app.download.HomeClickListener;
import app.download.HomeBannerAdapter;
import app.download.HomeTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click listener. onClick dispatches on view id for the bottom tabs, the
 * search/QR/download buttons repeated on every tab header, the settings rows and checkboxes, and
 * the download panel.
 */
public class Home extends Activity implements View.OnClickListener {	
	
	/**
	 * Public flags for helper objects that hold this activity; onDestroy sets running to false.
	 */
	public boolean running;
	public boolean paused;
	
	public ViewPager bannerPager;//图片滚动广告
	public DatabaseHelper dbHelper = null;
	public TextView topSearchText; //头部搜索框
	public TextView tab1SearchText;// 分层1搜索框
	public TextView tab2SearchText;// 分层2搜索框
	public TextView tab3SearchText;// 分层3搜索框
	public TextView tab4SearchText;// 分层4搜索框

	/**
	 * Pager holding the four tab pages in pageViews, in the order home, category, top list,
	 * settings; selectTab and the back key move it by index.
	 */
	public AppViewPager mainPager;
	public PagerAdapter mainPagerAdapter;
	public PagerAdapter bannerAdapter;
	public ListView mainList;
	public AppListAdapter appListAdapter;
	
//==========bannerViews为轮播图页面，pageViews为分层页面
	public ArrayList<View> bannerViews = new ArrayList<View>();
	/**
	 * Tab pages in pager order; onCreate adds exactly four, and this count also sets the pager's
	 * off-screen limit.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();
	public ImageLoader imageLoader;
	/**
	 * Rows of the home list, each a map with id, title, icon, icon2, info, version, platform, sm,
	 * down, downurl and uptime; icon holds a drawable resource id until loadImage swaps in a
	 * Bitmap.
	 */
	public ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	public boolean loading = false;
	public boolean startPage = false;
	public ProgressBar progressBar;
	public int startPageIndex = 1;
	
//==========工具栏Tab
	public TextView homeTab;
	public TextView classTab;
	public TextView topTab;
	public TextView setupTab;
	public View headerView;//首页头部层，会添加到首页list的头部
	public View tab1TopView;
	public View tab1View;
	public View tab2View;
	public View tab3View;
	public View tab4View ;
	public View balloonView;// 气球
//==========工具栏Tab	
	// ===================== 下面是下载器界面这些
	public RelativeLayout downloadView;/**下载窗口下载主页面**/
	public View widgetView;
	public TextView widgetButton;
	public ListView downloadList;/**下载窗口下载列表**/
	public SimpleAdapter downloadAdapter;/**下载窗口下载列表适配器**/
	public RoundImageView appIcon;/**窗口主页显示的应用icon**/
	public TextView appTitleText;/**窗口主页显示的应用标体**/
	public TextView appClassInfoText;/**窗口主页显示的应用分类和大小**/
	public ArrayList<HashMap<String, Object>> downloadItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Position in appList whose download panel is open, or -1 when the panel is closed; the back
	 * key, share and icon handlers rely on this value.
	 */
	public int selectedIndex = -1;
	// =====================上面是下载器界面这些
	// 点击气球、分类等标签，跳转到搜索界面
	public View.OnClickListener appClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tapped view's tag is turned into a search keyword, and pendingSearch tells
			// Appsou to run that search on arrival; balloons, tab 3 entries and category cells all
			// share this listener.
			Appsou.pendingSearch = true;
			Appsou.keyword = "" + view.getTag();
			Home.this.startActivity(new Intent().setClass(Home.this, Appsou.class));
		}
	};
	
	// 气球使用
	public final int[] balloonImages = new int[] {
			R.drawable.img_s_y0,
			R.drawable.img_s_y1,
			R.drawable.img_s_y2,
			R.drawable.img_s_y3,
			R.drawable.img_s_y4,
			R.drawable.img_s_y5,
			R.drawable.img_s_y6,
			R.drawable.img_s_y7,
			R.drawable.img_s_y8,
			R.drawable.img_s_y9 
	};//可以放的气球图片
	//============== 下面是设置页面用得到的
	public CheckBox autoInstallCheck;
	public CheckBox smartInstallCheck;
	public CheckBox removePackageCheck;
	public CheckBox multiThreadCheck;
	public CheckBox displayPicturesCheck;
	public CheckBox blockAdsCheck;
	//============== 上面是设置页面用得到的
	public ActivityHolder qrHelper;
	public String remoteVersion = null;
	public long backPressTime = 0;
	public int bannerHeight;
	

	/**
	 * Created as a field initializer, so it binds to the thread that builds the activity and
	 * handles messages there; worker threads post message codes here rather than touching views.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Refreshes the list after its backing maps change elsewhere.
			case 3:
				appListAdapter.notifyDataSetChanged();
				break;
			// 图片加载完成
			case 7:
				// arg1 is an index into imageLoader.tasks for an image that has finished loading.
				loadImage(msg.arg1);
				break;
			// 添加列表应用
			case 10:
				// msg.obj must be a row map in the same shape onCreate builds for appList.
				appList.add((HashMap<String, Object>) msg.obj);
				appListAdapter.notifyDataSetChanged();
				break;
			// 轮播图翻页
			case 4:
				// The banner list has a blank edge page at each end. Real banners sit at indexes 1
				// to total-2, so stepping onto the last page wraps back to 1.
				int total = bannerViews.size();
				int current = bannerPager.getCurrentItem() + 1;
				// Example: one edge page, three banners and another edge page give total 5; from
				// item 3 the next is 4, which is ≥ 4, so it wraps to 1.
				if (current >= total - 1) {
					current = 1;
				}
				bannerPager.setCurrentItem(current);
				break;
			case 9:
				// Copies the shared search hint into the five search boxes: the list header and
				// one per tab.
				tab1SearchText.setText(AppState.searchHint);
				tab2SearchText.setText(AppState.searchHint);
				tab3SearchText.setText(AppState.searchHint);
				tab4SearchText.setText(AppState.searchHint);
				topSearchText.setText(AppState.searchHint);
				break;
			case 6:
				// Message 6 shows the spinner on the home tab and message 5 hides it.
				progressBar.setVisibility(ProgressBar.VISIBLE);
				break;
			case 5:
				progressBar.setVisibility(ProgressBar.GONE);
				break;
			case 8:
				// Leaves for the error screen and closes this activity.
				startActivity(new Intent().setClass(Home.this, LinkError.class));
				finish();
				break;
			// 检查更新结果
			case 11:
				// Second phase of checkUpdate: the worker thread has stored the response in
				// remoteVersion, and this call shows the dialog on the UI thread.
				checkUpdate(true);
				break;
			//停止加载提示
			case 12:
				// Hides the helper-install prompt in the download panel.
				widgetView.setVisibility(View.GONE);
			default:
				break;
			}
		};
	};
	public ImageButton shareButton;
//加载列表适配器
	public class AppListAdapter extends BaseAdapter {
		/**
		 * Adapter for appList. Rows carry their position as a view tag, and itemClickListener
		 * reads that tag to find the row; getItem and getItemId are therefore not used for lookup.
		 */
		public LayoutInflater inflater;

		public AppListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return appList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public final class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView info;
			public TextView sm;
			public RelativeLayout itemView;
			public LinearLayout downButton;
		}

		public ViewHolder holder;
		public Object iconValue;

		/**
		 * Reuses convertView when the list passes one back, keeping child lookups in the
		 * ViewHolder stored as its tag. Each call rebinds text, icon, position tags and the shared
		 * click listener, because a recycled row may have shown another position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ui_home_listitem, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ui_home_listitem_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.ui_home_listitem_title);
				holder.info = (TextView) convertView
						.findViewById(R.id.ui_home_listitem_info);
				holder.sm = (TextView) convertView
						.findViewById(R.id.ui_home_listitem_sm);
				holder.itemView = (RelativeLayout)convertView.findViewById(R.id.ui_home_listitem_view);
				holder.downButton = (LinearLayout)convertView.findViewById(R.id.ui_home_listitem_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Until loadImage stores a decoded Bitmap under "icon", the value is the launcher
			// resource id put there by onCreate, so the default icon is shown.
			iconValue = appList.get(position).get("icon");
			if (iconValue instanceof Bitmap) {
				holder.icon.setImageBitmap((Bitmap) appList.get(position).get(
						"icon"));
			} else {
				holder.icon.setImageResource(R.drawable.ic_launcher);
			}
			holder.title.setText((String) appList.get(position).get("title"));
			holder.info.setText((String) appList.get(position).get("info"));
			holder.sm.setText((String) appList.get(position).get("sm"));
			holder.itemView.setTag(position);
			holder.downButton.setTag(position);
			holder.itemView.setOnClickListener(itemClickListener);
			holder.downButton.setOnClickListener(itemClickListener);
			
			return convertView;
		}
		/**
		 * One listener serves both the row body and its download button; the position tag set in
		 * getView selects the appList row.
		 */
		public View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				// 单击应用跳转去应用详情
				if (v.getId() == R.id.ui_home_listitem_view) {
					// The detail screen reads its app from the static App.appinfo, so it must be
					// set before the activity starts.
					App.appinfo = appList.get(index);
					AppState.startMode = 1;
					startActivity(new Intent().setClass(Home.this, App.class));
					return;
				} else if (v.getId() == R.id.ui_home_listitem_down) { // 单击应用下载显示下载窗口
					// Rebuilds downloadItems in place because downloadAdapter was built over this
					// same list object.
					selectedIndex = index;
					downloadItems.clear();
					String downInfo = "" + appList.get(index).get("down");
					// The down field holds link entries separated by "||", each as "url|title",
					// e.g. "u1|Mirror A||u2|Mirror B" gives two rows. Entries without exactly two
					// parts are dropped.
					String[] infos = downInfo.split("\\|\\|");
					for (String info : infos) {
						String[] item = info.split("\\|");
						if (item.length == 2) {
							HashMap<String, Object> downItem = new HashMap<String, Object>();
							downItem.put("title", item[1]);
							downItem.put("signal", R.drawable.img_signal_4);
							downItem.put("downurl", item[0]);
							downloadItems.add(downItem);
						}
					}
					downloadAdapter.notifyDataSetChanged();
					// 下载地址匹配且对应应用未安装时，显示加载安装提示
					widgetView.setVisibility(View.GONE);
					if (AppState.helperApps != null) {
						String downUrl = "" + appList.get(index).get("downurl");
						// Each helperApps line is "pattern|package|value". The first line whose
						// pattern occurs in this app's downurl and whose package
						// AppUtil.isInstalled reports as absent shows the prompt. The third field
						// is stored as its tag for the widget button.
						String[] lines = AppState.helperApps.split("\n");
						for (String line : lines) {
							String[] fields = line.split("\\|");
							if (fields.length == 3) {
								if (downUrl.contains(fields[0]) && !AppUtil.isInstalled(Home.this, fields[1])) {
									widgetView.setVisibility(View.VISIBLE);
									widgetView.setTag(fields[2]);
									break;
								}
							}
						}
					}
					if (appList.get(index).get("icon") instanceof Bitmap) {
						appIcon.setImageBitmap((Bitmap) appList.get(index).get("icon"));
					} else {
						appIcon.setImageResource(R.drawable.ic_launcher);
					}
					appTitleText.setText((String) appList.get(index).get("title"));
					appClassInfoText.setText((String) appList.get(index).get("info"));
					
					// The panel stays open until the close button, the backdrop or the back key
					// hides it and resets selectedIndex.
					downloadView.setVisibility(View.VISIBLE);

				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_home);
		// 高度
		float scale = getResources().getDisplayMetrics().density;
		// Converts 180 dp to pixels with rounding: at density 2.0 that is 360.5, cast to 360.
		bannerHeight = (int) (180 * scale + 0.5f);
		// 数据库
		dbHelper = new DatabaseHelper(Home.this);
		// Tab pages are inflated with no parent, and then supplied to the pager through
		// HomePagerAdapter, which takes this activity.
		LayoutInflater inflater = LayoutInflater.from(Home.this);
		// ===============主页面
		mainPager = (AppViewPager) findViewById(R.id.ui_home_vp);
		// ===============标签页面
		tab1View = inflater.inflate(R.layout.ui_home_tab1, null);
		// Every tab layout reuses the same header ids, so the same lookups and listeners are
		// repeated for each page.
		tab2View = inflater.inflate(R.layout.ui_home_tab2, null);
		tab3View = inflater.inflate(R.layout.ui_home_tab3, null);
		tab4View = inflater.inflate(R.layout.ui_home_tab4, null);
		// ===============添加
		pageViews.add(tab1View);
		pageViews.add(tab2View);
		pageViews.add(tab3View);
		pageViews.add(tab4View);

		// ===============更改颜色
		tab1View.findViewById(R.id.ui_home_top2_background).setBackgroundColor(AppState.backgroundColor);
		tab1View.findViewById(R.id.ui_home_top2_backgroundShadow).setBackgroundColor(AppState.shadowColor);
		tab2View.findViewById(R.id.ui_home_top2_background).setBackgroundColor(AppState.backgroundColor);
		tab2View.findViewById(R.id.ui_home_top2_backgroundShadow).setBackgroundColor(AppState.shadowColor);
		tab3View.findViewById(R.id.ui_home_top2_background).setBackgroundColor(AppState.backgroundColor);
		tab3View.findViewById(R.id.ui_home_top2_backgroundShadow).setBackgroundColor(AppState.shadowColor);
		tab4View.findViewById(R.id.ui_home_top2_background).setBackgroundColor(AppState.backgroundColor);
		tab4View.findViewById(R.id.ui_home_top2_backgroundShadow).setBackgroundColor(AppState.shadowColor);
		
		// 设置
		autoInstallCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_automaticallyinstallthegame);
		smartInstallCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_smartinstallgame);
		removePackageCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_removetheinstallationpackage);
		multiThreadCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_multithreadeddownload);
		displayPicturesCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_displaypictures);
		blockAdsCheck = (CheckBox) tab4View.findViewById(R.id.ui_home_tab4_Blockads);
		// ===============选项栏
		homeTab = (TextView) findViewById(R.id.ui_home_bottom_home);
		classTab = (TextView) findViewById(R.id.ui_home_bottom_calss);
		topTab = (TextView) findViewById(R.id.ui_home_bottom_top);
		setupTab = (TextView) findViewById(R.id.ui_home_bottom_setup);
		homeTab.setTextColor(AppState.selectedColor);
		mainPagerAdapter = new HomePagerAdapter(this);
		mainPager.setAdapter(mainPagerAdapter);
		// Four off-screen pages keep every tab alive, so views built here, such as the tab 2
		// grids, are never destroyed while paging.
		mainPager.setOffscreenPageLimit(pageViews.size());
		progressBar = (ProgressBar) tab1View
				.findViewById(R.id.ui_home_progressBar1);
		progressBar.setVisibility(ProgressBar.GONE);
		// ===============列表
		mainList = (ListView) tab1View.findViewById(R.id.ui_home_list);
		tab1TopView = tab1View.findViewById(R.id.ui_home_top2_view);
		tab1TopView.setVisibility(View.GONE);
		// ===============列表的标题头
		headerView = inflater.inflate(R.layout.ui_home_top, null);
		balloonView = inflater.inflate(R.layout.ui_home_balloon, null);
		headerView.findViewById(R.id.ui_home_top_view).setBackgroundColor(
				AppState.backgroundColor);
		// Both header views must be added before setAdapter; the list then shows the search header
		// and banner, then the balloons, then the app rows.
		mainList.addHeaderView(headerView);
		mainList.addHeaderView(balloonView);
		appListAdapter = new AppListAdapter(Home.this);
		mainList.setAdapter(appListAdapter);
		imageLoader = new ImageLoader(Home.this, "YouGaile/.tempFile",
				"YouGaile/tempFile", 6, 10 * 1000, false);
		qrHelper = new ActivityHolder(this);
		tab1SearchText = (TextView) tab1View.findViewById(R.id.ui_home_top2_search_s);
		tab2SearchText = (TextView) tab2View.findViewById(R.id.ui_home_top2_search_s);
		tab3SearchText = (TextView) tab3View.findViewById(R.id.ui_home_top2_search_s);
		tab4SearchText = (TextView) tab4View.findViewById(R.id.ui_home_top2_search_s);
		topSearchText = (TextView) headerView.findViewById(R.id.ui_home_top2_search_s);
		tab3View.findViewById(R.id.ui_home_tab3_1).setTag("今日热点");
		tab3View.findViewById(R.id.ui_home_tab3_2).setTag("本周热点");
		tab3View.findViewById(R.id.ui_home_tab3_3).setTag("本周精选");
		tab3View.findViewById(R.id.ui_home_tab3_4).setTag("本月热点");
		tab3View.findViewById(R.id.ui_home_tab3_5).setTag("本月精选");
		if (!AppState.displayPictures) {
			Toast.makeText(this, "当前关闭了图片显示，可在[管理]设置[显示图片]", Toast.LENGTH_LONG)
					.show();
		}
		// 监听器
		mainList.setOnScrollListener(new HomeScrollListener(this));
		mainPager.setOnPageChangeListener(new HomeTabPageListener(this));
		imageLoader.listener = new HomeProgressListener(this);

		//点击事件
		homeTab.setOnClickListener(this);
		classTab.setOnClickListener(this);
		topTab.setOnClickListener(this);
		setupTab.setOnClickListener(this);
		tab1View.findViewById(R.id.ui_home_top2_down).setOnClickListener(this);
		tab2View.findViewById(R.id.ui_home_top2_down).setOnClickListener(this);
		tab3View.findViewById(R.id.ui_home_top2_down).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_top2_down).setOnClickListener(this);
		tab1View.findViewById(R.id.ui_home_top2_qr).setOnClickListener(this);
		tab2View.findViewById(R.id.ui_home_top2_qr).setOnClickListener(this);
		tab3View.findViewById(R.id.ui_home_top2_qr).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_top2_qr).setOnClickListener(this);
		tab1View.findViewById(R.id.ui_home_top2_search).setOnClickListener(this);
		tab2View.findViewById(R.id.ui_home_top2_search).setOnClickListener(this);
		tab3View.findViewById(R.id.ui_home_top2_search).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_top2_search).setOnClickListener(this);
		headerView.findViewById(R.id.ui_home_top2_down).setOnClickListener(this);
		headerView.findViewById(R.id.ui_home_top2_qr).setOnClickListener(this);
		headerView.findViewById(R.id.ui_home_top2_search).setOnClickListener(this);
		//分层3点击事件绑定
		tab3View.findViewById(R.id.ui_home_tab3_1).setOnClickListener(appClickListener);
		tab3View.findViewById(R.id.ui_home_tab3_2).setOnClickListener(appClickListener);
		tab3View.findViewById(R.id.ui_home_tab3_3).setOnClickListener(appClickListener);
		tab3View.findViewById(R.id.ui_home_tab3_4).setOnClickListener(appClickListener);
		tab3View.findViewById(R.id.ui_home_tab3_5).setOnClickListener(appClickListener);
		
		//分层4点击事件绑定
		tab4View.findViewById(R.id.ui_home_tab4_theme).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_tab4_disclaimer).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_tab4_privacypolicy).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_tab4_on).setOnClickListener(this);
		tab4View.findViewById(R.id.ui_home_tab4_insttool).setOnClickListener(this);
		
		autoInstallCheck.setOnClickListener(this);
		smartInstallCheck.setOnClickListener(this);
		removePackageCheck.setOnClickListener(this);
		multiThreadCheck.setOnClickListener(this);
		displayPicturesCheck.setOnClickListener(this);
		blockAdsCheck.setOnClickListener(this);

		// 读取设置，不存在则保存默认设置
		String config = AppUtil.readFile(AppState.getFilesPath(this)
				+ "config/Configuration.bo");
		// With no saved settings file, the current AppState defaults are written out at once.
		if (config == null) {
			saveConfig();
		} else {
			// Each option is true only when its tag reads exactly "true", except blockAds: it
			// stays on unless the tag reads exactly "false", so a missing tag leaves it enabled.
			AppState.autoInstall = AppUtils
					.extractTag(config,
							"Automaticallyinstallthegame").equals("true");
			AppState.smartInstall = AppUtils
					.extractTag(config,
							"SmartInstallGame").equals("true");
			AppState.removePackage =AppUtils
					.extractTag(config,
							"Removetheinstallationpackage").equals("true");
			AppState.multiThreadDownload = AppUtils.extractTag(
					config, "Multithreadeddownload").equals("true");
			AppState.displayPictures = AppUtils.extractTag(
					config, "Displaypictures").equals("true");
			AppState.blockAds = !AppUtils.extractTag(
					config, "Blockads").equals("false");
		}
		autoInstallCheck.setChecked(AppState.autoInstall);
		smartInstallCheck.setChecked(AppState.smartInstall);
		removePackageCheck.setChecked(AppState.removePackage);
		multiThreadCheck.setChecked(AppState.multiThreadDownload);
		displayPicturesCheck.setChecked(AppState.displayPictures);
		blockAdsCheck.setChecked(AppState.blockAds);
		// 下载管理器
        AppState.downloadManager=new DownloadManager(this,
                AppState.getYouGaileDir(this)+".tempFile",
                AppState.getYouGaileDir(this)+"ApkFile");
		// The cached server config drives the whole screen. Only a file that starts with "<ys>"
		// and contains "</ys3>" is used; any other content goes to the error screen.
		String xmlBubbleSource = AppUtil.readFile(AppState.getFilesPath(this)
				+ "config/xmlbubble.bo");//取得服务器config的配置
		if (xmlBubbleSource != null && xmlBubbleSource.startsWith("<ys>")
				&& xmlBubbleSource.contains("</ys3>")) {
			String baseUrl = AppUtils.extractTag(xmlBubbleSource,
					"ys7").trim();
			// The base URL is replaced only when the value looks like a scheme URL; otherwise the
			// existing AppState.baseUrl is kept.
			if (baseUrl.contains("://")) {
				AppState.baseUrl = baseUrl;
			}
			AppState.searchHints = AppUtils.extractTag(
					xmlBubbleSource, "ys6").trim().split("\\|");
			AppState.helperApps = AppUtils.extractTag(xmlBubbleSource,
					"ys8").trim();
			AppState.appConfig = xmlBubbleSource;
			// Every "<item>" chunk inside the ys block that has a title becomes one banner page
			// with its app info attached as a tag. Its banner image is queued as type 1 and its
			// icon as type 4.
			String[] items = AppUtils.extractTag(xmlBubbleSource, "ys").split("<item>", 0);
			for (String item : items) {
				if (item.contains("<title>")) {
					String icon2 = AppUtils
							.extractTag(item, "icon");
					HashMap<String, Object> appInfo = new HashMap<String, Object>();
					appInfo.put("id", AppUtils.extractTag(item,
							"id"));
					appInfo.put("title", AppUtils.extractTag(item,
							"title"));
					appInfo.put("icon", R.drawable.ic_launcher);
					appInfo.put("icon2",icon2);
					appInfo.put("info", AppUtils.extractTag(item,
							"info"));
					appInfo.put("version", AppUtils.extractTag(
							item, "version"));
					appInfo.put("platform", AppUtils.extractTag(
							item, "platform"));
					appInfo.put("sm",
							"["
									+ AppUtils
											.extractTag(item,
													"version")
									+ "]"
									+ AppUtils
											.extractTag(item,
													"sm"));
					appInfo.put("down", AppUtils.extractTag(item,
							"down"));
					appInfo.put("downurl", AppUtils.extractTag(
							item, "downurl"));
					appInfo.put("uptime", AppUtils.extractTag(
							item, "uptime"));


					// Tapping a banner page hands its app-info tag to AppInfoClickListener.
					LinearLayout bannerPage = new LinearLayout(this);
					bannerPage.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					bannerPage.setBackgroundColor(AppState.backgroundColor);
					bannerPage.setTag(appInfo);
					bannerPage.setOnClickListener(new AppInfoClickListener(this));
					// 类型1：轮播图
					imageLoader.addTask(
							AppUtils.extractTag(item, "ad"),
							1,
							bannerPage);
					// 类型4：轮播图对应的应用图标
					imageLoader.addTask(icon2,
							4,
							appInfo);
				}
			}
			// 创建滚动图片
			bannerPager = (ViewPager) headerView.findViewById(R.id.ui_home_ScrollImg_vp);
			// The carousel is laid out as edge page, banners, edge page, which the wrap rule in
			// message 4 relies on. Real banners are collected from imageLoader.tasks, so their
			// order follows the order of the type-1 addTask calls.
			int backgroundColor = AppState.backgroundColor;
			LinearLayout edgePage = new LinearLayout(this);
			edgePage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			edgePage.setBackgroundColor(backgroundColor);
			edgePage.setOnClickListener(new HomeNoOpClickListener(this));
			bannerViews.add(edgePage);
			ArrayList<HashMap<String, Object>> list = imageLoader.tasks;
			int count = list.size();
			for (int i = 0; i < count; i++) {
				HashMap<String, Object> item = list.get(i);
				// Only type-1 tasks hold a banner page under "text"; the type-4 icon tasks queued
				// beside them are skipped.
				if (item.get("type").equals(1)) {
					bannerViews.add((View) item.get("text"));
				}
			}
			edgePage = new LinearLayout(this);
			edgePage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			edgePage.setBackgroundColor(backgroundColor);
			edgePage.setOnClickListener(new HomeClickListener(this));
			bannerViews.add(edgePage);
			// Starts on item 1, the first real banner, so the left edge page is never shown at
			// launch; HomeRotateThread then advances the carousel.
			bannerAdapter = new HomeBannerAdapter(this);
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setOffscreenPageLimit(bannerViews.size());
			bannerPager.setCurrentItem(1);
			bannerPager.setOnTouchListener(new HomeTouchListener(this));
			bannerPager
					.setOnPageChangeListener(new HomeBannerPageListener(this));
			new HomeRotateThread(this).start();
			// ----------------------------------------
			//随机气球图片
			String[] btags = AppUtils
					.extractTag(xmlBubbleSource, "ys2").split(
							"\\|", 0);
			// The balloon row is shown only when ys2 has at least five "|"-separated tags. Extra
			// tags are ignored, and each of the five balloons gets a background picked by
			// AppUtils.randomInt(0, 9) from the ten balloonImages.
			if (btags.length >= 5) {
				balloonView.findViewById(R.id.ui_home_balloon_view)
						.setVisibility(android.view.View.VISIBLE);
				

				View balloon = balloonView
						.findViewById(R.id.ui_home_balloon_bj0);
				balloon.setBackgroundResource(balloonImages[AppUtils
						.randomInt(0, 9)]);
				balloon.setVisibility(android.view.View.VISIBLE);
				((TextView) balloonView.findViewById(R.id.ui_home_balloon_wz0))
						.setText("" + btags[0]);
				balloon.setTag(btags[0]);
				balloon.setOnClickListener(appClickListener);
				balloon = balloonView.findViewById(R.id.ui_home_balloon_bj1);
				balloon.setBackgroundResource(balloonImages[AppUtils
						.randomInt(0, 9)]);
				balloon.setVisibility(android.view.View.VISIBLE);
				((TextView) balloonView.findViewById(R.id.ui_home_balloon_wz1))
						.setText("" + btags[1]);
				balloon.setTag(btags[1]);
				balloon.setOnClickListener(appClickListener);
				balloon = balloonView.findViewById(R.id.ui_home_balloon_bj2);
				balloon.setBackgroundResource(balloonImages[AppUtils
						.randomInt(0, 9)]);
				balloon.setVisibility(android.view.View.VISIBLE);
				((TextView) balloonView.findViewById(R.id.ui_home_balloon_wz2))
						.setText("" + btags[2]);
				balloon.setTag(btags[2]);
				balloon.setOnClickListener(appClickListener);
				balloon = balloonView.findViewById(R.id.ui_home_balloon_bj3);
				balloon.setBackgroundResource(balloonImages[AppUtils
						.randomInt(0, 9)]);
				balloon.setVisibility(android.view.View.VISIBLE);
				((TextView) balloonView.findViewById(R.id.ui_home_balloon_wz3))
						.setText("" + btags[3]);
				balloon.setTag(btags[3]);
				balloon.setOnClickListener(appClickListener);
				balloon = balloonView.findViewById(R.id.ui_home_balloon_bj4);
				balloon.setBackgroundResource(balloonImages[AppUtils
						.randomInt(0, 9)]);
				balloon.setVisibility(android.view.View.VISIBLE);
				((TextView) balloonView.findViewById(R.id.ui_home_balloon_wz4))
						.setText("" + btags[4]);
				balloon.setTag(btags[4]);
				balloon.setOnClickListener(appClickListener);

			}
			// list
			String xmlListSource = AppUtils.extractTag(xmlBubbleSource, "ys3");
			// Same item parsing as the banner block, but the rows go into appList and their icons
			// are queued as type 2, which loadImage writes back into the row map.
			items = xmlListSource.split("<item>");
			for (String item : items) {
				if (item.contains("<title>")) {
					String idx = AppUtils
							.extractTag(item, "id");
					String icon2 =AppUtils
							.extractTag(item, "icon");
					HashMap<String, Object> appInfo = new HashMap<String, Object>();
					appInfo.put("id", idx);
					appInfo.put("title", AppUtils.extractTag(item,
							"title"));
					appInfo.put("icon", R.drawable.ic_launcher);
					appInfo.put("icon2", icon2 );
					appInfo.put("info", AppUtils.extractTag(item,
							"info"));
					appInfo.put("version", AppUtils.extractTag(
							item, "version"));
					appInfo.put("platform", AppUtils.extractTag(
							item, "platform"));
					// Shown as "[version]" followed by the sm text; version 2.1 and sm "Mod" give
					// "[2.1]Mod".
					appInfo.put("sm", "["+AppUtils.extractTag(item,"version")+"]"+AppUtils.extractTag(item,"sm"));
					appInfo.put("down", AppUtils.extractTag(item,
							"down"));
					appInfo.put("downurl", AppUtils.extractTag(
							item, "downurl"));
					appInfo.put("uptime", AppUtils.extractTag(
							item, "uptime"));
					appList.add(appInfo);
					appListAdapter.notifyDataSetChanged();
					// 类型2：列表应用图标
					imageLoader.addTask(icon2,
							2, appInfo);
				}
			}
			// The spinner is hidden once the list rows are filled in.
			progressBar.setVisibility(ProgressBar.GONE);
			// top
			LinearLayout hTop1 = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_top1);
			// These placeholders from tab 2 supply only layout params, so each generated cell
			// copies their sizing.
			LinearLayout hTop2 = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_top2);
			LinearLayout tou1 = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_tou1);
			ImageView tou1_img = (ImageView)tab2View.findViewById(R.id.ui_home_tab2_tou1_img);
			TextView tou1_text = (TextView)tab2View.findViewById(R.id.ui_home_tab2_tou1_text);
	
			// 热门分类，分两行显示
			String topsSource = AppUtils.extractTag(xmlBubbleSource, "ys4");
			String[] hTops = topsSource.split("\n"); //拆分~
			// Each line of ys4 is "iconUrl|name". Valid entries are split between two rows using
			// half of the total line count: 5 lines give 2.5, so the first two valid entries go to
			// row one and the rest to row two.
			float hTopsSplitSize=hTops.length/2.0f;
			int hTopsTemp=0;
			// The loop stops after index 7, so at most eight lines are read; the split point still
			// uses the full line count.
			for(int i = 0;i<hTops.length; i++){
				String[] hTop = hTops[i].split("\\|",0);
				if(hTop!=null&&hTop.length==2){
					LinearLayout topItem = new LinearLayout(this);
					topItem.setLayoutParams(tou1.getLayoutParams());
					topItem.setBackgroundResource(R.drawable.ui_listitem_clicks);
					topItem.setGravity(Gravity.CENTER);
					topItem.setClickable(true);
					topItem.setOrientation(LinearLayout.VERTICAL);
					topItem.setTag(hTop[1]);
					topItem.setOnClickListener(appClickListener);
					
					ImageView img = new ImageView(this);
					img.setLayoutParams(tou1_img.getLayoutParams());
					img.setImageResource(R.drawable.ic_launcher);
					topItem.addView(img);
					
					TextView text_view = new TextView(this);
					text_view.setLayoutParams(tou1_text.getLayoutParams());
					text_view.setText(hTop[1]);
					topItem.addView(text_view);
					
					hTopsTemp=hTopsTemp+1;
					if(hTopsTemp<=hTopsSplitSize){
						hTop1.addView(topItem);
					}else{
						hTop2.addView(topItem);
					}
					// 类型3：ImageView图标
					imageLoader.addTask(hTop[0], 3, img);
				}
				// 最多处理前8行
				if(i>=7){break;}
			}
			// class
			LinearLayout _g = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_class);
			LinearLayout _g_n = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_class_n);
			LinearLayout typ = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_n_type);
			LinearLayout label_layout = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_n_label);
			LinearLayout label_1 = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_n_label_1);
			LinearLayout label_2 = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_n_label_2);
			LinearLayout label_n = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_n_label_n);
			LinearLayout tabs_layout_n = (LinearLayout)tab2View.findViewById(R.id.ui_home_tab2_typeclass);
			ImageView typ_img = (ImageView)tab2View.findViewById(R.id.ui_home_tab2_n_type_img);
			TextView typ_text = (TextView)tab2View.findViewById(R.id.ui_home_tab2_n_type_text);
			TextView label_n_text = (TextView)tab2View.findViewById(R.id.ui_home_tab2_n_label_n_text);
			// Each ys5 line is "iconUrl|name|label|label…": the name cell searches for the name,
			// and each extra label becomes its own search cell.
			final int label_background =Color.parseColor("#dddddd");
			final int label_text_color =Color.parseColor("#f0eff4");

			String classsSource = AppUtils.extractTag(xmlBubbleSource, "ys5");
			String[] classs = classsSource.split("\n");
			for(int i=0;i<classs.length;i++){
				String[] classsType=classs[i].split("\\|",0);
				// Lines with fewer than two fields, such as blank lines, are skipped.
				if(classsType== null||classsType.length<=1){continue;};//不规则游戏分类
				LinearLayout label = new LinearLayout(this);
				label.setLayoutParams(_g.getLayoutParams());
				label.setBackgroundColor(label_background);
				label.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout label_true = new LinearLayout(this);
				label_true.setPadding(1, 0, 0, 2);
				label_true.setLayoutParams(_g_n.getLayoutParams());
				label_true.setOrientation(LinearLayout.HORIZONTAL);
				label.addView(label_true);
				
				final String className = classsType[1];//获得分类名称
				
				LinearLayout group2=new LinearLayout(this);
				group2.setLayoutParams(typ.getLayoutParams());
				group2.setBackgroundResource(R.drawable.ui_listitem_clicks);
				group2.setGravity(Gravity.CENTER);
				group2.setClickable(true);
				group2.setOrientation(LinearLayout.VERTICAL);
				group2.setTag(className);
				group2.setOnClickListener(appClickListener);
				label_true.addView(group2);
				
				ImageView typ_img_view = new ImageView(this);
				typ_img_view.setLayoutParams(typ_img.getLayoutParams());
				typ_img_view.setImageResource(R.drawable.ic_launcher);
				group2.addView(typ_img_view);
				imageLoader.addTask(classsType[0], 3, typ_img_view);
				
				TextView typ_text_view = new TextView(this);
				typ_text_view.setLayoutParams(typ_text.getLayoutParams());
				typ_text_view.setText(className);
				group2.addView(typ_text_view);
				
				LinearLayout tpan_view = new LinearLayout(this);
				tpan_view.setLayoutParams(label_layout.getLayoutParams());
				tpan_view.setOrientation(LinearLayout.VERTICAL);
				label_true.addView(tpan_view);
				
				LinearLayout _1_view = new LinearLayout(this);
				_1_view.setLayoutParams(label_1.getLayoutParams());
				_1_view.setBackgroundColor(label_text_color);
				_1_view.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout _2_view = new LinearLayout(this);
				_2_view.setLayoutParams(label_2.getLayoutParams());
				_2_view.setBackgroundColor(label_text_color);
				_2_view.setOrientation(LinearLayout.HORIZONTAL);
				
				tpan_view.addView(_1_view);
				tpan_view.addView(_2_view);

				// Extra labels are split across two rows: with 5 labels splitClass is 2.5, so the
				// first two go on the top row and the other three below.
				float splitClass=(classsType.length-2)/2.0f;
				int splitTempSize=0;
				for(int j=2;j<classsType.length;j++){
					LinearLayout gn = new LinearLayout(this);
					gn.setLayoutParams(label_n.getLayoutParams());
					gn.setBackgroundResource(R.drawable.ui_listitem_clicks);
					gn.setGravity(Gravity.CENTER);
					gn.setClickable(true);
					gn.setOrientation(LinearLayout.VERTICAL);
					gn.setTag(classsType[j]);
					gn.setOnClickListener(appClickListener);
					
					TextView label_n_text_view = new TextView(this);
					label_n_text_view.setLayoutParams(label_n_text.getLayoutParams());
					label_n_text_view.setText(classsType[j]);
					gn.addView(label_n_text_view);
					
					splitTempSize=splitTempSize+1;
					if(splitTempSize<=splitClass){
						_1_view.addView(gn);
					}else{
						_2_view.addView(gn);
					}
				}
				// Each category block is appended to the tab 2 container in the order its line
				// appears in ys5.
				tabs_layout_n.addView(label);
			}
			// Called only after every banner, icon and category image has been queued.
			imageLoader.start();
		} else {
			startActivity(new Intent().setClass(this, LinkError.class));
			this.finish();
		}
		// 下载提示框
		downloadView = (RelativeLayout) findViewById(R.id.ui_app_down_view);/**下载窗口下载主页面**/
		// This setup runs even after the error branch has called finish(), so these views exist in
		// both cases.
		downLayout = (LinearLayout) findViewById(R.id.ui_app_down_view_v);/**下载主体页面**/
		widgetView=findViewById(R.id.ui_app_down_widget_view);/**加载安装页面**/
		downlistClose = (ImageButton) findViewById(R.id.ui_app_down_close);/**关闭按钮**/
		shareButton = (ImageButton) findViewById(R.id.ui_app_down_share);/**分享按钮**/
		appIcon = (RoundImageView) findViewById(R.id.ui_app_down_icon);/**应用ICON图标**/
		appTitleText = (TextView) findViewById(R.id.ui_app_down_title);/**应用主体名称**/
		appClassInfoText = (TextView) findViewById(R.id.ui_app_down_classinfo);/**应用主体版本及大小**/
		downloadList = (ListView) findViewById(R.id.ui_app_down_list);/**下载窗口下载列表**/
		widgetButton=(TextView)findViewById(R.id.ui_app_down_widget);
		
		//点击事件
		downloadView.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		downlistClose.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		appIcon.setOnClickListener(this);
		widgetButton.setOnClickListener(this);
		
		// Binds the title and signal-icon keys of each downloadItems map to the row views; the
		// list itself is refilled by itemClickListener.
		downloadAdapter = new SimpleAdapter(this, downloadItems,R.layout.ui_app_down_listitem, 
				new String[] { "title", "signal" },
				new int[] { R.id.ui_app_down_listitem_title,
						R.id.ui_app_down_listitem_signal });
		downloadList.setAdapter(downloadAdapter);
		downloadList.setOnItemClickListener(new HomeItemClickListener(this));

		// Starts the background version check; the result comes back through message 11.
		checkUpdate(false);
	}
	
	/**
	 * Webview2 reads the address from the "WebURL" extra.
	 */
	public final void openWebPage(String urlName) {
        Intent intent = new Intent(this, Webview2.class);
        Bundle bundle = new Bundle();
        bundle.putString("WebURL", urlName);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	public LinearLayout downLayout;
	@Override
	public void onClick(View view) {
		// Header buttons share ids across all four tabs and the list header, so one case handles
		// every copy.
		switch (view.getId()) {
		case R.id.ui_app_down_close:
		// Both the close button and the dimmed backdrop close the panel; the inner body's id is
		// given an empty case, so taps inside it do nothing.
		case R.id.ui_app_down_view:
			downloadView.setVisibility(View.GONE);
			selectedIndex = -1;
			break;
		case R.id.ui_app_down_view_v:
			break;
		case R.id.ui_app_down_share://分享
			// Builds a plain-text share message with the selected app's title and a link to its
			// page under AppState.baseUrl keyed by its id, then shows the system chooser.
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
			String params="推荐一款相当不错的安卓游戏《"
					+ appList.get(selectedIndex).get("title")
					+ "》最新破解版，我觉得很喜欢，你怎么看？ 下载地址：\r\n"
					+ AppState.baseUrl
					+ "/app.aspx?i="
					+ appList.get(selectedIndex).get("id");
			intent.putExtra(Intent.EXTRA_TEXT,params);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent chooser=Intent.createChooser(intent, "分享至");
			startActivity(chooser);break;
		case R.id.ui_app_down_icon:
			AppState.startMode = 1;
			App.appinfo = appList.get(selectedIndex);
			startActivity(new Intent().setClass(this, App.class));
			break;
		case R.id.ui_app_down_list:
			break;
		case R.id.ui_app_down_widget:
			// The tag is the helper value from the matched helperApps line, or the string "null"
			// once a download has started. Setting it to "null" after launching HomeDownloadThread
			// makes repeat taps do nothing until another row is opened.
			if(widgetView.getTag().equals("null"))return;
			Toast.makeText(this, "请稍后，正在加载..\n[可能提示风险，并无安全隐患]", Toast.LENGTH_SHORT).show();
			new HomeDownloadThread(this, ""+widgetView.getTag()).start();
			widgetView.setTag("null");
			break;
			//底部按钮切换分层
		case R.id.ui_home_bottom_home:
			// selectTab recolours the bottom labels and then moves the pager; the page listener
			// given to mainPager sees the change too.
			selectTab(homeTab,0);
			break;
		case R.id.ui_home_bottom_calss:
			selectTab(classTab,1);
			break;
		case R.id.ui_home_bottom_top:
			selectTab(topTab,2);
			break;
		case R.id.ui_home_bottom_setup:
			selectTab(setupTab,3);
			break;
			
		case R.id.ui_home_top2_down:
			AppState.startMode=1;
			startActivity(new Intent().setClass(this, DownList.class));
			break;
		case R.id.ui_home_top2_qr:
			// The scanner is started through qrHelper.activity with request code 1, which
			// onActivityResult checks before using the result.
			Intent scanIntent = new Intent(qrHelper.activity, CaptureActivity.class);
			qrHelper.activity.startActivityForResult(scanIntent, 1);
			break;
		case R.id.ui_home_top2_search:
			// Clearing pendingSearch opens the search screen empty, unlike appClickListener, which
			// sets a keyword.
			Appsou.pendingSearch = false;
			startActivity(new Intent().setClass(this, Appsou.class));
			break;
			
		case R.id.ui_home_tab4_insttool:
			startActivity(new Intent().setClass(this, Installer.class));
			break;
		case R.id.ui_home_tab4_disclaimer:
			openWebPage("http://portal.example:888/20/g1.aspx");
			break;
		case R.id.ui_home_tab4_privacypolicy:
			openWebPage("http://portal.example:888/20/g2.aspx");
			break;
		case R.id.ui_home_tab4_on:
			openWebPage("http://portal.example:888/20/g3.aspx");
			break;
		case R.id.ui_home_tab4_automaticallyinstallthegame:
			AppState.autoInstall=autoInstallCheck.isChecked();
			saveConfig();
			break;
		case R.id.ui_home_tab4_smartinstallgame:
			// Whatever its checked state, this option is forced off and saved as false on every
			// click.
			smartInstallCheck.setChecked(false);
			AppState.smartInstall = false;
			saveConfig();
			break;
		case R.id.ui_home_tab4_removetheinstallationpackage:
			AppState.removePackage=removePackageCheck.isChecked();
			saveConfig();
			break;
		case R.id.ui_home_tab4_multithreadeddownload:
			AppState.multiThreadDownload=multiThreadCheck.isChecked();
			if(multiThreadCheck.isChecked()) {
	    	  // Multi-threaded download sets the shared download manager to 3 threads, otherwise
	    	  // 1; the choice is saved to the config file either way.
	    	  AppState.downloadManager.config.threadCount=3;
					saveConfig();
			}else{
				AppState.downloadManager.config.threadCount=1;
					saveConfig();
			}
			break;
		case R.id.ui_home_tab4_displaypictures:
			AppState.displayPictures=displayPicturesCheck.isChecked();
			saveConfig();
			break;
		case R.id.ui_home_tab4_Blockads:
			AppState.blockAds=blockAdsCheck.isChecked();
			saveConfig();
			break;
		default:
			break;
		}
	}

	public ImageButton downlistClose;

	/**
	 * Applies one finished image task, chosen by its index in imageLoader.tasks, according to its
	 * type. "filename" is the file to decode, and "text" is the target: a row map for types 2 and
	 * 4, an ImageView for type 3, and a banner page for type 1. When decoding yields null, the
	 * placeholder stays.
	 */
	public final void loadImage(int index) {
		HashMap<String, Object> gmap = imageLoader.tasks.get(index);
		int type = Integer.parseInt(gmap.get("type").toString());
		switch (type) {
		// 列表应用图标
		case 2:
			// Type 2 targets appList rows, so the list is refreshed and getView picks up the new
			// Bitmap.
			Bitmap bmp = FileHelper.decodeFile((String) gmap.get("filename"));
			if (bmp != null) {
				((HashMap<String, Object>) gmap.get("text"))
						.put("icon", bmp);
				appListAdapter.notifyDataSetChanged();
			}
			break;
		// ImageView图标
		case 3:
			bmp = FileHelper.decodeFile((String) gmap.get("filename"));
			if (bmp != null)
				((ImageView) gmap.get("text")).setImageBitmap(bmp);
			break;
		// 轮播图对应的应用图标
		case 4:
			// Type 4 targets banner app-info maps, which no adapter shows, so no refresh is
			// needed; the icon waits there for whoever opens that app.
			bmp = FileHelper.decodeFile((String) gmap.get("filename"));
			if (bmp != null)
				((HashMap<String, Object>) gmap.get("text"))
						.put("icon", bmp);
			break;
			//加载轮播图的话这里会触发，类型为1
		case 1:
			bmp = FileHelper.decodeFile((String) gmap.get("filename"));
			if (bmp != null) {
				View v = (View) gmap.get("text");
				// The banner image becomes the page background, replacing the plain colour set in
				// onCreate.
				v.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared running flag before the cleanup thread starts.
		running = false;
		// Cancels the notification with id 1 if the service is available.
		NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
        if(nm!=null) nm.cancel(1);  
        new DownloadCleanupThread(this).start(); 
	}
	
	/**
	 * Runs in two phases. With false, a worker thread fetches the version info into remoteVersion,
	 * ignores errors, and always posts message 11. The handler then calls this method with true to
	 * show the dialog on the UI thread.
	 */
	public final void checkUpdate(final Boolean hasDialog) {
		if (!hasDialog) {
			new Thread() {
				@Override
				public void run() {
					try {
						remoteVersion = HttpClient
								.request("http://portal.example:888/20/v.aspx?v=3.0&i="+AppState.deviceId,
										null, "utf-8");
					} catch (Exception e) {
					}
					uiHandler.sendEmptyMessage(11);
				}
			}.start();
		} else {
			// Nothing is shown when the request failed, the reply lacks the "<version>" prefix, or
			// the activity is finishing.
			if (remoteVersion == null || !remoteVersion.startsWith("<version>") || isFinishing())
				return;

			// 版本相同则不提示
			if ("3.0"
					.equals(AppUtils.extractTag(remoteVersion,
							"versionName")))
				return;
			// 标题
			String title = AppUtils.extractTag(remoteVersion,
					"title");
			// With no title tag, the title is built from the reported version; versionName 3.2
			// would give "新版本  v3.0 > v3.2".
			if (title.length() == 0) {
				title = "新版本  v3.0 > v"
						+ AppUtils.extractTag(remoteVersion,
								"versionName");
			}
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(
							AppUtils.extractTag(remoteVersion,"message"))
					.setPositiveButton(
							"安装(" + AppUtils.extractTag(remoteVersion,"size") + ")",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									String url = AppUtils.extractTag(remoteVersion,"url");
									if (url.length() > 0) {
										// An address ending in ".apk" is downloaded by
										// HomeApkDownloadThread; anything else opens in Webview,
										// which reads the static WebURL.
										if (url.toLowerCase().endsWith(".apk")) {
											new HomeApkDownloadThread(Home.this,url).start();
										} else {
											Webview.WebURL = url;
											AppState.selectedApp = null;
									        startActivity(new Intent().setClass(Home.this, Webview.class));
										}
										// Removes the cached config, so the next onCreate finds no
										// valid file and takes the error branch.
										File file = new File(AppState.getFilesPath(Home.this)+ "config/xmlbubble.bo");
										if (file.exists())file.delete();
									}
								}
							}).setNegativeButton("暂不", null)
					.show();
		}
	}

	/**
	 * Writes every option as a flat run of tags holding true or false. These are the same tag
	 * names onCreate reads back with AppUtils.extractTag, so renaming one side breaks restoring
	 * that option.
	 */
	public final void saveConfig() {
		AppUtil.writeFile(
				AppState.getFilesPath(Home.this)
						+ "config/Configuration.bo",
						new StringBuilder("<Automaticallyinstallthegame>")
						.append(AppState.autoInstall)
						.append("</Automaticallyinstallthegame>")
						.append("<SmartInstallGame>")
						.append(AppState.smartInstall)
						.append("</SmartInstallGame>")
						.append("<Removetheinstallationpackage>")
						.append(AppState.removePackage)
						.append("</Removetheinstallationpackage>")
						.append("<Multithreadeddownload>")
						.append(AppState.multiThreadDownload)
						.append("</Multithreadeddownload>")
						.append("<Displaypictures>")
						.append(AppState.displayPictures)
						.append("</Displaypictures>")
						.append("<Blockads>")
						.append(AppState.blockAds)
						.append("</Blockads>")
						.toString());
	}
	
	/**
	 * 切换底部分层标签。
	 */
	public final void selectTab(TextView selectTab,int index) {
		// Resets all four labels to the idle colour and then highlights the chosen one; an index
		// of -1 changes only the colours and leaves the page as it is.
		int textColor =this.getResources().getColor(R.color.H999999);
		homeTab.setTextColor(textColor);
		classTab.setTextColor(textColor);
		topTab.setTextColor(textColor);
		setupTab.setTextColor(textColor);
		selectTab.setTextColor(AppState.selectedColor);
		if (index != -1)mainPager.setCurrentItem(index);
	}

	public static boolean installApk(Home home, Context context,String apkFileName) {
		File apkfile = new File(apkFileName);
		// Returns false without starting anything when the file is missing; otherwise
		// FileHelper.attachFile attaches the file with the APK MIME type to a VIEW intent for the
		// given context.
		if (!apkfile.exists()) {
			return false;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		FileHelper.attachFile(context, intent,apkfile, "application/vnd.android.package-archive");
		context.startActivity(intent);
		return true;
	}

	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        /**处理扫描结果（在界面上显示）**/  
        if (resultCode == RESULT_OK && requestCode == 1) {  
            // Only a successful scan started with request code 1 reaches here; its "result" string
            // is opened in Webview.
            Bundle bundle = data.getExtras();  
            String scanResult = bundle.getString("result");  
            Webview.WebURL = scanResult;
            AppState.selectedApp=null;
            startActivity(new Intent().setClass(this, Webview.class));
            return;
        }  
    }

	/**
     * 再按一次退出程序<br>
     * 在2秒之内按两次返回按钮就会退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are handled in order: close the download panel, return to the first tab,
        // consume one press when backPressTime is -1, then ask for a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (selectedIndex > -1) {
    			downloadView.setVisibility(View.GONE);
    			selectedIndex = -1;
                return true;
            } else if (mainPager.getCurrentItem() > 0) {
            	mainPager.setCurrentItem(0);
                return true;
            } else if (backPressTime == -1) {
                backPressTime = 0;
                return true;
            }
            long currentTime = System.currentTimeMillis();
            // A second press within 2000 ms exits. Example: a press at 10000 ms stores 10000, and
            // a press at 11500 ms is 1500 ms later, so the activity finishes.
            if ((currentTime - backPressTime) > 2000) {
                Toast.makeText(this, "再按一下退出游改尚", Toast.LENGTH_SHORT)
                        .show();
                backPressTime = currentTime;
                return true;
            }
            finish();
        }
        // Non-back keys, repeated presses and the exiting press reach this line and get the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }
	
}
