/*
 * Reports install results on the handler's thread. For codes 1 to 3 it hides the progress bar and
 * its background, then shows the code's text both in goTitle and as a toast.
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/** 1: not a package that can be installed, 2: installed, 3: handed to the system installer. */
public class InstallerHandler extends Handler {
	public final Installer installer;

	public InstallerHandler(Installer installer) {
		this.installer = installer;
	}

	@Override
	public void handleMessage(Message msg) {
		// The array is indexed by msg.what, so index 0 is never read: codes outside 1..3 return
		// before any lookup.
		String[] texts = {"", "安装包无效或不存在", "安装成功", "已交给系统安装"};
		if (msg.what < 1 || msg.what > 3) return;
		installer.progressBar.setVisibility(View.GONE);
		installer.progressBarBackground.setVisibility(View.GONE);
		installer.goTitle.setText(texts[msg.what]);
		Toast.makeText(installer, texts[msg.what], Toast.LENGTH_SHORT).show();
	}
}
