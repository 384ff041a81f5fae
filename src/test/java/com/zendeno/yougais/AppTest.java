/*
 * Robolectric tests of the App detail screen and the screens it opens. Each test gets a
 * CatalogServer from Host.serve, a fresh process from Host.newProcess and a started Home. The
 * helpers open App the way a tap would: they click a row, take the intent from Host.nextStarted,
 * build the activity from it, then poll with Host.waitFor until the loading bar is gone.
 * Assertions read the activities' public fields, the latest toast through ShadowToast, and the
 * files under AppState.getFilesPath.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.download.AppScrollListener;
import app.download.AppState;
import app.helpers.AppUtil;
import catalog.CatalogServer;
import catalog.Host;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
	/**
	 * Stopped in tearDown after every test; the comment test reads its stored comments directly.
	 */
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

	/** Starts the App activity that the last click asked for, and waits for its details. */
	static App started() {
		Intent intent = Host.nextStarted(3000);
		// The next started intent must name App, which catches a click that opened something else
		// before anything is built.
		assertEquals(App.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through its creation lifecycle with the intent exactly as the
		// click produced it.
		App app = Robolectric.buildActivity(App.class, intent).setup().get();
		// The details count as shown once the loading bar is GONE; if that takes more than 5000
		// ms, the test fails here.
		assertTrue(Host.waitFor(() -> app.loadingBar.getVisibility() == View.GONE, 5000));
		return app;
	}

	/** App for Home's row at index, as a tap on the row opens it. */
	App openFromHome(int index) {
		// getView builds a fresh row with no recycled view, and a click on its
		// ui_home_listitem_view child stands in for the user's tap on the row.
		home.appListAdapter.getView(index, null, home.mainList).findViewById(R.id.ui_home_listitem_view).performClick();
		return started();
	}

	static void edit(App app, String text) {
		app.commentInput.setText(text);
		// Action code 4 is EditorInfo.IME_ACTION_SEND, so this submits the comment as the
		// keyboard's send key would.
		app.commentInput.onEditorAction(4);
	}

	@Test
	public void detailsCommentsRelatedFavouriteShareSourceTabsAndBack() {
		App app = openFromHome(0);
		assertEquals("星际远征(Star Voyage)", app.nameView.getText().toString());
		// classInfoView joins class, size with MB, and version with three spaces between them.
		assertEquals("动作冒险   86.5MB   V2.4.1", app.classInfoView.getText().toString());
		assertEquals("标签：免费  中文", app.labelView.getText().toString());
		assertEquals("无限能量版", app.appNoteView.getText().toString());
		assertEquals("评论(7)", app.commentRadio.getText().toString());
		assertTrue(Host.waitFor(() -> app.screenshotBitmaps.size() == 3, 5000));

		// Comments: a reused row, then the next page and its end.
		assertEquals(6, app.comments.size());
		View row = app.commentAdapter.getView(1, null, app.commentListView);
		// Passing the row back as the recycled view must return that same view, which shows the
		// adapter reuses rows.
		assertSame(row, app.commentAdapter.getView(0, row, app.commentListView));
		AppScrollListener scroll = new AppScrollListener(app);
		// State 0 is SCROLL_STATE_IDLE; an idle state at the end of the list loads the seventh
		// comment and leaves loaded false.
		scroll.onScrollStateChanged(app.commentListView, 0);
		assertTrue(Host.waitFor(() -> app.comments.size() == 7 && !app.loaded, 5000));
		scroll.onScrollStateChanged(app.commentListView, 0);
		// A second idle scroll past the last comment sets commentPage to 0, which marks the list
		// as finished.
		assertTrue(Host.waitFor(() -> app.commentPage == 0, 5000));

		// The first tap writes the favourite into SaveFavorites.bo; the second shows the removal
		// toast and leaves the file empty.
		app.likeButton.performClick();
		assertTrue(AppUtil.readFile(AppState.getFilesPath(app) + "config/SaveFavorites.bo").contains("<id>1</id><title>星际远征</title>"));
		app.likeButton.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppUtil.readFile(AppState.getFilesPath(app) + "config/SaveFavorites.bo"));

		app.shareButton.performClick();
		// The share button starts a chooser, and the share intent itself is read from its
		// EXTRA_INTENT.
		Intent share = Host.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《星际远征》"));

		app.sourceView.performClick();
		assertEquals(Webview.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		assertEquals("http://catalog.example:888/src/1", Webview.WebURL);
		// assertSame shows the source click stores App.appinfo itself as AppState.selectedApp.
		assertSame(App.appinfo, AppState.selectedApp);

		app.commentRadio.performClick();
		assertEquals(1, app.viewPager.getCurrentItem());
		assertTrue(app.commentRadio.isChecked());
		assertFalse(app.infoRadio.isChecked());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the comment tab returns the pager to page 0 instead of leaving the screen.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, app.viewPager.getCurrentItem());

		// A related app opens its own detail page.
		assertEquals(2, app.appList.size());
		// tab3List holds the related apps. A click on the first finishes this App, and the started
		// App shows id 6.
		app.appListAdapter.getView(0, null, app.tab3List).findViewById(R.id.ui_home_listitem_view).performClick();
		assertTrue(app.isFinishing());
		started();
		assertEquals("6", App.appinfo.get("id"));
	}

	@Test
	public void commentsArePostedEncodedAndRefusalsShown() {
		App app = openFromHome(0);
		edit(app, "");
		assertEquals("请填写评论内容！", ShadowToast.getTextOfLatestToast());

		// The text contains & and +, which change a form field unless they are encoded; the stored
		// text, field 6 of the server's first record for app 1, must match it exactly.
		String text = "很好玩 & 推荐+1";
		edit(app, text);
		assertTrue(Host.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(text, app.comments.get(0).get("text"));
		assertEquals(text, server.comments.get("1").get(0)[6]);

		// Sending the same text again must bring the server's duplicate-comment refusal as a
		// toast.
		edit(app, text);
		assertTrue(Host.waitFor(() -> "请勿重复评论".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void screenshotViewerPagesTurnsLandscapeUprightFollowsDotsAndCloses() {
		App app = openFromHome(0);
		assertTrue(Host.waitFor(() -> app.screenshotBitmaps.size() == 3, 5000));
		int landscape = 0;
		while (app.screenshotBitmaps.get(landscape).getWidth() < app.screenshotBitmaps.get(landscape).getHeight()) landscape++;
		app.screenshotList.getChildAt(landscape).performClick();
		Intent intent = Host.nextStarted(1000);
		assertEquals(Screenshot.class.getName(), intent.getComponent().getClassName());
		Screenshot viewer = Robolectric.buildActivity(Screenshot.class, intent).setup().get();

		assertEquals(3, viewer.pageViews.size());
		assertEquals(landscape, viewer.pager.getCurrentItem());
		Bitmap upright = ((BitmapDrawable) viewer.pageViews.get(landscape).getBackground()).getBitmap();
		// The landscape shot is shown upright as 240 by 400, and the source's pixel at (0, 0) must
		// equal the page bitmap's pixel at (120, 200).
		assertEquals(240, upright.getWidth());
		assertEquals(400, upright.getHeight());
		assertEquals(app.screenshotBitmaps.get(landscape).getPixel(0, 0), upright.getPixel(120, 200));

		// The next page wraps around, so landscape 2 gives 0.
		int next = (landscape + 1) % 3;
		viewer.pager.setCurrentItem(next);
		// After paging, the new page's dot differs from the old one and has the centre colour of
		// img_screenshot_bs.
		assertNotEquals(dot(viewer, landscape), dot(viewer, next));
		assertEquals(dot(viewer, next), centre(((BitmapDrawable) viewer.getDrawable(R.drawable.img_screenshot_bs)).getBitmap()));

		// A tap on any page closes the viewer.
		viewer.pageViews.get(next).performClick();
		assertTrue(viewer.isFinishing());
	}

	static int dot(Screenshot viewer, int index) {
		return centre(((BitmapDrawable) ((ImageView) viewer.indicator.getChildAt(index)).getDrawable()).getBitmap());
	}

	/**
	 * One centre pixel is enough to tell the two dot drawables apart.
	 */
	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void downloadPanelListsMirrorsAndOpensThemInWebview() {
		App app = openFromHome(0);
		// ui_app_down_go opens the download panel, and item 1 is the mirror entry. Its click opens
		// the mirror's address in Webview with app.selectedApp as the download record.
		app.findViewById(R.id.ui_app_down_go).performClick();
		assertEquals(View.VISIBLE, app.downPanel.getVisibility());
		assertEquals("镜像下载", app.downloadItems.get(1).get("title"));
		app.downList.performItemClick(null, 1, 0);
		assertEquals(Webview.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		assertEquals("http://catalog.example:888/down/1.apk", Webview.WebURL);
		assertSame(app.selectedApp, AppState.selectedApp);

		app.downShareButton.performClick();
		Intent share = Host.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		// The panel's share text must end with the app page query for id 1.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app.aspx?i=1"));
		app.downIconView.performClick();
		// The icon finishes this App and starts a new one.
		assertTrue(app.isFinishing());
		assertEquals(App.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void favouritesMatchWholeIdsAndRemoveOnlyTheirOwnItem() {
		String file = AppState.getFilesPath(home) + "config/SaveFavorites.bo";
		// An item with id 12 is saved first, so adding id 1 must not match it through the shared
		// leading digit.
		AppUtil.writeFile(file, "<item><id>12</id><title>卡丁车大赛</title></item>");
		App app = openFromHome(0);
		app.likeButton.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The new favourite is placed before the existing item, and removing it must leave the
		// id-12 item byte for byte.
		assertTrue(AppUtil.readFile(file).startsWith("<item><id>1</id>"));
		app.likeButton.performClick();
		assertEquals("<item><id>12</id><title>卡丁车大赛</title></item>", AppUtil.readFile(file));
	}

	@Test
	public void mirrorsThatAreNotAnAddressAndATitleAreDropped() {
		App app = openFromHome(0);
		app.selectedApp = new HashMap<>(App.appinfo);
		// Four entries are separated by ||. Only two survive, and the second of them is the c
		// address; the one with no title and the one with a third field are gone.
		app.selectedApp.put("down", "http://a/1.apk|一||broken||http://b/2.apk|二|extra||http://c/3.apk|三");
		app.showDownloadPanel();
		assertEquals(2, app.downloadItems.size());
		assertEquals("http://c/3.apk", app.downloadItems.get(1).get("downurl"));
	}

	@Test
	public void timeAgoGivesJustNowOrTheLargestChangedField() {
		App app = openFromHome(0);
		// Thirty seconds ago is reported as the just-now text.
		assertEquals("刚刚", app.formatTimeAgo(new Date(System.currentTimeMillis() - 30000)));
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -2);
		// Two years back gives the year count, since the largest changed field is the year.
		assertEquals("2年前", app.formatTimeAgo(lastYear.getTime()));
	}
}
