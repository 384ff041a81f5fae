package catalog;

import android.widget.TextView;

import com.zendeno.yougais.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The start: mvn test -Dtest=StartApp. Serves the catalogue, launches the app from logoActivity
 * under Robolectric and prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CatalogServer server = Host.serve();
		Host.newProcess();
		Home home = Host.startHome().get();
		Host.waitFor(() -> false, 2000);
		StringBuilder out = new StringBuilder("Home tabs:");
		for (TextView tab : new TextView[]{home.homeTab, home.classTab, home.topTab, home.setupTab}) {
			out.append(' ').append(tab.getText());
		}
		out.append("\nBanners: ").append(home.bannerViews.size() - 2).append("\nList:");
		for (HashMap<String, Object> app : home.appList) {
			out.append("\n  ").append(app.get("title")).append("  ").append(app.get("info"))
					.append(app.get("icon") instanceof android.graphics.Bitmap ? "  (icon loaded)" : "");
		}
		System.out.println(out);
		server.stop();
	}
}
