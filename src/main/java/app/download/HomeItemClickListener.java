/*
 * On a tap in Home's download list, stores the app at home.selectedIndex as AppState.selectedApp
 * and the tapped row's downurl as Webview.WebURL, then opens Webview.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendeno.yougais.Home;
import com.zendeno.yougais.Webview;

public class HomeItemClickListener implements AdapterView.OnItemClickListener {
	public final Home home;

	public HomeItemClickListener(Home home) {
		this.home = home;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		// The app is chosen by selectedIndex, not by pos, which only picks the download row.
		AppState.selectedApp = home.appList
				.get(home.selectedIndex);
		Webview.WebURL = home.downloadItems.get(pos).get("downurl")
				.toString();
		home.startActivity(
				new Intent().setClass(home, Webview.class));
	}

}
