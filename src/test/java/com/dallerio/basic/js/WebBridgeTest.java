/*
 * Builds HttpsWebViewActivity on a page of the backend and calls both JS bridge classes directly,
 * as a page's script would. InJavascript420 is the object the activity registers as "android";
 * InJavascript412 is built by hand over the same title, back button, web view and function view.
 * setUp resets InJavascript420's static locationFlag and err, which outlive each test and would
 * carry one test's location result into the next. Calls that a page makes on a background thread
 * are made on a new thread here. Results that reach the UI are awaited with TestSupport.waitFor or
 * read from the shadow web view's last loaded URL.
 */
package com.dallerio.basic.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.appointment.activity.AppointImageAddActivity;
import com.dallerio.appointment.activity.AppointImageModifyActivity;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.jzUserPhone.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser and its JS bridge, called as a page would call the object registered as "android". */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends BackendTest {
	private static final String PAGE = "http://127.0.0.1:18080/health/appoint/yuYueGuaHao.html";
	private HttpsWebViewActivity web;
	private WebView webView;
	private InJavascript420 android;

	@Before
	public void setUp() {
		InJavascript420.locationFlag = false;
		InJavascript420.err = "";
		web = Robolectric.buildActivity(HttpsWebViewActivity.class, new Intent().putExtra("urlAddress", PAGE)).setup().get();
		webView = (WebView) web.findViewById(R.id.webView);
		// The instance the activity registered under the name a page script uses.
		android = (InJavascript420) shadowOf(webView).getJavascriptInterface("android");
	}

	private String text(int id) {
		return ((TextView) web.findViewById(id)).getText().toString();
	}

	@Test
	public void opensThePageWithTheBridgeAndGoesBackThroughItsHistory() {
		ShadowWebView page = shadowOf(webView);
		assertEquals(PAGE, page.getLastLoadedUrl());
		assertNotNull(android);
		page.getWebChromeClient().onReceivedTitle(webView, "预约挂号");
		assertEquals("预约挂号", text(R.id.title));
		// The function label follows the title: a close label for this page, and a more label for
		// the self-log title in the next test.
		assertEquals("关闭", text(R.id.function_textview));
		// A link on the app's server opens in the view; one to another site goes to the browser, away from the bridge.
		WebViewClient client = page.getWebViewClient();
		// The client handles both links (it returns true): the first loads in place, and the
		// second leaves as a VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(webView, PAGE + "?step=2"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/"));
		assertEquals(PAGE + "?step=2", page.getLastLoadedUrl());
		Intent out = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.example.org/", out.getDataString());

		// Two history entries allow one goBack; the second back key then finds no history and
		// finishes the activity.
		page.pushEntryToHistory(PAGE);
		page.pushEntryToHistory(PAGE + "?step=2");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void moreOnASelfLogPageLoadsItsAddAndDeletePages() {
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "血压自我维护");
		assertEquals("更多", text(R.id.function_textview));
		String base = "http://127.0.0.1:18080/health/jianKangDangAn/xueYaZiWoWeiHu/";
		String[] pages = { "zengJia", "shanChu" };
		int[] choices = { R.id.add, R.id.delete };
		for (int i = 0; i < 2; i++) {
			web.findViewById(R.id.function_textview).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((RadioButton) popup.getContentView().findViewById(choices[i])).setChecked(true);
			assertFalse(popup.isShowing());
			assertEquals(base + pages[i] + ".html?&deviceType=android", shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void bridgeReadsTheStoredUserAndDrivesTheHeader() {
		TestSupport.logIn(server, TestSupport.PHONE);
		// A birthday exactly 30 years before the test's date: the bridge's own later "now" still gives 30.
		LocalDate born = LocalDate.now().minusYears(30);
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("idNo", "410802" + born.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234").commit();
		assertEquals("男", android.getSex());
		assertEquals("30", android.getAge());
		assertEquals("MZ10001", android.getPid());

		android.setTitle("选择医院");
		android.hintMessage("请先选择科室");
		android.setFunction("保存");
		// The label changes later on the main thread, so the test waits for it; the title and
		// toast from the calls before are checked after that wait.
		TestSupport.waitFor(() -> "保存".equals(text(R.id.function_textview)));
		assertEquals("选择医院", text(R.id.title));
		assertEquals("请先选择科室", ShadowToast.getTextOfLatestToast());
		web.findViewById(R.id.function_textview).performClick();
		// With a function set, tapping it runs the page's initSubmit through a javascript: URL.
		assertEquals("javascript:initSubmit()", shadowOf(webView).getLastLoadedUrl());

		android.goBack();
		shadowOf(webView).pushEntryToHistory(PAGE);
		shadowOf(webView).pushEntryToHistory(PAGE + "?step=2");
		// The back image then acts like the back key: one history step first, then finishing once
		// no history is left.
		ImageButton back = (ImageButton) web.findViewById(R.id.backImg);
		back.performClick();
		// Waited for, not read at once, since the goBack call may reach the view later.
		TestSupport.waitFor(() -> shadowOf(webView).getGoBackInvocations() == 1);
		back.performClick();
		assertTrue(web.isFinishing());
	}

	private InJavascript412 bridge412() {
		// Built over the activity's own views, so its effects show in the same places as
		// InJavascript420's.
		return new InJavascript412(web, (TextView) web.findViewById(R.id.title), (ImageButton) web.findViewById(R.id.backImg),
				webView, (TextView) web.findViewById(R.id.function_textview));
	}

	@Test
	public void datePickerHandsThePickedDateToThePage() throws Exception {
		// Pages call both bridges on a background thread.
		InJavascript412 js412 = bridge412();
		Runnable[] calls = { () -> android.getDatePicker(), () -> js412.getDatePicker() };
		for (int i = 0; i < 2; i++) {
			// The dialog shown last before the call; the wait ends once a newer one appears.
			final Dialog before = ShadowDialog.getLatestDialog();
			Thread bridge = new Thread(calls[i]);
			bridge.start();
			// join only proves the call has returned; the dialog is still awaited, since it may be
			// shown later on the main thread.
			bridge.join();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from 0, so 2 is March, and the page gets 2024-3-5 and then
			// 2024-3-6, without zero padding.
			picker.updateDate(2024, 2, 5 + i);
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			final String shown = "javascript:showVisitDate('2024-3-" + (5 + i) + "')";
			TestSupport.waitFor(() -> shown.equals(shadowOf(webView).getLastLoadedUrl()));
		}
	}

	@Test
	public void loginFromThePageReportsBackToIt() {
		android.doLogin();
		ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((TextView) login.findViewById(R.id.login)).setText(TestSupport.PHONE);
		((TextView) login.findViewById(R.id.pwd)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login_but).performClick();
		// The login answer comes from the backend asynchronously, so the result code is awaited.
		TestSupport.waitFor(() -> shadowOf(login).getResultCode() == Activity.RESULT_OK);
		int reloads = shadowOf(webView).getReloadInvocations();
		// Delivers LoginActivity's result to the web activity as the system would; the page is
		// then told the focus status and reloaded once.
		shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("javascript:setFocusStatus(true)", shadowOf(webView).getLastLoadedUrl());
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
	}

	/** A geocoder naming one city for every fix. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static, so the test sets the city before Robolectric calls the shadow it builds itself.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// A single address with only the locality set; all other fields stay empty.
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	/** getLocation blocks its (bridge) thread while the web view's handler locates on the main thread. */
	private String locate() {
		// null means no answer yet; an empty string already counts as an answer.
		final AtomicReference<String> answer = new AtomicReference<String>();
		new Thread(() -> answer.set(android.getLocation())).start();
		TestSupport.waitFor(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void locationAnswersTheFixWithItsCityOrTheError() throws Exception {
		CityGeocoder.city = "焦作市";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// With permissions granted but no last known location, the first request answers flag 1
		// with the error text.
		assertEquals("{\"flag\":\"1\",\"err\":\"定位失败，无法获取位置\"}", locate());

		// The last request's error is not this one's answer.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// A network fix at 35.2, 113.2; the answer carries these coordinates, the geocoder's city
		// with the cityId and levelFlag found for it, and flag 0.
		fix.setLatitude(35.2);
		fix.setLongitude(113.2);
		shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		assertEquals("{\"lat\":35.2,\"lung\":113.2,\"cityId\":410800,\"levelFlag\":2,\"cityName\":\"焦作市\",\"flag\":\"0\"}",
				locate());
		// A city outside the city table: still JSON, without a code and level.
		InJavascript420.locationFlag = false;
		CityGeocoder.city = "洛阳市";
		JSONObject far = new JSONObject(locate());
		assertEquals("洛阳市", far.getString("cityName"));
		// isNull is true both for an absent key and for a JSON null, so either form passes.
		assertTrue(far.isNull("cityId") && far.isNull("levelFlag"));
	}

	@Test
	public void locationAsksOnceThenAnswersEmptyWithoutAFix() throws Exception {
		// No fix and no error arrives: each bridge sends one request and answers empty after its wait.
		final AtomicInteger requests = new AtomicInteger();
		// Swallows every message sent to it and counts each one; returning true tells the sender
		// it was queued.
		Handler silent = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				requests.incrementAndGet();
				return true;
			}
		};
		InJavascript412 js412 = bridge412();
		android.setWebViewHandler(silent);
		js412.setWebViewHandler(silent);
		final String[] answers = new String[2];
		// Both bridges ask at the same time, each on a daemon thread so a stuck call can't keep
		// the test JVM alive.
		Thread[] bridges = { new Thread(() -> answers[0] = android.getLocation()), new Thread(() -> answers[1] = js412.getLocation()) };
		for (Thread t : bridges) {
			t.setDaemon(true);
			t.start();
		}
		for (Thread t : bridges) {
			// Waits at most 8 s per thread; a thread that hasn't finished leaves its slot null and
			// fails the check.
			t.join(8000);
		}
		// Arrays.toString of two empty strings gives "[, ]".
		assertEquals("[, ]", Arrays.toString(answers));
		// One message per bridge: neither asks again while it waits.
		assertEquals(2, requests.get());
	}

	@Test
	public void appointmentCallsOpenTheComplaintScreens() {
		// The check digit X is not the sex digit: the one before it (3, odd) is.
		android.goZhuSu("a1", "张三", "41080219850312123X", "http://his");
		// Through InJavascript420 the call starts the add screen and finishes the web activity.
		Intent add = shadowOf(web).getNextStartedActivity();
		assertEquals(AppointImageAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("男", add.getStringExtra("sex"));
		assertEquals("a1", add.getStringExtra("appointId"));
		assertTrue(web.isFinishing());

		// A fresh InJavascript412 for each call, all over the same activity.
		bridge412().toUpateDiagnosis("d1", "a1", "39", "张三", "男", "感冒", "咳嗽", "c1", "/appoint/list.html");
		Intent modify = shadowOf(web).getNextStartedActivity();
		assertEquals(AppointImageModifyActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("感冒", modify.getStringExtra("diagnosis"));
		// The sex digit 4 is even, which gives 女, the other case of the same rule.
		bridge412().goZhuSu("a2", "李四", "41080219850312124X", "http://his");
		assertEquals("女", shadowOf(web).getNextStartedActivity().getStringExtra("sex"));
	}
}
