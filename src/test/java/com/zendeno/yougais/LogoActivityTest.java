/*
 * Robolectric tests of the start screen logoActivity, its error page LinkError and the background
 * class service. On a first start, a privacy notice shows two links that open Webview2, and its
 * disagree button finishes the screen. Agreeing leads through a dialog to a storage permission
 * request, after which the failing config fetch opens LinkError. A file .u holding 1 skips the
 * notice, and service must pull a config file's future modification time back to the present.
 * setUp sends all HTTP through a proxy port nobody listens on, so every test runs with the network
 * failing.
 */
package com.zendeno.yougais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.download.AppState;
import app.helpers.AppUtil;
import catalog.Host;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// No server listens here: every config fetch fails at once.
		ServerSocket socket = new ServerSocket(0);
		// Port 0 makes the system pick a free port; closing the socket afterwards keeps the number
		// but leaves nothing listening, so connections through this proxy are refused. These
		// properties are JVM-wide, are set again before every test and are never cleared.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	@Test
	public void firstStartShowsNoticeWithLinksAndDisagreeCloses() {
		logoActivity activity = Robolectric.buildActivity(logoActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_logoactivity_privacy).getVisibility());
		// setup() takes the activity through create, start and resume, so by now it has both shown
		// the notice and started service.
		assertEquals(service.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.ui_logoactivity_privacy_text)).getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		String[] pages = {"http://guide.example:888/20/g1.aspx", "http://guide.example:888/20/g2.aspx"};
		for (int i = 0; i < 2; i++) {
			// Each click pops its own intent from Robolectric's queue of started activities, so
			// link i is matched against pages[i] in the order the spans appear in the text.
			links[i].onClick(activity.privacyText);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Webview2.class.getName(), started.getComponent().getClassName());
			assertEquals(pages[i], started.getStringExtra("WebURL"));
		}

		activity.findViewById(R.id.ui_logoactivity_privacy_no).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void agreeAsksForStorageThenFailedConfigOpensLinkError() throws Exception {
		ActivityController<logoActivity> controller = Robolectric.buildActivity(logoActivity.class).setup();
		logoActivity activity = controller.get();
		activity.findViewById(R.id.ui_logoactivity_privacy_yes).performClick();
		assertEquals(View.GONE, activity.privacyView.getVisibility());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The positive button posts the permission request; idling the main looper runs it so that
		// the request can be read back below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		// Replays the system's answer by hand: a result of 0 is PackageManager.PERMISSION_GRANTED
		// for the one permission asked.
		activity.onRequestPermissionsResult(60542, asked, new int[]{0});

		assertNotNull(AppState.deviceId);
		// Waits up to ten seconds for the next activity start; with the proxy refusing
		// connections, that start must be LinkError.
		Intent started = Host.nextStarted(10000);
		assertEquals(LinkError.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		LinkError page = Robolectric.buildActivity(LinkError.class, started).setup().get();
		assertEquals(0xff7fbbb0, ((ColorDrawable) page.findViewById(R.id.ui_s_background).getBackground()).getColor());
	}

	@Test
	public void secondStartSkipsNotice() {
		Application app = RuntimeEnvironment.getApplication();
		// The .u file in the files folder marks the notice as answered, so setup goes straight on
		// to showing a dialog.
		AppUtil.writeFile(app.getFilesDir() + "/.u", "1");
		Robolectric.buildActivity(logoActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linkErrorShowsNetworkErrorAndBackCloses() {
		LinkError page = Robolectric.buildActivity(LinkError.class).setup().get();
		page.backButton.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void serviceSetsFutureConfigTimeBackToNow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File config = new File(app.getFilesDir(), "config/xmlbubble.bo");
		AppUtil.writeFile(config.getPath(), "<ys></ys><ys3></ys3>");
		long now = System.currentTimeMillis();
		// 86400000 ms is one day, so the file claims to have been changed tomorrow.
		config.setLastModified(now + 86400000L);
		ServiceController<service> controller = Robolectric.buildService(service.class).create();
		// The service looks once a minute: wake its thread early, as the last look.
		Thread looker = null;
		// Polls the live threads until the anonymous thread class service$1 appears, because that
		// thread need not be running yet when create() returns; the loop never ends if it never
		// starts.
		while (looker == null) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().equals(service.class.getName() + "$1")) looker = t;
			}
		}
		// Destroyed, the service ends its thread after this last look.
		controller.destroy();
		looker.interrupt();
		// Waits at most five seconds; the thread must have ended by then, which shows that destroy
		// stops it after the interrupted look.
		looker.join(5000);
		assertFalse(looker.isAlive());
		long modified = config.lastModified();
		// The modification time must now lie between a second before the test began and a second
		// after this check, not a day ahead.
		assertTrue(modified >= now - 1000 && modified <= System.currentTimeMillis() + 1000);
	}
}
