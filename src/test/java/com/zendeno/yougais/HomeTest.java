/*
 * Checks Home and the screens reached from it against a local catalogue server. It covers the
 * catalogue rows, banners, tags and hot words, paging on scroll, and settings saved to
 * Configuration.bo. It also covers the update offer, back-key handling, temp-file cleanup and the
 * config cache that logoActivity checks. setUp starts the server and calls Host.newProcess,
 * tearDown stops it, and most tests then start Home through Host.startHome. Activities the app
 * opens are read back one by one with Host.nextStarted, and work on other threads is awaited with
 * Host.waitFor.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.AppState;
import app.download.HomeScrollListener;
import app.helpers.AppUtil;
import catalog.CatalogServer;
import catalog.Host;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	CatalogServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.newProcess();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String startedClass() {
		Intent next = Host.nextStarted(3000);
		// Null when nothing started within 3 s, so the calling assertion fails on the name instead
		// of a null pointer.
		return next == null ? null : next.getComponent().getClassName();
	}

	static void assertSearchFor(String words, View clicked) {
		clicked.performClick();
		assertEquals(Appsou.class.getName(), startedClass());
		// A tag or hot-word search sets pendingSearch and keyword, while the plain search button
		// leaves pendingSearch false.
		assertTrue(Appsou.pendingSearch);
		assertEquals(words, Appsou.keyword);
	}

	@Test
	public void firstStartReachesHomeWithTheCatalogue() {
		Home home = Host.startHome().get();
		// Three banners are expected; the banner view list holds two views more than that.
		assertEquals(3, home.bannerViews.size() - 2);
		String[] titles = new String[home.appList.size()];
		for (int i = 0; i < titles.length; i++) titles[i] = (String) home.appList.get(i).get("title");
		assertEquals(Arrays.asList("星际远征", "像素农场", "极速狂飙", "三国志略", "糖果消消乐", "城市跑酷"), Arrays.asList(titles));
	}

	@Test
	public void tabOneBannersBalloonsIconsPagesAndHotWords() throws Exception {
		Home home = Host.startHome().get();
		home.bannerViews.get(2).performClick();
		assertEquals(App.class.getName(), startedClass());
		// Banner view 2 opens the App page for catalogue item id 2.
		assertEquals("2", App.appinfo.get("id"));

		View balloon = home.balloonView.findViewById(R.id.ui_home_balloon_bj0);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("动作", ((TextView) home.balloonView.findViewById(R.id.ui_home_balloon_wz0)).getText().toString());
		assertSearchFor("动作", balloon);

		// Icons load on other threads; within 5 s every row must hold a Bitmap.
		assertTrue(Host.waitFor(() -> home.appList.stream().allMatch(a -> a.get("icon") instanceof Bitmap), 5000));

		// Scrolled to the end: the next pages, until the server says </Empty>. A page that does
		// not come is asked for again.
		HomeScrollListener scroll = new HomeScrollListener(home);
		// Stopped first so the first scroll's page request fails.
		server.stop();
		// Trace: with the server down the list stays at 6, then the server is restarted; the next
		// pages bring 12 and 14, and the last scroll finds nothing more, so 14 stays.
		int[] sizes = {6, 12, 14, 14};
		for (int size : sizes) {
			// Selecting the last row and waiting until it shows makes the listener see the list at
			// its end; state 0 is the idle scroll state.
			home.mainList.setSelection(home.mainList.getCount() - 1);
			Host.waitFor(() -> home.mainList.getLastVisiblePosition() == home.mainList.getCount() - 1, 1000);
			scroll.onScrollStateChanged(home.mainList, 0);
			// loading must turn false once each request ends, whether a page came or not.
			assertTrue(Host.waitFor(() -> !home.loading, 5000));
			assertEquals(size, home.appList.size());
			if (size == 6) server = Host.serve();
		}
		assertEquals("龙骑士", home.appList.get(10).get("title"));
		assertEquals(0, home.startPageIndex);
	}

	@Test
	public void tabTwoAndThreeTagsSearch() {
		Home home = Host.startHome().get();
		LinearLayout top1 = home.tab2View.findViewById(R.id.ui_home_tab2_top1);
		LinearLayout top2 = home.tab2View.findViewById(R.id.ui_home_tab2_top2);
		// Three tags in each top row; the first of top1 searches for its own text.
		assertEquals(3, top1.getChildCount());
		assertEquals(3, top2.getChildCount());
		assertSearchFor("动作", top1.getChildAt(0));

		LinearLayout classes = home.tab2View.findViewById(R.id.ui_home_tab2_typeclass);
		assertEquals(4, classes.getChildCount());
		LinearLayout row = (LinearLayout) ((LinearLayout) classes.getChildAt(1)).getChildAt(0);
		assertSearchFor("角色扮演", row.getChildAt(0));
		LinearLayout labels = (LinearLayout) ((LinearLayout) row.getChildAt(1)).getChildAt(0);
		assertSearchFor("仙侠", labels.getChildAt(0));

		assertSearchFor("本周精选", home.tab3View.findViewById(R.id.ui_home_tab3_3));
	}

	@Test
	public void settingsAreSavedAndReadBackOnTheNextStart() {
		Home home = Host.startHome().get();
		// Three threads is the default; unchecking multi-threaded download sets one at once, and
		// both switches are written to Configuration.bo straight away.
		assertEquals(3, AppState.downloadManager.config.threadCount);
		home.multiThreadCheck.performClick();
		assertEquals(1, AppState.downloadManager.config.threadCount);
		home.removePackageCheck.performClick();
		String saved = AppUtil.readFile(AppState.getFilesPath(home) + "config/Configuration.bo");
		assertTrue(saved.contains("<Multithreadeddownload>false</Multithreadeddownload>"));
		assertTrue(saved.contains("<Removetheinstallationpackage>true</Removetheinstallationpackage>"));

		home.tab4View.findViewById(R.id.ui_home_tab4_privacypolicy).performClick();
		Intent page = Host.nextStarted(1000);
		assertEquals(Webview2.class.getName(), page.getComponent().getClassName());
		// The privacy policy reaches Webview2 as the WebURL extra, which Webview2 then loads.
		assertEquals("http://portal.example:888/20/g2.aspx", page.getStringExtra("WebURL"));
		Webview2 shown = Robolectric.buildActivity(Webview2.class, page).setup().get();
		assertEquals("http://portal.example:888/20/g2.aspx", shadowOf(shown.webView).getLastLoadedUrl());

		// After a new process, Home must restore both switches and the thread count from the saved
		// file.
		Host.newProcess();
		Home again = Host.startHome().get();
		assertFalse(again.multiThreadCheck.isChecked());
		assertTrue(again.removePackageCheck.isChecked());
		assertEquals(1, AppState.downloadManager.config.threadCount);
	}

	@Test
	public void tabOnePinnedBarOpensDownloadsScanAndSearchAndShowsHotWords() {
		Home home = Host.startHome().get();
		home.tab1TopView.findViewById(R.id.ui_home_top2_down).performClick();
		assertEquals(DownList.class.getName(), startedClass());
		home.tab1TopView.findViewById(R.id.ui_home_top2_qr).performClick();
		assertEquals(com.zxing.activity.CaptureActivity.class.getName(), startedClass());
		home.tab1TopView.findViewById(R.id.ui_home_top2_search).performClick();
		assertEquals(Appsou.class.getName(), startedClass());
		assertFalse(Appsou.pendingSearch);

		TextView pinnedBox = home.tab1TopView.findViewById(R.id.ui_home_top2_search_s);
		List<String> hotWords = Arrays.asList("星际远征", "像素农场", "赛车", "三国", "消除", "跑酷");
		assertTrue(Host.waitFor(() -> hotWords.contains(pinnedBox.getText().toString()), 6000));
		assertEquals(pinnedBox.getText().toString(), home.topSearchText.getText().toString());
	}

	@Test
	public void newerVersionIsOfferedAndItsPackageGoesToTheInstaller() {
		Home home = Host.startHome().get();
		// The update dialog appears only after the version check completes, so its arrival is
		// polled.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游改尚 v3.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = Host.nextStarted(5000);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The update took the cached config away: the next Home closes and offers nothing.
		Home closed = Robolectric.buildActivity(Home.class).setup().get();
		assertTrue(closed.isFinishing());
		// The new Home finishes at once yet still learns remoteVersion; the unchanged latest
		// dialog shows no second offer appeared.
		assertTrue(Host.waitFor(() -> closed.remoteVersion != null, 5000));
		Host.waitFor(() -> false, 0);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backClosesThePanelThenReturnsToTabOneThenExitsOnASecondPress() {
		Home home = Host.startHome().get();
		View row = home.appListAdapter.getView(0, null, home.mainList);
		row.findViewById(R.id.ui_home_listitem_down).performClick();
		// Row 0 has two mirrors; position 1 picks the second, whose link opens in the Webview and
		// selects that row's app.
		assertEquals(View.VISIBLE, home.downloadView.getVisibility());
		assertEquals(2, home.downloadItems.size());
		home.downloadList.performItemClick(null, 1, 0);
		assertEquals(Webview.class.getName(), startedClass());
		assertEquals("http://catalog.example:888/down/1.apk", Webview.WebURL);
		assertSame(home.appList.get(0), AppState.selectedApp);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only closes the open panel.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, home.downloadView.getVisibility());

		home.classTab.performClick();
		assertEquals(1, home.mainPager.getCurrentItem());
		// With no panel open, back on another tab returns to tab 0.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, home.mainPager.getCurrentItem());

		// On tab 0 the first back only shows a toast; the second finishes Home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一下退出游改尚", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void leavingHomeRemovesStrayTempFiles() {
		ActivityController<Home> controller = Host.startHome();
		Home home = controller.get();
		// One stray file in .tempFile and one unknown APK in ApkFile; both vanish after Home is
		// destroyed, on another thread, hence the wait.
		File stray = new File(AppState.getYouGaileDir(home) + ".tempFile/stray.tmp");
		AppUtil.writeFile(stray.getPath(), "x");
		File unknown = new File(AppState.getYouGaileDir(home) + "ApkFile/unknown.apk");
		AppUtil.writeFile(unknown.getPath(), "x");
		controller.pause().stop().destroy();
		assertTrue(Host.waitFor(() -> !stray.exists() && !unknown.exists(), 5000));
	}

	@Test
	public void configIsTakenFromAFreshCacheAndRejectedWhenMalformed() {
		logoActivity logo = Robolectric.buildActivity(logoActivity.class).setup().get();
		File cache = new File(AppState.getFilesPath(logo) + "config/xmlbubble.bo");
		// With the server up the check passes and writes the cache file.
		assertTrue(logoActivity.checkConfig(logo));
		assertTrue(cache.exists());
		server.stop();
		// A cache of the last three hours is used as it is.
		assertTrue(logoActivity.checkConfig(logo));
		// An older one is fetched again, and a failed fetch fails the check.
		cache.setLastModified(System.currentTimeMillis() - 4 * 3600000L);
		assertFalse(logoActivity.checkConfig(logo));
		// Writing the file makes it fresh again, so this check reads the cache as it is and
		// rejects the malformed content.
		AppUtil.writeFile(cache.getPath(), "<ys></ys>");
		assertFalse(logoActivity.checkConfig(logo));
	}
}
