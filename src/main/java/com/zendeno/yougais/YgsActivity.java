package com.zendeno.yougais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.download.AppState;
import app.helpers.AppUtils;
import app.helpers.download.DownloadManager;

public class YgsActivity extends Activity {
	
    /**
     * Owns the list's paging state and URL template, which reloadList resets before each new
     * query.
     */
    SearchListController listController;
	EditText searchEdit;
	/**
	 * Empty means browsing by tab rather than searching, which decides whether the tab strip is
	 * shown.
	 */
	String keyword = "";
	private Button searchButton;
	private ImageButton searchClearButton;
	private RadioButton latestTab;
	private RadioButton hotTab;
	private RadioButton featuredTab;
	private RadioButton recommendTab;
	private RadioButton categoryTab;
	String sortOrder = "up";
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; -1 makes the next
     * Back press only reset it to 0.
     */
    public static long lastBackPressTime = 0;
    /**
     * Static so the chosen category outlives this activity; it goes into the query URL and, when
     * non-empty, into the category tab label.
     */
    public static String category = "";
    public static String appVersion = "1.0";
    public static String imei = "";
    /** The app picked in the list, which AppActivity shows; -1 for none. */
    public static long selectedRowId = -1;
    /**
     * Set once the update check on first launch has been started.
     */
    public static boolean firstLoadDone = false;    
    private Dialog dialog;
    
    HorizontalScrollView tabScroll;
    ProgressDialog progressDialog;
    /**
     * Raw update response, parsed only when it starts with "<version>"; null or any other text
     * shows no update dialog.
     */
    String versionInfo = null;
    TextView searchHintText;
    Handler handler = new UpdateMessageHandler(this);
    
    /**
	 * Reload list.
	 */
	final void reloadList() {
    	if(keyword.length() == 0){
    		searchHintText.setVisibility(View.GONE);
    		tabScroll.setVisibility(View.VISIBLE);
    	}
    	// The "{page}" placeholder is left for the controller to fill; for example sortOrder "up"
    	// with an empty keyword and category gives "...s=up&k=&c=&imei=...&p={page}".
    	listController.urlTemplate = "http://catalog.example:888/10/List.aspx?b=10&s=" + sortOrder + "&k=" + keyword + "&c="+ category +"&imei=" + imei + "&p={page}";
    	// Old rows are cleared and the adapter notified so the ListView does not keep showing
    	// results from the previous query.
    	if(listController.items != null && listController.items.size() != 0){
        	listController.items.clear();
    		listController.adapter.notifyDataSetChanged();
    	}
    	// Zeroing the counters and loadFinished lets paging restart from the first page for the
    	// new query.
    	listController.currentPage = 0;
    	listController.totalPages = 0;
    	listController.totalItems = 0;
    	listController.loadFinished = false;
    	listController.extraQuery = "&iT=0&iW=0&sT=0&sW=0";
        listController.loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Check update.
	 */
	final void checkUpdate(Boolean fetched){
		// With false it only shows a blocking progress dialog and starts UpdateCheckThread; the
		// dialog decision happens in a later call with true.
		if(!fetched){
			progressDialog = ProgressDialog.show(this, "请稍后..", "正在检查更新...",true);
            (new UpdateCheckThread(this)).start();
		}else{
			if(versionInfo != null && versionInfo.startsWith("<version>")){
				// Versions are compared as exact strings, so any difference, even an older server
				// version, counts as an update; e.g. "1.0" against "1.1" gives the title "v1.0 >
				// v1.1".
				if(appVersion.equals(AppUtils.extractTag(versionInfo, "versionName"))){
					new AlertDialog.Builder(this)
            			.setTitle("版本检查")
            			.setMessage("您已经是最新版本！")
            			.setPositiveButton("确定", new LatestVersionOkListener(this)).show();
				}else{
					new AlertDialog.Builder(this)
	        			.setTitle("版本检查 v" + appVersion + " > v" + AppUtils.extractTag(versionInfo, "versionName"))
	        			.setMessage(AppUtils.extractTag(versionInfo, "message"))
	        			.setPositiveButton("下载(" + AppUtils.extractTag(versionInfo, "size")+")", new UpdateDownloadClickListener(this))
	        			.setNegativeButton("取消", new UpdateCancelClickListener(this)).show();
				}
			}
		}
	}
	
	/**
	 * Quiet variant of checkUpdate: no progress dialog, and when the versions match nothing is
	 * shown at all.
	 */
	public final void promptUpdate(Boolean fetched){
		if(!fetched){
            (new VersionFetchThread(this)).start();
		}else{
			if(versionInfo != null && versionInfo.startsWith("<version>") && !appVersion.equals(AppUtils.extractTag(versionInfo, "versionName"))){
				new AlertDialog.Builder(this)
        			.setTitle("更新通知 " + " v" + appVersion + " > v" + AppUtils.extractTag(versionInfo, "versionName"))
        			.setMessage(AppUtils.extractTag(versionInfo, "message"))
        			.setPositiveButton("下载(" + AppUtils.extractTag(versionInfo, "size")+")", new PromptDownloadClickListener(this))
        			.setNegativeButton("取消", new PromptCancelClickListener(this)).show();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ygs);
        // The controller and both views must exist before reloadList, which touches them when
        // keyword is empty.
        listController = new SearchListController(this, (ListView) findViewById(R.id.List_s), (RelativeLayout)findViewById(R.id.loading), (LinearLayout)findViewById(R.id.loading2));
        searchHintText = (TextView) findViewById(R.id.soText);
        tabScroll = (HorizontalScrollView) findViewById(R.id.hsv); 
        reloadList();
        listController.loadPage();

        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setOnFocusChangeListener(new SearchFocusChangeListener(this));
        searchEdit.setOnClickListener(new SearchClickListener(this));
        
        // Only fills the field when a keyword is already set, leaving the empty field as laid out.
        if(keyword.length() != 0){
        	searchEdit.setText(keyword);
        }

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new SearchButtonListener(this));
        
        searchClearButton = (ImageButton) findViewById(R.id.ib_search_clear);
        searchClearButton.setOnClickListener(new SearchClearListener(this));
        
        //TABS
        latestTab = (RadioButton) findViewById(R.id.dht_zx);
        latestTab.setOnClickListener(new LatestTabListener(this));
        hotTab = (RadioButton) findViewById(R.id.dht_rm);
        hotTab.setOnClickListener(new HotTabListener(this));
        featuredTab = (RadioButton) findViewById(R.id.dht_jp);
        featuredTab.setOnClickListener(new FeaturedTabListener(this));
        recommendTab = (RadioButton) findViewById(R.id.dht_tj);
        recommendTab.setOnClickListener(new RecommendTabListener(this));
        categoryTab = (RadioButton) findViewById(R.id.dht_fl);
        if(category.length() != 0){
        	categoryTab.setText("分类:" + category);
        }
        categoryTab.setOnClickListener(new CategoryTabListener(this));
        
        // The flag is static, so the silent update prompt runs once per process rather than on
        // every recreation of this activity.
        if(!firstLoadDone){
        	promptUpdate(false);
        	firstLoadDone = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "文件管理");
        menu.add(0, 1, 1, "下载管理");
        menu.add(0, 2, 2, "分类标签");
        menu.add(0, 3, 4, "关于");
        menu.add(0, 4, 6, "更新");
        menu.add(0, 5, 5, "版权");
        menu.add(0, 6, 7, "退出");
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {// 按返回键的处理
                // A -1 value makes this press reset the timer and be consumed without a toast or
                // exit.
                if (lastBackPressTime == -1) {
                    lastBackPressTime = 0;
                } else {
                    long currentTime = System.currentTimeMillis();
                    // A first press always passes, since lastBackPressTime 0 is far older than the
                    // current epoch time; e.g. presses at 10000 ms and 11500 ms differ by 1500 and
                    // exit.
                    if (currentTime - lastBackPressTime > 2000) {
                        Toast.makeText(this, "再按一次返回退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = currentTime;
                    } else {
                        finish();
                        return super.onKeyUp(keyCode, event);
                    }
                }
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case 0 : {
               // The shared DownloadManager is created on first use, with its temp-file and APK
               // folders under the app directory, before the file list opens.
               if(AppState.downloadManager == null){
                   AppState.downloadManager = new DownloadManager(this, AppState.getYouGaileDir(this) + ".tempFile", AppState.getYouGaileDir(this) + "ApkFile");
               }
               Intent i = new Intent();  
               i.setClass(YgsActivity.this, DownFileList.class);  
               startActivity(i);  
               break;
        } 
        case 1 : {
            Intent i = new Intent();  
            i.setClass(YgsActivity.this, DownManagement.class);  
            startActivity(i);
         break;
        }
        case 2 : {
            Intent i = new Intent();  
            i.setClass(YgsActivity.this, ClassActivity.class);  
            startActivity(i);  
         }
        	
        case 6: {
            finish(); 
            break;
		}

        case 3 : {
       	     dialog = new AlertDialog.Builder(YgsActivity.this) 
       	     .setTitle("关于游改尚")
       	     .setMessage("游改尚是一款完全免费的应用，整合了互联网公开的、免费的资源，全力为用户打造一个免费的游戏平台。游改尚本身不提供下载连接，所有资源来自互联网，软件并不存储资源内容，资源内容本身不代表游改尚的立场。\r\n联系方式：contact@app.example 有建议或投诉请发邮件来。")
       	     .setPositiveButton("确定", new AboutOkListener(this)).show();
       	break;
    	}

        case 4 : {
        	 // Passing false starts the visible check with the progress dialog, unlike the silent
        	 // promptUpdate used at launch.
        	 checkUpdate(false);
        break;
    	}

        case 5 : {
            dialog = new AlertDialog.Builder(YgsActivity.this) 
            .setTitle("关于版权")
            .setMessage("游改尚是一款完全免费的应用，整合了互联网公开的、免费的资源，全力为用户打造一个快捷免费的游戏平台。游改乐的内容都来自百度搜索，其各发布的免费资源，利用自动采集整合。如果您提供的内容有异议，或者投诉请来信，游改乐将会与你沟通提供解决方法。\r\n联系方式：contact@app.example 有建议或投诉请发邮件来。")
            .setPositiveButton("确定", new CopyrightOkListener(this)).show();
        break;

    }
    default:
    	break;
    
    }
        // Every item, the unknown ids included, is reported as handled.
        return true;
    }
}
