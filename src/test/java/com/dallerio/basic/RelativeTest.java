/*
 * Drives the relatives screens against the stub backend that BackendTest supplies, checking what
 * the screens show and then the server's stored follow records. The list test opens the screen the
 * way a push does, then accepts and cancels a binding through the row's single button. The add
 * tests fill the form, pick a relation through the select screen's result and submit it. Logged in
 * as PHONE, the server starts with one follow record, so the indexes and counts below are relative
 * to it.
 */
package com.dallerio.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.basic.activity.MyRelativeActivity;
import com.dallerio.basic.activity.RelationSelectActivity;
import com.dallerio.basic.activity.RelativeAddActivity;
import com.dallerio.basic.bean.CommConfigRelationship;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Relatives: the list with accept and cancel, a follow request and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RelativeTest extends BackendTest {
	/**
	 * Unchecked cast: the server state is an untyped map, and its focus entry is taken to be a
	 * list of maps; it is read again on each call, so assertions see the state after the latest
	 * request.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> focus() {
		return (List<Map<String, Object>>) server.state().get("focus");
	}

	@Test
	public void listAcceptAndCancel() {
		TestSupport.logIn(server, TestSupport.PHONE);
		// as the C1 push notification opens it
		Intent push = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("contents", "C1;李四;x");
		final MyRelativeActivity a = Robolectric.buildActivity(MyRelativeActivity.class, push).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.relative_listView);
		// The list loads asynchronously, so waitFor polls until the only row shows the name with
		// its relation, the ID number and the accept-button text.
		TestSupport.waitFor(() -> TestSupport.texts(lv).equals("李四（配偶）\n410802198806201127\n接受绑定\n"));

		// The first click accepts: the server records validationFlag 0, and the same button then
		// offers cancelling.
		lv.getChildAt(0).findViewById(R.id.relative_btn).performClick();
		TestSupport.waitFor(() -> TestSupport.texts(lv).contains("取消绑定"));
		assertEquals("0", focus().get(0).get("validationFlag"));
		assertTrue(TestSupport.texts(lv).startsWith("李四（配偶）"));

		// The second click on the same button cancels, which removes the binding on the server, so
		// the list and focus() both end empty.
		lv.getChildAt(0).findViewById(R.id.relative_btn).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
		assertTrue(focus().isEmpty());

		// The title bar's function text opens the add screen; only the started intent is checked,
		// not the screen itself.
		a.findViewById(R.id.function_textview).performClick();
		assertEquals(RelativeAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sets the three text fields that the follow form checks; the relation is not set here because
	 * it comes from RelationSelectActivity's result.
	 */
	private static void fill(Activity a, String name, String idNo, String tel) {
		((EditText) a.findViewById(R.id.re_ed_name)).setText(name);
		((EditText) a.findViewById(R.id.re_ed_id_no)).setText(idNo);
		((EditText) a.findViewById(R.id.re_ed_mobiletel)).setText(tel);
	}

	@Test
	public void followRequestStored() {
		TestSupport.logIn(server, TestSupport.PHONE);
		RelativeAddActivity add = Robolectric.buildActivity(RelativeAddActivity.class).setup().get();
		fill(add, "李四", "410802198806201127", TestSupport.PHONE2);
		// Tapping the relation field starts the select screen; its intent is kept, both to build
		// that screen and to match the result fed back with receiveResult.
		add.findViewById(R.id.re_ed_relation).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();

		RelationSelectActivity sel = Robolectric.buildActivity(RelationSelectActivity.class, started).setup().get();
		final ListView lv = (ListView) sel.findViewById(R.id.relation_listview);
		// The select screen fetches six relations; position 2 is the entry that later shows as the
		// relation text and is stored as relationId 03.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 6);
		lv.performItemClick(null, 2, 2);
		assertTrue(sel.isFinishing());
		// Robolectric does not pass results between activities by itself, so the select screen's
		// result code and intent are handed to the add screen by hand.
		shadowOf(add).receiveResult(started, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		TestSupport.waitFor(() -> "配偶".equals(((TextView) add.findViewById(R.id.re_ed_relation)).getText().toString()));

		add.findViewById(R.id.submit_focus).performClick();
		TestSupport.waitForToast("关注申请已发送，等待对方确认");
		assertTrue(add.isFinishing());
		// Index 1 is the new record, after the one the server starts with; it is stored with
		// validationFlag 1, unlike the 0 that accepting sets.
		Map<String, Object> f = focus().get(1);
		assertEquals("406b2f241484487d98c73106bf09a1e5", f.get("userId"));
		assertEquals("14b51fa7b50f4c4ab76c3692c9c5eea2", f.get("targetUserId"));
		assertEquals("03/配偶/1", f.get("relationId") + "/" + f.get("relationName") + "/" + f.get("validationFlag"));
	}

	@Test
	public void followChecks() {
		TestSupport.logIn(server, TestSupport.PHONE);
		RelativeAddActivity add = Robolectric.buildActivity(RelativeAddActivity.class).setup().get();
		// Each row holds name, ID number, phone and the expected toast; each row fails exactly one
		// check, in the order the form checks them, so the last row fails only because no relation
		// was picked.
		String[][] cases = {
				{ "", "410802198806201127", TestSupport.PHONE2, "姓名不能为空！" },
				{ "李四", "", TestSupport.PHONE2, "身份证号不能为空！" },
				{ "李四", "410802198806201128", TestSupport.PHONE2, "身份证号码格式不正确！" },
				{ "李四", "410802198806201127", "", "请输入手机号码！" },
				{ "李四", "410802198806201127", "15400000000", "手机号码格式不正确！" },
				{ "李四", "410802198806201127", TestSupport.PHONE2, "请选择关系！" } };
		// The same screen is reused; fill overwrites all three fields on every pass, and each
		// toast is read right after the click with no wait.
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2]);
			add.findViewById(R.id.submit_focus).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused submits added a follow record.
		assertEquals(1, focus().size());

		// a person nobody registered: the server's message, and the screen stays
		add.findViewById(R.id.re_ed_relation).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		// Instead of running the select screen, the relation result is built directly from JSON,
		// in the shape that the select screen returns.
		Intent picked = new Intent().putExtra("relationShip",
				JsonUtils.fromJson("{itemCode:'01',itemName:'父亲'}", CommConfigRelationship.class));
		shadowOf(add).receiveResult(started, Activity.RESULT_OK, picked);
		TestSupport.waitFor(() -> "父亲".equals(((TextView) add.findViewById(R.id.re_ed_relation)).getText().toString()));
		fill(add, "王五", "410802196008151031", "13700137000");
		add.findViewById(R.id.submit_focus).performClick();
		TestSupport.waitForToast("该用户未注册");
		// The server's refusal leaves the screen open and stores nothing, whereas the success path
		// finishes the screen.
		assertFalse(add.isFinishing());
		assertEquals(1, focus().size());
	}
}
