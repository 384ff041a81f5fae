package catalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zendeno.yougais.App;
import com.zendeno.yougais.Appsou;
import com.zendeno.yougais.Home;
import com.zendeno.yougais.R;
import com.zendeno.yougais.Userinfo;
import com.zendeno.yougais.YgsActivity;
import com.zendeno.yougais.logoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.download.AppState;
import app.helpers.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start under Robolectric (the stand-in for Android): serves the catalogue,
 * launches logoActivity as the launcher does, agrees to the notice, grants storage and hands the
 * Home that logoActivity starts to a new Home activity.
 */
public class Host {
	public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Starts the catalogue server and points the app's HTTP at it. */
	public static CatalogServer serve() throws IOException {
		CatalogServer server = new CatalogServer(new File("stubs/server/catalog/catalog.txt"));
		CatalogServer.useAsProxy(server.start(0));
		return server;
	}

	/** Clears the app's static state, as a new process has it. */
	public static void newProcess() {
		AppState.firstUse = -1;
		AppState.shadowColor = AppState.selectedColor = AppState.backgroundColor = AppState.startMode = 0;
		AppState.smartInstall = AppState.removePackage = AppState.silentInstalled = false;
		AppState.autoInstall = AppState.blockAds = AppState.displayPictures = AppState.multiThreadDownload = true;
		AppState.filesPath = AppState.helperApps = AppState.deviceId = AppState.deviceModel = null;
		AppState.searchHint = AppState.appConfig = AppState.userName = AppState.userToken = null;
		AppState.userId = Userinfo.userId = 0;
		Userinfo.userName = null;
		AppState.selectedApp = null;
		AppState.searchHints = null;
		AppState.downloadManager = null;
		App.appinfo = null;
		Appsou.keyword = null;
		Appsou.pendingSearch = false;
		YgsActivity.lastBackPressTime = 0;
		YgsActivity.category = "";
		YgsActivity.selectedRowId = -1;
		YgsActivity.firstLoadDone = false;
		DownloadManager.tasks = null;
		DownloadManager.activeCount = 0;
		// FileProvider keeps each authority's folders for the life of the process.
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until done says so or millis pass; returns done's last answer. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity started, past permission requests, waiting up to millis for it. */
	public static Intent nextStarted(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, millis);
		return found[0];
	}

	/** Starts the app from its launcher screen and returns the Home that it reaches. */
	public static ActivityController<Home> startHome() {
		Application app = RuntimeEnvironment.getApplication();
		logoActivity logo = Robolectric.buildActivity(logoActivity.class).setup().get();
		if (logo.privacyView != null && logo.privacyView.getVisibility() == 0) {
			logo.findViewById(R.id.ui_logoactivity_privacy_yes).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(app).grantPermissions(STORAGE);
			logo.onRequestPermissionsResult(60542, STORAGE, new int[]{0});
		}
		Intent home = nextStarted(10000);
		if (home == null || !home.getComponent().getClassName().equals(Home.class.getName())) {
			throw new IllegalStateException("logoActivity started " + home + ", not Home");
		}
		return Robolectric.buildActivity(Home.class, home).setup();
	}
}
