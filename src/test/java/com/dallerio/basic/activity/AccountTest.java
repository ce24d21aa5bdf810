/*
 * Exercises login, registration, password change and reset, logout and the personal-info form
 * against the stub backend. Each test checks toasts, the next started activity, shared preferences
 * and the server's users list. The private helpers build a screen, type into it and click its
 * submit, then return the activity so the caller can wait for a toast or read the intent it
 * started. next() consumes that intent, so each one can be read only once; user() and prefs() read
 * the outcome from server state and the app's stored preferences.
 */
package com.dallerio.basic.activity;

import static com.dallerio.TestSupport.PASSWORD;
import static com.dallerio.TestSupport.PHONE;
import static com.dallerio.TestSupport.PHONE2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register, change and reset the password, log out, the personal-info form. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {
	@Before
	public void setUp() {
		// Where a login goes next is static: another test's hand-off must not leak in.
		LoginActivity.setFROM(null);
		LoginActivity.setClazz(null);
		LoginActivity.setUrl(null);
	}

	@Test
	public void logsInAndLandsOnMainWithTheName() {
		// A login screen left without logging in drops the menu that it was opened for.
		LoginActivity.setClazz(ChangePwdActivity.class.getName());
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.backImg);
		LoginActivity a = login(null, PHONE, PASSWORD);
		// Login is asynchronous: the screen finishes only after the server answers, and only then
		// has it started the next activity.
		TestSupport.waitFor(a::isFinishing);
		Intent next = next(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A successful login stores the stub user's data in the userInfo preferences and the typed
		// password in account.
		assertEquals("MZ10001", prefs("userInfo").getString("bindingPid", null));
		assertEquals(PASSWORD, prefs("account").getString("password", null));
		final MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen fills in the user's name and phone asynchronously, so the check polls
		// until both appear.
		TestSupport.waitFor(() -> TestSupport.texts(m.getWindow().getDecorView()).contains("张三\n，" + PHONE));
	}

	@Test
	public void loginChecksAndLinks() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no phone typed, register is refused on the spot.
		click(a, R.id.register);
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		// With no phone typed, forgot-password starts nothing.
		click(a, R.id.forgetPassword);
		assertNull(next(a));
		type(a, R.id.login, PHONE);
		click(a, R.id.login_but);
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.pwd, "654321");
		click(a, R.id.login_but);
		// A wrong password reaches the server; its refusal keeps the screen open and stores no
		// userId.
		TestSupport.waitForToast("手机号或密码错误");
		assertFalse(a.isFinishing());
		assertNull(prefs("userInfo").getString("userId", null));
		click(a, R.id.register);
		// Once a phone is typed, register passes it on as mobileTel, and forgot-password passes it
		// as phone to the reset screen.
		assertEquals(PHONE, next(a).getStringExtra("mobileTel"));
		click(a, R.id.forgetPassword);
		Intent reset = next(a);
		assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(PHONE, reset.getStringExtra("phone"));
	}

	@Test
	public void registersANewPhone() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This phone is not among the stub's users, so registration can succeed.
		type(a, R.id.login, "13700137000");
		click(a, R.id.register);
		AddPasswordActivity r = register(next(a), "410802199001011232", "abc123");
		TestSupport.waitForToast("注册成功");
		Map<String, Object> u = user("13700137000");
		// The server assigns a 32-character lowercase hex userId and fills in birthday and sex for
		// this ID number; the client keeps that same userId in userInfo.
		assertTrue(((String) u.get("userId")).matches("[0-9a-f]{32}"));
		assertEquals("1990-01-01 1 男", u.get("birthday") + " " + u.get("commConfigSexId") + " " + u.get("commConfigSexName"));
		assertEquals(u.get("userId"), prefs("userInfo").getString("userId", null));
		// After registering, a popup asks about binding; cancelling it moves on to MainActivity.
		PopupWindow bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("您已注册成功，暂未绑定就诊号，是否绑定？",
				((TextView) bind.getContentView().findViewById(R.id.content_text)).getText().toString());
		bind.getContentView().findViewById(R.id.cancle).performClick();
		assertEquals(MainActivity.class.getName(), next(r).getComponent().getClassName());
		// Registration logged the new user in, so the change-password screen works on that account
		// without a separate login.
		changePwd("abc123", "654321", "654321");
		TestSupport.waitForToast("修改密码成功！");
		assertEquals("654321", user("13700137000").get("password"));
	}

	@Test
	public void registerRefusesBadInput() {
		// This ID number differs from the valid one only in its last digit and fails the format
		// check, so the password checks are not reached.
		AddPasswordActivity r = register(new Intent().putExtra("mobileTel", PHONE), "410802199001011231", "abc123");
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(r, R.id.re_ed_idNo, "410802199001011232");
		type(r, R.id.re_ed_sure_passwd, "abc124");
		click(r, R.id.re_submit);
		assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());
		type(r, R.id.re_ed_sure_passwd, "abc123");
		click(r, R.id.re_submit);
		// PHONE already has an account, so the server refuses it; the users list keeps its two
		// stub users and no screen is started.
		TestSupport.waitForToast("该手机号已注册");
		assertEquals(2, ((List<?>) server.state().get("users")).size());
		assertNull(next(r));
	}

	@Test
	public void changesThePasswordAndLogsInWithTheNewOne() {
		TestSupport.logIn(server, PHONE);
		// changePwd builds a fresh screen on each call, so nothing typed in an earlier attempt
		// carries over.
		ChangePwdActivity c = changePwd(PASSWORD, "654321", "654321");
		TestSupport.waitForToast("修改密码成功！");
		assertEquals("654321", user(PHONE).get("password"));
		// The change screen starts login, and no phone is typed here, so the login succeeds with
		// the phone that the screen holds once it is opened from that intent.
		LoginActivity a = login(next(c), null, "654321");
		TestSupport.waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void changePasswordChecks() {
		TestSupport.logIn(server, PHONE);
		// Three refused changes, each on its own screen: a wrong old password, a mismatched
		// confirmation, and a new password equal to the current one; the stored password never
		// changes.
		changePwd("123457", "654321", "654321");
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		changePwd(PASSWORD, "654321", "654322");
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		changePwd(PASSWORD, PASSWORD, PASSWORD);
		assertEquals("新密码与当前密码相同", ShadowToast.getTextOfLatestToast());
		assertEquals(PASSWORD, user(PHONE).get("password"));
	}

	@Test
	public void resetsTheForgottenPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login, PHONE2);
		click(a, R.id.forgetPassword);
		// Reset works on the phone passed from login, so neither an old password nor a phone is
		// typed here.
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, next(a)).setup().get();
		type(r, R.id.new_password, "999999");
		type(r, R.id.confer_new_password, "999999");
		click(r, R.id.sure);
		TestSupport.waitForToast("重置密码成功！");
		assertEquals("999999", user(PHONE2).get("password"));
		// After the reset, the screen starts login with the phone already in its field.
		a = Robolectric.buildActivity(LoginActivity.class, next(r)).setup().get();
		assertEquals(PHONE2, ((EditText) a.findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void logsOutAndClosesEveryScreen() {
		TestSupport.logIn(server, PHONE);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.login_out);
		// Confirms logout in the dialog; idling the main looper lets the work queued after the
		// click run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing() && s.isFinishing());
		assertTrue(prefs("userInfo").getAll().isEmpty());
	}

	@Test
	public void completePersonalInfoOpensWithItsForm() {
		Activity c = Robolectric.buildActivity(CompletePersonalInfoActivity.class).setup().get();
		assertEquals("完善个人信息", ((TextView) c.findViewById(R.id.title)).getText().toString());
		assertTrue(TestSupport.texts(c.getWindow().getDecorView()).contains("姓名\n身份证号\n性别\n手机号码\n邮箱\n地址\n完成"));
	}

	/**
	 * phone may be null to keep whatever the screen shows when it opens; the password is always
	 * typed.
	 */
	private LoginActivity login(Intent intent, String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		if (phone != null) {
			type(a, R.id.login, phone);
		}
		type(a, R.id.pwd, password);
		click(a, R.id.login_but);
		return a;
	}

	private AddPasswordActivity register(Intent intent, String idNo, String password) {
		AddPasswordActivity r = Robolectric.buildActivity(AddPasswordActivity.class, intent).setup().get();
		type(r, R.id.re_ed_name, "王小明");
		type(r, R.id.re_ed_idNo, idNo);
		type(r, R.id.re_ed_passwd, password);
		type(r, R.id.re_ed_sure_passwd, password);
		click(r, R.id.re_submit);
		return r;
	}

	private ChangePwdActivity changePwd(String old, String pwd, String confirm) {
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(c, R.id.old_password, old);
		type(c, R.id.new_password, pwd);
		type(c, R.id.confer_new_password, confirm);
		click(c, R.id.sure);
		return c;
	}

	/**
	 * Finds the server's user by mobileTel and returns null when none matches, so callers that
	 * dereference the result assume the phone is registered.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> user(String phone) {
		for (Map<String, Object> u : (List<Map<String, Object>>) server.state().get("users")) {
			if (phone.equals(u.get("mobileTel"))) {
				return u;
			}
		}
		return null;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Consumes and returns the intent of the next started activity, or null when none was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
