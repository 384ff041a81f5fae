/*
 * Drives the download flow end to end against a local catalogue server. Each test starts Home,
 * picks a row's mirror, and lets the Webview's download listener hand the link to the app. It then
 * watches the DownList rows, the static DownloadManager task list and the files on disk. Work
 * finishes on other threads, so the tests poll with Host.waitFor and read the activities the app
 * starts through Host.nextStarted. The server is started before every test and stopped after it,
 * and Host.newProcess is called before Home starts.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.download.AppState;
import app.helpers.AppUtil;
import app.helpers.download.DownloadManager;
import app.helpers.download.DownloadTask;
import catalog.CatalogServer;
import catalog.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
	/**
	 * Served catalogue and files; its switches rangePauseMs and refuseRanges shape responses
	 * within a test, and fileBytes gives the expected download contents.
	 */
	CatalogServer server;
	Home home;

	@Before
	public void setUp() throws Exception {
		server = Host.serve();
		Host.newProcess();
		// Every test begins on a started Home, whose list rows download() clicks through.
		home = Host.startHome().get();
	}

	@After
	public void tearDown() {
		// JUnit runs @After after failing tests too, so the server is stopped whatever the
		// outcome.
		server.stop();
	}

	/** Home's row index: its panel, its first mirror, the page's download; the DownList it opens. */
	ActivityController<DownList> download(int index) {
		// A fresh row view is built for the index rather than taken from the screen, so the click
		// reaches the row's download button even when that row is not laid out.
		home.appListAdapter.getView(index, null, home.mainList).findViewById(R.id.ui_home_listitem_down).performClick();
		// Position 0 picks the first mirror in the panel the click opened.
		home.downloadList.performItemClick(null, 0, 0);
		// The mirror choice starts the Webview, which is built from that exact intent so it sees
		// the same extras; up to 3 s is allowed for it to appear.
		Webview page = Robolectric.buildActivity(Webview.class, Host.nextStarted(3000)).setup().get();
		assertEquals(Webview.WebURL, shadowOf(page.webView).getLastLoadedUrl());
		// The MIME type follows the link's suffix: a .zip link is announced as a zip and anything
		// else as an APK package.
		String type = Webview.WebURL.endsWith(".zip") ? "application/zip" : "application/vnd.android.package-archive";
		// Fires the WebView download callback as a page download would, with an empty user agent,
		// no content disposition and a length of 0; the app must answer by opening DownList.
		shadowOf(page.webView).getDownloadListener().onDownloadStart(Webview.WebURL, "", null, type, 0);
		Intent list = Host.nextStarted(3000);
		assertEquals(DownList.class.getName(), list.getComponent().getClassName());
		// setup() runs the activity through its start-up lifecycle, so the returned list has
		// already bound its rows.
		return Robolectric.buildActivity(DownList.class, list).setup();
	}

	static DownloadTask lastTask() {
		// The newest task is the last in the shared static list; callers use it right after a
		// download is added, and an empty list makes this throw.
		return DownloadManager.tasks.get(DownloadManager.tasks.size() - 1);
	}

	static View row(DownList list, int id) {
		// Builds row 0 afresh from the adapter; the tests that use it keep exactly one download in
		// the list.
		return list.adapter.getView(0, null, list.listView).findViewById(id);
	}

	static boolean rowSays(DownList list, String title) {
		// True only with exactly one row whose status_title equals the text, so a second row or a
		// stale title keeps a waitFor loop polling.
		return list.items.size() == 1 && title.equals(list.items.get(0).get("status_title"));
	}

	static void assertInstallerStarted() {
		// The installer is recognised only by the view action and the APK type, not by which file
		// it opens.
		Intent install = Host.nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** What the host does after an install: the package, at its version, with a launcher. */
	static void hostInstalls(Activity activity, String packageName, String version) {
		// Registers the package in Robolectric's package manager with a launcher activity named
		// package + ".Main", so a launch intent for it can resolve; callers then cycle the
		// activity so its rows reread that state.
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void mirrorDownloadIsMergedUnpackedHandedToTheInstallerAndLaunched() throws Exception {
		// Row 1 is the zip download; the task must hold that very catalogue item, checked by
		// identity.
		ActivityController<DownList> controller = download(1);
		DownList list = controller.get();
		DownloadTask task = lastTask();
		assertSame(home.appList.get(1), task.itemInfo);
		assertTrue(Host.waitFor(() -> task.status == DownloadTask.STATUS_FINISHED, 20000));
		// The assembled file must equal the server's bytes exactly, which only holds if the
		// segments were joined in order.
		assertArrayEquals(server.fileBytes("2.zip"), Files.readAllBytes(new File(task.filePath).toPath()));
		// The zip's data is unpacked under gamedata/2 of the storage root.
		assertTrue(new File(AppUtil.getStorageRoot(list) + "/gamedata/2/data.bin").exists());
		// Auto-install (on by default) handed the zip's APK to the installer; back from it, the row
		// offers the install again.
		assertInstallerStarted();
		// The task records the package name of the APK it handed over.
		assertEquals("com.example.pixelfarm", task.packageName);
		// Leaving and returning to DownList makes it rebuild its rows, where the finished but
		// uninstalled row offers 安装 again.
		controller.pause().stop().restart().start().resume();
		assertTrue(Host.waitFor(() -> rowSays(list, "安装"), 5000));
		assertEquals("已完成", list.items.get(0).get("status_t"));
		row(list, R.id.ui_downlist_listitem_status_view).performClick();
		assertInstallerStarted();

		// Once the host reports the package installed at 1.8.0, the next lifecycle pass turns the
		// row into 启动, and its click launches that package.
		hostInstalls(list, "com.example.pixelfarm", "1.8.0");
		controller.pause().stop().restart().start().resume();
		assertTrue(rowSays(list, "启动"));
		row(list, R.id.ui_downlist_listitem_status_view).performClick();
		assertEquals("com.example.pixelfarm", Host.nextStarted(3000).getComponent().getPackageName());
	}

	@Test
	public void pauseKeepsThePartsResumeCompletesThemAndTheRowsAreManaged() throws Exception {
		// Each ranged response is slowed by 30 ms so the task is still running when the pause is
		// clicked.
		server.rangePauseMs = 30;
		DownList list = download(4).get();
		DownloadTask task = lastTask();
		// Waits until the row offers 暂停 and some bytes have arrived, so the pause hits a running
		// task.
		assertTrue(Host.waitFor(() -> rowSays(list, "暂停") && task.downloadedBytes > 0, 10000));
		row(list, R.id.ui_downlist_listitem_status_view).performClick();
		// activeCount dropping to 0 shows the paused task has given up its slot.
		assertTrue(Host.waitFor(() -> DownloadManager.activeCount == 0, 10000));
		assertEquals(DownloadTask.STATUS_PAUSED, task.status);
		// The part file named hash + ".temp2" in segmentDir keeps what was fetched before the
		// pause.
		assertTrue(new File(task.config.segmentDir + task.hash + ".temp2").length() > 0);

		// The same link again is not queued twice.
		AppState.downloadManager.addTask(task.url.toString(), "5.apk", task.itemInfo);
		assertEquals(1, DownloadManager.tasks.size());

		// Full speed again; the second status click resumes the same task.
		server.rangePauseMs = 0;
		row(list, R.id.ui_downlist_listitem_status_view).performClick();
		assertTrue(Host.waitFor(() -> task.status == DownloadTask.STATUS_FINISHED, 20000));
		assertArrayEquals(server.fileBytes("5.apk"), Files.readAllBytes(new File(task.filePath).toPath()));
		assertInstallerStarted();

		// The row icon opens the App page for the task's catalogue item, and the APK text opens
		// the downloaded file list.
		row(list, R.id.ui_downlist_listitem_icon).performClick();
		assertEquals(App.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		assertSame(task.itemInfo, App.appinfo);
		list.apkText.performClick();
		assertEquals(DownFileList.class.getName(), Host.nextStarted(1000).getComponent().getClassName());

		// One selected row shows the selection title; after select-all the normal top bar is
		// visible, so the row is selected once more before deleting.
		row(list, R.id.ui_downlist_listitem_sele_view).performClick();
		assertEquals("已选中1个", list.selectTitle.getText().toString());
		list.selectAllButton.performClick();
		assertEquals(View.VISIBLE, list.topNormalView.getVisibility());
		row(list, R.id.ui_downlist_listitem_sele_view).performClick();
		// The row's icon is still loading when the row is deleted.
		list.imageLoader.addTask((String) task.itemInfo.get("icon2"), 1, list.items.get(0));
		list.imageLoader.start();
		list.deleteButton.performClick();
		assertEquals(0, list.items.size());
		assertEquals(0, DownloadManager.tasks.size());
		assertEquals(View.VISIBLE, list.noFilesView.getVisibility());
		// The loader must still run out its queue after the row is gone: next reaches 1 and
		// nothing is left running.
		assertTrue(Host.waitFor(() -> list.imageLoader.next == 1 && list.imageLoader.running == 0, 5000));
		Host.waitFor(() -> false, 0);
	}

	@Test
	public void failedSegmentsFailTheTaskOnceFreeTheSlotAndRetryCompletesWithOneSlot() throws Exception {
		// Unchecking multi-threaded download drops threadCount to 1 before any task starts.
		home.multiThreadCheck.performClick();
		assertEquals(1, AppState.downloadManager.config.threadCount);
		// With ranges refused the segments fail; the task must end FAILED once and free its slot.
		server.refuseRanges = true;
		DownList list = download(1).get();
		DownloadTask task = lastTask();
		assertTrue(Host.waitFor(() -> task.status == DownloadTask.STATUS_FAILED && DownloadManager.activeCount == 0, 10000));
		// The failed row offers 开始 again.
		assertTrue(Host.waitFor(() -> rowSays(list, "开始"), 5000));
		assertEquals(0, DownloadManager.activeCount);

		// The freed slot takes the next download, then the retry.
		server.refuseRanges = false;
		// Row 4 is a plain APK download that must finish in the freed slot before the failed task
		// is retried.
		download(4);
		DownloadTask second = lastTask();
		assertTrue(Host.waitFor(() -> second.status == DownloadTask.STATUS_FINISHED, 20000));
		row(list, R.id.ui_downlist_listitem_status_view).performClick();
		assertTrue(Host.waitFor(() -> task.status == DownloadTask.STATUS_FINISHED && DownloadManager.activeCount == 0, 20000));
	}

	@Test
	public void fileListShowsFinishedPackagesInstallsLaunchesDeletesAndDropsGoneFiles() throws Exception {
		// With autoInstall off no installer follows the download, so the later installer intent
		// comes from the status click alone.
		AppState.autoInstall = false;
		DownList list = download(4).get();
		assertTrue(Host.waitFor(() -> lastTask().status == DownloadTask.STATUS_FINISHED, 20000));
		SQLiteDatabase db = AppState.downloadManager.openDatabase();
		// A finished record (status 2) whose file does not exist; the file list must leave it out
		// and delete it from downinfo.
		ContentValues gone = new ContentValues();
		gone.put("dir", "/nowhere/");
		gone.put("filename", "gone.apk");
		gone.put("status", 2);
		gone.put("packagename", "");
		long goneId = db.insert("downinfo", null, gone);
		db.close();

		list.apkText.performClick();
		ActivityController<DownFileList> controller = Robolectric.buildActivity(DownFileList.class, Host.nextStarted(1000)).setup();
		DownFileList files = controller.get();
		// Only the real download is listed, with a Drawable icon and its catalogue title.
		assertTrue(Host.waitFor(() -> files.items.size() == 1, 5000));
		assertTrue(files.items.get(0).get("icon") instanceof Drawable);
		assertEquals("糖果消消乐", files.items.get(0).get("title"));
		db = AppState.downloadManager.openDatabase();
		assertFalse(db.rawQuery("select _id from downinfo where _id=?", new String[]{String.valueOf(goneId)}).moveToNext());
		db.close();

		// At the default screen's width the size reads on one line.
		View fileRow = files.adapter.getView(0, null, files.listView);
		// Lays the row out at exactly 320 px wide with free height, so getLineCount reflects real
		// wrapping of the size text.
		fileRow.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		fileRow.layout(0, 0, 320, fileRow.getMeasuredHeight());
		assertEquals(1, ((TextView) fileRow.findViewById(R.id.ui_downlist_listitem_status_d)).getLineCount());

		View status = files.adapter.getView(0, null, files.listView).findViewById(R.id.ui_downlist_listitem_status_view);
		status.performClick();
		assertInstallerStarted();
		// Back to the install state once the thread's answer (message 4) is handled.
		assertTrue(Host.waitFor(() -> "安装".equals(files.items.get(0).get("status_title")), 3000));
		assertEquals("com.example.candypop", files.items.get(0).get("packagename"));
		// Reported installed at 7.3.5, the row reads 启动 after a lifecycle pass, and its click
		// launches the package.
		hostInstalls(files, "com.example.candypop", "7.3.5");
		controller.pause().stop().restart().start().resume();
		assertEquals("启动", files.items.get(0).get("status_title"));
		files.adapter.getView(0, null, files.listView).findViewById(R.id.ui_downlist_listitem_status_view).performClick();
		assertEquals("com.example.candypop", Host.nextStarted(3000).getComponent().getPackageName());

		// Selecting and deleting the only file empties the list.
		files.adapter.getView(0, null, files.listView).findViewById(R.id.ui_downlist_listitem_sele_view).performClick();
		files.deleteButton.performClick();
		assertEquals(0, files.items.size());
	}

	@Test
	public void helperWidgetHandsTheHelperToTheInstallerOrStartsItWhenInstalled() {
		// Row 1's download button also shows the helper widget, its tag holding the helper's
		// download link.
		home.appListAdapter.getView(1, null, home.mainList).findViewById(R.id.ui_home_listitem_down).performClick();
		assertEquals(View.VISIBLE, home.widgetView.getVisibility());
		assertEquals("http://appserver.example:888/down/helper.apk", home.widgetView.getTag());
		// Tapping it hides the widget, resets the tag to the string "null" rather than a null
		// reference, and sends the helper APK to the installer.
		home.widgetButton.performClick();
		assertTrue(Host.waitFor(() -> home.widgetView.getVisibility() == View.GONE, 5000));
		assertEquals("null", home.widgetView.getTag());
		assertInstallerStarted();

		// Installed meanwhile: the helper is started and the download manager says so.
		home.appListAdapter.getView(1, null, home.mainList).findViewById(R.id.ui_home_listitem_down).performClick();
		// Registered only after the widget is shown again, so it is the button click that finds
		// the helper installed.
		hostInstalls(home, "com.netdisk.helper", "1.0");
		home.widgetButton.performClick();
		assertTrue(Host.waitFor(() -> home.widgetView.getVisibility() == View.GONE, 5000));
		assertEquals("com.netdisk.helper", Host.nextStarted(1000).getComponent().getPackageName());
		// The toast text is compared by prefix only.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已启动广告屏蔽"));
	}

	@Test
	public void zipEntriesThatClimbOutOfTheirFolderAreSkipped() throws Exception {
		// Builds a zip with an APK, an ordinary data file, and an entry whose ../ steps lead out
		// of its folder.
		File zip = new File(AppUtil.getStorageRoot(home), "climb.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[]{"game.apk", "data/ok.txt", "data/../../climbed.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
		}
		out.close();
		String dir = AppUtil.getStorageRoot(home) + "/unpacked/";
		DownloadTask task = new DownloadTask(AppState.downloadManager.config, "http://x/climb.zip", dir, "climb.zip", "h", new HashMap<>(), 0, 0);
		// Extracting into root/unpacked/, data/../../climbed.txt would resolve to
		// root/climbed.txt; that file's absence shows the entry was skipped, while data/ok.txt
		// lands in place and the APK's path under .tempFile is returned.
		String apk = task.extractApk(zip.getPath(), dir, true);
		assertEquals(AppState.getYouGaileDir(home) + ".tempFile/game.apk", apk);
		assertTrue(new File(dir, "data/ok.txt").exists());
		assertFalse(new File(AppUtil.getStorageRoot(home), "climbed.txt").exists());
	}

	@Test
	public void scannedCodeOpensInWebview() throws Exception {
		// Encodes the URL as a 200×200 QR matrix, painting set modules black and the rest white,
		// and saves it as capture.png in Home's files dir before the scanner opens.
		BitMatrix code = new QRCodeWriter().encode("http://portal.example:888/20/g3.aspx", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(image, "png", new File(home.getFilesDir(), "capture.png"));

		home.tab1TopView.findViewById(R.id.ui_home_top2_qr).performClick();
		Intent scan = Host.nextStarted(1000);
		// The scanner finishes during setup with RESULT_OK; its result intent is passed to Home
		// directly with request code 1, as the framework would deliver it.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		home.onActivityResult(1, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(Webview.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		assertEquals("http://portal.example:888/20/g3.aspx", Webview.WebURL);
		// A scanned link opens in the Webview with no catalogue app selected.
		assertNull(AppState.selectedApp);
	}
}
