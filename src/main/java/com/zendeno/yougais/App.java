/*
 * Shows the detail screen for the app held in the static appinfo map. The screen has info,
 * comments and related-apps pages in a ViewPager, plus a bottom download panel. onCreate fills the
 * views from appinfo right away and starts AppInfoFetchThread. Text handled as message 1 on
 * messageHandler is split into tagged sections that fill the info views, the comments list and the
 * related list, and that queue icons and screenshots on imageLoader. Message 2 then names a
 * finished image task, and applyLoadedImage places its bitmap. Favorites are kept as concatenated
 * item tags in one file that the like button edits.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.AppDownloadThread;
import app.download.AppInfoFetchThread;
import app.download.AppItemClickListener;
import app.download.AppPageChangeListener;
import app.download.AppPagerAdapter;
import app.download.AppProgressListener;
import app.download.AppScrollListener;
import app.download.AppState;
import app.download.CommentEditorListener;
import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.ImageLoader;
import core.media.support.util.file.FileHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener itself, so the single switch in onClick serves the info-page buttons,
 * the header back and download buttons, and every control of the bottom download panel.
 */
public class App extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Text color for unselected tab labels. It stays 0 until onCreate parses it, and selectTab
	 * reads it on every tab change.
	 */
	public int normalColor = 0;
	public RadioButton infoRadio,commentRadio,relatedRadio;
	public View infoTab,relatedTab,commentTab;
	public View screenshotView,sourceView;
	public ImageView iconView;
	public ImageButton shareButton,likeButton;
	public TextView nameView,titleView,classInfoView,labelView;
	public TextView introView,appNoteView,instsmView;
	public TextView categoryView,languageView,systemView,firmView,timeView;
	public LinearLayout screenshotList;
	public ViewPager viewPager;
	public PagerAdapter tabPagerAdapter;
	public ListView commentListView,tab3List;
	public EditText commentInput;
	public BaseAdapter commentAdapter,appListAdapter;
	public ProgressBar loadingBar;
	/**
	 * Pages in pager order: 0 info, 1 comments, 2 related. This matches the setCurrentItem values
	 * in tabClickListener and in the back-key handling.
	 */
	public ArrayList<View> tabViews=new ArrayList<View>();
	public ImageLoader imageLoader;
	/**
	 * Decoded screenshots in the order they were applied. Each thumbnail's tag is its index here,
	 * and screenshotClickListener hands both that index and this same list to Screenshot.
	 */
	public List<Bitmap> screenshotBitmaps=new ArrayList<Bitmap>();
	/**
	 * Related-app rows. The icon entry starts as a drawable id and is replaced by a Bitmap once
	 * its type-4 task is applied. icon2 keeps the URL, which the favorites record uses.
	 */
	public ArrayList<HashMap<String,Object>> appList=new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String,Object>> comments=new ArrayList<HashMap<String, Object>>();
	public int commentPage=1;
	public boolean loaded=false;
	/**
	 * Text of the comment being posted. Message 3 copies it into the new top row, so it must be
	 * set before that message is handled.
	 */
	public String pendingComment=null;
	/**
	 * Row of the app to display. onCreate reads it without a null check, and the related-app and
	 * download-icon clicks replace it before relaunching App.
	 */
	public static HashMap<String,Object> appinfo;

	/**
	 * Built in a field initializer on the UI thread with the no-argument constructor, so it uses
	 * that thread's looper and every case may touch views. Messages queued while onCreate runs are
	 * handled only after it returns.
	 */
	public Handler messageHandler=new Handler() {
		@Override
		public void handleMessage(Message message)
		{

			String info=null;

			// message.what picks the action: 1 full detail text, 2 image ready, 3 comment posted,
			// 4 toast of obj, 5 post failed, 6 another page of comments, 12 hide the helper
			// widget.
			switch(message.what){
				case 1:

					String xml=(String)message.obj;
					// Section ys holds the app's own fields. xml is reassigned here, so ys2 and
					// ys3 are later extracted from the untouched message.obj.
					xml=AppUtils.extractTag(xml,"ys");

					nameView.setText(AppUtils.extractTag(xml, "title") + AppUtils.extractTag(xml, "titleen"));
					imageLoader.addTask(AppUtils.extractTag(xml, "icon"),1, null);

					// size stays 0 when the tag is not a number, which skips the large label. A
					// size of 120.5 appends it; 99 does not.
					double size=0;
					try
					{
						size = Double.parseDouble(AppUtils.extractTag(xml, "size"));
					}
					catch (NumberFormatException ignored)
					{
					}
					classInfoView.setText(AppUtils.extractTag(xml, "className")
										  + "   " + AppUtils.extractTag(xml, "size") + "MB   V" + AppUtils.extractTag(xml, "version"));
					info="标签："+AppUtils.extractTag(xml, "tariff")+"  "+AppUtils.extractTag(xml, "language");
					if(size>99)info+="  大型";
					labelView.setText(info);
					labelView.setVisibility(View.VISIBLE);

					info = AppUtils.extractTag(xml, "intr");
					String ysAppNote=AppUtils.extractTag(xml,"AppNote");
					String ysInstsm=AppUtils.extractTag(xml,"Instsm");
					if(ysAppNote.trim().length()>0){
						appNoteView.setText(ysAppNote);
						infoTab.findViewById(R.id.ui_app_tab1_appnote_view).setVisibility(View.VISIBLE);
					}
					if(ysInstsm.trim().length()>0){
						instsmView.setText(ysInstsm);
						infoTab.findViewById(R.id.ui_app_tab1_instsm_view).setVisibility(View.VISIBLE);
					}

					introView.setText(info);

					categoryView.setText(AppUtils.extractTag(xml, "tariff"));
					languageView.setText(AppUtils.extractTag(xml, "language"));
					systemView.setText(AppUtils.extractTag(xml,"language"));

					// Defaults to 8 when firmware is missing or not an integer, before AppUtils
					// turns it into a version name.
					int firmware=8;
					try
					{
						firmware = Integer.parseInt(AppUtils.extractTag(xml, "firmware"));
					}
					catch (NumberFormatException ignored)
					{
					}

					systemView.setText(AppUtils.androidVersionName(firmware) + "及以上");

					info=AppUtils.extractTag(xml,"firm");
					info=info.trim();
					if(info.length()>0)firmView.setText(info);
					else firmView.setText("未知");

					timeView.setText(""+AppUtils.extractTag(xml,"uptime"));
					infoTab.findViewById(R.id.ui_app_tab1_detailed_view).setVisibility(View.VISIBLE);

					// imgurl is a '|'-separated list. Every piece is queued as a type-2 task, so
					// screenshots join screenshotList in the order their messages are handled.
					String[] list=AppUtils.extractTag(xml, "imgurl").split("\\|");

					for(String url:list){
						imageLoader.addTask(url,2, null);
					}

					int commentCount=0;

					try
					{
						commentCount = Integer.parseInt(AppUtils.extractTag(xml, "comment"));
					}
					catch (NumberFormatException ignored)
					{
					}

					// The comment tab label gets the count only when it parses to a positive
					// number; otherwise the layout's text stays.
					if(commentCount>0)commentRadio.setText("评论("+commentCount+")");

					xml=AppUtils.extractTag((String)message.obj,"ys2");
					xml=xml.trim();
					// A trimmed section equal to </Empty> means no comments. The no-comment notice
					// then stays visible and commentPage drops from 1 to 0.
					if(!xml.equals("</Empty>"))
					{


						commentTab.findViewById(R.id.ui_app_tab2_nof).setVisibility(View.GONE);
						// Splitting on <item> leaves a piece before the first item. Only pieces
						// containing <name> become rows, which drops that leading piece.
						String[] splitxml=xml.split("<item>");
						HashMap<String,Object> map;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date time;
						for(String cext:splitxml)
						{
							if(cext.contains("<name>"))
							{
								map = new HashMap<String, Object>();

								map.put("uid", AppUtils.extractTag(cext, "uid"));
								map.put("icon", R.drawable.img_icon_q);
								map.put("name", AppUtils.extractTag(cext, "name"));
								String sTime=AppUtils.extractTag(cext, "time");
								try
								{
									// A time that does not fit the yyyy-MM-dd HH:mm:ss pattern is
									// shown raw instead of as a relative age.
									time = sdf.parse(sTime);
									map.put("info", formatTimeAgo(time) + "   " + AppUtils.extractTag(cext, "model"));
								}
								catch (ParseException e)
								{
									e.printStackTrace();
									map.put("info", sTime+ "   " + AppUtils.extractTag(cext, "model"));

								}

								map.put("text", AppUtils.extractTag(cext, "text"));
								comments.add(map);

								String filename=AppUtils.extractTag(cext, "icon").trim();
								// The literal text null marks a comment without an avatar, which
								// keeps the default drawable. Other avatars are queued as type 3
								// together with the row map, so the bitmap can later be stored in
								// that row.
								if(!filename.equals("null"))
								{
									imageLoader.addTask(filename,3, map);
								}
							}
						}
						commentAdapter.notifyDataSetChanged();
					}else{
						commentPage=0;
					}

					xml=AppUtils.extractTag((String)message.obj,"ys3");
					xml=xml.trim();
					if(!xml.equals("</Empty>"))
					{

						String[] splitxml=xml.split("<item>");

						for(String s:splitxml)
						{
							// Only pieces with <title> count as related apps.
							if(s.contains("<title>"))
							{
								HashMap<String,Object> map=new HashMap<String, Object>();
								String item_id=AppUtils.extractTag(s,"id");
								String item_icon=AppUtils.extractTag(s,"icon");
								map.put("id", item_id);
								map.put("title", AppUtils.extractTag(s, "title"));
								map.put("icon", R.drawable.ic_launcher);
								map.put("icon2", item_icon);
								map.put("info",AppUtils.extractTag(s,"info"));
								map.put("version", AppUtils.extractTag(s, "version"));
								map.put("platform", AppUtils.extractTag(s, "platform"));
								// Example: version 1.2 with sm "fixed" gives "[1.2]fixed".
								map.put("sm", "[" + AppUtils.extractTag(s, "version") + "]" + AppUtils.extractTag(s, "sm"));
								map.put("down", AppUtils.extractTag(s, "down"));
								map.put("downurl", AppUtils.extractTag(s, "downurl"));
								map.put("uptime", AppUtils.extractTag(s, "uptime"));

								appList.add(map);

								imageLoader.addTask(item_icon, 4, map);
							}
						}
						appListAdapter.notifyDataSetChanged();
					}

					// The loader starts only after all tasks from the three sections are queued.
					// The loading bar is hidden even when every section was empty.
					imageLoader.start();
					loadingBar.setVisibility(View.GONE);

					break;
				case 2:
					// an image has finished loading

					applyLoadedImage(message.arg1);

					break;
				case 3:
					//code 3 发送评论的

					HashMap<String,Object> map;
					map = new HashMap<String, Object>();

					// The new row goes to index 0 with uid 0 and a null name, so it appears first
					// under the header with the default avatar.
					map.put("uid", 0);
					map.put("icon", R.drawable.img_icon_q);
					map.put("name", null);
					map.put("info","刚刚"+"   "+AppState.deviceModel);
					map.put("text", pendingComment);

					comments.add(0, map);
					commentAdapter.notifyDataSetChanged();
					commentListView.setSelectionAfterHeaderView();

					Toast.makeText(App.this, "发布成功", Toast.LENGTH_LONG).show();
					commentInput.setText("");
					commentTab.findViewById(R.id.ui_app_tab2_nof).setVisibility(View.GONE);

					break;
				case 4:
					Toast toast=Toast.makeText(App.this, ""+message.obj, Toast.LENGTH_LONG);
					toast.show();

					break;
				case 12:
					//顶部下载提示
					downWidgetContainer.setVisibility(View.GONE);
					break;
				case 5:
					//code 5 评论发表失败
					toast=Toast.makeText(App.this, "发表失败！", Toast.LENGTH_LONG);
					toast.show();

					break;
				case 6:
					//code 6 更多评论

					xml=(String)message.obj;
					String[] splitxml=xml.split("<item>");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date time;
					for(String cext:splitxml)
					{
						if(cext.contains("<name>"))
						{
							map = new HashMap<String, Object>();

							map.put("uid", AppUtils.extractTag(cext, "uid"));
							map.put("icon", R.drawable.img_icon_q);
							map.put("name", AppUtils.extractTag(cext, "name"));
							String sTime=AppUtils.extractTag(cext, "time");
							try
							{
								time = sdf.parse(sTime);
								map.put("info", formatTimeAgo(time) + "   " + AppUtils.extractTag(cext, "model"));
							}
							catch (ParseException e)
							{
								e.printStackTrace();
								map.put("info", sTime + "   " + AppUtils.extractTag(cext, "model"));

							}

							map.put("text", AppUtils.extractTag(cext, "text"));
							comments.add(map);

							String filename=AppUtils.extractTag(cext, "icon").trim();
							if(!filename.equals("null"))
							{
								imageLoader.addTask(filename,3, map);
							}
						}
					}
					commentAdapter.notifyDataSetChanged();
					imageLoader.start();

					break;
					
			}//end switch
		}
		
	};//end handler
	
	/**
	 * Binds appList rows to the related page. getItem and getItemId return fixed values, so clicks
	 * are routed through position tags on each row's views rather than a ListView item listener.
	 */
	public class AppListAdapter extends BaseAdapter
	{
        public LayoutInflater inflater;
		public ViewHolder holder;
		public Object o;

		public AppListAdapter(Context con){
            this.inflater = LayoutInflater.from(con);
        }

		@Override
		public int getCount()
		{
			return appList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row already carries its ViewHolder as its tag, so the lookups run only
			// when a row is first inflated.
			if(convertView==null){
				holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.ui_home_listitem,null);


				holder.icon=(ImageView) convertView.findViewById(R.id.ui_home_listitem_icon);
				holder.title=(TextView) convertView.findViewById(R.id.ui_home_listitem_title);
				holder.info=(TextView) convertView.findViewById(R.id.ui_home_listitem_info);
				holder.sm=(TextView) convertView.findViewById(R.id.ui_home_listitem_sm);
				holder.view=(RelativeLayout) convertView.findViewById(R.id.ui_home_listitem_view);
				holder.downButton=(LinearLayout) convertView.findViewById(R.id.ui_home_listitem_down);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

			// Only a Bitmap is drawn. Any other value, such as the drawable id a row starts with,
			// falls back to the launcher image.
			o = appList.get(position).get("icon");

			if(o instanceof Bitmap)holder.icon.setImageBitmap((Bitmap)o);
			else  holder.icon.setImageResource(R.drawable.ic_launcher);

			holder.title.setText((String)appList.get(position).get("title"));
			holder.info.setText((String) appList.get(position).get("info"));
			holder.sm.setText((String) appList.get(position).get("sm"));


			// Tags are rewritten on each bind because rows are recycled, so the listener always
			// reads the row's current position. The header view does not shift these adapter
			// positions.
			holder.view.setTag(position);
			holder.downButton.setTag(position);
			holder.view.setOnClickListener(clickListener);
			holder.downButton.setOnClickListener(clickListener);
			
			return convertView;
		}

		public View.OnClickListener clickListener=new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					int p=Integer.parseInt(view.getTag().toString());
					//点击了某app
					if(view.getId()==R.id.ui_home_listitem_view)
					{
						// appinfo must be set before startActivity because the new App reads it in
						// onCreate. This instance then finishes.
						appinfo=appList.get(p);
						startActivity(new Intent().setClass(App.this,App.class));
						App.this.finish();
					}
					else if(view.getId()==R.id.ui_home_listitem_down)
					{
						selectedApp=appList.get(p);
						showDownloadPanel();
					}
				}

		};

		public  final class ViewHolder{
            public ImageView icon;
            public TextView title;
            public TextView info;
			public TextView sm;
			public RelativeLayout view;
			public LinearLayout downButton;
        }
		
	}
	
	/**
	 * Binds comment rows with the same holder pattern. A row without a loaded Bitmap avatar shows
	 * the default drawable.
	 */
	public class CommentAdapter  extends BaseAdapter
	{
        public LayoutInflater inflater;
		public ViewHolder holder;
		public Object o;
		

		public CommentAdapter(Context con){
            this.inflater = LayoutInflater.from(con);
        }

		@Override
		public int getCount()
		{
			return comments.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView==null){
				holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.ui_app_listitem,null);

				holder.icon=(ImageView) convertView.findViewById(R.id.ui_user_comment_icon);
				holder.name=(TextView) convertView.findViewById(R.id.ui_user_comment_name);
				holder.info=(TextView) convertView.findViewById(R.id.ui_user_comment_info);
				holder.text=(TextView) convertView.findViewById(R.id.ui_user_comment_text);
				holder.view=(RelativeLayout) convertView.findViewById(R.id.ui_app_listitem_view);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
			
			o=comments.get(position).get("icon");
			
			if(o instanceof Bitmap)
				{
					holder.icon.setImageBitmap((Bitmap)o);
				}
				else  holder.icon.setImageResource(R.drawable.img_icon_q);
			
			// Rows added by message 3 have a null name, which TextView shows as empty text.
			holder.name.setText((String)comments.get(position).get("name"));
			holder.info.setText((String)comments.get(position).get("info"));
			holder.text.setText((String)comments.get(position).get("text"));
			holder.view.setTag(position);
			holder.view.setOnClickListener(clickListener);
			return convertView;
		}
		
		public View.OnClickListener clickListener=new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					int p=Integer.parseInt(view.getTag().toString());
				}

		};

		public  final class ViewHolder{
            public ImageView icon;
            public TextView name;
            public TextView info;
			public TextView text;
			public RelativeLayout view;
        }
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// Window features have to be requested before setContentView. Here it also runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Without the shared download manager, the app is restarted and this screen closes before
		// any layout is inflated, so none of the fields below get set.
		if (AppState.downloadManager == null)
		{
			AppUtil.restartApp(this);
			finish();
			return;
		}

		setContentView(R.layout.ui_app);

		View _v = findViewById(R.id.ui_app_background);
		_v.setBackgroundColor(AppState.backgroundColor);

		_v = findViewById(R.id.ui_app_backgroundShadow);

		_v.setBackgroundColor(AppState.shadowColor);

		// default text color
		//字体首次前景色
		normalColor = Color.parseColor("#474747");

		infoRadio = (RadioButton) findViewById(R.id.ui_app_info);
		commentRadio = (RadioButton) findViewById(R.id.ui_app_comment);
		relatedRadio = (RadioButton) findViewById(R.id.ui_app_interrelated);

		//标签1
		infoRadio.setTextColor(AppState.selectedColor);
		
		viewPager=(ViewPager) findViewById(R.id.ui_app_vp);
		LayoutInflater mInflater=LayoutInflater.from(this);
		infoTab=mInflater.inflate(R.layout.ui_app_tab1,null);
		commentTab=mInflater.inflate(R.layout.ui_app_tab2,null);
		relatedTab=mInflater.inflate(R.layout.ui_app_tab3,null);
		
		tabViews.add(infoTab);
		tabViews.add(commentTab);
		tabViews.add(relatedTab);
		
		tabPagerAdapter = new AppPagerAdapter(this);
		viewPager.setAdapter(tabPagerAdapter);
		// Keeps all three pages alive, so the views looked up from infoTab, commentTab and
		// relatedTab stay attached while the user pages.
		viewPager.setOffscreenPageLimit(tabViews.size());
		
		//图片加载器
		imageLoader=new ImageLoader(this,"YouGaile/.tempFile","YouGaile/tempFile",6,10000,false);
		
		shareButton=(ImageButton) infoTab.findViewById(R.id.ui_app_share_go);
		likeButton=(ImageButton) infoTab.findViewById(R.id.ui_app_like_go);
		
		//顶部进度
		loadingBar=(ProgressBar) infoTab.findViewById(R.id.ui_app_tab2_progressBar1);
		
		//标题（顶部)
		nameView=(TextView) findViewById(R.id.ui_app_title);
		iconView=(ImageView) infoTab.findViewById(R.id.ui_app_tab1_icon);
		titleView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_title);
		classInfoView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_classinfo);
		labelView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_label);
		appNoteView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_appnote);
		instsmView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_instsm);
		introView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_intr);
		
		categoryView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_detailed_category);
		languageView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_detailed_language);
		systemView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_detailed_system);
		firmView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_detailed_firm);
		timeView=(TextView) infoTab.findViewById(R.id.ui_app_tab1_detailed_time);
		
		screenshotList=(LinearLayout) infoTab.findViewById(R.id.ui_app_tab1_screenshot_list_view);
		
		screenshotView=infoTab.findViewById(R.id.ui_app_tab1_screenshot_view);
		
		sourceView=infoTab.findViewById(R.id.ui_app_tab1_detailed_source);
		
		// The source row's tag is the download URL, or an empty string when there is none. onClick
		// opens it only when it is not blank.
		Object link=appinfo.get("downurl")==null?"":appinfo.get("downurl");
		
		sourceView.setTag(link);
		
		commentListView=(ListView) commentTab.findViewById(R.id.ui_app_tab2_list);
		View tmpView=mInflater.inflate(R.layout.ui_app_tab2_top,null);
		// Headers are added before setAdapter, which older ListView versions require.
		commentListView.addHeaderView(tmpView);
		
		commentInput=(EditText) commentTab.findViewById(R.id.ui_app_tab2_e);
		
		commentAdapter=new CommentAdapter(this);
		commentListView.setAdapter(commentAdapter);
		
		tab3List=(ListView) relatedTab.findViewById(R.id.ui_app_tab3_list);
		
		tmpView=mInflater.inflate(R.layout.ui_app_tab3_top,null);
		tab3List.addHeaderView(tmpView);
		
		appListAdapter=new AppListAdapter(this);
		tab3List.setAdapter(appListAdapter);
		
		infoRadio.setOnClickListener(tabClickListener);
		commentRadio.setOnClickListener(tabClickListener);
		relatedRadio.setOnClickListener(tabClickListener);
		
		viewPager.setOnPageChangeListener(new AppPageChangeListener(this));
		
		findViewById(R.id.ui_app_back).setOnClickListener(this);
		findViewById(R.id.ui_app_down).setOnClickListener(this);
		
		imageLoader.listener = new AppProgressListener(this);
		infoTab.findViewById(R.id.ui_app_down_go).setOnClickListener(this);
		shareButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		commentInput.setOnClickListener(this);
		sourceView.setOnClickListener(this);
		
		
		commentInput.setOnEditorActionListener(new CommentEditorListener(this));
		commentListView.setOnScrollListener(new AppScrollListener(this));
		

		// These views are filled from the list row at once, so the screen shows something before
		// message 1 overwrites them with fetched details.
		if(appinfo.get("icon")instanceof Bitmap)
		{
			iconView.setImageBitmap((Bitmap)appinfo.get("icon"));
		}
		
		titleView.setText((String)appinfo.get("title"));
		nameView.setText(titleView.getText());
		classInfoView.setText((String)appinfo.get("info"));
		introView.setText((String)appinfo.get("sm"));

		//自身状态收藏
		String favoritesList = AppUtil.readFile(AppState.getFilesPath(this) + "config/SaveFavorites.bo");

		// A favorite is matched by its exact <id>…</id> tag, so id 5 does not match an entry with
		// id 15.
		if(favoritesList!=null && favoritesList.indexOf("<id>"+appinfo.get("id")+"</id>")!=-1)
		{
			likeButton.setImageResource(R.drawable.img_like_off);
		}
		else
		{
			likeButton.setImageResource(R.drawable.img_like_no);
		}

		// The fetch starts once the views it updates exist. Its result goes through
		// messageHandler, which runs only after onCreate returns, so the panel fields assigned
		// below are also ready.
		AppInfoFetchThread _t = new AppInfoFetchThread(this);
		_t.start();

		// 底部下载信息
		downPanel = (RelativeLayout) findViewById(R.id.ui_app_down_view);
		downPanelContent = (LinearLayout) findViewById(R.id.ui_app_down_view_v);
		downCloseButton = (ImageButton) findViewById(R.id.ui_app_down_close);
		downShareButton = (ImageButton) findViewById(R.id.ui_app_down_share);
		downIconView = (RoundImageView) findViewById(R.id.ui_app_down_icon);
		downTitleView = (TextView) findViewById(R.id.ui_app_down_title);
		downInfoView = (TextView) findViewById(R.id.ui_app_down_classinfo);
		downList = (ListView) findViewById(R.id.ui_app_down_list);
		downWidgetContainer = findViewById(R.id.ui_app_down_widget_view);
		downWidgetView = (TextView) findViewById(R.id.ui_app_down_widget);

		downPanel.setOnClickListener(this);
		// downPanelContent gets this listener but has no case in onClick. Taps inside the panel
		// body are therefore consumed and never reach downPanel, whose click closes the panel.
		downPanelContent.setOnClickListener(this);
		downCloseButton.setOnClickListener(this);
		downShareButton.setOnClickListener(this);
		downIconView.setOnClickListener(this);
		downWidgetView.setOnClickListener(this);

		// Binds the title and signal entries of each downloadItems row; the downurl entry stays in
		// the row unbound.
		downListAdapter = new SimpleAdapter(this, downloadItems,
				R.layout.ui_app_down_listitem, new String[]{
				"title", "signal"
			}, new int[]{
				R.id.ui_app_down_listitem_title,R.id.ui_app_down_listitem_signal, 
			});

		downList.setAdapter(downListAdapter);

		downList.setOnItemClickListener(new AppItemClickListener(this));

	}
	
	/**
	 * Any time later than one minute ago, including a future time, gives the just-now label.
	 * Otherwise the first local-time field that differs, from year down to minute, sets the unit
	 * and count. For example, 23:59 read at 00:05 the next day gives one day, not six minutes.
	 */
	public final String formatTimeAgo(java.util.Date time)
	{
		java.util.Date date=new java.util.Date();
		if(date.getTime()-1000*60<time.getTime()) return "刚刚";
		
		int year=time.getYear();
		int month=time.getMonth();
		int day=time.getDate();
		int hour=time.getHours();
		int minute=time.getMinutes();
		int second=time.getSeconds();
		
		int mYear=date.getYear();
		int mMonth=date.getMonth();
		int mDay=date.getDate();
		int mHour=date.getHours();
		int mMinute=date.getMinutes();
		int mSecond=date.getSeconds();
		String desc = "";
		if(mYear != year){
			desc += (mYear - year) + "年前";
		}else if(mMonth != month){
			desc += (mMonth - month) + "个月前";
		}else if(mDay != day){
			desc += (mDay - day) + "天前";
		}else if(mHour != hour){
			desc += (mHour - hour) + "小时前";
		}else{
			desc += (mMinute - minute) + "分钟前";
		}
		return desc;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			// Toggles this app in SaveFavorites.bo: an existing entry is cut out; otherwise the
			// new item is put in front of the old text.
			case R.id.ui_app_like_go:

				String ysFavoritesPath = AppState.getFilesPath(this)+"config/SaveFavorites.bo";

				// Uses icon2, the URL, rather than icon, since icon may hold a Bitmap.
				String linfo = "<item>" +
							   "<id>" + appinfo.get("id") + "</id>" +
							   "<title>" + appinfo.get("title") + "</title>" +
							   "<icon>" + appinfo.get("icon2") + "</icon>" +
							   "<info>" + appinfo.get("info") + "</info>" +
							   "<version>" + appinfo.get("version") + "</version>" +
							   "<platform>" + appinfo.get("platform") + "</platform>" +
							   "<sm>" + appinfo.get("sm") + "</sm>" +
							   "<down>" + appinfo.get("down") + "</down>" +
							   "<downurl>" + appinfo.get("downurl") + "</downurl>" +
							   "<uptime>" + appinfo.get("uptime") + "</uptime>" +
							   "</item>";

				String oldFavoritesList = AppUtil.readFile(ysFavoritesPath);

				String text;

				if(oldFavoritesList!=null)
				{
					String delPath = "<id>" + appinfo.get("id") + "</id>";
					int pos=oldFavoritesList.indexOf(delPath);

					if (pos!=-1)
					{
						String linfo2="<id>0</id>";

						// Cuts from the nearest <item> before the id through the following
						// </item>, whose length is 7. With
						// <item><id>5</id>…</item><item><id>9</id>…</item>, removing 5 leaves only
						// the second item. If either tag is missing, the id becomes <id>0</id> so
						// the entry stops matching.
						int pos1 = oldFavoritesList.lastIndexOf("<item>", pos);
						int pos2 = oldFavoritesList.indexOf("</item>", pos);

						if(pos1!=-1 && pos2!=-1) {
							linfo2 = oldFavoritesList.substring(0, pos1) + oldFavoritesList.substring(pos2 + 7, oldFavoritesList.length());
						}
						else
						{
							linfo2=oldFavoritesList.replace(delPath,linfo2);
						}

						AppUtil.writeFile(ysFavoritesPath, linfo2);

						likeButton.setImageResource(R.drawable.img_like_no);
						text = "已取消收藏";
					}
					else
					{
						linfo=linfo+oldFavoritesList;
						AppUtil.writeFile(ysFavoritesPath, linfo);

						likeButton.setImageResource(R.drawable.img_like_off);
						text = "收藏成功";
					}
				}
				else
				{
					AppUtil.writeFile(ysFavoritesPath,linfo);

					likeButton.setImageResource(R.drawable.img_like_off);
					text = "收藏成功";
				}

				Toast.makeText(App.this, text, Toast.LENGTH_SHORT).show();

				break;
			case R.id.ui_app_tab1_detailed_source:

				String link=""+v.getTag();
				if(link.trim().length()>0){
					AppState.selectedApp=appinfo;

					// The page reaches Webview through its static WebURL, and AppState.selectedApp
					// records the app, before the activity starts.
					Webview.WebURL = link;
					startActivity(new Intent().setClass(this, Webview.class));
				}
				break;
			case R.id.ui_app_share_go:
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain"); // 纯文本
				intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
				intent.putExtra(Intent.EXTRA_TEXT,
								"推荐一款相当不错的安卓游戏《" + appinfo.get("title")
								+ "》最新破解版，我觉得很喜欢，你怎么看？ 下载地址：\r\n" + AppState.baseUrl
								+ "/app.aspx?i=" + appinfo.get("id")
								);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享至"));
				break;}
			case R.id.ui_app_down:
				// startMode 2 skips DownList. Any other value is set to 3 before DownList starts,
				// and the screen finishes in both cases.
				if (AppState.startMode != 2) {
					AppState.startMode = 3;
					startActivity(new Intent().setClass(this, DownList.class));
				}
				this.finish();
				break;
			case R.id.ui_app_down_close:
			case R.id.ui_app_down_view:
				// A null selectedApp marks the panel as closed, which onKeyDown checks.
				downPanel.setVisibility(View.GONE);
				selectedApp = null;
				break;
			case R.id.ui_app_down_go:
				selectedApp = appinfo;
				showDownloadPanel();
				break;
			case R.id.ui_app_back:
				this.finish();
				break;
			case R.id.ui_app_down_share:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain"); // 纯文本
				intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
				intent.putExtra(Intent.EXTRA_TEXT,
								"推荐一款相当不错的安卓游戏《" + selectedApp.get("title")
								+ "》最新破解版，我觉得很喜欢，你怎么看？ 下载地址：\r\n" + AppState.baseUrl
								+ "/app.aspx?i=" + selectedApp.get("id")
								);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享至"));
				break;
			case R.id.ui_app_down_icon:
				// Opens the panel's app as a new detail screen by swapping the static appinfo,
				// then finishes this one.
				appinfo = selectedApp;
				startActivity(new Intent().setClass(this, App.class));
				this.finish();
				break;
			case R.id.ui_app_down_widget:

				// The tag text null means no helper download is pending. Resetting it after each
				// start makes one tap start one download until showDownloadPanel sets a URL again.
				if(downWidgetContainer.getTag().equals("null")){
					return;
				}

				Toast.makeText(this, "请稍后，正在加载..\n[可能提示风险，并无安全隐患]", Toast.LENGTH_SHORT).show();

				String url = "" + downWidgetContainer.getTag();
				AppDownloadThread _t = new AppDownloadThread(this,url);
				_t.start();

				//复位
				downWidgetContainer.setTag("null");

				break;

		}
	}
	
	public View.OnClickListener tabClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View view)
		{
			int id=view.getId();
			// Highlights the radio first, then moves the pager to the matching index 0 to 2.
			selectTab(App.this,id);
			
			switch(id){
				case R.id.ui_app_info:
					viewPager.setCurrentItem(0);
					
					break;
				case R.id.ui_app_comment:
					viewPager.setCurrentItem(1);
					
					break;
				case R.id.ui_app_interrelated:
					viewPager.setCurrentItem(2);
					
					break;
			}
		}

	};
	
	/**
	 * All three tabs are reset before one is highlighted. An unknown id leaves all of them
	 * unchecked. Unselected text uses normalColor and the selected tab uses AppState.selectedColor.
	 */
	public static void selectTab(App parent,int tabID)
	{
		
		parent.infoRadio.setTextColor(parent.normalColor);
		parent.commentRadio.setTextColor(parent.normalColor);
		parent.relatedRadio.setTextColor(parent.normalColor);
		parent.infoRadio.setChecked(false);
		parent.commentRadio.setChecked(false);
		parent.relatedRadio.setChecked(false);
		if (tabID == R.id.ui_app_info)
		{
			parent.infoRadio.setTextColor(AppState.selectedColor);
			parent.infoRadio.setChecked(true);
		}
		else if(tabID == R.id.ui_app_comment)
		{
			parent.commentRadio.setTextColor(AppState.selectedColor);
			parent.commentRadio.setChecked(true);
		}
		else if(tabID == R.id.ui_app_interrelated)
		{
			parent.relatedRadio.setTextColor(AppState.selectedColor);
			parent.relatedRadio.setChecked(true);

		}
	}
	
	public View.OnClickListener screenshotClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View view)
		{
			
			// The tag is the screenshot's index in screenshotBitmaps. The same list object is
			// handed to Screenshot through its static field.
			Screenshot.id =Integer.parseInt(view.getTag().toString());
			Screenshot.bitmaps=screenshotBitmaps;
			
			startActivity(new Intent().setClass(App.this, Screenshot.class));
		}
	};
	
	/**
	 * type is message 2's arg1 and selects the loader task. The task's own type entry picks the
	 * branch, mirroring the numbers messageHandler passes to addTask: 1 app icon, 2 screenshot, 3
	 * comment avatar, 4 related icon. A file that fails to decode changes no view.
	 */
	public final void applyLoadedImage(int type)
	{
		HashMap<String,Object> map=imageLoader.tasks.get(type);
		String filename;
		Bitmap bitmap;
		int tp = Integer.parseInt(map.get("type").toString());
		int bw;int bh;
		switch (tp) {
			case 1:
				filename = (String) map.get("filename");

				bitmap = FileHelper.decodeFile(filename);

				if (bitmap != null)
				{
					iconView.setImageBitmap(bitmap);
				}
				break;
			case 2:
				filename = (String) map.get("filename");

				bitmap = FileHelper.decodeFile(filename);

				if (bitmap != null)
				{
					screenshotBitmaps.add(bitmap);

					ImageView view = new ImageView(this);
					view.setImageBitmap(bitmap);
					view.setBackgroundColor(Color.TRANSPARENT);
					view.setTag (screenshotBitmaps.size() - 1);
					view.setOnClickListener(screenshotClickListener);
					view.setScaleType(ImageView.ScaleType.FIT_XY);

					// Worked examples. A 720x1280 shot gets height 600 and width 720*600/1280 =
					// 337. A 480x500 shot first gets 600, but scaledArea exceeds fullArea, so
					// height returns to 500 and width stays 480. A 400x300 shot keeps 400x300.
					bh = bitmap.getHeight();
					bw = bitmap.getWidth();
					// tall screenshots are shown 600 high, width scaled to match
					int layoutHeight = bh > 450 ? 600 : bh;
					int scaledArea = bw * layoutHeight;
					int layoutWidth = scaledArea / layoutHeight;
					int fullArea = bh * layoutWidth;
					if(scaledArea>fullArea)
					{
						layoutHeight=fullArea/layoutWidth;
					}
					else
					{
						layoutWidth=scaledArea/bh;
					}
					LinearLayout.LayoutParams fl=new LinearLayout.LayoutParams(layoutWidth,layoutHeight);
					fl.setMargins(10,0,0,0);
					screenshotList.addView(view,fl);

					// The screenshot strip is revealed only once the first screenshot decodes.
					if(screenshotView.getVisibility()==View.GONE)screenshotView.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				filename = (String) map.get("filename");

				bitmap = FileHelper.decodeFile(filename);
				if (bitmap == null) return;

				// The row map queued with this task is read back from its text entry. Storing the
				// Bitmap in that row's icon slot is what CommentAdapter checks for.
				HashMap<String,Object> rmap = (HashMap<String,Object>)map.get("text");

				rmap.put("icon", bitmap);

				commentAdapter.notifyDataSetChanged();
				break;
			case 4:
				filename = (String) map.get("filename");

				bitmap = FileHelper.decodeFile(filename);
				if (bitmap == null) return;

				// Same as the avatar case, but for a related-app row refreshed through
				// appListAdapter.
				rmap = (HashMap<String,Object>)map.get("text");

				rmap.put("icon", bitmap);

				appListAdapter.notifyDataSetChanged();
				break;

		}
	}
	
	/**
	 * Rows of the download panel list, cleared and rebuilt each time showDownloadPanel runs.
	 */
	public ArrayList<HashMap<String,Object>> downloadItems=new ArrayList<HashMap<String,Object>>();
	public SimpleAdapter downListAdapter;
	public RelativeLayout downPanel;
	public LinearLayout downPanelContent;
	public ImageButton downCloseButton;
	public ImageButton downShareButton;
	public RoundImageView downIconView;
	public TextView downTitleView;
	public TextView downInfoView;
	public TextView downWidgetView;
	public ListView downList;
	public View downWidgetContainer;
	/**
	 * App whose download panel is open, or null when the panel is closed.
	 */
	public HashMap<String,Object> selectedApp=null;
	 // format: downurl|title||downurl|title
	public final void showDownloadPanel()
	{

		// Example: u1|Mirror A||u2|Mirror B gives two rows titled Mirror A and Mirror B, with
		// downurl u1 and u2. A piece without exactly one '|' is skipped, and every row gets the
		// same signal icon.
		downloadItems.clear();
		String _v =""+selectedApp.get("down");
		String[] splits = _v.split("\\|\\|");
				String[] part;
				HashMap<String, Object> m;
				for (String t:splits)
				{
					part = t.split("\\|");
					if (part.length != 2)continue;
					m = new HashMap<String,Object>();
					m.put("title", part[1]);
					m.put("signal",R.drawable.img_signal_4);
					m.put("downurl", part[0]);
					downloadItems.add(m);
				}

		downListAdapter.notifyDataSetChanged();

		// The helper widget is hidden first, so it shows only when a line below matches for this
		// app.
		downWidgetContainer.setVisibility(View.GONE);

		if(AppState.helperApps!=null)
		{
			String downUrl=""+selectedApp.get("downurl");

			// Each line of AppState.helperApps needs exactly three '|' fields. The first line
			// whose first field appears in the app's downurl, and whose second field
			// AppUtil.isInstalled reports as not installed, shows the widget with the third field
			// as its URL tag.
			String[] lines=AppState.helperApps.split("\n");
			for(String line:lines)
			{
				String[] fields=line.split("\\|");
				//没有存在本地，防止重复下载
				if(fields.length==3 && downUrl.contains(fields[0]) && !AppUtil.isInstalled(this,fields[1]))
				{
					downWidgetContainer.setVisibility(View.VISIBLE); 
					downWidgetContainer.setTag(fields[2]);
					break;
				}
			}
			
		}

		// The icon is replaced only by a Bitmap; a drawable id leaves the current image.
		if (selectedApp.get("icon") instanceof Bitmap)
		{
			downIconView.setImageBitmap((Bitmap) selectedApp.get("icon"));
		}
		downTitleView.setText((String) selectedApp.get("title"));
		downInfoView.setText((String) selectedApp.get("info"));

		downPanel.setVisibility(View.VISIBLE);
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press closes the download panel if it is open. Otherwise it returns to
        // the info page, and only from there does it finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
            if (selectedApp != null)
			{
				downPanel.setVisibility(View.GONE);
				selectedApp = null;
				return true;
			}

			if (viewPager.getCurrentItem() > 0)
			{
				viewPager.setCurrentItem(0);
				return true;
			}

            App.this.finish();
            
        }
        // Also reached after finish above, so the default back handling still runs.
        return super.onKeyDown(keyCode, event);
    }
}
