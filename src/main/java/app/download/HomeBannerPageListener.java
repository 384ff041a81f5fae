/*
 * Makes Home's banner ViewPager wrap around at both ends and keeps its parent from taking over
 * touches during a scroll.
 */
package app.download;

import androidx.viewpager.widget.ViewPager;

import com.zendeno.yougais.Home;

public class HomeBannerPageListener implements ViewPager.OnPageChangeListener {
	public final Home home;

	public HomeBannerPageListener(Home home) {
		this.home = home;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

		// wrap around at both ends of the banner pages
		int count = home.bannerViews.size() - 1;
		// With 6 banner views count is 5, so selecting page 0 jumps to page 4 and selecting page 5
		// jumps to page 1.
		if (position < 1) {
			home.bannerPager.setCurrentItem(count - 1);
		} else if (position >= count) {
			home.bannerPager.setCurrentItem(1);
		}
		// Clearing paused makes HomeRotateThread skip message 4 on its next tick.
		home.paused = false;

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// This request is repeated on every scroll callback, so a horizontal swipe stays with the
		// banner.
		home.bannerPager.getParent()
				.requestDisallowInterceptTouchEvent(true);

	}

}
