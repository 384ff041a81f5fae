/*
 * Keeps the App screen's tab highlight in step with its ViewPager by passing the tab view id for
 * the current page to App.selectTab.
 */
package app.download;

import androidx.viewpager.widget.ViewPager;

import com.zendeno.yougais.App;
import com.zendeno.yougais.R;

public class AppPageChangeListener implements ViewPager.OnPageChangeListener {
	public final App app;

	public AppPageChangeListener(App app) {
		this.app = app;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reads getCurrentItem instead of the position argument; a page beyond 2 leaves the tabs
		// unchanged.
		switch (app.viewPager.getCurrentItem()) {
		case 0:
			App.selectTab(app, R.id.ui_app_info);
			break;
		case 1:
			App.selectTab(app, R.id.ui_app_comment);
			break;
		case 2:
			App.selectTab(app, R.id.ui_app_interrelated);
			break;

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	}

}
