/*
 * Supplies the home screen's banner pager with views that Home has already built. It adds a view
 * when the pager asks for that position and removes it when the pager drops the page.
 */
package app.download;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zendeno.yougais.Home;

public class HomeBannerAdapter extends PagerAdapter {
    public final Home home;

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Pages are prebuilt banner views, so destroying one only detaches it; it stays in
        // bannerViews for later reuse.
        container.removeView(home.bannerViews.get(position));
    }

    @Override
    public int getCount() {
        // Read live from Home; after bannerViews changes, notifyDataSetChanged is needed for the
        // pager to see the new count.
        return home.bannerViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        View view = home.bannerViews.get(position);
        container.addView(view);
        return view;
    }

    public HomeBannerAdapter(Home home) {
        super();
        this.home = home;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
