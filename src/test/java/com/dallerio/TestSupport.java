/*
 * Helpers shared by the Robolectric tests. They start the backend on the port the app is
 * configured for, start a broker process, store a server user in the app's preferences as a login
 * would, and drive the main looper until a condition on the screen holds. texts flattens a view
 * tree into newline-separated text, which the tests compare with expected screen contents.
 */
package com.dallerio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallerio.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared test helpers: the backend replacement, mosquitto, a stored user, waiting on the app's tasks. */
public final class TestSupport {
	/** The port of res/raw/realm_properties' SERVER_ROOT. */
	public static final int PORT = 18080;
	public static final int MQ_PORT = 18830;
	/** The demo users of stubs/server/data.json. */
	public static final String PHONE = "13800138000", PHONE2 = "13900139000", PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend replacement with fresh state from its data file. */
	public static BackendServer startServer() {
		try {
			return BackendServer.start(PORT, null);
		} catch (IOException e) {
			// The IOException is rethrown as an AssertionError, so tests need no checked-exception
			// handling.
			throw new AssertionError(e);
		}
	}

	/** Starts Debian's mosquitto on the settings' port; a broker left there could replay queued messages. */
	public static Process startMosquitto() throws Exception {
		// A port that already accepts connections makes the start fail rather than reuse whatever
		// is listening there.
		if (answers(MQ_PORT)) {
			throw new AssertionError("port " + MQ_PORT + " busy");
		}
		Process p = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(MQ_PORT))
				.redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
		// Polls every 50 ms for at most 100 tries, about five seconds, and returns the process
		// whether or not the port answered.
		for (int i = 0; i < 100 && !answers(MQ_PORT); i++) {
			Thread.sleep(50);
		}
		return p;
	}

	private static boolean answers(int port) {
		// Any successful TCP connect counts as an answer; the socket is closed at once.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Stores the server's user with that phone as the logged-in user, as LoginActivity does. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> logIn(BackendServer server, String phone) {
		// Users are matched on mobileTel in the server's live state, and the user's fields are
		// copied under the same keys into the userInfo preferences.
		for (Map<String, Object> u : (List<Map<String, Object>>) server.state().get("users")) {
			if (phone.equals(u.get("mobileTel"))) {
				SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
				for (String key : new String[] { "name", "commConfigSexId", "idNo", "email", "mobileTel",
						"birthday", "photo", "photoFlag", "userId", "securityUserBaseinfoId", "bindingPid" }) {
					e.putString(key, (String) u.get(key));
				}
				// The server's commConfigSexName goes under the key connConfigSexName; commit
				// writes synchronously, so a screen started next reads the values.
				e.putString("connConfigSexName", (String) u.get("commConfigSexName")).commit();
				RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
						.putString("account", phone).putString("password", (String) u.get("password")).commit();
				return u;
			}
		}
		throw new AssertionError("no user " + phone);
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks post back to it). */
	public static void waitFor(Callable<Boolean> condition) {
		// Deadline of 15 seconds from the first check.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Running the queued main-looper tasks first lets posted results reach the views
				// before the condition is checked; the 20 ms sleep gives background threads time
				// to finish.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, an Error, so the catch below does not wrap
					// it.
					fail("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the latest toast has that text. */
	public static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of every visible TextView under the view, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty labels add nothing, and each text ends with a newline, so views "A" then "B" give
		// "A\nB\n".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
