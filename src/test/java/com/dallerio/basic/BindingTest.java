/*
 * Tests binding visit numbers against the local backend for the two demo users. The first user's
 * existing binding is listed; the second has none, starts the bind screen from the list, picks a
 * hospital from the server's list and submits a number. The test feeds each screen's result back
 * by hand, then checks the server's stored binding, the returned list, the stored preference and a
 * fresh list screen. The last test checks the bind screen's input checks before any request.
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
import com.dallerio.basic.activity.BindingListActivity;
import com.dallerio.basic.activity.BindingPidActivity;
import com.dallerio.basic.activity.HspSelectActivity;
import com.dallerio.basic.bean.BindingBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Visit numbers: the bound list, binding one at a picked hospital, and the binding checks. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest extends BackendTest {
	@Test
	public void listBoundNumbers() {
		// The first demo user already has one binding in the server data.
		TestSupport.logIn(server, TestSupport.PHONE);
		final BindingListActivity a = Robolectric.buildActivity(BindingListActivity.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.texts(a.getWindow().getDecorView())
				.contains("已绑定的就诊号\n焦作市人民医院\nMZ10001\n"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bindOne() {
		Map<String, Object> user = TestSupport.logIn(server, TestSupport.PHONE2);
		final BindingListActivity list = Robolectric.buildActivity(BindingListActivity.class).setup().get();
		// The second user has no binding yet, shown both in the label and as a toast.
		assertEquals("您未绑定就诊号", ((TextView) list.findViewById(R.id.text)).getText().toString());
		assertEquals("您还未绑定就诊号！", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.binding_btn).performClick();
		IntentForResult toBind = shadowOf(list).getNextStartedActivityForResult();
		// The list starts the bind screen for a result, with that resource id as the request code.
		assertEquals(R.string.load_full, toBind.requestCode);

		final BindingPidActivity bind = Robolectric.buildActivity(BindingPidActivity.class, toBind.intent).setup().get();
		bind.findViewById(R.id.re_ed_hsp_name).performClick();
		Intent toHsp = shadowOf(bind).getNextStartedActivity();
		// Robolectric does not route between activities, so each started screen is built from its
		// intent and its result is passed back by hand.
		HspSelectActivity hsp = Robolectric.buildActivity(HspSelectActivity.class, toHsp).setup().get();
		final ListView lv = (ListView) hsp.findViewById(R.id.hsp_listview);
		// The hospital list is loaded from the server; position 1 in the click below picks the
		// second of the three.
		TestSupport.waitFor(() -> TestSupport.texts(lv).equals("焦作市人民医院\n焦作市中医院\n焦作市第二人民医院\n"));
		lv.performItemClick(null, 1, 1);
		assertTrue(hsp.isFinishing());
		shadowOf(bind).receiveResult(toHsp, shadowOf(hsp).getResultCode(), shadowOf(hsp).getResultIntent());
		// The chosen hospital's name appears in the field once the result has been handled.
		TestSupport.waitFor(() -> "焦作市中医院".equals(((TextView) bind.findViewById(R.id.re_ed_hsp_name)).getText().toString()));

		((EditText) bind.findViewById(R.id.re_ed_pid)).setText("ZY20002");
		bind.findViewById(R.id.submit_binding).performClick();
		TestSupport.waitFor(() -> bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// the new person record of the user, with its one binding
		String sid = (String) user.get("securityUserBaseinfoId");
		assertFalse(sid.isEmpty());
		// The new binding is the second entry, after the first user's existing one.
		Map<String, Object> b = ((List<Map<String, Object>>) server.state().get("bindings")).get(1);
		// Joining the four fields gives one assertion that shows them all when it fails.
		assertEquals(sid + "/410800002/ZY20002/李四", b.get("securityUserBaseinfoId") + "/" + b.get("authorityId") + "/"
				+ b.get("pid") + "/" + b.get("name"));
		// The bind screen returns the user's bindings as a parcelable list, here the single new
		// one.
		List<BindingBean> beans = shadowOf(bind).getResultIntent().getExtras().getParcelableArrayList("bindingBeans");
		assertEquals(1, beans.size());

		// Passing the same result to the list screen makes it show the new binding.
		shadowOf(list).receiveResult(toBind.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		TestSupport.waitFor(() -> TestSupport.texts(list.getWindow().getDecorView())
				.contains("已绑定的就诊号\n焦作市中医院\nZY20002\n"));
		// The bound number is also kept in the userInfo preferences.
		assertEquals("ZY20002", bind.getSharedPreferences("userInfo", 0).getString("bindingPid", null));
		// A fresh list screen shows the binding again, so it was stored on the server and not only
		// passed in the result.
		final BindingListActivity again = Robolectric.buildActivity(BindingListActivity.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.texts(again.getWindow().getDecorView())
				.contains("已绑定的就诊号\n焦作市中医院\nZY20002\n"));
	}

	@Test
	public void bindChecks() {
		TestSupport.logIn(server, TestSupport.PHONE);
		final BindingPidActivity bind = Robolectric.buildActivity(BindingPidActivity.class).setup().get();
		// Both toasts are checked without waiting, so the checks run before any request: first a
		// missing number, then a missing hospital.
		bind.findViewById(R.id.submit_binding).performClick();
		assertEquals("请输入就诊号！", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.re_ed_pid)).setText("MZ10001");
		bind.findViewById(R.id.submit_binding).performClick();
		assertEquals("请选择医院！", ShadowToast.getTextOfLatestToast());
	}
}
