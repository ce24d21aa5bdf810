/*
 * Tests the message tab of MainActivity against the test backend: paging, opening and marking
 * read, deleting, and the unread badge. open builds the main screen, switches to the tab and waits
 * for a row count. row, markOf and click shift positions by one past the list's header row. drag
 * sends a timed touch series to the pull-to-refresh list: dragging down reloads, and pullUp
 * scrolls to the end first so dragging up loads the next page. The server's messages list is read
 * and changed directly to set up cases and check their effects.
 */
package com.dallerio.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.basic.adapter.RemindListViewAdapter;
import com.dallerio.basic.bean.json.MessgeCenterList;
import com.dallerio.basic.popupwindow.MsgFocusPopup;
import com.dallerio.basic.popupwindow.MsgReminderPopup;
import com.dallerio.jzUserPhone.R;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message tab (Rem1Fragment): list and pages, open and mark read, delete, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends BackendTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PullToRefreshListView list;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		// The badge is one static popup bound to the MainActivity that made it: start each test without one.
		Field popup = MsgReminderPopup.class.getDeclaredField("popup");
		popup.setAccessible(true);
		popup.set(null, null);
		TestSupport.logIn(server, TestSupport.PHONE);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> messages() {
		return (List<Map<String, Object>>) server.state().get("messages");
	}

	private Map<String, Object> message(String id) {
		for (Map<String, Object> m : messages()) {
			// The key is spelled as the server stores it.
			if (id.equals(m.get("messgaeId"))) {
				return m;
			}
		}
		// Null once the message is gone, which the delete tests assert on.
		return null;
	}

	/** Opens the message tab and waits for its first page of n rows. */
	private void open(int n) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((RadioButton) main.findViewById(R.id.rem)).performClick();
		// The tab's view appears only after the tab switch is processed.
		TestSupport.waitFor(() -> main.findViewById(R.id.listview) != null);
		list = (PullToRefreshListView) main.findViewById(R.id.listview);
		lv = list.getRefreshableView();
		waitRows(n);
	}

	/** Data rows, without the stand-in's header and footer rows. */
	private void waitRows(int n) {
		// The adapter adds a header and a footer row around the data.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() - 2 == n);
	}

	/** Row i as the list draws it. */
	private View row(int i) {
		// Skips the header: i=-1 returns the header itself, the loading row.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private int markOf(int i) {
		// The drawable's source resource id tells the read and unread marks apart.
		return shadowOf(((ImageView) row(i).findViewById(R.id.new_mark)).getDrawable()).getCreatedFromResId();
	}

	private void click(int i) {
		lv.performItemClick(null, i + 1, 0);
	}

	private void drag(float fromY, float toY) {
		// All events share one down time and are 10 ms apart, with a midpoint move so the list
		// sees a real drag.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		for (int k = 0; k < 4; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, actions[k], 10, ys[k], 0));
		}
	}

	/** Scrolls the list to its end and drags up there. */
	private void pullUp() {
		// The drag only loads more when it starts at the list's end.
		while (lv.canScrollList(1)) {
			lv.scrollListBy(300);
		}
		drag(300, 100);
	}

	@Test
	public void pagesNewestFirstPullUpAppendsPullDownReloads() {
		// Adds five older copies of msg5 to the seven seeded messages, 12 in all, so the first
		// page of 10 leaves 2 for the next.
		for (int i = 1; i <= 5; i++) {
			Map<String, Object> m = new HashMap<String, Object>(message("msg5"));
			m.put("messgaeId", "old" + i);
			m.put("messageTitle", "旧消息" + i + "-");
			m.put("messageTime", "2023/01/0" + i + " 08:00");
			messages().add(m);
		}
		open(10);
		assertTrue(TestSupport.texts(row(0)).startsWith("关注请求\n李四请求关注你为亲友\n2024/03/10\n09:15"));
		assertEquals(R.drawable.msg_unread, markOf(0));
		assertEquals(R.drawable.msg_readed, markOf(3));
		// Newest first, the old messages fill rows 7 to 11 in reverse order, which puts old3 at
		// row 9.
		assertEquals("旧消息3", TestSupport.texts(row(9)).split("\n")[0]);

		pullUp();
		waitRows(12);
		assertEquals("旧消息1", TestSupport.texts(row(11)).split("\n")[0]);
		pullUp();
		TestSupport.waitForToast("没有更多消息");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A second, distinct toast follows after a delay, so the clock is moved on before waiting
		// for it.
		TestSupport.waitForToast("没有更多消息！");

		// Reloading after this leaves only the seven seeded messages.
		messages().removeIf(m -> ((String) m.get("messgaeId")).startsWith("old"));
		while (lv.canScrollList(-1)) {
			lv.scrollListBy(-300);
		}
		drag(100, 300);
		waitRows(7);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void noMessagesAndNoServer() {
		TestSupport.logIn(server, TestSupport.PHONE2);
		open(0);
		TestSupport.waitForToast("你没有新消息");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// An error answer (the user is unknown), then no answer: each ends the refresh, whose row(-1) is the loading row.
		((List<Map<String, Object>>) server.state().get("users")).removeIf(u -> TestSupport.PHONE2.equals(u.get("mobileTel")));
		drag(100, 300);
		TestSupport.waitFor(() -> TestSupport.texts(row(-1)).isEmpty());
		server.stop();
		drag(100, 300);
		TestSupport.waitForToast("获取新消息失败");
		assertEquals("", TestSupport.texts(row(-1)));
	}

	@Test
	public void openingMarksReadAndOpensTheTypesScreen() {
		open(7);
		click(1); // H3
		// Opening a row marks it read on the server before the web page opens.
		TestSupport.waitFor(() -> "1".equals(message("msg4").get("isRead")));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HttpsWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("urlAddress").endsWith("/healthInformation/gongGao/gongGaoMingXi.html?data=i7&deviceType=android"));
		assertEquals(R.drawable.msg_readed, markOf(1));

		click(5); // H1
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("urlAddress").endsWith("/healthInformation/liuXingBing/"
				+ "anShengMingZhouQi.html?dateSort=2&dateType=3&dictName=流行性感冒&dictCode=J11&type=门诊&yearDate=2024&deviceType=android"));

		// Type 2 messages open the in-app detail screen instead of a web page.
		click(2); // type 2: the detail screen
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(RemindDetailActivity.class.getName(), next.getComponent().getClassName());
		RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, next).setup().get();
		assertEquals("消息详情\n2024/03/06 11:05\n您在焦作市人民医院的血常规检查报告已生成，请及时查看\n",
				TestSupport.texts(detail.findViewById(android.R.id.content)));
		// The detail screen also marks its message read.
		TestSupport.waitFor(() -> "1".equals(message("msg6").get("isRead")));
	}

	@Test
	public void deletesTheTickedMessages() {
		open(7);
		TextView button = (TextView) main.findViewById(R.id.function_textview);
		button.performClick();
		assertEquals("提交", button.getText().toString());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkBox_delete).getVisibility());
		drag(100, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// While editing, a pull does not reload and shows this toast instead.
		TestSupport.waitForToast("编辑状态不能刷新！");

		button.performClick();
		// Submitting with nothing ticked keeps edit mode.
		TestSupport.waitForToast("请选择需要删除的数据");
		assertEquals("提交", button.getText().toString());
		// Back leaves edit mode and hides the check boxes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("删除", button.getText().toString());
		assertEquals(View.GONE, row(0).findViewById(R.id.checkBox_delete).getVisibility());
		button.performClick();

		// Ticks msg1 and msg6; both must be gone from the server after the submit.
		click(0);
		click(2);
		button.performClick();
		TestSupport.waitForToast("删除成功");
		assertEquals("删除", button.getText().toString());
		waitRows(5);
		assertEquals(null, message("msg1"));
		assertEquals(null, message("msg6"));
		// Deleting every row empties the list.
		button.performClick();
		// Ticks all five remaining rows.
		for (int i = 0; i < 5; i++) {
			click(i);
		}
		button.performClick();
		waitRows(0);
	}

	/** The delete's answer arrives after the main screen is gone: nothing is shown or reloaded. */
	@Test
	public void leavingBeforeTheDeleteAnswers() {
		open(7);
		TextView button = (TextView) main.findViewById(R.id.function_textview);
		button.performClick();
		click(0);
		button.performClick();
		// The main screen is destroyed while the delete is still in flight. Its answer must only
		// close the dialog, and the server still deletes.
		controller.pause().stop().destroy();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, message("msg1"));
	}

	@Test
	public void rowDeleteOfTheOtherAdapter() {
		List<MessgeCenterList> data = new ArrayList<MessgeCenterList>();
		// "gone" is not on the server, so deleting it fails and its row stays.
		for (String id : new String[] { "msg3", "msg4", "gone" }) {
			MessgeCenterList m = new MessgeCenterList();
			m.setMessgaeId(id);
			m.setMessageTitle("标题-");
			m.setMessageTime("2024/03/05 10:30");
			m.setIsRead("1");
			data.add(m);
		}
		RemindListViewAdapter adapter = new RemindListViewAdapter(data, RuntimeEnvironment.getApplication());
		// Shows the per-row delete buttons the test clicks.
		adapter.imageButtonVisible();
		adapter.getView(2, null, null).findViewById(R.id.delete).performClick();
		TestSupport.waitForToast("消息不存在");
		assertEquals(3, adapter.getCount());
		// Two rows deleted before either answer arrives: each answer removes its own row.
		adapter.getView(0, null, null).findViewById(R.id.delete).performClick();
		adapter.getView(1, null, null).findViewById(R.id.delete).performClick();
		// Each answer removes its own row, so only "gone" remains.
		TestSupport.waitFor(() -> adapter.getCount() == 1);
		assertEquals("gone", ((MessgeCenterList) adapter.getItem(0)).getMessgaeId());
		assertEquals(null, message("msg3"));
		assertEquals(null, message("msg4"));
	}

	@Test
	public void badgeShowsTheUnreadCount() {
		open(7);
		final TextView badge = MsgReminderPopup.getInstance(main, 0, 0).getTextView();
		// Four of the seven seeded messages are unread.
		TestSupport.waitFor(() -> "4".equals(badge.getText().toString()));
		assertTrue(MsgReminderPopup.getInstance(main, 0, 0).isShowing());
		for (Map<String, Object> m : messages()) {
			m.put("isRead", "1");
		}
		drag(100, 300);
		// After a refresh with everything read, the badge text is empty.
		TestSupport.waitFor(() -> "".equals(badge.getText().toString()));

		// A MainActivity made anew gets badges of its own.
		MsgFocusPopup.getInstance(main, 0, 0);
		controller.pause().stop().destroy();
		open(7);
		TestSupport.waitFor(() -> MsgReminderPopup.getInstance(main, 0, 0).isShowing());
		assertEquals(main, MsgReminderPopup.getInstance(main, 0, 0).getContentView().getContext());
		assertEquals(main, MsgFocusPopup.getInstance(main, 0, 0).getContentView().getContext());
	}
}
