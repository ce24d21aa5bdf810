package com.dallerio;

import static org.junit.Assert.assertFalse;

import android.widget.RadioButton;

import com.dallerio.basic.activity.MainActivity;
import com.dallerio.jzUserPhone.R;
import com.dallerio.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the launcher with the backend replacement up and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startsOnTheHomeTabAndSwitchesTabs() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("居民健康卡"));
		System.out.println("---- first screen ----\n" + TestSupport.texts(main.getWindow().getDecorView()) + "----");
		((RadioButton) main.findViewById(R.id.dict)).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("设置中心"));
		assertFalse(TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("健康资讯"));
		((RadioButton) main.findViewById(R.id.rem)).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(main.findViewById(R.id.mainFrameLayout)).contains("提醒"));
	}
}
