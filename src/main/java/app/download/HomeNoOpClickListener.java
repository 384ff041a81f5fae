/*
 * A Home click listener that ignores its constructor argument and does nothing on click.
 */
package app.download;

import android.view.View;

import com.zendeno.yougais.Home;

public class HomeNoOpClickListener implements View.OnClickListener {

    public HomeNoOpClickListener(Home home) {
    }

    @Override
    public void onClick(View view) {
    }
}
