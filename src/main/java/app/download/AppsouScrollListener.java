/*
 * Starts loading the next page of Appsou results when the list's scroll state changes near its
 * end, but only when no search is running and the page number is above zero.
 */
package app.download;

import android.view.View;
import android.widget.AbsListView;

import com.zendeno.yougais.Appsou;

public class AppsouScrollListener implements AbsListView.OnScrollListener {
    public final Appsou app;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page when the list is scrolled close to its end
        if (!app.searching && app.page > 0) {
            // Fires when the last visible row is among the final nine: with 50 rows, a last
            // visible position of 41 or more starts a load.
            if (view.getLastVisiblePosition() > view.getCount() - 10) {
                // Set before the thread starts so that later scroll events do not start a second
                // load.
                app.searching = true;
                app.emptyView.setVisibility(View.GONE);
                new AppsouListLoadThread(app).start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public AppsouScrollListener(Appsou app) {
        this.app = app;
    }
}
