/*
 * A click listener that starts Installer.startInstall with the path that SelectFileClickListener
 * stored in selectTitle's tag.
 */
package com.zendeno.yougais;

import android.view.View;
import android.widget.Toast;

/** Installs the picked file. */
public class GoClickListener implements View.OnClickListener {
	public final Installer installer;

	public GoClickListener(Installer installer) {
		this.installer = installer;
	}

	@Override
	public void onClick(View v) {
		// A tag equal to the string "null" stops here with a toast asking for a package, and no
		// install starts.
		if (installer.selectTitle.getTag().equals("null")) {
			Toast.makeText(installer, "请先选择安装包", Toast.LENGTH_SHORT).show();
			return;
		}
		Installer.startInstall(installer, installer.selectTitle.getTag().toString());
	}
}
