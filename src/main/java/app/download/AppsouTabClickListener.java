/*
 * On a click, starts the same Appsou search as the keyboard search action and swaps the search
 * panel for the barrage panel, unless a search is already running.
 */
package app.download;

import android.view.View;

import com.zendeno.yougais.Appsou;

public class AppsouTabClickListener implements View.OnClickListener {
    public final Appsou app;

    @Override
    public void onClick(View v) {
        if (!app.searching){
            app.searchLayout.setVisibility(View.GONE);
            app.barrageLayout.setVisibility(View.VISIBLE);
            app.search(true);
        }
    }

    public AppsouTabClickListener(Appsou app) {
        this.app = app;
    }
}
