/*
 * Serves Home's ViewPager from the prebuilt views in home.pageViews. Each view serves as its own
 * page key: it is added to the container on instantiate and removed on destroy.
 */
package app.download;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zendeno.yougais.Home;

public class HomePagerAdapter extends PagerAdapter {
	public final Home home;

	public HomePagerAdapter(Home home) {
		this.home = home;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView(home.pageViews.get(position));
	}

	@Override
	public int getCount() {
		return home.pageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View p = home.pageViews.get(position);
		view.addView(p);
		return p;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check matches because instantiateItem returns the view itself.
		return view == object;
	}

}
