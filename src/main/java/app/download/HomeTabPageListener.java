/*
 * Highlights the Home tab label that matches the main ViewPager's current page by passing it to
 * home.selectTab with -1.
 */
package app.download;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendeno.yougais.Home;

public class HomeTabPageListener implements ViewPager.OnPageChangeListener {
	public final Home home;

	public HomeTabPageListener(Home home) {
		this.home = home;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		TextView tv = null;
		// Pages 0 to 3 map to the home, class, top and setup tabs. Any other page returns without
		// calling selectTab.
		switch (home.mainPager.getCurrentItem()) {
		case 0:
			tv = home.homeTab;
			break;
		case 1:
			tv = home.classTab;
			break;
		case 2:
			tv = home.topTab;
			break;
		case 3:
			tv = home.setupTab;
			break;
		default:
			return;
		}
		home.selectTab(tv, -1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

}
