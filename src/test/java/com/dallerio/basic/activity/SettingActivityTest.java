/*
 * Tests the settings screen's network features against the stub backend. A version check can offer
 * an update dialog, start the download service at once for a forced update, report that the app is
 * up to date, or show a failure. download() runs that service and polls its notification until the
 * expected end text appears. Other tests cover a push-toggle save refused by the server, the same
 * save failing behind a gateway, and the about screen.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.jzUserPhone.R;
import com.dallerio.service.DownloadFileService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check (checkVersion), the download service, the about screen, and failed push-toggle saves. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends BackendTest {
	/**
	 * A fresh settings screen for each test, built in setUp.
	 */
	private SettingActivity setting;

	@Before
	public void setUp() {
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> version(int i) {
		// Reads one entry of the server's versions list; the tests change or remove index 1 to
		// choose the outcome of the check.
		return ((List<Map<String, Object>>) server.state().get("versions")).get(i);
	}

	/** Runs the download service on the intent and returns the text its notification ends with. */
	private static String download(Intent intent, String endText) {
		// The service is built and started by hand from the intent that the screen started, with
		// start id 1.
		Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] text = new String[1];
		TestSupport.waitFor(() -> {
			// The notification with id 10086 and a null tag is read; its content view is inflated
			// to collect its texts, which are empty until it is posted.
			Notification n = shadowOf(nm).getNotification(null, 10086);
			text[0] = n == null ? "" : TestSupport.texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null));
			return text[0].contains(endText);
		});
		return text[0];
	}

	@Test
	public void offersTheUpdateAndDownloadsIt() throws Exception {
		setting.findViewById(R.id.versionCheck_setting).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the dialog starts the download service, so the test polls with peek before
		// taking the intent.
		TestSupport.waitFor(() -> shadowOf(setting).peekNextStartedService() != null);
		Intent intent = shadowOf(setting).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), intent.getComponent().getClassName());
		assertEquals(setting.getString(R.string.app_name), intent.getStringExtra("appName"));

		assertTrue(download(intent, "下载完成，点击安装").contains(intent.getStringExtra("appName")));
		// When the download completes, the service starts the package installer on the downloaded
		// file.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		try (InputStream in = new URL(intent.getStringExtra("url")).openStream()) {
			served = in.readAllBytes();
		}
		// The file handed to the installer must match, byte for byte, what the download URL
		// serves.
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forcedUpdateLatestVersionAndFailures() {
		// updateFlag 2 on entry 1 makes the update forced: no dialog is shown and the download
		// starts at once.
		version(1).put("updateFlag", "2");
		setting.findViewById(R.id.versionCheck_setting).performClick();
		TestSupport.waitFor(() -> shadowOf(setting).peekNextStartedService() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent intent = shadowOf(setting).getNextStartedService();

		((List<?>) server.state().get("versions")).remove(1);
		setting.findViewById(R.id.versionCheck_setting).performClick();
		TestSupport.waitForToast("已是最新版本");

		// Pointing the URL at a file the server lacks drives the download to its failure text.
		intent.putExtra("url", intent.getStringExtra("url").replace("app.apk", "none.apk"));
		download(intent, "下载失败");

		server.stop();
		ShadowToast.reset();
		setting.findViewById(R.id.versionCheck_setting).performClick();
		TestSupport.waitForToast("获取版本信息失败");
	}

	@Test
	public void pushToggleShowsAFailedSave() throws Exception {
		// No user stored: the server refuses the setting.
		setting.findViewById(R.id.toggleButton_setting).performClick();
		TestSupport.waitForToast("保存失败");
		// Logged in, behind a gateway that answers both the query and the save with an error page.
		TestSupport.logIn(server, TestSupport.PHONE);
		// The stub is stopped so that a plain HTTP server can take its port and answer every path
		// with a 502 HTML page.
		server.stop();
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", TestSupport.PORT), 0);
		gateway.createContext("/", ex -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		try {
			ShadowToast.reset();
			SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
			s.findViewById(R.id.toggleButton_setting).performClick();
			TestSupport.waitForToast("保存失败");
		} finally {
			// Stops the gateway even if the wait fails, which frees the port for later tests.
			gateway.stop(0);
		}
	}

	@Test
	public void aboutShowsNameAndVersion() {
		setting.findViewById(R.id.about_setting).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		String shown = TestSupport.texts(about.getWindow().getDecorView());
		// The screen is expected to show the app name followed by version 1.0.
		assertTrue(shown, shown.contains("关于\n" + about.getString(R.string.app_name) + "\n版本号：1.0"));
		about.findViewById(R.id.backImg).performClick();
		assertTrue(about.isFinishing());
	}
}
