/*
 * On a tap in Appsou's download list, stores the search item as AppState.selectedApp and the row's
 * downurl as Webview.WebURL, then opens Webview.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendeno.yougais.Appsou;
import com.zendeno.yougais.Webview;

public class AppsouItemClickListener implements AdapterView.OnItemClickListener {
	public final Appsou appsou;

	public AppsouItemClickListener(Appsou appsou) {
		this.appsou = appsou;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		// The app is chosen by appsou.selectedPos; pos only picks the download row.
		AppState.selectedApp = appsou.items.get(appsou.selectedPos);
		Webview.WebURL = appsou.downItems.get(pos).get("downurl")
				.toString();
		appsou.startActivity(
				new Intent().setClass(appsou, Webview.class));
	}
}
