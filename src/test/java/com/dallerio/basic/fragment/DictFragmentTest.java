/*
 * Drives the menu grid of MainActivity's dict tab against the test backend, using the TabTestBase
 * helpers: open builds the activity and settles its requests, next takes the last started intent
 * and target reads its class. Each menu is compared with the list the backend keeps under "menus"
 * in its state, so the checks follow whatever that list holds. A tap opens either the menu's own
 * screen or, for a page menu, the in-app web view with the page URL plus a device and tenant
 * query. A login-needed menu goes through LoginActivity first.
 */
package com.dallerio.basic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.basic.bean.json.MenuDictDetail;
import com.dallerio.jzUserPhone.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictFragmentTest extends TabTestBase {

	/**
	 * Looked up on every call, since open replaces main with a new activity.
	 */
	private GridView grid() {
		return (GridView) main.findViewById(R.id.menuFirst);
	}

	/** Every menu of the server opens its screen, or its page in the web view; each screen is registered. */
	@Test
	@SuppressWarnings("unchecked")
	public void listsAllMenusAndOpensEach() {
		TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.dict);
		// The backend's menu list, in the order the grid must show it; each entry is a map read by
		// the keys menuDetail, menuTarget and menuUrl.
		List<Map<String, Object>> menus = (List<Map<String, Object>>) server.state().get("menus");
		assertEquals(menus.size(), grid().getAdapter().getCount());
		for (int i = 0; i < menus.size(); i++) {
			Map<String, Object> m = menus.get(i);
			assertEquals(m.get("menuDetail"), ((MenuDictDetail) grid().getAdapter().getItem(i)).getMenuDetail());
			// Each click starts one activity, and next() takes it off the queue, so the following
			// pass sees only its own intent.
			grid().performItemClick(null, i, 0);
			Intent in = next();
			// An empty target marks a page menu: the intent goes to the web view with the menu URL
			// joined to ROOT and the fixed query appended.
			if ("".equals(m.get("menuTarget"))) {
				assertEquals(HttpsWebViewActivity.class.getName(), target(in));
				assertEquals(ROOT + m.get("menuUrl") + "?deviceType=android&tenantId=jz0001", in.getStringExtra("urlAddress"));
			} else {
				assertEquals(m.get("menuTarget"), target(in));
			}
			// resolveActivity gives null when no manifest entry matches, so this proves every
			// opened class is registered; the menu name is the failure message.
			assertNotNull(m.get("menuDetail").toString(), main.getPackageManager().resolveActivity(in, 0));
		}
	}

	/** A login-needed menu tapped while logged out opens the login, which then opens the menu's screen or page. */
	@Test
	public void loginNeededOpensLoginThenTheMenu() {
		// Both names are login-needed menus, and each pass starts from a cleared login.
		for (String name : new String[] { "我的病历", "预约挂号" }) {
			// Clearing the userInfo preferences logs the user out; commit writes them at once,
			// before open builds the tab.
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
			open(R.id.dict);
			int i = 0;
			// Searched by name, because positions follow the backend's order.
			while (!name.equals(((MenuDictDetail) grid().getAdapter().getItem(i)).getMenuDetail())) {
				i++;
			}
			MenuDictDetail m = (MenuDictDetail) grid().getAdapter().getItem(i);
			grid().performItemClick(null, i, 0); // loginFlag "1"
			Intent in = next();
			assertEquals(LoginActivity.class.getName(), target(in));
			assertEquals("您还未登录，请先登录后再操作", ShadowToast.getTextOfLatestToast());
			// The main activity stays open while login runs.
			assertFalse(main.isFinishing());

			// Built from the very intent the tab sent, so any extras the tab put on it reach the
			// login screen, which opens the menu afterwards.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
			((TextView) login.findViewById(R.id.login)).setText(TestSupport.PHONE);
			((TextView) login.findViewById(R.id.pwd)).setText(TestSupport.PASSWORD);
			login.findViewById(R.id.login_but).performClick();
			// The login request waits in the paused executor; settle runs it and handles its
			// answer.
			settle();
			assertTrue(login.isFinishing());
			Intent opened = shadowOf(login).getNextStartedActivity();
			// Here the page-or-screen choice is made on menuUrl being empty, where the first test
			// chose on menuTarget.
			if (m.getMenuUrl().isEmpty()) {
				assertEquals(m.getMenuTarget(), target(opened));
			} else {
				assertEquals(HttpsWebViewActivity.class.getName(), target(opened));
				assertEquals(ROOT + m.getMenuUrl() + "?deviceType=android&tenantId=jz0001", opened.getStringExtra("urlAddress"));
			}
		}
	}

	/** A menu whose screen is missing and that has no page opens nothing, with login flag "0" and "1". */
	@Test
	public void aMissingScreenWithoutAPageOpensNothing() {
		TestSupport.logIn(server, TestSupport.PHONE);
		open(R.id.dict);
		// The adapter's items are changed in place, so each tap reads the missing class and the
		// null URL; neither may start any intent.
		for (int i = 0; i < 2; i++) {
			MenuDictDetail m = (MenuDictDetail) grid().getAdapter().getItem(i);
			m.setMenuTarget("com.dallerio.Missing");
			m.setMenuUrl(null);
			grid().performItemClick(null, i, 0);
			assertEquals(null, next());
		}
	}

	@Test
	public void noAnswerShowsTheRetryPanel() {
		// With the backend stopped, the menu request inside open's settle fails and the retry
		// image shows.
		server.stop();
		open(R.id.dict);
		View fail = main.findViewById(R.id.fail_load_img);
		assertEquals(View.VISIBLE, fail.getVisibility());
		// The new server replaces the inherited field, so state() below reads the new server's
		// menus.
		server = TestSupport.startServer();
		// Tapping the retry image sends the request again; settle delivers the answer and hides
		// the panel.
		fail.performClick();
		settle();
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(((List<?>) server.state().get("menus")).size(), grid().getAdapter().getCount());
	}
}
