/*
 * Runs an Appsou search when the keyboard's search action is pressed: unless a search is already
 * running, it hides the search panel, shows the barrage panel and calls search(true).
 */
package app.download;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendeno.yougais.Appsou;

public class AppsouSearchListener implements TextView.OnEditorActionListener {
    public final Appsou app;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!app.searching){
                app.searchLayout.setVisibility(View.GONE);
                app.barrageLayout.setVisibility(View.VISIBLE);
                app.search(true);
            }
            // The search action is consumed even while a search is running; any other action
            // returns false so default editor handling applies.
            return true;
        }
        return false;
    }

    public AppsouSearchListener(Appsou app) {
        this.app = app;
    }
}
