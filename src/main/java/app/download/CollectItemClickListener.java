/*
 * Opens a clicked download item of the Collect screen in the Webview activity.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendeno.yougais.Collect;
import com.zendeno.yougais.Webview;

public class CollectItemClickListener implements AdapterView.OnItemClickListener {
    public final Collect collect;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selected app comes from favorites at the screen's selectedIndex, while the URL comes
        // from downItems at the clicked position; both are stored in static fields before the
        // activity starts.
        AppState.selectedApp = collect.favorites.get(collect.selectedIndex);
        Webview.WebURL = collect.downItems.get(position).get("downurl").toString();

        Intent intent = new Intent().setClass(collect,Webview.class);
        collect.startActivity(intent);
    }

    public CollectItemClickListener(Collect collect) {
        this.collect = collect;
    }
}
