/*
 * Shared setup for tests that drive MainActivity's tabs against the backend started by
 * BackendTest. Every AsyncTask the app starts goes to a paused executor, so requests run only when
 * a test calls settle. The in-memory menu cache is cleared before and after each test, so one
 * test's answers can't feed another's. Subclasses call open to build the activity and pick a tab,
 * next to take the last started intent, and target to name its class.
 */
package com.dallerio.basic.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.dallerio.BackendTest;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.util.CacheDataUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** MainActivity against a fresh backend replacement; the app's AsyncTasks run only in settle(). */
abstract class TabTestBase extends BackendTest {
	static final String ROOT = "http://127.0.0.1:18080/health";
	MainActivity main;
	final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUp() {
		// The menu answers are cached in memory by url and userId for the whole process.
		CacheDataUtils.getInstance().getCacheMap().clear();
		// Set before open builds any activity, so every task the app queues waits here.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void tearDown() {
		CacheDataUtils.getInstance().getCacheMap().clear();
	}

	/** Runs the app's pending requests and their answers until none is left. */
	void settle() {
		// Loops because an answer handled on the main looper can queue a further task; runAll
		// returning 0 means nothing new was queued.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	MainActivity open(int tab) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(tab)).performClick();
		settle();
		return main;
	}

	Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	static String target(Intent in) {
		return in.getComponent().getClassName();
	}
}
