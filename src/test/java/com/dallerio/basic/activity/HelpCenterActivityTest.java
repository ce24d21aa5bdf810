/*
 * Checks the help centre flow: settings starts it, it loads entries from the stub backend into its
 * list, and a tapped row starts the detail screen with that entry's title and text. The failure
 * test shows that an empty entry list and an unreachable server both lead to the same toast.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.jzUserPhone.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Help centre: the settings row opens the list of queryHelp entries; a tap shows the entry's title and HTML. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest extends BackendTest {
	@Test
	public void listsTheHelpEntriesAndShowsOne() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.help_setting).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());

		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, next).setup().get();
		final ListView list = (ListView) help.findViewById(R.id.listview);
		// Entries load asynchronously, and the adapter is set only once they arrive.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("常见问题", ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		// Each row view is a TextView that holds the entry's title.
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("如何绑定就诊号", row.getText().toString());

		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(help).getNextStartedActivity();
		HelpItemDetailActivity item = Robolectric.buildActivity(HelpItemDetailActivity.class, detail).setup().get();
		// The detail text is HTML rendered into the TextView, so it is trimmed of the whitespace
		// that rendering leaves at the ends.
		assertEquals("如何绑定就诊号", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertEquals("进入绑定就诊号，选择医院并输入就诊卡上的就诊号，点击绑定。",
				((TextView) item.findViewById(R.id.textview)).getText().toString().trim());
	}

	@Test
	public void failureToastWhenNoEntriesOrNoServer() {
		((List<?>) server.state().get("helps")).clear();
		Robolectric.buildActivity(HelpCenterActivity.class).setup();
		TestSupport.waitForToast("获取帮助中心消息失败");

		server.stop();
		// The reset makes the second wait see a new toast rather than the one from the empty list.
		ShadowToast.reset();
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		TestSupport.waitForToast("获取帮助中心消息失败");
		// On failure no adapter is ever set.
		assertEquals(null, ((ListView) help.findViewById(R.id.listview)).getAdapter());
	}
}
