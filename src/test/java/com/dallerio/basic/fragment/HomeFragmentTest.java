/*
 * Exercises the home tab's menu grid, its header and its news tabs against the test backend. The
 * helpers read the grid's menu names in display order and tap a menu by name. A drag starts by
 * calling the long-click listener directly and finishes with synthetic touch events, so edit mode
 * is tested without real gestures. The order tests compare the grid with DEFAULT and with the
 * per-user order the backend stores under "menuOrders", keyed by userId; saving, cancelling, a
 * failed save and restoring the default are each checked against both. Images are awaited by
 * bitmap width to tell server images from local placeholders.
 */
package com.dallerio.basic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.HealthCardActivity;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.basic.adapter.MyGridViewAdapter;
import com.dallerio.basic.bean.json.MenuHomeDetail;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.activity.MedicalRecordsAllActivity;
import com.dallerio.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends TabTestBase {
	/**
	 * The grid's order when no saved order exists, written as a List's toString prints it.
	 */
	private static final String DEFAULT = "[居民健康卡, 就诊病历, 自我病历维护, 绑定就诊号, 关注亲友, 血压自我维护, 预约挂号, 我的病历]";

	private GridView grid() {
		return (GridView) main.findViewById(R.id.gridview);
	}

	/**
	 * Rebuilt from the adapter on every call, so it shows any reorder the adapter has applied.
	 */
	private List<String> menus() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			l.add(((MenuHomeDetail) grid().getAdapter().getItem(i)).getMenuDetail());
		}
		return l;
	}

	/**
	 * indexOf gives -1 for a name that isn't shown, so tapping an absent menu clicks position -1.
	 */
	private void tap(String menu) {
		grid().performItemClick(null, menus().indexOf(menu), 0);
	}

	private void longPress() {
		// Calls the listener itself with the first child at position 0. Logged in, this enters
		// edit mode; logged out, the function bar stays hidden.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(0), 0, 0);
	}

	/** Long-presses the first cell and drags it onto the third. */
	private void dragFirstToThird() {
		longPress();
		// The third visible child; its centre, in grid coordinates, is the drop point for both
		// events.
		View to = grid().getChildAt(2);
		// MOVE, then UP, over the same point, each with a fresh timestamp; no ACTION_DOWN is sent,
		// so the drag relies on the long press having begun it.
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			grid().dispatchTouchEvent(MotionEvent.obtain(t, t, action, to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
		}
	}

	/** The images the server holds are 48 px wide, the sex defaults 64 and ic_stub/ic_empty/ic_error 32. */
	private static void waitForServerImage(final ImageView v) {
		// Per the doc comment, only server images are 48 px wide, so a placeholder drawn in the
		// meantime doesn't end the wait.
		TestSupport.waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 48);
	}

	private void click(int id) {
		// settle makes sure any request the click starts, and its answer, have run before the next
		// check.
		main.findViewById(id).performClick();
		settle();
	}

	@Test
	public void loggedOutHeaderAndGridOpenLogin() {
		open(R.id.home);
		assertEquals("请登录~", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.cellphone_number).getVisibility());
		// Logged out, a long press doesn't enter edit mode, so the function bar stays gone.
		longPress();
		assertEquals(View.GONE, main.findViewById(R.id.function_layout).getVisibility());
		tap("居民健康卡");
		// The health card opens without login and leaves main running, while the login-needed menu
		// below sends the user to login and finishes main.
		assertEquals(HealthCardActivity.class.getName(), target(next()));
		assertFalse(main.isFinishing());
		tap("就诊病历");
		assertEquals(LoginActivity.class.getName(), target(next()));
		assertEquals("您还未登录，请先登录后再操作", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		main.findViewById(R.id.personalInfo).performClick();
		assertEquals(LoginActivity.class.getName(), target(next()));
	}

	@Test
	public void loggedInHeaderAndGridOpenScreens() {
		TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.home);
		assertEquals("张三", ((TextView) main.findViewById(R.id.name)).getText().toString());
		// The phone number is shown with a leading comma, as it follows the name.
		assertEquals("，13800138000", ((TextView) main.findViewById(R.id.cellphone_number)).getText().toString());
		final ImageView head = (ImageView) main.findViewById(R.id.personal_head_imge);
		waitForServerImage(head);
		main.findViewById(R.id.personalInfo).performClick();
		// Logged in, tapping the header starts nothing.
		assertEquals(null, next());
		tap("就诊病历");
		assertEquals(MedicalRecordsAllActivity.class.getName(), target(next()));
		tap("血压自我维护");
		Intent web = next();
		assertEquals(HttpsWebViewActivity.class.getName(), target(web));
		// ROOT, then the menu's page path, then the device and tenant query, as in the dict tab.
		assertEquals(ROOT + "/jianKangDangAn/xueYaZiWoWeiHu/xueYa.html?deviceType=android&tenantId=jz0001", web.getStringExtra("urlAddress"));
		assertFalse(main.isFinishing());
	}

	/** A menu whose screen is missing and that has no page opens nothing, with login flag "0" and "1". */
	@Test
	public void aMissingScreenWithoutAPageOpensNothing() {
		TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.home);
		// The adapter's own list, so replacing element 0 changes what the next tap reads without a
		// reload.
		List<MenuHomeDetail> shown = ((MyGridViewAdapter) grid().getAdapter()).getListData();
		for (String login : new String[] { "0", "1" }) {
			// A menu with only a target and a login flag, so it has no URL; neither flag may start
			// anything.
			shown.set(0, JsonUtils.fromJson("{menuTarget:'com.dallerio.Missing',loginFlag:'" + login + "'}", MenuHomeDetail.class));
			grid().performItemClick(null, 0, 0);
			assertEquals(null, next());
		}
	}

	@Test
	public void editSavesTheOrderAndRestoresTheDefault() {
		Map<String, Object> user = TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.home);
		assertEquals(DEFAULT, menus().toString());
		dragFirstToThird();
		assertEquals(View.VISIBLE, main.findViewById(R.id.function_layout).getVisibility());
		click(R.id.sure);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Dragging the first cell onto the third swaps the two, and the rest keep their places.
		String saved = "[自我病历维护, 就诊病历, 居民健康卡, 绑定就诊号, 关注亲友, 血压自我维护, 预约挂号, 我的病历]";
		assertEquals(saved, menus().toString());
		// The backend stores menu ids, not names: this user's order begins m3, m2, m1, matching
		// the swap.
		assertEquals("[m3, m2, m1, m4, m5, m6, m9, m11]", ((Map<?, ?>) server.state().get("menuOrders")).get(user.get("userId")).toString());
		// open builds a new MainActivity, so this order comes from a new load, not from the
		// previous grid.
		open(R.id.home); // the home screen opened anew shows the saved order
		assertEquals(saved, menus().toString());
		longPress();
		click(R.id.set_default);
		assertEquals("已成功恢复默认！", ShadowToast.getTextOfLatestToast());
		assertEquals(DEFAULT, menus().toString());
		// Restoring the default removes the user's entry instead of storing the ids of DEFAULT.
		assertTrue(((Map<?, ?>) server.state().get("menuOrders")).isEmpty());
	}

	@Test
	public void restoringTheDefaultAfterAFailedMenuLoadShowsTheDefault() {
		Map<String, Object> user = TestSupport.logIn(server, TestSupport.PHONE);
		// Seeds a saved order of only three ids, so the first load shows three menus; Map.of is
		// immutable, so the order is copied into a HashMap the backend can later remove the entry
		// from.
		server.state().put("menuOrders", new HashMap<String, Object>(Map.of((String) user.get("userId"), List.of("m3", "m2", "m1"))));
		// Built by hand instead of with open(): the loop below runs tasks one at a time and stops
		// once the grid has an adapter, which leaves later requests pending.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.home)).performClick();
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (grid().getAdapter() == null && tasks.runNext());
		assertEquals("[自我病历维护, 就诊病历, 居民健康卡]", menus().toString());
		// Stopping the server before settle makes the pending second menu load fail.
		server.stop(); // the menu's second load fails, so nothing is cached
		settle();
		// Restarted so the restore request succeeds; the default must appear even though the
		// failed load left no cached menu list.
		restartServer();
		longPress();
		click(R.id.set_default);
		assertEquals("已成功恢复默认！", ShadowToast.getTextOfLatestToast());
		assertEquals(DEFAULT, menus().toString());
	}

	@Test
	public void cancelAndFailedSaveRollBack() {
		TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.home);
		dragFirstToThird();
		assertEquals("自我病历维护", menus().get(0));
		// Cancel hides the function bar and puts back the order from before the drag.
		click(R.id.cancle);
		assertEquals(View.GONE, main.findViewById(R.id.function_layout).getVisibility());
		assertEquals(DEFAULT, menus().toString());
		dragFirstToThird();
		// The save goes to a stopped server, and the grid rolls back to DEFAULT.
		server.stop();
		click(R.id.sure);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(DEFAULT, menus().toString());
	}

	@Test
	public void informationTabsListAndOpenPages() {
		open(R.id.home);
		// Parallel arrays indexed by tab; row and more hold paths under /healthInformation/.
		int[] tabs = { R.id.healthInformationRadio, R.id.newsRadio, R.id.noticeRadio, R.id.epidemicRadio };
		String[] first = { "春季预防流感小常识", "我市新增三家社区卫生服务中心", "预约挂号系统升级公告", "2024年2月前十种流行病分析" };
		String[] row = { "jiankangzixun/jianKangZiXunMingXi.html?data=i1", "xinWen/xinWenMingXi.html?data=i4", "gongGao/gongGaoMingXi.html?data=i7",
				"liuXingBing/liuXingBing.html?dateSort=2&dateType=3&dictName=&dictCode=&type=门诊&yearDate=2024" };
		String[] more = { "jiankangzixun/jianKangZiXun.html", "xinWen/xinWen.html", "gongGao/gongGao.html", "liuXingBing/liuXingBing.html" };
		ListView list = (ListView) main.findViewById(R.id.healthListview);
		for (int i = 0; i < 4; i++) {
			click(tabs[i]);
			// Expected row count for each tab, in the same order as tabs.
			assertEquals(new int[] { 3, 2, 2, 3 }[i], list.getAdapter().getCount());
			// texts joins the list's texts with newlines, so the first item's title must come
			// first.
			assertTrue(TestSupport.texts(list).startsWith(first[i] + "\n"));
			list.performItemClick(null, 0, 0);
			// Row URLs already carry a query, so the device flag is joined with &; the more links
			// have none and take ?.
			assertEquals(ROOT + "/healthInformation/" + row[i] + "&deviceType=android", next().getStringExtra("urlAddress"));
			click(R.id.moreText);
			assertEquals(ROOT + "/healthInformation/" + more[i] + "?deviceType=android", next().getStringExtra("urlAddress"));
		}
		// After the loop the list shows the last tab's rows, and the image awaited is in its first
		// row.
		waitForServerImage((ImageView) list.getChildAt(0).findViewById(R.id.healthInfoImg));
		// Position 2 of that tab is a quarter item, and its URL carries dateSort 4, dateType 2 and
		// yearDate 2023, unlike the first row's URL.
		list.performItemClick(null, 2, 0); // 2023年第4季度…: a quarter of 2023
		assertTrue(next().getStringExtra("urlAddress").contains("?dateSort=4&dateType=2&dictName=&dictCode=&type=门诊&yearDate=2023&"));
	}
}
