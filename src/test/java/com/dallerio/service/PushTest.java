/*
 * Drives the push setting and MqttService under Robolectric against a backend started for each
 * test and, in two tests, a mosquitto process. setUp starts the backend and logs a user in. That
 * user's map is read later for "pushStatus" and for "userId", the MQTT topic the test's own client
 * publishes to. Tests that start the service keep its controller in the service field, so tearDown
 * can send STOP before the server and broker go away. A scheduled keep-alive alarm is taken as the
 * sign that the service is connected and subscribed, and its absence as the sign that it has
 * stopped.
 */
package com.dallerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.MyRelativeActivity;
import com.dallerio.basic.activity.SettingActivity;
import com.dallerio.jzUserPhone.R;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.server.BackendServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push toggle of SettingActivity and MqttService against mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private BackendServer server;
	/**
	 * Map returned by logIn, read while the test runs: the toggle test waits for its "pushStatus"
	 * entry to become "off".
	 */
	private Map<String, Object> user;
	/**
	 * Null unless the test started a broker; tearDown checks it before killing the process.
	 */
	private Process mosquitto;
	/**
	 * Null in the toggle test, which starts the service only through the activity.
	 */
	private ServiceController<MqttService> service;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		user = TestSupport.logIn(server, TestSupport.PHONE);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Stops the service with the same STOP action the app uses, before the server and the
		// broker it talks to are taken down.
		if (service != null) {
			service.get().onStartCommand(new Intent().setAction("MqttService.STOP"), 0, 2);
		}
		server.stop();
		if (mosquitto != null) {
			mosquitto.destroy();
			// Waits for the broker to exit so the next test can start a new one on the same fixed
			// MQ_PORT.
			mosquitto.waitFor();
		}
	}

	@Test
	public void toggleStoresTheChoiceAndStartsOrStopsMqtt() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) setting.findViewById(R.id.toggleButton_setting);
		// The toggle may become checked only after setup returns, hence the wait before asserting
		// which service was started.
		TestSupport.waitFor(() -> toggle.isChecked());
		// getNextStartedService consumes the queue, so the later call sees the service started
		// after this START.
		assertEquals("MqttService.START", shadowOf(setting).getNextStartedService().getAction());
		toggle.performClick();
		// The click is expected to store "off" for the user before STOP is sent.
		TestSupport.waitFor(() -> "off".equals(user.get("pushStatus")));
		assertEquals("MqttService.STOP", shadowOf(setting).getNextStartedService().getAction());
	}

	@Test
	public void publishedMessagesBecomeNotificationsOpeningTheirScreens() throws Exception {
		mosquitto = TestSupport.startMosquitto();
		service = Robolectric.buildService(MqttService.class,
				new Intent().setAction("MqttService.START")).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// the keep-alive alarm is set once connected and subscribed
		TestSupport.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() != null);

		// A second client with its own client id acts as the backend, publishing to the topic
		// named by the user's id.
		MqttClient backend = new MqttClient("tcp://127.0.0.1:" + TestSupport.MQ_PORT, "backend", new MemoryPersistence());
		backend.connect();
		// Notification ids follow arrival order, so payload i must become notification i. For
		// example, payload 3 splits on '^' into the text, messageId "msg6" and time "2024/03/06
		// 11:05", and the H1 fields appear as dictName, dictCode, type and yearDate in the opened
		// URL.
		String[] payloads = { "C1;李四;f1", "H1;流行病分析;流行性感冒;J11;3;2;门诊;2024", "H3;i7;预约挂号系统升级公告",
				"2;血常规报告已生成^msg6^2024/03/06 11:05", "C2;王五;f2", "H2;i4;我市新增三家社区卫生服务中心",
				"B1;王五;王五今天在心血管内科门诊就诊", "B2;王五;王五今天在骨科住院" };
		for (String p : payloads) {
			// QoS 1 and not retained, so each payload is delivered once to the subscribed service
			// and is not kept for later subscribers.
			backend.publish((String) user.get("userId"), p.getBytes(StandardCharsets.UTF_8), 1, false);
		}
		backend.disconnect();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for all eight payloads to be posted before any of them is inspected.
		TestSupport.waitFor(() -> shadowOf(nm).size() == 8);

		Intent c1 = check(nm, 0, "李四", "请求关注你为亲友", MyRelativeActivity.class);
		// Follow requests (C1) and their answers (C2) carry the whole raw payload in "contents".
		assertEquals(payloads[0], c1.getStringExtra("contents"));
		assertTrue(check(nm, 1, "健康焦作", "2024年2月份前十种流行病分...", HttpsWebViewActivity.class).getStringExtra("urlAddress")
				.endsWith("anShengMingZhouQi.html?dateSort=2&dateType=3&dictName=流行性感冒&dictCode=J11&type=门诊&yearDate=2024&deviceType=android"));
		assertTrue(check(nm, 2, "公告提醒", "预约挂号系统升级公告", HttpsWebViewActivity.class).getStringExtra("urlAddress")
				.endsWith("/healthInformation/gongGao/gongGaoMingXi.html?data=i7&deviceType=android"));
		Intent detail = check(nm, 3, "检查报告单生成提醒", "点击查看>>", RemindDetailActivity.class);
		assertEquals("msg6", detail.getStringExtra("messageId"));
		assertEquals("2024/03/06 11:05", detail.getStringExtra("time"));
		assertEquals(payloads[4], check(nm, 4, "王五", "通过了您的关注请求", MyRelativeActivity.class).getStringExtra("contents"));
		assertTrue(check(nm, 5, "新闻提醒", "我市新增三家社区卫生服务中心", HttpsWebViewActivity.class).getStringExtra("urlAddress")
				.endsWith("/healthInformation/xinWen/xinWenMingXi.html?data=i4&deviceType=android"));
		// B1 and B2 open the same follow page whatever their text says.
		assertTrue(check(nm, 6, "门诊就诊提醒", "王五今天在心血管内科门诊就诊", HttpsWebViewActivity.class).getStringExtra("urlAddress")
				.endsWith("/focus/guanZhuQinYou.html?deviceType=android"));
		assertTrue(check(nm, 7, "住院就诊提醒", "王五今天在骨科住院", HttpsWebViewActivity.class).getStringExtra("urlAddress")
				.endsWith("/focus/guanZhuQinYou.html?deviceType=android"));
	}

	@Test
	public void aMessageSentWhileStoppedArrivesOnTheNextStart() throws Exception {
		mosquitto = TestSupport.startMosquitto();
		service = Robolectric.buildService(MqttService.class,
				new Intent().setAction("MqttService.START")).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		TestSupport.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() != null);
		service.get().onStartCommand(new Intent().setAction("MqttService.STOP"), 0, 2);
		// The alarm being cancelled shows that STOP has taken effect before the message is
		// published.
		TestSupport.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() == null);

		MqttClient backend = new MqttClient("tcp://127.0.0.1:" + TestSupport.MQ_PORT, "backend", new MemoryPersistence());
		backend.connect();
		backend.publish((String) user.get("userId"), "H2;i4;新闻".getBytes(StandardCharsets.UTF_8), 1, false);
		backend.disconnect();
		service.get().onStartCommand(new Intent().setAction("MqttService.START"), 0, 3);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
		check(nm, 0, "新闻提醒", "新闻", HttpsWebViewActivity.class);
	}

	/** Checks notification id's title and text and the screen it opens; gives that screen's intent. */
	private static Intent check(NotificationManager nm, int id, String title, String text, Class<?> screen) {
		// The id is the arrival index; a missing id gives a null notification, and the next line
		// then fails with a NullPointerException.
		Notification n = shadowOf(nm).getNotification(id);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The PendingIntent's saved intent names the screen a tap on the notification would open.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
