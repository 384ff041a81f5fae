package app.download;

import androidx.viewpager.widget.ViewPager;

import com.zendeno.yougais.Home;

public class HomeBannerPageListener implements ViewPager.OnPageChangeListener {
	public final Home home;

	public HomeBannerPageListener(Home home) {
		this.home = home;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// wrap around at both ends of the banner pages
		int count = home.bannerViews.size() - 1;
		if (arg0 < 1) {
			home.bannerPager.setCurrentItem(count - 1);
		} else if (arg0 >= count) {
			home.bannerPager.setCurrentItem(1);
		}
		home.paused = false;

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		home.bannerPager.getParent()
				.requestDisallowInterceptTouchEvent(true);

	}

}
