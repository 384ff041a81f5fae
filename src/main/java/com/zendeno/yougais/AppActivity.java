/*
 * Shows the details page for one app. onCreate wires the download, back and download-management
 * buttons, posts message 2 to its AppInfoHandler and starts an AppInfoLoader thread, passing this
 * activity to each. showAppInfo fills the text views from the appInfo string by tag and builds one
 * button per download link. addScreenshot appends one sized image button per loaded bitmap to the
 * screenshot row. Both static helpers take the activity as a parameter and work through its
 * package-visible view fields.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.helpers.AppUtils;

import com.zendeno.util.ImageUtil;
import com.zendeno.util.TextUtil;

/**
 * 应用信息Activity
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app);
		
		//获得应用截图父控件
		screenshotLayout = (LinearLayout)findViewById(R.id.appinfo_Rlt3);
		downloadListLayout = (LinearLayout)findViewById(R.id.appinfo_Rlt5);
		//应用截图底部下载列表背景色
		downloadListLayout.setBackgroundColor(0x64737475);
		//下载按键
		downloadButton = (Button)findViewById(R.id.appinfo_down);
		downloadButton.setOnTouchListener(new DownloadButtonTouchListener(this));
		
		handler.sendEmptyMessage(2);

		new AppInfoLoader(this).start();

		//返回按键
		topBack = (ImageButton)findViewById(R.id.appinfo_toufh);
		topBack.setOnClickListener(new AppBackClickListener(this));
		//下载管理按键
		topDown = (ImageButton)findViewById(R.id.appinfo_toudown);
		topDown.setOnClickListener(new AppDownManagementClickListener(this));
	}

	/**
	 * 将应用信息填入页面，并为下载列表的每一项添加按键
	 */
	static void showAppInfo(AppActivity activity) {
		// This touches views, so it must run on the UI thread and after appInfo is set. Every
		// field is read from appInfo by key through AppUtils.extractTag.
		activity.titleText = (TextView) activity.findViewById(R.id.appinfo_tounm);
		activity.titleText.setText(AppUtils.extractTag(activity.appInfo, "title"));
		activity.classNameText = (TextView) activity.findViewById(R.id.appinfo_className);
		// Each labelled field puts a fixed escaped label before the tag value; by Java string
		// concatenation, a tag that comes back null shows as the text null after the label.
		activity.classNameText.setText("\u7c7b\u522b\uff1a" + AppUtils.extractTag(activity.appInfo, "className"));
		activity.tariffText = (TextView) activity.findViewById(R.id.appinfo_tariff);
		activity.tariffText.setText("\u6388\u6743\uff1a" + AppUtils.extractTag(activity.appInfo, "tariff"));
		activity.firmwareText = (TextView) activity.findViewById(R.id.appinfo_firmware);
		// The firmware value goes through TextUtil.padVersion with 3, then TextUtil.formatVersion,
		// and a fixed suffix follows it.
		activity.firmwareText.setText("\u56fa\u4ef6\uff1a"
				+ TextUtil.formatVersion(TextUtil.padVersion(AppUtils.extractTag(activity.appInfo, "firmware"), 3))
				+ "\u53ca\u4ee5\u4e0a");
		activity.languageText = (TextView) activity.findViewById(R.id.appinfo_language);
		activity.languageText.setText("\u8bed\u8a00\uff1a" + AppUtils.extractTag(activity.appInfo, "language"));
		activity.versionText = (TextView) activity.findViewById(R.id.appinfo_version);
		activity.versionText.setText("\u7248\u672c\uff1a" + AppUtils.extractTag(activity.appInfo, "version"));
		activity.firmText = (TextView) activity.findViewById(R.id.appinfo_firm);
		activity.firmText.setText("\u5382\u5546\uff1a" + AppUtils.extractTag(activity.appInfo, "firm"));
		activity.sizeText = (TextView) activity.findViewById(R.id.appinfo_size);
		activity.sizeText.setText("\u5927\u5c0f\uff1a" + AppUtils.extractTag(activity.appInfo, "size") + "MB");
		activity.uptimeText = (TextView) activity.findViewById(R.id.appinfo_uptime);
		activity.uptimeText.setText("\u66f4\u65b0\uff1a" + AppUtils.extractTag(activity.appInfo, "uptime"));
		activity.introText = (TextView) activity.findViewById(R.id.appinfo_intr);
		activity.introText.setText(AppUtils.extractTag(activity.appInfo, "intr"));
		String installNote = AppUtils.extractTag(activity.appInfo, "Instsm");
		// Each optional note section is made visible only when its tag is non-null and longer than
		// one character after trimming, so a blank or single-character value leaves the section as
		// the layout set it.
		if (installNote != null && installNote.trim().length() > 1) {
			((LinearLayout) activity.findViewById(R.id.appinfo_Rlt_Instsm)).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.appinfo_Instsm)).setText(installNote);
		}
		String appNote = AppUtils.extractTag(activity.appInfo, "AppNote");
		if (appNote != null && appNote.trim().length() > 1) {
			((LinearLayout) activity.findViewById(R.id.appinfo_Rlt_AppNote)).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.appinfo_AppNote)).setText(appNote);
		}
		activity.sourceText = (TextView) activity.findViewById(R.id.appinfo_source);
		activity.sourceText.setText("\u8bbf\u95ee\u6e90\u7f51\u9875\uff1a" + AppUtils.extractTag(activity.appInfo, "source"));
		// setFlags replaces the paint's flags with only the underline flag, so the source line is
		// drawn underlined; clicks on it go to SourceClickListener.
		activity.sourceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		activity.sourceText.setOnClickListener(new SourceClickListener(activity));
		// 下载列表：各项以"||"分隔，每项为"地址|名称"
		String downList = AppUtils.extractTag(activity.appInfo, "downlist");
		// Without any | there is no link to build, so no buttons are added. Example:
		// a.apk|Setup||b.apk|Mirror splits on || into two entries, each giving a button whose text
		// is the name after | and whose tag is the address before it.
		if (downList != null && downList.contains("|")) {
			// One LayoutParams object is shared by every button: width -1 (match parent), height
			// 60 pixels, 3 pixels of margin below each.
			TableRow.LayoutParams params = new TableRow.LayoutParams(-1, 60);
			params.setMargins(0, 0, 0, 3);
			String[] entries = downList.split("\\|\\|");
			for (int index = 0; index < entries.length; index++) {
				// Entries without a | are skipped. The -1 limit keeps a trailing empty name, so
				// x.apk| still yields two parts and parts[1] is the empty string.
				if (entries[index].contains("|")) {
					String[] parts = entries[index].split("\\|", -1);
					Button button = new Button(activity);
					button.setLayoutParams(params);
					button.setBackgroundColor(0x96737475);
					button.setTextColor(Color.rgb(255, 255, 255));
					button.setText(parts[1]);
					button.setTag(parts[0]);
					button.setOnTouchListener(new DownloadLinkTouchListener(activity));
					activity.downloadListLayout.addView(button);
				}
			}
		}
	}

	/**
	 * 加载一张应用截图并添加到截图列表
	 */
	static void addScreenshot(AppActivity activity, String url, int id) {
		// A null bitmap adds nothing, so a failed load leaves the screenshot row unchanged; the
		// caller's id becomes the new button's view id.
		Bitmap bitmap = ImageUtil.loadBitmap(url);
		if (bitmap != null) {
			ImageButton button = new ImageButton(activity);
			button.setId(id);
			button.setImageBitmap(bitmap);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			int targetHeight;
			if (height > 450) {
				targetHeight = 600;
			} else {
				targetHeight = height;
			}
			// Heights above 450 start from a target of 600, smaller ones keep their own height;
			// width*targetHeight/targetHeight is just width. Example 800x500: targetHeight 600,
			// targetWidth 800, 480000 > 400000, so targetHeight becomes 800*500/800 = 500 and the
			// button is 800x500. For 400x300 the test is false and the size stays 400x300.
			int targetWidth = width * targetHeight / targetHeight;
			if (width * targetHeight > height * targetWidth) {
				targetHeight = targetWidth * height / targetWidth;
			} else {
				targetWidth = width * targetHeight / height;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(targetWidth, targetHeight);
			// 8 pixels of left margin separate each screenshot from the view before it; clicks go
			// to ScreenshotClickListener.
			params.setMargins(8, 0, 0, 0);
			button.setOnClickListener(new ScreenshotClickListener(activity));
			activity.screenshotLayout.addView(button, params);
		}
	}

	public static String delimiter = ",";
	/** 返回按键 */
	private ImageButton topBack;
	/** 下载管理按键 */
	private ImageButton topDown;
	/**
	 * These view fields are assigned only in showAppInfo, not onCreate, so they stay null until it
	 * has run.
	 */
	TextView titleText;
	TextView classNameText;
	TextView tariffText;
	TextView firmwareText;
	TextView languageText;
	TextView versionText;
	TextView firmText;
	TextView sizeText;
	TextView uptimeText;
	TextView introText;
	TextView sourceText;
	ImageView imageView;
	/** 下载按键 */
	Button downloadButton;
	/** 应用截图父控件 */
	LinearLayout screenshotLayout;
	/** 下载列表 */
	LinearLayout downloadListLayout;
	/** 应用信息 */
	String appInfo = null;
	/**
	 * Created with this activity during construction, so it already exists when onCreate posts
	 * message 2.
	 */
	Handler handler = new AppInfoHandler(this);
}
