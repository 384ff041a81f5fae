/*
 * Opens the App activity for a tapped item. The view's tag must hold that item's HashMap, which is
 * stored in App.appinfo and startMode is set to 1 before the activity starts.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import com.zendeno.yougais.App;
import com.zendeno.yougais.Home;

import java.util.HashMap;

public class AppInfoClickListener implements View.OnClickListener {
	public final Home home;

	public AppInfoClickListener(Home home) {
		this.home = home;
	}

	@Override
	public void onClick(View view) {
		App.appinfo = (HashMap<String, Object>) view.getTag();
		AppState.startMode = 1;
		home.startActivity(
				new Intent().setClass(home, App.class));
	}
}
