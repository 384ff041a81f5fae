/*
 * Feeds the App screen's ViewPager from the prebuilt views in app.tabViews. Each view serves as
 * its own page key: it is added to the container on instantiate and removed on destroy.
 */
package app.download;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zendeno.yougais.App;

public class AppPagerAdapter extends PagerAdapter {
	public final App app;

	public AppPagerAdapter(App app) {
		this.app = app;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView(app.tabViews.get(position));
	}

	@Override
	public int getCount() {
		return app.tabViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View p = app.tabViews.get(position);
		view.addView(p);
		return p;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check matches because instantiateItem returns the view itself.
		return view == object;
	}

}
