/*
 * Profile screen for either the signed-in user or another user chosen through the static userId
 * and userName fields, where 0 means nobody is chosen. refreshPanels picks labels for the case
 * and, unless userId is 0, starts a UserinfoRefreshThread. showUserInfo fills text from tagged
 * data and queues avatar and header images on an ImageLoader. Its callback then calls applyImage
 * with a task index. Logging out deletes a stored config file, clears the session fields in
 * AppState and in this class, and opens Login.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AppState;
import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.ImageLoader;
import core.media.support.util.file.FileHelper;

import java.io.File;
import java.util.HashMap;

public class Userinfo extends Activity implements View.OnClickListener {

	/**
	 * Another screen sets these statics before opening this one. When userId equals
	 * AppState.userId, the screen shows the user's own profile.
	 */
	public static int userId = 0;
	public static String userName = null;
	RelativeLayout headLogoLayout;
	private TextView loginActionView;
	private TextView messageView;
	private TextView dataView;
	RoundImageView iconView;
	private View collectView;
	TextView nameView;
	TextView infoView;
	TextView talkaboutView;
	ProgressBar progressBar;
	private TextView postsView;
	private TextView talkaboutGoView;
	ImageLoader imageCache;
	Handler handler = new UserinfoHandler(this);

	/**
	 * There are three cases. With userId 0 it shows "登录", hides the progress bar and returns
	 * without a refresh thread. With the user's own id it shows "注销" and the local name, and
	 * clears the info lines. For another user it uses "Ta" labels and hides the login and collect
	 * views.
	 */
	private void refreshPanels() {
		if (userId == 0 || userId == AppState.userId) {
			talkaboutGoView.setText("我的说说");
			postsView.setText("我的帖子");
			messageView.setText("我的留言");
			loginActionView.setVisibility(0);

			if (userId == 0) {
				loginActionView.setText("登录");
				progressBar.setVisibility(View.GONE);
				return;
			} else {
				loginActionView.setText("注销");
				nameView.setText(AppState.userName);
				infoView.setText("");
				talkaboutView.setText("");
			}

		} else {
			nameView.setText(Userinfo.userName);

			talkaboutGoView.setText("Ta的说说");
			postsView.setText("Ta的帖子");
			messageView.setText("给Ta留言");
			loginActionView.setVisibility(View.GONE);
			collectView.setVisibility(View.GONE);
		}

		new UserinfoRefreshThread(this).start();
	}

	/**
	 * The index selects a loader task. The type goes through toString and parseInt, so any stored
	 * value whose text is a number works. Types other than 1 and 2 are ignored, and a failed
	 * decode leaves the current image in place.
	 */
	static void applyImage(Userinfo userinfo, int index) {
		HashMap map = userinfo.imageCache.tasks.get(index);
		// type 1 is the avatar, type 2 the header background
		switch (Integer.parseInt(map.get("type").toString())) {
		case 1: {
			Bitmap bitmap = FileHelper.decodeFile((String) map.get("filename"));
			if (bitmap != null) {
				userinfo.iconView.setImageBitmap(bitmap);
			}
			break;
		}
		case 2: {
			Bitmap bitmap = FileHelper.decodeFile((String) map.get("filename"));
			if (bitmap != null) {
				userinfo.headLogoLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			break;
		}
		}
	}

	static void showUserInfo(Userinfo userinfo, String data) {
		// Only the exact text "True" gives 帅哥. Any other value, including "true", gives 美女.
		String gender = !AppUtils.extractTag(data, "gender").equals("True") ? "美女" : "帅哥";
		userinfo.nameView.setText(AppUtils.extractTag(data, "name"));
		userinfo.infoView.setText(AppUtils.extractTag(data, "age") + "岁   " + gender);
		userinfo.talkaboutView.setText(AppUtils.extractTag(data, "signature"));
		String emoticons = AppUtils.extractTag(data, "emoticons").trim();
		String headLogo = AppUtils.extractTag(data, "headlogo").trim();
		// After trimming, the literal text "null" marks a missing image, and no task is queued for
		// it.
		if (!emoticons.equals("null")) {
			userinfo.imageCache.addTask(emoticons, 1, null);
		}
		if (!headLogo.equals("null")) {
			userinfo.imageCache.addTask(headLogo, 2, null);
		}
		// The loader starts only after both tasks are queued, so one start covers both images.
		userinfo.imageCache.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ui_userinfo_back:
			this.finish();
			break;
		case R.id.ui_userinfo_login:
			// Login always opens. When the label reads "注销", the user is also logged out and this
			// screen closes, leaving the login screen showing.
			this.startActivity(new Intent().setClass(this, Login.class));
			if (loginActionView.getText().toString().equals("注销")) {
				File file = new File(AppState.getFilesPath(this) + "config/xmlmine.bo");
				if (file.exists()) {
					file.delete();
				}
				AppState.userName = null;
				AppState.userToken = null;
				AppState.userId = 0;
				userId = 0;
				userName = null;
				finish();
			}
			break;
		case R.id.ui_userinfo_talkabout_go:
			// The current static userId is sent as the i parameter, so these pages follow
			// whichever profile is being shown.
			Webview.WebURL = "http://portal.example/b/u/y4.aspx?i=" + userId;
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;
		case R.id.ui_userinfo_posts:
			Webview.WebURL = "http://portal.example/b/u/b.aspx?i=" + userId;
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;
		case R.id.ui_userinfo_message:
			Webview.WebURL = "http://portal.example/b/u/y6.aspx?i=" + userId;
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;
		case R.id.ui_userinfo_collect:
			this.startActivity(new Intent().setClass(this, Collect.class));
			break;
		case R.id.ui_userinfo_data:
			Webview.WebURL = "http://portal.example/b/u/y.aspx?i=" + userId;
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (AppState.helperApps == null || AppState.appConfig == null) {
			AppUtil.restartApp(this);
			this.finish();
		} else {
			this.setContentView(R.layout.ui_userinfo);
			this.headLogoLayout = (RelativeLayout) this.findViewById(R.id.ui_userinfo_headlogo);
			this.loginActionView = (TextView) this.findViewById(R.id.ui_userinfo_login);
			this.nameView = (TextView) this.findViewById(R.id.ui_userinfo_name);
			this.infoView = (TextView) this.findViewById(R.id.ui_userinfo_info);
			this.talkaboutView = (TextView) this.findViewById(R.id.ui_userinfo_talkabout);
			this.iconView = (RoundImageView) this.findViewById(R.id.ui_userinfo_icon);
			this.talkaboutGoView = (TextView) this.findViewById(R.id.ui_userinfo_talkabout_go_t);
			this.postsView = (TextView) this.findViewById(R.id.ui_userinfo_posts_t);
			this.messageView = (TextView) this.findViewById(R.id.ui_userinfo_message_t);
			this.dataView = (TextView) this.findViewById(R.id.ui_userinfo_data_t);
			this.collectView = this.findViewById(R.id.ui_userinfo_collect);
			this.progressBar = (ProgressBar) this.findViewById(R.id.ui_userinfo_progressBar1);

			imageCache = new ImageLoader(this, "YouGaile/.tempFile", "YouGaile/tempFile", 6, 10000, false);

			this.findViewById(R.id.ui_userinfo_back).setOnClickListener(this);
			this.loginActionView.setOnClickListener(this);
			this.findViewById(R.id.ui_userinfo_talkabout_go).setOnClickListener(this);
			this.findViewById(R.id.ui_userinfo_posts).setOnClickListener(this);
			this.findViewById(R.id.ui_userinfo_message).setOnClickListener(this);
			this.findViewById(R.id.ui_userinfo_data).setOnClickListener(this);
			this.collectView.setOnClickListener(this);

			// The listener is attached before refreshPanels can lead to any image load, so no
			// finished task is missed.
			imageCache.listener = new ImageLoadCallback(this);
			refreshPanels();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Refreshing again on return lets the labels pick up a login or logout made on another
		// screen.
		refreshPanels();
	}
}
