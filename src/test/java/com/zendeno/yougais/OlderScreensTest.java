/*
 * Robolectric tests of the older screens: the catalogue list YgsActivity with its tabs, paging,
 * search, menu and back key, the category picker ClassActivity, the detail page AppActivity, the
 * download screens DownManagement and DownFileList, Installer, Login and Userinfo. Each test gets
 * a CatalogServer from Host.serve() and stops it afterwards; tests that need no server stop it at
 * once and call static methods directly. Screens are driven by clicks, touches and menu items. The
 * activities they start are read back in order with Host.nextStarted, which gives null when
 * nothing starts in time.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.AppState;
import app.helpers.AppUtil;
import app.helpers.download.DownloadManager;
import app.helpers.download.DownloadTask;
import catalog.CatalogServer;
import catalog.Host;

import com.zendeno.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	/**
	 * Made fresh for each test by setUp and stopped by tearDown, even in tests that already
	 * stopped it early.
	 */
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

	/**
	 * Class name of the next activity started within three seconds; nextStarted gives null when
	 * none starts, so this then fails with a NullPointerException rather than an assertion.
	 */
	static String started() {
		return Host.nextStarted(3000).getComponent().getClassName();
	}

	/**
	 * Passes only once the list has stopped loading and holds exactly count rows, waiting at most
	 * five seconds; a list that overshoots count fails too.
	 */
	static void listed(YgsActivity ygs, int count) {
		assertTrue(Host.waitFor(() -> !ygs.listController.loading && ygs.listController.items.size() == count, 5000));
	}

	/**
	 * A bare ACTION_UP at (0, 0) with no ACTION_DOWN before it, for views that act on touch events
	 * rather than on performClick.
	 */
	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Title of the most recent AlertDialog; fails if none has been shown yet.
	 */
	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void catalogueListPagesSearchTabsUpdatePromptMenuAndBack() throws Exception {
		// On a slow server a tab picked at once lists its own query only, and so does its next page.
		server.listPauseMs = 1500;
		YgsActivity ygs = Robolectric.buildActivity(YgsActivity.class).setup().get();
		// The dht_rm tab must list six rows, and each row's id must map on the server to an app
		// whose field 19 contains the tab's word 热点.
		ygs.findViewById(R.id.dht_rm).performClick();
		listed(ygs, 6);
		for (HashMap<String, Object> item : ygs.listController.items) {
			assertTrue(server.apps.get(item.get("id"))[19].contains("热点"));
		}
		// The update dialog appears on its own after the list loads, so it is awaited rather than
		// checked at once.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("更新通知  v1.0 > v3.1", dialogTitle());
		ygs.findViewById(R.id.dht_zx).performClick();
		android.widget.ListView list = ygs.listController.listView;
		// State 0 is SCROLL_STATE_IDLE; an idle scroll while the list is still at its top must not
		// fetch another page, so the count stays at the first page's 10.
		ygs.listController.onScrollStateChanged(list, 0);
		listed(ygs, 10);
		// With row 9, the last row, visible, an idle scroll loads the next page: 10 + 4 = 14 rows,
		// all with distinct ids, so no page is listed twice.
		list.setSelection(9);
		Host.waitFor(() -> list.getLastVisiblePosition() == 9, 1000);
		ygs.listController.onScrollStateChanged(list, 0);
		listed(ygs, 14);
		assertEquals(14, ygs.listController.items.stream().map(item -> item.get("id")).distinct().count());
		server.listPauseMs = 0;
		// Row 13 is the last row; clicking it opens AppActivity and stores that row's id, parsed
		// from its string, in the static selectedRowId.
		ygs.listController.onItemClick(null, null, 13, 0);
		assertEquals(AppActivity.class.getName(), started());
		assertEquals(Long.parseLong((String) ygs.listController.items.get(13).get("id")), YgsActivity.selectedRowId);

		// A search hides the tab strip and lists only its results; clearing it restores the tab's
		// 10 rows and shows the tabs again.
		ygs.searchEdit.setText("三国");
		ygs.findViewById(R.id.btn_search).performClick();
		listed(ygs, 1);
		assertEquals(View.GONE, ygs.tabScroll.getVisibility());
		ygs.findViewById(R.id.ib_search_clear).performClick();
		listed(ygs, 10);
		assertEquals(View.VISIBLE, ygs.tabScroll.getVisibility());
		ygs.findViewById(R.id.dht_rm).performClick();
		listed(ygs, 6);

		// 文件管理 in a process that YgsActivity started lists a finished package, its name not yet known.
		ygs.onOptionsItemSelected(new RoboMenuItem(0));
		// Puts a finished package in the download folder and adds a downinfo row for it by hand,
		// with status 2 and only a title in gameinfo.
		Files.copy(new File("target/apks/10.apk").toPath(), new File(AppState.downloadManager.config.fileDir + "10.apk").toPath());
		android.database.sqlite.SQLiteDatabase db = AppState.downloadManager.openDatabase();
		db.execSQL("insert into downinfo (dir, filename, gameinfo, status) values (?, '10.apk', '<title>迷宫探险</title>', 2)", new Object[]{AppState.downloadManager.config.fileDir});
		db.close();
		// The file list is built from the intent that menu item 0 started; it must stay open and
		// show the title taken from gameinfo.
		DownFileList files = Robolectric.buildActivity(DownFileList.class, Host.nextStarted(3000)).setup().get();
		assertFalse(files.isFinishing());
		assertTrue(Host.waitFor(() -> files.items.size() == 1, 5000));
		assertEquals("迷宫探险", files.items.get(0).get("title"));
		// Nothing else was started meanwhile: with nothing queued, nextStarted(0) gives null.
		assertEquals(null, Host.nextStarted(0));
		ygs.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(DownManagement.class.getName(), started());
		// Items 3 and 5 show fixed dialogs; item 4 asks the server for the version, so its dialog
		// is awaited before its title is checked.
		ygs.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("关于游改尚", dialogTitle());
		ygs.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals("关于版权", dialogTitle());
		ygs.onOptionsItemSelected(new RoboMenuItem(4));
		assertTrue(Host.waitFor(() -> dialogTitle().startsWith("版本检查"), 5000));
		assertEquals("版本检查 v1.0 > v3.1", dialogTitle());
		// Confirming starts an intent whose data is the download link of the newer package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = Host.nextStarted(1000);
		assertEquals("http://portal.example:888/files/yougais-3.1.apk", download.getDataString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back only shows a toast; the second back finishes the screen.
		ygs.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
		ygs.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ygs.isFinishing());

		YgsActivity again = Robolectric.buildActivity(YgsActivity.class).setup().get();
		// Menu item 2 opens ClassActivity from a fresh screen and finishes the screen it came
		// from.
		again.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(ClassActivity.class.getName(), started());
		assertTrue(again.isFinishing());
	}

	@Test
	public void categoryPickListsItsAppsAndNotSelectedOrBackReturn() {
		YgsActivity ygs = Robolectric.buildActivity(YgsActivity.class).setup().get();
		ygs.findViewById(R.id.dht_fl).performClick();
		// ClassActivity is built from the very intent that the category button started.
		ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, Host.nextStarted(3000)).setup().get();
		LinearLayout rows = classes.findViewById(R.id.appinfo_Llt1);
		// Row 0 is the template row (see the next test), so rows 1 to 3 hold the server's
		// categories in pairs; they arrive asynchronously and are awaited.
		assertTrue(Host.waitFor(() -> rows.getChildCount() == 4, 5000));
		((LinearLayout) rows.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("动作冒险", YgsActivity.category);
		assertTrue(classes.isFinishing());
		YgsActivity picked = Robolectric.buildActivity(YgsActivity.class, Host.nextStarted(1000)).setup().get();
		assertEquals("分类:动作冒险", ((android.widget.TextView) picked.findViewById(R.id.dht_fl)).getText().toString());
		listed(picked, 3);

		ClassActivity none = Robolectric.buildActivity(ClassActivity.class).setup().get();
		// Touching appinfo_notsele clears the category to an empty string and returns to
		// YgsActivity.
		touch(none.findViewById(R.id.appinfo_notsele));
		assertEquals("", YgsActivity.category);
		assertEquals(YgsActivity.class.getName(), started());
		ClassActivity back = Robolectric.buildActivity(ClassActivity.class).setup().get();
		YgsActivity.selectedRowId = 3;
		// Back also returns to YgsActivity and resets selectedRowId to -1, whatever it held.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, YgsActivity.selectedRowId);
		assertEquals(YgsActivity.class.getName(), started());
	}

	/**
	 * Background colour of one cell; a cell whose background is not a ColorDrawable throws
	 * ClassCastException.
	 */
	static int colour(LinearLayout rows, int row, int cell) {
		return ((ColorDrawable) ((LinearLayout) rows.getChildAt(row)).getChildAt(cell).getBackground()).getColor();
	}

	@Test
	public void categoriesArePairedInRowsWithColoursThatCycle() {
		// With the server stopped, the picker's own fetch finds no categories, and the names are
		// fed to showCategories directly.
		server.stop();
		ClassActivity classes = Robolectric.buildActivity(ClassActivity.class).setup().get();
		LinearLayout rows = classes.findViewById(R.id.appinfo_Llt1);
		StringBuilder names = new StringBuilder();
		// The 23 names each end with a comma; taken in pairs they fill 11 full rows and one row
		// with c22 and an empty cell.
		for (int i = 0; i < 23; i++) names.append("c").append(i).append(",");
		ClassActivity.showCategories(classes, names.toString());
		// The template row, then 12 rows: the last holds one name and an empty cell.
		assertEquals(13, rows.getChildCount());
		assertEquals(Color.rgb(255, 204, 204), colour(rows, 1, 0));
		assertEquals(Color.rgb(204, 204, 153), colour(rows, 1, 1));
		assertEquals(Color.rgb(204, 204, 255), colour(rows, 2, 0));
		// After ten rows the colours start again.
		assertEquals(colour(rows, 1, 0), colour(rows, 11, 0));
		assertEquals(colour(rows, 1, 1), colour(rows, 11, 1));
		// The empty cell's tag is the empty string, not a name.
		assertEquals("", ((LinearLayout) rows.getChildAt(12)).getChildAt(1).getTag());
		ClassActivity.showCategories(classes, "alone");
		// The second call leaves 13 rows: it neither clears the first call's rows nor adds one for
		// its own name.
		assertEquals(13, rows.getChildCount());
	}

	@Test
	public void detailPageShowsFieldsNotesScreenshotsAndOneButtonPerLink() {
		// The static selectedRowId chooses which app the page loads.
		YgsActivity.selectedRowId = 7;
		AppActivity page = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Waits for the asynchronous load: the title view must exist and both screenshots must be
		// placed.
		assertTrue(Host.waitFor(() -> page.titleText != null && page.screenshotLayout.getChildCount() == 2, 5000));
		assertEquals("仙侠传说", page.titleText.getText().toString());
		// The firmware version is shown padded to three parts, as versionsArePaddedToTheirParts
		// checks.
		assertEquals("固件：Android 5.0.0及以上", page.firmwareText.getText().toString());
		assertEquals("大小：156.0MB", page.sizeText.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.appinfo_Rlt_AppNote).getVisibility());
		assertEquals(1, page.downloadListLayout.getChildCount());

		// Touching the download button reveals the link list; touching its one entry opens Webview
		// at that link and remembers the app in AppState.selectedApp.
		touch(page.downloadButton);
		assertEquals(View.VISIBLE, page.downloadListLayout.getVisibility());
		touch(page.downloadListLayout.getChildAt(0));
		Intent web = Host.nextStarted(3000);
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://appserver.example:888/down/7.zip", Webview.WebURL);
		assertEquals("仙侠传说", AppState.selectedApp.get("title"));
		// With no Home in this process, the page's download makes the download manager itself.
		Webview browser = Robolectric.buildActivity(Webview.class, web).setup().get();
		// Fires the WebView's download listener as a click on an .apk link would, with the package
		// mime type and a length of 0.
		shadowOf(browser.webView).getDownloadListener().onDownloadStart("http://appserver.example:888/down/10.apk", "", null, "application/vnd.android.package-archive", 0);
		assertEquals(DownList.class.getName(), started());
		// The download runs in the background; its task must finish within 20 seconds and carry
		// the title of the app remembered above.
		assertTrue(Host.waitFor(() -> DownloadManager.tasks.get(0).status == DownloadTask.STATUS_FINISHED, 20000));
		assertEquals("仙侠传说", DownloadManager.tasks.get(0).itemInfo.get("title"));
		DownloadTest.assertInstallerStarted();
		page.sourceText.performClick();
		assertEquals(Webview.class.getName(), started());
		assertEquals("http://catalog.example:888/src/7", Webview.WebURL);
		// Screenshot child 1 opens Screenshot with its index, 1, in the static id.
		page.screenshotLayout.getChildAt(1).performClick();
		assertEquals(Screenshot.class.getName(), started());
		assertEquals(1, Screenshot.id);
		page.findViewById(R.id.appinfo_toudown).performClick();
		assertEquals(DownManagement.class.getName(), started());
		page.findViewById(R.id.appinfo_toufh).performClick();
		assertTrue(page.isFinishing());

		// A link with no name still gets its button.
		page.appInfo = page.appInfo.replaceAll("<downlist>.*</downlist>", "<downlist>http://appserver.example:888/down/7.zip|</downlist>");
		AppActivity.showAppInfo(page);
		assertEquals(2, page.downloadListLayout.getChildCount());
	}

	@Test
	public void currentDownloadsAreListedLiveAndDeleted() {
		// Starting Home sets up AppState.downloadManager, and server.rangePauseMs slows the
		// download so it is still running while it is listed.
		Host.startHome();
		server.rangePauseMs = 30;
		HashMap<String, Object> app = new HashMap<>();
		app.put("id", "10");
		app.put("title", "迷宫探险");
		AppState.downloadManager.addTask("http://appserver.example:888/down/10.apk", "10.apk", app);
		DownManagement downloads = Robolectric.buildActivity(DownManagement.class).setup().get();
		assertTrue(Host.waitFor(() -> downloads.items.size() == 1 && downloads.items.get(0).get("info").toString().contains("12.9"), 5000));
		assertEquals("迷宫探险", downloads.items.get(0).get("title"));
		assertEquals("正在下载", downloads.items.get(0).get("status"));

		// Touching downs_downfile opens the list of finished files.
		touch(downloads.findViewById(R.id.downs_downfile));
		assertEquals(DownFileList.class.getName(), started());
		// Deleting removes the row from the screen and the task from the static
		// DownloadManager.tasks alike.
		downloads.findViewById(R.id.downs_toudel).performClick();
		assertEquals(0, downloads.items.size());
		assertEquals(0, DownloadManager.tasks.size());
		downloads.findViewById(R.id.downs_toufh).performClick();
		assertTrue(downloads.isFinishing());
	}

	@Test
	public void listRowsAreAddedUpdatedAndRemovedByTheCurrentDownloads() throws Exception {
		server.stop();
		// No list thread of an earlier screen may refresh DownBroadcast meanwhile.
		DownManagement.stopRunning();
		// Gives any list thread that is still running time to end after stopRunning.
		Thread.sleep(1200);
		// Built without setup(), so onCreate never runs; the adapter is set by hand on a test
		// layout with no bound fields, and updateList is driven directly.
		DownManagement downloads = Robolectric.buildActivity(DownManagement.class).get();
		downloads.adapter = new android.widget.SimpleAdapter(downloads, downloads.items, R.layout.down_list_test, new String[0], new int[0]);
		// The list holds ids 1, 2 and 9, each between a newline and a carriage return; 9 has no
		// entry in downloadInfo, so only two rows appear.
		DownBroadcast.downloadList = "\n1\r\n2\r\n9\r";
		DownBroadcast.downloadInfo = new HashMap<>();
		DownBroadcast.downloadInfo.put("1", new String[]{"A", "5K", "1.0", "2.0", "50"});
		DownBroadcast.downloadInfo.put("2", new String[]{"B", "0K", "3.0", "4.0", "75"});
		DownManagement.updateList(downloads);
		assertEquals(2, downloads.items.size());
		// From {title, speed, done, total, percent}, a running row reads
		// done/total，speed/秒，percent%: here 1.0/2.0，5K/秒，50%.
		assertEquals("1.0/2.0，5K/秒，50%", downloads.items.get(0).get("info"));

		DownBroadcast.downloadList = "\n2\r";
		DownBroadcast.downloadInfo.put("2", new String[]{"B", "0K", "4.0", "4.0", "100"});
		DownManagement.updateList(downloads);
		// Id 1 has left the list, so its row is removed; id 2 at 100 percent now shows its size as
		// 4.0MB, then its title and 下载完毕!.
		assertEquals(1, downloads.items.size());
		assertEquals("4.0MB，B 下载完毕!", downloads.items.get(0).get("info"));
	}

	@Test
	public void versionsArePaddedToTheirParts() {
		// Pads with .0 up to three parts, turning 4.1 into 4.1.0 and 5 into 5.0.0, and leaves a
		// longer version untouched; formatVersion puts Android and a space in front.
		assertEquals("4.1.0", TextUtil.padVersion("4.1", 3));
		assertEquals("5.0.0", TextUtil.padVersion("5", 3));
		assertEquals("1.2.3.4", TextUtil.padVersion("1.2.3.4", 3));
		assertEquals("Android 4.4.0", TextUtil.formatVersion(TextUtil.padVersion("4.4", 3)));
	}

	/**
	 * Arguments pair an entry name with its content: the bytes of the file at that path if it
	 * exists, otherwise the string itself; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void writeZip(File zip, String... namesAndFiles) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndFiles.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndFiles[i]));
			File from = new File(namesAndFiles[i + 1]);
			out.write(from.exists() ? Files.readAllBytes(from.toPath()) : namesAndFiles[i + 1].getBytes());
		}
		out.close();
	}

	/**
	 * Opens the file picker, clicks the item with this name and starts the install; a name that is
	 * not listed gives index -1.
	 */
	static void pick(Installer installer, String name) {
		installer.findViewById(R.id.ui_installer_selefile).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		picker.clickOnItem(java.util.Arrays.asList(picker.getItems()).indexOf(name));
		installer.findViewById(R.id.ui_installer_go).performClick();
	}

	@Test
	public void installerFromHomeInstallsAPackageOrAZipAndReportsEachResult() throws Exception {
		Home home = Host.startHome().get();
		// The ApkFile folder under getYouGaileDir gets a real package, a zip holding a package
		// plus a data file, and a text file named like a package.
		File folder = new File(AppState.getYouGaileDir(home) + "ApkFile");
		Files.copy(new File("target/apks/10.apk").toPath(), new File(folder, "10.apk").toPath());
		writeZip(new File(folder, "8.zip"), "8.apk", "target/apks/8.apk", "gamedata/8/readme.txt", "data");
		AppUtil.writeFile(folder + "/broken.apk", "not a package");
		home.tab4View.findViewById(R.id.ui_home_tab4_insttool).performClick();
		ActivityController<Installer> controller = Robolectric.buildActivity(Installer.class, Host.nextStarted(3000)).setup();
		Installer installer = controller.get();

		// Pressing go before any pick only shows a toast.
		installer.findViewById(R.id.ui_installer_go).performClick();
		assertEquals("请先选择安装包", ShadowToast.getTextOfLatestToast());
		pick(installer, "broken.apk");
		assertTrue(Host.waitFor(() -> "安装包无效或不存在".equals(installer.goTitle.getText().toString()), 5000));

		// The zip's package goes to YouGaile/.tempFile and is handed to the system installer by
		// mime type, while gamedata/8/readme.txt lands under the storage root.
		pick(installer, "8.zip");
		Intent install = Host.nextStarted(5000);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("YouGaile/.tempFile/8.apk"));
		assertTrue(new File(AppUtil.getStorageRoot(home) + "/gamedata/8/readme.txt").exists());
		assertTrue(Host.waitFor(() -> "已交给系统安装".equals(installer.goTitle.getText().toString()), 5000));
		// The package name read from the extracted package is kept for the result check.
		assertEquals("com.example.kingdomguard", installer.packageName);

		DownloadTest.hostInstalls(installer, "com.example.kingdomguard", "2.2.0");
		// The install result is read when the screen comes back: after the restart it must show
		// 安装成功 within a second.
		controller.pause().stop().restart().start().resume();
		assertTrue(Host.waitFor(() -> "安装成功".equals(installer.goTitle.getText().toString()), 1000));
		installer.findViewById(R.id.ui_s_top_backIng).performClick();
		assertTrue(installer.isFinishing());
	}

	@Test
	public void zipEntriesThatClimbAboveTheirStartAreNotUnpacked() throws Exception {
		server.stop();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unpacked");
		File zip = new File(dir.getParent(), "climb.zip");
		// data/a/../ok.txt resolves to data/ok.txt inside the target folder and is unpacked;
		// data/../../climbed.txt resolves to one level above the target and must be skipped.
		writeZip(zip, "game.apk", "apk", "data/a/../ok.txt", "ok", "data/../../climbed.txt", "no");
		// unzipApk returns where it put the package: the target folder, then YouGaile/.tempFile/,
		// then the entry name.
		assertEquals(dir.getPath() + "/YouGaile/.tempFile/game.apk", Installer.unzipApk(zip.getPath(), dir.getPath() + "/"));
		assertTrue(new File(dir, "data/ok.txt").exists());
		assertFalse(new File(dir.getParent(), "climbed.txt").exists());
	}

	@Test
	public void loginRefusesAWrongPasswordStoresTheUserAndOpensItsPages() {
		Host.startHome();
		// While logged out, the action reads 登录 and opens Login.
		Userinfo loggedOut = Robolectric.buildActivity(Userinfo.class).setup().get();
		TextView action = loggedOut.findViewById(R.id.ui_userinfo_login);
		assertEquals("登录", action.getText().toString());
		action.performClick();
		Login login = Robolectric.buildActivity(Login.class, Host.nextStarted(1000)).setup().get();

		// The forgotten-password and register links open Webview on two fragments of one login
		// page.
		login.findViewById(R.id.ui_login_forget).performClick();
		assertEquals(Webview.class.getName(), started());
		assertEquals("http://portal.example/b/login.aspx?t=Quit#page_3", Webview.WebURL);
		login.findViewById(R.id.ui_login_registered).performClick();
		assertEquals("http://portal.example/b/login.aspx?t=Quit#page_2", Webview.WebURL);
		assertEquals(Webview.class.getName(), started());

		((EditText) login.findViewById(R.id.ui_login_account)).setText("星海");
		((EditText) login.findViewById(R.id.ui_login_password)).setText("wrong");
		// The server refuses a wrong password with a toast, and AppState.userId stays 0.
		login.findViewById(R.id.ui_login_go).performClick();
		assertTrue(Host.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, AppState.userId);

		EditText password = login.findViewById(R.id.ui_login_password);
		password.setText("star123");
		// The keyboard's Go action submits too; success stores the user id and name, writes
		// config/xmlmine.bo and returns to Userinfo.
		password.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(Host.waitFor(login::isFinishing, 5000));
		assertEquals(201, AppState.userId);
		assertEquals("星海", AppState.userName);
		assertTrue(new File(AppState.getFilesPath(login) + "config/xmlmine.bo").exists());
		assertEquals(Userinfo.class.getName(), started());
	}

	@Test
	public void profilesShowTheirImagesLinksAndLogout() {
		Host.startHome();
		// Sets the logged-in user in both AppState and Userinfo, plus a cached profile file, as a
		// login would.
		AppState.userId = Userinfo.userId = 201;
		AppState.userName = "星海";
		AppUtil.writeFile(AppState.getFilesPath(RuntimeEnvironment.getApplication()) + "config/xmlmine.bo", "<user></user>");
		Userinfo own = Robolectric.buildActivity(Userinfo.class).setup().get();
		// Waits until the background, the avatar and the profile have all loaded.
		assertTrue(Host.waitFor(() -> own.headLogoLayout.getBackground() instanceof BitmapDrawable
				&& own.iconView.getDrawable() instanceof BitmapDrawable && own.progressBar.getVisibility() == View.GONE, 5000));
		assertEquals("24岁   帅哥", own.infoView.getText().toString());
		assertEquals("热爱太空游戏", own.talkaboutView.getText().toString());
		own.findViewById(R.id.ui_userinfo_talkabout_go).performClick();
		assertEquals(Webview.class.getName(), started());
		assertEquals("http://portal.example/b/u/y4.aspx?i=201", Webview.WebURL);
		own.findViewById(R.id.ui_userinfo_collect).performClick();
		assertEquals(Collect.class.getName(), started());
		TextView action = own.findViewById(R.id.ui_userinfo_login);
		assertEquals("注销", action.getText().toString());
		// Logging out starts Login, clears the user id, deletes the cached profile and finishes
		// the screen.
		action.performClick();
		assertEquals(Login.class.getName(), started());
		assertEquals(0, AppState.userId);
		assertFalse(new File(AppState.getFilesPath(own) + "config/xmlmine.bo").exists());
		assertTrue(own.isFinishing());

		// A different Userinfo.userId shows someone else's profile: no login or collect buttons,
		// and the talk section is labelled Ta的说说.
		Userinfo.userId = 202;
		Userinfo.userName = "青柠";
		Userinfo other = Robolectric.buildActivity(Userinfo.class).setup().get();
		assertTrue(Host.waitFor(() -> other.progressBar.getVisibility() == View.GONE, 5000));
		assertEquals("21岁   美女", other.infoView.getText().toString());
		assertEquals(View.GONE, other.findViewById(R.id.ui_userinfo_login).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.ui_userinfo_collect).getVisibility());
		assertEquals("Ta的说说", ((TextView) other.findViewById(R.id.ui_userinfo_talkabout_go_t)).getText().toString());
	}
}
