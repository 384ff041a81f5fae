/*
 * Robolectric tests of the search screen Appsou and the favourites screen Collect, each starting
 * from a Home that setUp builds against a fresh CatalogServer. Search is driven by a hot word in
 * the floating barrage, by the search button with paging through AppsouScrollListener, and by the
 * keyboard; results open a download panel or App. Collect is filled by liking an app in App and is
 * read again when its screen restarts. waitForResults must follow every search, because results
 * are posted back after the searching flag falls.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.download.AppState;
import app.download.AppsouScrollListener;
import catalog.CatalogServer;
import catalog.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchAndFavouritesTest {
	CatalogServer server;
	Home home;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.newProcess();
		home = Host.startHome().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String startedClass() {
		return Host.nextStarted(3000).getComponent().getClassName();
	}

	/**
	 * Waits at most five seconds for the searching flag to clear.
	 */
	static void waitForResults(Appsou sou) {
		assertTrue(Host.waitFor(() -> !sou.searching, 5000));
		// Runs what the search posted before it ended.
		Host.waitFor(() -> false, 0);
	}

	@Test
	public void searchByHotWordButtonAndKeyboardWithPagesEmptyViewClearAndBack() {
		home.tab1TopView.findViewById(R.id.ui_home_top2_search).performClick();
		// Set before Appsou is built: at xhdpi one dp is two pixels, so a size given in dp or sp
		// would read 52 rather than 26.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		Appsou sou = Robolectric.buildActivity(Appsou.class, Host.nextStarted(3000)).setup().get();
		assertEquals(6, sou.barrageViews.size());
		// The barrage's size is in pixels already, at any density.
		assertEquals(26, sou.textSizePx);
		assertEquals(26, ((TextView) sou.barrageViews.get(0)).getTextSize(), 0.5f);
		// The barrage words turn visible only after the screen starts, so a visible one is awaited
		// before it is clicked.
		assertTrue(Host.waitFor(() -> sou.barrageViews.stream().anyMatch(v -> v.getVisibility() == View.VISIBLE), 5000));
		TextView word = (TextView) sou.barrageViews.stream().filter(v -> v.getVisibility() == View.VISIBLE).findFirst().get();
		word.performClick();
		waitForResults(sou);
		assertEquals(word.getText().toString(), Appsou.keyword);
		assertTrue(sou.items.size() > 0);

		// By button: two pages, then the end.
		sou.searchEdit.setText("单机");
		sou.findViewById(R.id.ui_appsou_top_sousuo).performClick();
		waitForResults(sou);
		assertEquals(6, sou.items.size());
		// State 0 is SCROLL_STATE_IDLE; each idle scroll asks for the next page: 6 rows, then 8,
		// then nothing more, which resets page to 0.
		AppsouScrollListener scroll = new AppsouScrollListener(sou);
		scroll.onScrollStateChanged(sou.resultList, 0);
		waitForResults(sou);
		assertEquals(8, sou.items.size());
		scroll.onScrollStateChanged(sou.resultList, 0);
		waitForResults(sou);
		assertEquals(0, sou.page);
		// With page back at 0, a further scroll starts no search.
		scroll.onScrollStateChanged(sou.resultList, 0);
		assertFalse(sou.searching);
		// Icons load in the background and replace each row's icon with a Bitmap.
		assertTrue(Host.waitFor(() -> sou.items.stream().allMatch(a -> a.get("icon") instanceof Bitmap), 5000));

		// The panel of a result: a mirror opens Webview with the app; the icon opens App.
		sou.adapter.getView(0, null, sou.resultList).findViewById(R.id.ui_home_listitem_down).performClick();
		assertEquals(View.VISIBLE, sou.downPanel.getVisibility());
		sou.downList.performItemClick(null, 0, 0);
		assertEquals(Webview.class.getName(), startedClass());
		// The very map of the first result, not a copy, becomes AppState.selectedApp.
		assertSame(sou.items.get(0), AppState.selectedApp);
		sou.iconView.performClick();
		assertEquals(App.class.getName(), startedClass());
		sou.adapter.getView(1, null, sou.resultList).findViewById(R.id.ui_home_listitem_view).performClick();
		assertEquals(App.class.getName(), startedClass());
		assertSame(sou.items.get(1), App.appinfo);

		// By keyboard: nothing found shows the empty view.
		sou.searchEdit.setText("没有这个游戏");
		sou.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForResults(sou);
		assertEquals(0, sou.items.size());
		assertEquals(View.VISIBLE, sou.emptyView.getVisibility());

		// Clearing the search shows the barrage again.
		sou.findViewById(R.id.ui_appsou_top_clear).performClick();
		assertEquals("", sou.searchEdit.getText().toString());
		assertEquals(View.VISIBLE, sou.barrageLayout.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back first closes the open download panel; only a second back finishes the screen.
		sou.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, sou.downPanel.getVisibility());
		assertFalse(sou.isFinishing());
		sou.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(sou.isFinishing());
	}

	@Test
	public void collectListsWhatAppSavedWithIconsAndItsPanel() {
		// Row 1 of Home's list opens App for the app with id 2, whose like button saves it as a
		// favourite.
		home.appListAdapter.getView(1, null, home.mainList).findViewById(R.id.ui_home_listitem_view).performClick();
		App app = Robolectric.buildActivity(App.class, Host.nextStarted(3000)).setup().get();
		app.likeButton.performClick();

		ActivityController<Collect> controller = Robolectric.buildActivity(Collect.class).setup();
		Collect collect = controller.get();
		// Collect reads the saved favourite when it is built, and the icon follows later.
		assertEquals(1, collect.favorites.size());
		assertEquals("像素农场", collect.favorites.get(0).get("title"));
		assertTrue(Host.waitFor(() -> collect.favorites.get(0).get("icon") instanceof Bitmap, 5000));

		collect.favoriteAdapter.getView(0, null, collect.collectList).findViewById(R.id.ui_home_listitem_view).performClick();
		assertEquals(App.class.getName(), startedClass());
		assertEquals("2", App.appinfo.get("id"));

		collect.favoriteAdapter.getView(0, null, collect.collectList).findViewById(R.id.ui_home_listitem_down).performClick();
		assertEquals(1, collect.downItems.size());
		collect.downloadList.performItemClick(null, 0, 0);
		assertEquals(Webview.class.getName(), startedClass());
		assertEquals("http://appserver.example:888/down/2.zip", Webview.WebURL);
		assertSame(collect.favorites.get(0), AppState.selectedApp);

		// Removed in App meanwhile: back on the screen, the list shows none.
		app.likeButton.performClick();
		// After the second like removes the favourite, restarting the screen reads the favourites
		// again and finds none.
		controller.pause().stop().restart().start().resume();
		assertEquals(0, collect.collectList.getCount());
	}
}
