/*
 * Tests the feedback screen against the stub backend. The type field opens a popup list filled
 * from the server; a type and a text are then submitted, and the stored feedback is read back from
 * server state. setUp logs in first, and the user map it returns is what the stored feedback's
 * creator fields are compared with.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.jzUserPhone.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the type drop-down from queryFeedBack, then saveFeedBack stores type, text and user. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends BackendTest {
	private Map<String, Object> user;

	@Before
	public void setUp() {
		user = TestSupport.logIn(server, TestSupport.PHONE);
	}

	/** Taps the type field and picks the drop-down's row at position. */
	private static void pickType(FeedbackActivity a, int position) {
		// The popup shows only after the types arrive from the server, so the wait polls until the
		// latest popup window is showing.
		a.findViewById(R.id.feedback_kinds).performClick();
		TestSupport.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_listview);
		// performItemClick is given a row view built by the adapter for that position, so the
		// screen's listener receives a real row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sendsFeedbackAndCloses() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.myOpinion_setting).performClick();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();

		a.findViewById(R.id.commit).performClick();
		assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

		pickType(a, 1);
		assertEquals("程序错误", ((TextView) a.findViewById(R.id.feedback_kinds)).getText().toString());
		((EditText) a.findViewById(R.id.feedbackcontent)).setText("列表加载很慢");
		// The counter beside the text updates as the text is set; 44 is the value it shows for
		// this six-character text.
		assertEquals("44", ((TextView) a.findViewById(R.id.tableTextView)).getText().toString());
		a.findViewById(R.id.commit).performClick();
		TestSupport.waitForToast("反馈意见提交成功");
		assertTrue(a.isFinishing());

		Map<String, Object> f = ((List<Map<String, Object>>) server.state().get("feedbacks")).get(0);
		// Row 1 of the drop-down maps to the server's type id f2.
		assertEquals("f2", f.get("phoneFeedbackTypeId"));
		assertEquals("列表加载很慢", f.get("feedbackContent"));
		assertEquals(user.get("userId"), f.get("createUserId"));
		assertEquals(user.get("name"), f.get("createUserName"));
	}

	@Test
	public void refusedFeedbackKeepsTheScreenAndNoServerFailsTheTypes() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		pickType(a, 0);
		((List<?>) server.state().get("feedbackTypes")).remove(0);
		a.findViewById(R.id.commit).performClick();
		TestSupport.waitForToast("反馈意见提交失败");
		assertFalse(a.isFinishing());

		// With the server stopped, opening the type list fails and shows its own toast.
		server.stop();
		a.findViewById(R.id.feedback_kinds).performClick();
		TestSupport.waitForToast("获取反馈类形失败");
	}
}
