/*
 * Starts the main activity under Robolectric against the local backend and waits until the home
 * tab shows its expected text. It prints the first screen's texts, then clicks two tab buttons and
 * checks that the main frame's content changes each time.
 */
package com.dallerio;

import static org.junit.Assert.assertFalse;

import android.widget.RadioButton;

import com.dallerio.basic.activity.MainActivity;
import com.dallerio.jzUserPhone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the launcher with the backend replacement up and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTest {
	@Test
	public void startsOnTheHomeTabAndSwitchesTabs() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home content is filled by tasks that post back to the main looper, so the test waits
		// instead of asserting at once.
		TestSupport.waitFor(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("居民健康卡"));
		System.out.println("---- first screen ----\n" + TestSupport.texts(main.getWindow().getDecorView()) + "----");
		((RadioButton) main.findViewById(R.id.dict)).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("设置中心"));
		// The home tab's text is gone from the frame after the switch, so the frame's content is
		// replaced rather than stacked.
		assertFalse(TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("健康资讯"));
		((RadioButton) main.findViewById(R.id.rem)).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("提醒"));
	}
}
