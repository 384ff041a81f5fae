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
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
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
	public void onPageScrolled(int arg0, float arg1, int arg2){
	}

}
