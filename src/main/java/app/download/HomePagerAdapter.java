package app.download;

import android.view.View;
import android.view.ViewGroup;

import com.zendeno.yougais.Home;

public class HomePagerAdapter extends c.s.a.a {
	public final Home home;

	public HomePagerAdapter(Home home) {
		this.home = home;
	}

	@Override
	public void a(ViewGroup view, int position, Object object) {
		view.removeView(home.pageViews.get(position));
	}

	@Override
	public int b() {
		return home.pageViews.size();
	}

	@Override
	public Object c(ViewGroup view, int position) {
		View p = home.pageViews.get(position);
		view.addView(p);
		return p;
	}

	@Override
	public boolean d(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
