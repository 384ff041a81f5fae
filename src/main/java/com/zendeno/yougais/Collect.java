/*
 * Shows the user's saved favorite apps, read from a config file, and lets the user open an app's
 * detail screen, pop up a panel listing its download links, or share a link to it. loadFavorites
 * parses the file into favorites and queues each icon in an ImageLoader. The loader's progress
 * callback posts to progressHandler, which calls updateIcon to put the decoded bitmap into the row
 * data and refresh FavoriteAdapter. A row click either opens App with the favorite in App.appinfo,
 * or fills downItems and shows downPanel. selectedIndex ties the panel's share and icon buttons to
 * that row, and onRestart reloads the whole list.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppState;
import app.download.CollectItemClickListener;
import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.ImageLoader;
import core.media.support.util.file.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Collect extends AppCompatActivity implements OnClickListener {
    public TextView titleBar;
    public RoundImageView iconView;
    public TextView titleView;
    public TextView classInfoView;
    public ListView downloadList;
    public RelativeLayout downPanel;
    public LinearLayout downPanelContent;
    public ImageButton closeButton,
            shareButton;
    public ListView collectList;
    public FavoriteAdapter favoriteAdapter;
    public SimpleAdapter listAdapter;
    public ImageLoader imageLoader;
    /**
     * One map per saved app: string fields parsed from the file, plus "icon", which starts as a
     * drawable resource id and may later be replaced by a Bitmap.
     */
    public ArrayList<HashMap<String, Object>> favorites = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of the download panel list, rebuilt on each download click and shown through
     * listAdapter.
     */
    public ArrayList<HashMap<String, Object>> downItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Index into favorites of the row whose download panel is open; -1 after the panel is closed.
     */
    public int selectedIndex = -1;
    /**
     * Shared by the backdrop, content, close, share and icon views of the download panel.
     */
    public OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ui_app_down_view:
                // The backdrop and the close button both hide the panel. The content view has no
                // case here, so a tap on it is consumed and the panel stays open.
                case R.id.ui_app_down_close:
                    downPanel.setVisibility(View.GONE);
                    selectedIndex = -1;
                    break;
                // 分享
                case R.id.ui_app_down_share:
                    // The share text uses the favorite at selectedIndex, so it relies on a row's
                    // download click having set that index first.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
                    StringBuilder sb = new StringBuilder("推荐一款相当不错的安卓游戏《");
                    sb.append((String) favorites.get(selectedIndex).get("title"));
                    sb.append("》最新破解版，我觉得很喜欢，你怎么看？ 下载地址：\r\n");
                    // The link is the configured base URL plus the favorite's "id" as a query
                    // value.
                    sb.append(AppState.baseUrl).append("/app.aspx?i=")
                            .append(favorites.get(selectedIndex).get("id"));
                    intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享至"));
                    break;
                // 显示应用详情
                case R.id.ui_app_down_icon:
                    // Same hand-off as a row click: App reads the chosen map from App.appinfo, and
                    // startMode 5 is set before it starts.
                    App.appinfo = favorites.get(selectedIndex);
                    AppState.startMode = 5;
                    startActivity(new Intent().setClass(Collect.this, App.class));
                    break;
            }
        }
    };

    /**
     * 加载图标
     */
    public final void updateIcon(int index) {
        // Looks up the loader task by the index given in the progress message and decodes its
        // saved file. The bitmap is stored under "icon" in the task's "text" map, which
        // loadFavorites passes as each favorite's own map.
        HashMap<String, Object> detail = imageLoader.tasks.get(index);
        int type = Integer.parseInt(detail.get("type").toString());
        // loadFavorites queues every icon with type 1. If decoding returns null, the row keeps its
        // default icon.
        if (type == 1) {
            Bitmap bitmap = FileHelper.decodeFile((String) detail.get("filename"));
            if (bitmap != null) {
                ((HashMap<String, Object>) detail.get("text")).put("icon", bitmap);
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created on the main thread, so loader progress is moved here before views are touched. Only
     * what == 1 is handled, with arg1 as the task index.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                updateIcon(msg.arg1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Without the download manager the app is restarted and this screen closed. The return
        // skips all view setup, so none of the fields below are set on that path.
        if (AppState.downloadManager == null) {
            AppUtil.restartApp(this);
            finish();
            return;
        }

        setContentView(R.layout.ui_collect);

        titleBar = (TextView) findViewById(R.id.ui_app_title);
        titleBar.setText("我的收藏");
        collectList = findViewById(R.id.ui_collect_list);
        // Created before loadFavorites runs, because updateIcon calls notifyDataSetChanged on it.
        favoriteAdapter = new FavoriteAdapter(this);
        collectList.setAdapter(favoriteAdapter);
        findViewById(R.id.ui_app_back).setOnClickListener(this);
        findViewById(R.id.ui_app_down).setOnClickListener(this);
        // Must exist before loadFavorites, which adds tasks to it and starts it.
        imageLoader = new ImageLoader(this, "YouGaile/.tempFile", "YouGaile/tempFile", 6, 10000, false);
        imageLoader.listener = new ImageLoader.ProgressListener() {
            @Override
            public void onProgress(int index, int loadSize) {
                // arg2 carries the loaded size, but handleMessage only uses arg1.
                Message message = new Message();
                message.arg1 = index;
                message.arg2 = loadSize;
                message.what = 1;
                progressHandler.sendMessage(message);
            }

            @Override
            public void onFinish(int index) {
            }
        }; // 初始化下载模块
        // Runs before the panel views below are looked up. It touches only the list, the
        // empty-state view and the loader, so that order works.
        loadFavorites(); // 加载收藏

        downPanel = findViewById(R.id.ui_app_down_view);
        downPanelContent = findViewById(R.id.ui_app_down_view_v);
        closeButton = findViewById(R.id.ui_app_down_close);
        shareButton = findViewById(R.id.ui_app_down_share);
        iconView = findViewById(R.id.ui_app_down_icon);
        titleView = findViewById(R.id.ui_app_down_title);
        classInfoView = findViewById(R.id.ui_app_down_classinfo);
        downloadList = findViewById(R.id.ui_app_down_list);
        downPanel.setOnClickListener(itemClickListener);
        downPanelContent.setOnClickListener(itemClickListener);
        closeButton.setOnClickListener(itemClickListener);
        shareButton.setOnClickListener(itemClickListener);
        iconView.setOnClickListener(itemClickListener);
        // Binds each map's "title" text and "signal" drawable into a row. "downurl" stays in the
        // map but is not shown.
        listAdapter = new SimpleAdapter(this, downItems, R.layout.ui_app_down_listitem,
                new String[]{"title", "signal"}, new int[]{R.id.ui_app_down_listitem_title, R.id.ui_app_down_listitem_signal});
        downloadList.setAdapter(listAdapter);
        downloadList.setOnItemClickListener(new CollectItemClickListener(this));

    }

    /**
     * Rebuilds favorites from scratch, so repeated calls do not duplicate rows. If the file read
     * returns null, the list stays empty and the empty-state view is shown.
     */
    public final void loadFavorites() {
        favorites.clear();
        String favoritesStr = AppUtil.readFile(AppState.getFilesPath(this) + "config/SaveFavorites.bo");
        if (favoritesStr != null) {
            // The file is split on item tags. Any piece without a title tag, such as the text
            // before the first item, is skipped. Each field is then pulled out by tag name.
            String[] items = favoritesStr.split("<item>");
            for (String item : items) {
                if (item.contains("<title>")) {
                    String id = AppUtils.extractTag(item, "id");
                    String icon = AppUtils.extractTag(item, "icon");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", id);
                    map.put("title", AppUtils.extractTag(item, "title"));
                    // The launcher icon is a placeholder until the download finishes. The icon URL
                    // is kept separately under "icon2".
                    map.put("icon", R.drawable.ic_launcher);
                    map.put("icon2", icon);
                    map.put("info", AppUtils.extractTag(item, "info"));
                    map.put("version", AppUtils.extractTag(item, "version"));
                    map.put("platform", AppUtils.extractTag(item, "platform"));
                    // The subtitle puts the version in brackets before the "sm" text. For example,
                    // version "1.2" and sm "note" give "[1.2]note".
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    sb.append((String) map.get("version"));
                    sb.append("]");
                    sb.append(AppUtils.extractTag(item, "sm"));
                    map.put("sm", sb.toString());
                    map.put("down", AppUtils.extractTag(item, "down"));
                    map.put("downurl", AppUtils.extractTag(item, "downurl"));
                    map.put("uptime", AppUtils.extractTag(item, "uptime"));
                    favorites.add(map);
                    // Passes the same map that favorites holds, so updating the task's map changes
                    // the displayed row.
                    imageLoader.addTask(icon, 1, map);
                }
            }
        }
        // The "no favorites" view is visible only when nothing was parsed.
        findViewById(R.id.ui_collect_nof).setVisibility(favorites.size() > 0 ? View.GONE : View.VISIBLE);
        imageLoader.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ui_app_back:
                finish();
                break;
            case R.id.ui_app_down:
                startActivity(new Intent().setClass(this, DownList.class));
                break;
        }
    }


    /**
     * Binds favorites to list rows using the row layout. Each row has a body that opens details
     * and a download area that opens the panel.
     */
    public class FavoriteAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ViewHolder holder;
        public Object lastIcon;

        /**
         * Both clickable parts of a row share this listener. They are told apart by view id, and
         * the row is found from the position stored in the view's tag.
         */
        public OnClickListener rowClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                if (v.getId() == R.id.ui_home_listitem_view) {
                    App.appinfo = favorites.get(index);
                    AppState.startMode = 5;
                    startActivity(new Intent().setClass(Collect.this, App.class));
                } else if (v.getId() == R.id.ui_home_listitem_down) {
                    selectedIndex = index;
                    downItems.clear();
                    // "down" holds entries of the form "url|title" separated by "||"
                    String[] downs = ("" + favorites.get(index).get("down")).split("\\|\\|");
                    for (String down : downs) {
                        String[] vs = down.split("\\|");
                        if (vs.length == 2) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("title", vs[1]);
                            item.put("signal", R.drawable.img_signal_4);
                            item.put("downurl", vs[0]);
                            downItems.add(item);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    // Shows the decoded icon if it has arrived, otherwise the launcher drawable.
                    if (favorites.get(index).get("icon") instanceof Bitmap)
                        iconView.setImageBitmap((Bitmap) favorites.get(index).get("icon"));
                    else
                        iconView.setImageResource(R.drawable.ic_launcher);
                    titleView.setText((String) favorites.get(index).get("title"));
                    classInfoView.setText((String) favorites.get(index).get("info"));
                    // Becomes visible only after the list and header are filled, and stays visible
                    // until the backdrop or the close button resets selectedIndex.
                    downPanel.setVisibility(View.VISIBLE);
                }
            }
        };

        public FavoriteAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from favorites by position in getView, so the list is not
            // asked for an item object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their holder from the tag. Every field below is rebound each
            // time, so a reused row shows no old data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ui_home_listitem, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.ui_home_listitem_icon);
                holder.title = (TextView) convertView.findViewById(R.id.ui_home_listitem_title);
                holder.info = (TextView) convertView.findViewById(R.id.ui_home_listitem_info);
                holder.sm = (TextView) convertView.findViewById(R.id.ui_home_listitem_sm);
                holder.view = (RelativeLayout) convertView.findViewById(R.id.ui_home_listitem_view);
                holder.down = (LinearLayout) convertView.findViewById(R.id.ui_home_listitem_down);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // "icon" is either a Bitmap from updateIcon or the resource id set at load time.
            lastIcon = favorites.get(position).get("icon");
            if (lastIcon instanceof Bitmap)
                holder.icon.setImageBitmap((Bitmap) favorites.get(position).get("icon"));
            else
                holder.icon.setImageResource(R.drawable.ic_launcher);
            holder.title.setText((String) favorites.get(position).get("title"));
            holder.info.setText((String) favorites.get(position).get("info"));
            holder.sm.setText((String) favorites.get(position).get("sm"));
            // The position tags must be reset on every bind, because a recycled row may now show a
            // different index.
            holder.view.setTag(position);
            holder.down.setTag(position);
            holder.view.setOnClickListener(rowClickListener);
            holder.down.setOnClickListener(rowClickListener);
            return convertView;
        }

        public final class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView info;
            public TextView sm;
            public RelativeLayout view;
            public LinearLayout down;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadFavorites();
        favoriteAdapter.notifyDataSetChanged();
    }

}
