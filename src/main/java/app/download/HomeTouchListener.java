/*
 * On every touch, asks the parent view not to intercept touch events, then returns false so the
 * view still handles the event itself.
 */
package app.download;

import android.view.MotionEvent;
import android.view.View;

import com.zendeno.yougais.Home;

public class HomeTouchListener implements View.OnTouchListener {
    public HomeTouchListener(Home home) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
