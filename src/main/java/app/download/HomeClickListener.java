/*
 * Click listener that ignores its Home argument and does nothing when clicked.
 */
package app.download;

import android.view.View;

import com.zendeno.yougais.Home;

public class HomeClickListener implements View.OnClickListener {
    public HomeClickListener(Home home) {

    }

    @Override
    public void onClick(View v) {

    }
}
