package app.download;

import android.view.View;
import android.view.ViewGroup;

import com.zendeno.yougais.App;

public class AppPagerAdapter extends c.s.a.a {
	public final App app;

	public AppPagerAdapter(App app) {
		this.app = app;
	}

	@Override
	public void a(ViewGroup view, int position, Object object) {
		view.removeView(app.tabViews.get(position));
	}

	@Override
	public int b() {
		return app.tabViews.size();
	}

	@Override
	public Object c(ViewGroup view, int position) {
		View p = app.tabViews.get(position);
		view.addView(p);
		return p;
	}

	@Override
	public boolean d(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
