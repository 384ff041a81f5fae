/*
 * Shows downloaded install packages as a list of rows, each a HashMap holding a status icon and
 * title, a selection flag, an icon, a title and three status texts. Rows reach the list only
 * through handler message 5, which appends them on the activity's thread and hides the empty text.
 * Message 2 attaches icons from imageLoader, and message 4 recomputes a row's install state.
 * Tapping a row's status area either hands the row to a DownFileInstallThread or calls
 * AppUtil.launchApp, and onRestart re-checks install state when the user comes back. The selection
 * areas switch between two top bars, and deleting removes the selected rows from both items and
 * the downinfo table.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppState;
import app.download.DownFileListLoader;
import app.download.DownFileListProgressListener;
import app.download.DownFileInstallThread;
import core.media.support.util.file.FileHelper;
import app.helpers.AppUtil;
import app.helpers.DatabaseHelper;
import app.helpers.ImageLoader;
import app.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownFileList extends AppCompatActivity implements View.OnClickListener {
	
	public TextView titleView;
	public TextView emptyView;
	
	public ListView listView;
	/**
	 * Backing list for the adapter. Each row map needs non-null "status_title", "status_icon" (an
	 * Integer resource id), "sele" (a Boolean) and package and version names, because getView,
	 * onClick and onRestart read them without null checks.
	 */
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	public Handler handler;
	
	public TextView apkLabel;
	
	public ItemAdapter adapter;
	
	public ImageButton backButton;
	public ImageButton selectAllButton;
	public ImageButton deleteButton;
	public TextView selectedTitle;
	
	public DatabaseHelper dbHelper = null;
	public DecimalFormat sizeFormat = new DecimalFormat("0.0");
	public ImageLoader imageLoader;

	public DownFileList() {


		// Created without a Looper argument, so it binds to the thread that constructs the
		// activity and runs messages there. Codes: 2 loads the icon for imageLoader.tasks index
		// arg1, 4 refreshes the install state of the row in obj, and 5 appends the row in obj.
		handler = new Handler() {
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
					case 2:
						loadIcon(msg.arg1);
						break;
					case 4:
						// Any exception from the refresh is discarded here, for example one from a
						// row that lacks its package or version name.
						try {
							refreshInstallStatus(DownFileList.this, (HashMap<String, Object>)msg.obj);
						} catch (Exception e) { /* */ }
						break;
					case 5:
						items.add((HashMap<String, Object>)msg.obj);
						adapter.notifyDataSetChanged();
						if (items.size() >0) {
							if (emptyView.getVisibility() == View.VISIBLE) {
								emptyView.setVisibility(View.GONE);
							}
						}
						break;
				}
			}
        };
	}
	/**
	 * Checks for the installed app with both the package name and the version name lowercased. A
	 * match gets the launch icon and title, and anything else gets the install ones, so a row in
	 * the installing or launching state is overwritten either way. This notifies the adapter, so
	 * it must run on the UI thread, as it does through handler message 4.
	 */
	public static void refreshInstallStatus(DownFileList list, HashMap<String, Object> map) {
		if (AppUtil.isInstalled(list, map.get("packagename").toString().toLowerCase(), map.get("versionname").toString().toLowerCase())) {
			map.put("status_icon", R.drawable.img_down_open);
			map.put("status_title", "启动");
		} else {
			map.put("status_icon", R.drawable.img_down_ok);
			map.put("status_title", "安装");
		}
		list.adapter.notifyDataSetChanged();		
	}
	/**
	 * id indexes imageLoader.tasks, not items. Only type 1 entries get a bitmap, which is stored
	 * in their nested "text" map; if that map has another shape, the error is swallowed.
	 */
	public final void loadIcon(int id) {
		HashMap<String, Object> item = imageLoader.tasks.get(id);
		if (Integer.parseInt(item.get("type").toString()) != 1) {
			return;
		}
		Bitmap image = FileHelper.decodeFile((String) item.get("filename"));
		if (image !=null) {
			try {
				HashMap<String, Object> icon = (HashMap<String, Object>)item.get("text");
				icon.put("icon", image);
				adapter.notifyDataSetChanged();
			} catch (Exception w) { /* */ }
		}
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, since a window feature cannot be requested once content
    	// is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        // With no download manager the app is restarted and this screen closes before any view is
        // set.
        if (AppState.downloadManager == null) {
        	AppUtil.restartApp(this);
        	finish();
        	return;
        }
        setContentView(R.layout.ui_downlist);
        
        backButton = (ImageButton)findViewById(R.id.ui_downlist_back);
        selectAllButton = (ImageButton)findViewById(R.id.ui_downlist_seleall);
        deleteButton = (ImageButton)findViewById(R.id.ui_downlist_delete);        
		apkLabel = (TextView)findViewById(R.id.ui_downlist_apk);
		apkLabel.setVisibility(View.GONE);
        titleView = (TextView)findViewById(R.id.ui_downlist_title);
        titleView.setText("安装包");
        selectedTitle = (TextView)findViewById(R.id.ui_downlist_seletitle);
        emptyView = (TextView)findViewById(R.id.ui_downlist_nof);
        emptyView.setText("这里神马都木有...");
        topBarNormal = findViewById(R.id.ui_downlist_top_1);
        topBarSelected = findViewById(R.id.ui_downlist_top_2);
        listView = (ListView)findViewById(R.id.ui_downlist_list);

        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        
        dbHelper = new DatabaseHelper(this);
        imageLoader = new ImageLoader(this, "YouGaile/.tempFile", "YouGaile/tempFile", 6, 10000, false);
        // Started only after adapter, dbHelper and imageLoader are assigned, because handler
        // message 5 calls adapter.notifyDataSetChanged and message 2 reads imageLoader.tasks.
        new DownFileListLoader(this).start();
        
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectedTitle.setOnClickListener(this);
        
        imageLoader.progressListener = new DownFileListProgressListener(this);
    }
	@Override
	public void onRestart() {
		super.onRestart();
		// A row still titled install becomes launch once its package and version are found
		// installed. A row left in the launching state is reset to launch without any check.
		for (HashMap<String, Object> map : items) {
			if ((map.get("status_title").equals("安装") && 
					AppUtil.isInstalled(this, map.get("packagename").toString().toLowerCase(), map.get("versionname").toString().toLowerCase())) ||
					map.get("status_title").equals("启动中")) {
				map.put("status_icon", R.drawable.img_down_open); 
				map.put("status_title", "启动");
			}
		}		
		adapter.notifyDataSetChanged();		
	}
    /**
     * Creates the downinfo table on first use, so deleteRows never meets a missing table. The
     * caller owns the returned handle and must close it, as the delete branch of onClick does.
     */
    public final SQLiteDatabase openDownloadDb() {
    	SQLiteDatabase db = dbHelper.openDatabase("downdata_ygs.db");
		if (!dbHelper.tableExists(db, "downinfo")) {
			dbHelper.createTable(db, "downinfo", "_id integer primary key, url text, urlmd5 text, dir text, filename text, gameinfo text, status interger, filesize text, filesizeok text, packagename text, createTime datetime");
		}
		return db;
    }
    
    public View topBarNormal;
    public View topBarSelected;
    
	@Override
	public void onClick(View clickView) {
		int id = clickView.getId();
		
		if (id == R.id.ui_downlist_back) {
			finish();
		}
		else if (id == R.id.ui_downlist_seleall) {
			// Acts as a toggle. If any row is unselected, every row becomes selected. Only when
			// all rows were already selected (noSelected stays true) are they all cleared and the
			// normal top bar shown. Example: [true,false] becomes [true,true], and a second tap
			// clears both. With no rows, noSelected stays true and only the bars are reset.
			Boolean noSelected = true;
			for (HashMap<String, Object> map : items) {
				if (map.get("sele").equals(false)) {
					noSelected = false;
					map.put("sele", true);
				}
			}
			if (noSelected) {
				for (HashMap<String, Object> map : items) {
					map.put("sele", false);
				}				
				topBarNormal.setVisibility(View.VISIBLE);
				topBarSelected.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		else if (id == R.id.ui_downlist_delete) {
			SQLiteDatabase db = openDownloadDb();
			// Iterates a shallow clone so that items.remove can run inside the loop without a
			// ConcurrentModificationException. The maps themselves are shared, so remove(map)
			// still finds them, and each selected row is deleted from downinfo by its "id" value.
			for (HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>)items.clone()) {
				if (map.get("sele").equals(true)) {
					dbHelper.deleteRows(db, "downinfo", StringUtils.builder("_id=").append(map.get("id")).toString());
					items.remove(map);
				}
			}
			db.close();
			topBarNormal.setVisibility(View.VISIBLE);
			topBarSelected.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// Shows the empty text again once the last row is gone, and message 5 hides it when a
			// row arrives.
			if (items.size() == 0) {				
				if (emptyView.getVisibility() == View.GONE) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	/**
	 * getItem and getItemId return only placeholders (null and 0), so rows must be read from items
	 * by position, as getView and itemClickListener do.
	 */
	public class ItemAdapter extends BaseAdapter {
		
		public LayoutInflater inflater;
		
		/**
		 * Holds the views of the row being bound and is reassigned on every getView call, so it is
		 * only meaningful inside a single call.
		 */
		public ViewHolder holder;
		public final DownFileList outer = DownFileList.this;
		
        public ItemAdapter(Context context) {
        	inflater = LayoutInflater.from(context);
        }

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row inflates the layout once and caches its child views in a ViewHolder stored
			// as the view's tag. A recycled row just reads that tag back.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.ui_downfilelist_listitem, null);
				
				holder.statusIcon = (ImageView)convertView.findViewById(R.id.ui_downlist_listitem_status_icon);
				holder.statusTitle = (TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_title);
				holder.selectIcon = (ImageView)convertView.findViewById(R.id.ui_downlist_listitem_sele);
				holder.selectView = (LinearLayout)convertView.findViewById(R.id.ui_downlist_listitem_sele_view);
				holder.icon = (ImageView)convertView.findViewById(R.id.ui_downlist_listitem_icon);
				holder.title = (TextView)convertView.findViewById(R.id.ui_downlist_listitem_title);
				
				holder.statusTypeText = (TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_t);
				holder.statusSizeText = (TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_s);
				holder.statusDownText = (TextView)convertView.findViewById(R.id.ui_downlist_listitem_status_d);
				holder.statusView = (LinearLayout)convertView.findViewById(R.id.ui_downlist_listitem_status_view);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.statusIcon.setImageResource((Integer)items.get(position).get("status_icon"));
			holder.statusTitle.setText((String)items.get(position).get("status_title"));
			
			holder.selectIcon.setImageResource(items.get(position).get("sele").equals(true) ? R.drawable.img_down_select_no : R.drawable.img_down_select_off);
			
			// Each branch clears whatever background or image the other branches set, because a
			// recycled row may still show an earlier row's icon. A Drawable goes into the
			// background, a Bitmap into the image, and anything else shows the launcher icon.
			Object item_icon = items.get(position).get("icon");
			cached_icon = item_icon;
			if (item_icon instanceof Drawable) {
				holder.icon.setImageBitmap(null);
				holder.icon.setBackgroundDrawable((Drawable)items.get(position).get("icon"));
			}
			else if (item_icon instanceof Bitmap) {
			    holder.icon.setBackgroundDrawable(null);
			    holder.icon.setImageBitmap((Bitmap)cached_icon);
			}
			else {
				holder.icon.setBackgroundDrawable(null);
				holder.icon.setImageResource(R.drawable.ic_launcher);
			}
			holder.title.setText((String)items.get(position).get("title"));
			
			holder.statusTypeText.setText((String)items.get(position).get("status_t"));
			holder.statusSizeText.setText((String)items.get(position).get("status_s"));
			holder.statusDownText.setText((String)items.get(position).get("status_d"));
			
			// Positions are written to the tags on every bind because recycled views move between
			// positions. itemClickListener parses them back to index items.
			holder.selectView.setTag(position);
			holder.statusView.setTag(position);
			
			holder.selectView.setOnClickListener(itemClickListener);
			holder.statusView.setOnClickListener(itemClickListener);
			
			return convertView;
		}

        /**
         * 单击处理
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag that getView set on this view.
				int pos = Integer.parseInt( v.getTag().toString());
				
				int id = v.getId();
				
				if (id == R.id.ui_downlist_listitem_view) {
					
				}
				else if (id == R.id.ui_downlist_listitem_status_view) {
					HashMap<String, Object> map = activity().items.get(pos);
					// Only a row in the install state starts a DownFileInstallThread. The title is
					// switched to the installing state first, so further taps match neither branch
					// and no second thread starts.
					if (map.get("status_title").equals("安装")) {
						StringUtils.putStringAndInt(map, "status_title", "安装中", R.drawable.img_down_inst, "status_icon");
						activity().adapter.notifyDataSetChanged();
						
						new DownFileInstallThread(ItemAdapter.this, map).start();						
					}
					else if (map.get("status_title").equals("启动")) {
						// The launching title stays until onRestart turns it back into the launch
						// state, or at once when the launch fails.
						map.put("status_title", "启动中");
						activity().adapter.notifyDataSetChanged();
						
						if (!AppUtil.launchApp(activity(), map.get("packagename").toString())) {
							Toast.makeText(activity(), "打开失败!", Toast.LENGTH_SHORT).show();
							map.put("status_title", "启动");
							activity().adapter.notifyDataSetChanged();
						}
					}
				}
				else if (id == R.id.ui_downlist_listitem_sele_view) {
					// Toggles this row's flag, then recounts all rows. Any selection shows the
					// selected bar with the count; for example, two of three rows selected shows a
					// count of 2. No selection restores the normal bar.
					if ( items.get(pos).get("sele").equals(true) ) {
						items.get(pos).put("sele", false);
					} else {
						items.get(pos).put("sele", true);
					}
					adapter.notifyDataSetChanged();
					
					Boolean anySelected = false;
					int selectedCount = 0;
					for (HashMap<String, Object> map : items) {
						if (map.get("sele").equals(true)) {
							anySelected = true;
							selectedCount ++;
						}
					}
					if (anySelected) {
						selectedTitle.setText("已选中" + selectedCount + "个");
						topBarNormal.setVisibility(View.GONE);
						topBarSelected.setVisibility(View.VISIBLE);
					} else {
						topBarNormal.setVisibility(View.VISIBLE);
						topBarSelected.setVisibility(View.GONE);
					}
				}
			}
        };
        
        public final class ViewHolder {
            
            public ImageView statusIcon;
            public TextView statusTitle;
            public LinearLayout selectView;
            public ImageView selectIcon;
            public ImageView icon;
            public TextView title;
            public TextView statusTypeText;
            public TextView statusSizeText;
            public TextView statusDownText;
            public LinearLayout statusView;
        }     
        
        /**
         * The last icon read by getView, used only by the Bitmap branch of the current bind.
         */
        public Object cached_icon;
        
        /**
         * Reads the archive once and returns the path of the last top-level .apk extracted, or
         * null if there is none. Names are matched after lowercasing but written with their
         * original case. Entries inside folders go to outPath plus the entry name, so outPath must
         * end with a separator, and top-level entries that are not .apk are skipped. Example:
         * "Game.APK" and "data/x.bin" write outPath+"data/x.bin" and return a path ending
         * ".tempFile/Game.APK". The stream is closed in finally even when extraction throws.
         */
        public static String extractZip(ItemAdapter that, String inZipPath, String outPath, boolean isOverwrite) throws IOException {
            File file = new File(inZipPath);
            ZipInputStream zis = null;
            String adfFile = null;
            try {
                ZipEntry zipentry;
                zis = new ZipInputStream(new FileInputStream(file));
                while ((zipentry = zis.getNextEntry()) != null) {
                    String zn = zipentry.getName().toLowerCase();
                    if (zn.contains("/")) {
                        if (zn.endsWith("/")) {
                            continue;
                        }
                        // skip entries that would leave the output directory
                        if (hasParentSegment(zn)) {
                            continue;
                        }
                        FileHelper.extractEntry(zis, zipentry, outPath + zipentry.getName(), isOverwrite);
                    }
                    else { 
                        if (zn.endsWith(".apk") && !hasParentSegment(zn)) {
                            adfFile = AppState.getYouGaileDir(that.activity()) + ".tempFile/" + zipentry.getName();
                            FileHelper.extractEntry(zis, zipentry, adfFile, isOverwrite);
                        }
                    }
                }
            }
            finally {
                if (zis != null) {
                	zis.close();
                }
            }
            return adfFile;
        }

        /**
         * Splits on both slash and backslash and reports any segment that is exactly "..". So
         * "a/../b" and "..\b" match, but "a/..b" does not.
         */
        private static boolean hasParentSegment(String name) {
            for (String part : name.split("[/\\\\]")) {
                if (part.equals("..")) {
                    return true;
                }
            }
            return false;
        }

		private DownFileList activity() {
			return DownFileList.this;
		}
	}
}
