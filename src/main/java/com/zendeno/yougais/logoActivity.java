/*
 * Shows a spinning splash screen, then decides how launch continues: on first use it shows a
 * privacy notice with two tappable links and waits for Yes or No, otherwise it goes straight to
 * the storage-permission check. Once that check lets launch proceed, initDeviceInfo resolves a
 * device id and loads config on a worker thread, which posts to navigationHandler to open Home or
 * LinkError on the main thread. checkConfig is shared by these paths and keeps a cached config
 * file reused while its modification time is within three hours of now.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.HttpClient;
import app.helpers.PermissionUtil;
import app.download.AppState;
import app.download.ServiceAgreementLinkSpan;
import app.download.PrivacyPolicyLinkSpan;
import app.download.LogoCancelListener;
import app.download.LogoDialogClickListener;
import app.download.LogoPermissionListener;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class logoActivity extends AppCompatActivity {

	public ImageView splashImage;
	public RotateAnimation ra = null;

	public void onCreate(Bundle state){
		super.onCreate(state);
		setContentView(R.layout.ui_logoactivity);
		startService(new Intent(this, service.class));
		splashImage = findViewById(R.id.ui_logoactivity_imageView1);
		// Rotates 0 to 350 degrees around the image centre, one second per turn, repeated 100
		// times; onDestroy cancels it.
		ra = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setRepeatCount(100);
		splashImage.startAnimation(ra);
		File checkFirstUseFile = new File(AppState.getFilesPath(this)+ "/.u");
		// The .u marker is written by checkStoragePermission, so its absence means the privacy
		// notice has never been accepted.
		AppState.firstUse = (checkFirstUseFile.exists() ? 0 : 1);
		if (AppState.firstUse == 1) {
			privacyView = findViewById(R.id.ui_logoactivity_privacy);
			privacyView.setVisibility(View.VISIBLE);
			privacyText = findViewById(R.id.ui_logoactivity_privacy_text);
			//- 获取字符串
			SpannableString privacyStr = new SpannableString("   我们非常重视用户个人信息及隐私的保护，为了更好地保障您的个人权益，在使用我们的服务之前，请务必打开链接并阅读《用户服务协议》和《隐私政策》的全部内容，同意并接受全部条款后方可开始使用我们的服务。\n在应用内查阅位置：\n管理（底部）》隐私政策\n管理（底部）》用户服务协议");
			// Span offsets are fixed character indexes into the string above, so editing the text
			// means recomputing all four ranges; each link range carries both an underline and a
			// click span.
			privacyStr.setSpan(new UnderlineSpan(), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyStr.setSpan(new ServiceAgreementLinkSpan(logoActivity.this), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyStr.setSpan(new UnderlineSpan(), 66, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyStr.setSpan(new PrivacyPolicyLinkSpan(logoActivity.this), 66, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			privacyText.setText(privacyStr);
			privacyText.setMovementMethod(LinkMovementMethod.getInstance());
			findViewById(R.id.ui_logoactivity_privacy_yes).setOnClickListener(privacyClickListener);
			findViewById(R.id.ui_logoactivity_privacy_no).setOnClickListener(privacyClickListener);
			// 检查config
			new Thread(){
				// Fetches config in the background while the notice is shown; the result is
				// ignored here and only persists through the cache file.
				public void run() {
					checkConfig(logoActivity.this);
				}
			}.start();
		} else {
			checkStoragePermission();
		}
	}

	/**
	 * Writing the .u marker first means a later launch skips the privacy notice even if this check
	 * stops the launch. canJump starts true so devices below API 23, where storage is granted at
	 * install, go straight to initDeviceInfo.
	 */
	public final void checkStoragePermission() {
		//-- 检查第一次使用
		AppUtil.writeFile(AppState.getFilesPath(this) + "/.u", "1");
		boolean canJump = true;
		//-- 检查所有权限(如果没获得了权限)
		if (Build.VERSION.SDK_INT >= 23){
			if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED){
				if (Build.VERSION.SDK_INT >= 23) {
					// Even when granted, a pending rationale flag keeps canJump false and routes
					// through the dialog branch.
					canJump = !shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
				}
			} else {
				canJump = false;
			}
		}
		if (!canJump){
			//-- 弹出提示框，向用户获取权限
			int showDl = 0;
			String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
			long curTime = new Date().getTime();
			// The timestamp file is named by the MD5 of the permission name and records when the
			// dialog was last shown.
			String permTimePath = AppState.getFilesPath(this) + AppUtils.md5(permission);
			String timeStr = AppUtil.readFile(permTimePath);
			if (timeStr != null){
				long timeVal = 0;
				try {
					// An unparseable timestamp leaves timeVal at 0, which is always more than an
					// hour ago, so the dialog is shown.
					timeVal = Long.parseLong(timeStr);
				}catch (Throwable ignored){
				}
				//-- 存在权限变更文件，检查时间，小于1小时新增的文件，不弹出授权框，理解为用户已拒绝
				if (timeVal + 3600000 <= curTime) {
					// Example: stored 10:00 and now 10:30 gives no dialog and launch proceeds; at
					// 11:05 the time is rewritten and the dialog shown.
					AppUtil.writeFile(permTimePath, String.valueOf(curTime));
					showDl = 1;
				}
			} else {
				AppUtil.writeFile(permTimePath, String.valueOf(curTime));
				showDl = 1;
			}
			// A dialog shown within the last hour is treated as declined, so launch continues
			// without asking again.
			if (showDl == 0){
				canJump = true;
			} else {
				// With the dialog shown canJump stays false, so initDeviceInfo is not called here;
				// onRequestPermissionsResult runs it once through firstRun.
				AlertDialog.Builder builder = new AlertDialog.Builder(logoActivity.this);
				builder.setTitle("授权储存权限");
				builder.setMessage("将用于下载文件、文件储存等操作。");
				String agreeStr = "授权";
				LogoPermissionListener al = new LogoPermissionListener(logoActivity.this);
				builder.setPositiveButton(agreeStr, al);
				String refuseStr = "拒绝";
				LogoDialogClickListener dl = new LogoDialogClickListener(logoActivity.this);
				builder.setNegativeButton(refuseStr, dl);
				LogoCancelListener cl = new LogoCancelListener(logoActivity.this);
				builder.setOnCancelListener(cl);
				builder.create().show();
			}
		}
		if (canJump) {
			// 读取设备信息
			initDeviceInfo();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the repeating rotation so it no longer drives the image view after the activity is
		// gone.
		ra.cancel();
		ra = null;
		splashImage.clearAnimation();
		super.onDestroy();
	}

	/**
	 * Fills AppState colours and device fields, then starts the config load that ends the splash.
	 */
	public final void initDeviceInfo(){
		AppState.selectedColor = getResources().getColor(R.color.H1f917c);
		AppState.shadowColor = getResources().getColor(R.color.H98cdc3);
		AppState.backgroundColor = getResources().getColor(R.color.H7fbbb0);
		TelephonyManager tm;
		// The device id falls back in order: telephony id, then ANDROID_ID, then a random id
		// persisted in the app files directory; an id already in AppUtils.deviceId skips all
		// three.
		if (AppUtils.deviceId == null || AppUtils.deviceId.length() <= 0){
			try {
				tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				AppUtils.deviceId = tm.getDeviceId();
			} catch (Throwable ignored) {
			}
			//- 获取位对应的ANDROID ID
			if (AppUtils.deviceId == null || AppUtils.deviceId.length() == 0){
				try {
					AppUtils.deviceId = android.provider.Settings.Secure.getString(this.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				} catch (Throwable ignored) {
				}
				//- 自己生成唯一性ID
				if (AppUtils.deviceId == null || AppUtils.deviceId.length() == 0){
					String uuid = null;
					File uuidFile = new File(String.format("%s/.UUID.User", this.getFilesDir()));
					if (uuidFile.exists()) uuid = AppUtil.readFile(uuidFile.getAbsolutePath());
					if (uuid == null || uuid.length() == 0){
						uuid = UUID.randomUUID().toString();
						uuid = AppUtils.md5(uuid);
						// Keeps the hash text from index 16 onward, for a 32-character hex MD5 the
						// last 16 characters; writing it to .UUID.User keeps the same id across
						// launches.
						uuid = uuid.substring(16);
						AppUtil.writeFile(uuidFile.getAbsolutePath(), uuid);
					}
					AppUtils.deviceId = uuid;
				}
			}
		}
		AppState.deviceId = AppUtils.deviceId;
		AppState.deviceModel = Build.MODEL;
		new Thread(){
			public void run(){
				long stt = new Date().getTime();
				boolean suc = checkConfig(logoActivity.this);
				if (!suc) {
					// One retry after a second; a second failure posts message 2 and skips the
					// wait below.
					try { Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					suc = checkConfig(logoActivity.this);
					if (!suc) {
						//- showError
						navigationHandler.sendEmptyMessage(2);
						return;
					}
				}
				//- 根据config结果
				long diff = new Date().getTime() - stt;
				// Keeps the splash visible long enough: a cached config found in 50 ms is followed
				// by a one-second sleep, while a 2-second fetch navigates at once.
				if (diff > 1600){
					navigationHandler.sendEmptyMessage(1);
				} else {
					try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					navigationHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Only results for request code 60542 with matching array lengths are inspected; -1 is
		// PERMISSION_DENIED.
		if (requestCode == 60542 && permissions != null && grantResults.length == permissions.length){
			boolean agree = true;nc:for (int i = 0; i < grantResults.length; ++i){
				// A denial yields the toast only when the permission is in
				// PermissionUtil.optionalPermissions; other denials leave agree true, and the
				// labelled break stops at the first match.
				if (grantResults[i] == -1){
					//-- permission denied, check whether it is one of the listed permissions
					for (String optPermission : PermissionUtil.optionalPermissions){
						if (optPermission.equals(permissions[i])){
							//-- permission optional
							agree = false;
							break nc;
						}
					}
				}
			}
			if (!agree){
				Toast.makeText(this, "部分功能权限授权失败", Toast.LENGTH_LONG).show();
			}
		}
		// firstRun makes initDeviceInfo run once even if several permission results arrive,
		// whatever their request code.
		if (this.firstRun){
			// 读取设备信息
			initDeviceInfo();
			this.firstRun = false;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public boolean firstRun = true;

	/**
	 * Created on the main thread, so the worker thread's messages start the next activity there: 1
	 * opens Home with FLAG_ACTIVITY_CLEAR_TOP, 2 opens LinkError, and both finish the splash.
	 */
	public Handler navigationHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 1){
				//- 进入下一步
				AppState.startMode = 0;
				startActivity(new Intent().setClass(logoActivity.this, Home.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else if (msg.what == 2){
				//- 进入错误提示页
				AppState.startMode = 0;
				startActivity(new Intent().setClass(logoActivity.this, LinkError.class));
				finish();
			}
		}
	};

	/**
	 * Blocking network call, so it must run off the main thread as both callers do. A cache counts
	 * only inside a three-hour window either side of now, which also rejects files dated in the
	 * future, and only if it starts with <ys> and contains </ys3>.
	 */
	public static boolean checkConfig(logoActivity activity){
		File f = new File(AppState.getFilesPath(activity) + "config/xmlbubble.bo");
		long curTime = new Date().getTime();
		if (f.exists() && f.lastModified() > curTime - 10800000 && f.lastModified() < curTime + 10800000) {
			String cached = AppUtil.readFile(AppState.getFilesPath(activity) + "config/xmlbubble.bo");
			if (cached != null && cached.startsWith("<ys>") && cached.contains("</ys3>")) {
				return true;
			}
		}
		// The timestamp query parameter makes every request URL distinct. On failure the old cache
		// file is left as is.
		String config = HttpClient.request("http://appconfig.example:888/20/a.aspx?t="+new Date().getTime(), null, "utf-8");
		if (config==null || !config.startsWith("<ys>") || !config.contains("</ys3>")){
			return false;
		}
		// Rewriting the file refreshes its modification time, restarting the three-hour window.
		AppUtil.writeFile(AppState.getFilesPath(activity) + "config/xmlbubble.bo", config);
		return true;
	}

	public TextView privacyText;
	public View privacyView;
	/**
	 * Yes hides the notice and continues to checkStoragePermission; No finishes without writing
	 * .u, so the notice returns on the next launch.
	 */
	public View.OnClickListener privacyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ui_logoactivity_privacy_yes:
					privacyView.setVisibility(View.GONE);
					checkStoragePermission();
					break;
				case R.id.ui_logoactivity_privacy_no:
					finish();
					break;
			}
		}
	};
}
