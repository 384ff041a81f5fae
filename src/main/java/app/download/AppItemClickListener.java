/*
 * On a tap in the App screen's download list, copies the App's selectedApp into AppState and the
 * tapped row's downurl into Webview.WebURL, then opens Webview once both statics are set.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendeno.yougais.App;
import com.zendeno.yougais.Webview;

public class AppItemClickListener implements AdapterView.OnItemClickListener {
	public final App app;

	public AppItemClickListener(App app) {
		this.app = app;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		AppState.selectedApp = app.selectedApp;
		Webview.WebURL = app.downloadItems.get(pos).get("downurl")
				.toString();
		app.startActivity(
				new Intent().setClass(app, Webview.class));
	}
}
