/*
 * Keeps one MQTT connection to a broker open for the logged-in user and turns each message that
 * arrives into a system notification. Callers send intents through the static action helpers, and
 * onStartCommand routes them to start, stop, keepalive or reconnect, which all synchronize on the
 * service. Blocking connect and disconnect calls run on a dedicated HandlerThread. A repeating
 * alarm re-sends the keepalive intent, which publishes a small message and reconnects if that
 * fails. The client, the started flag and the wake lock are shared by these paths, and the paho
 * callbacks route a lost connection back into reconnectIfNecessary and each message into
 * addNotificaction.
 */
package com.dallerio.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.MyRelativeActivity;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.util.LogUtils;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttService extends Service implements MqttCallback {
	public static final String DEBUG_TAG = "MqttService";
	private static final String MQTT_THREAD_NAME = "MqttService[MqttService]";

	public static final int MQTT_QOS_0 = 0;
	public static final int MQTT_QOS_1 = 1;
	public static final int MQTT_QOS_2 = 2;
	/**
	 * Milliseconds between keepalive alarms, used as both the first delay and the repeat period in
	 * startKeepAlives. It is separate from the 4-second MQTT keep-alive set on the connect
	 * options.
	 */
	private static final int MQTT_KEEP_ALIVE = 10000;
	/**
	 * Formatted with mDeviceId in sendKeepAlive, so the topic follows whatever id the latest
	 * connect derived.
	 */
	private static final String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "/users/%s/keepalive";
	private static final byte[] MQTT_KEEP_ALIVE_MESSAGE = {0};
	private static final int MQTT_KEEP_ALIVE_QOS = MQTT_QOS_0;
	/**
	 * With a persistent session the broker keeps this client id's subscription and its queued QoS
	 * 1 and 2 messages across reconnects.
	 */
	private static final boolean MQTT_CLEAN_SESSION = false;
	private static final String MQTT_BROKER = PropertiesUtil.getProperty("MQ_SERVER");
	/**
	 * Both values are read once, when the class loads; 1883 is passed as the fallback port.
	 */
	private static final int MQTT_PORT = PropertiesUtil.getIntegerProperty("MQ_PORT", 1883);
	private static final String ACTION_START = "MqttService.START";
	private static final String ACTION_STOP = "MqttService.STOP";
	private static final String ACTION_KEEPALIVE = "MqttService.KEEPALIVE";
	private static final String ACTION_RECONNECT = "MqttService.RECONNECT";
	/**
	 * Only applied in onCreate; connect later replaces mDeviceId with a slice of the user id.
	 */
	private static final String DEVICE_ID_FORMAT = "andr_%s";
	
	/**
	 * Exactly one of mDataStore and mMemStore is used by connect: the file store in the cache dir,
	 * or the memory store if creating the file store threw.
	 */
	private MqttDefaultFilePersistence mDataStore;
	private MqttTopic mKeepAliveTopic;
	private MemoryPersistence mMemStore;
	private MqttConnectOptions mOpts;
	private MqttClient mClient;
	private String mDeviceId;
	private Handler mConnHandler;
	
	private AlarmManager mAlarmManager;
	private ConnectivityManager mConnectivityManager;
	PowerManager.WakeLock wakeLock;			//锁屏唤醒
	/**
	 * Serves as both the notification id and the PendingIntent request code; it is incremented
	 * after every notification, so each one gets its own entry and its own pending intent instead
	 * of replacing the previous one.
	 */
	public int ID = 0;
	/**
	 * Set true only after connect and subscribe succeed on the handler thread, and cleared there
	 * after stop disconnects; reconnectIfNecessary and isConnected depend on it.
	 */
	private boolean mStarted = false;
	/**
	 * The three helpers all go through startService with a distinct action, so all work arrives in
	 * onStartCommand; nothing binds to the service.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	public static void actionKeepalive(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		ctx.startService(i);
	}

	@Override
	public void onDestroy() {
		// Nulling the lock here makes the null check in stop skip it, so it is released only once.
		if(wakeLock!=null) {
			wakeLock.release();
			wakeLock = null;
		}
		stop();
		super.onDestroy();
	}
	public void onCreate() {
		super.onCreate();
		
		mDeviceId = String.format(DEVICE_ID_FORMAT, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// Paho connect and disconnect block, so they are posted to this thread's Handler rather
		// than run on the main thread.
		HandlerThread thread = new HandlerThread(MQTT_THREAD_NAME);
		thread.start();

		mConnHandler = new Handler(thread.getLooper());
		
		try {
			// If the cache directory cannot back a file store, the memory store takes over and
			// nothing survives a process restart.
			mDataStore = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
		} catch(Exception e) {
			e.printStackTrace();
			mDataStore = null;
			mMemStore = new MemoryPersistence();
		}
		
		mOpts = new MqttConnectOptions();
		mOpts.setCleanSession(MQTT_CLEAN_SESSION);

		//锁屏唤醒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off for as long as the
		// connection is meant to live; stop or onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MqttService.class.getName());
		wakeLock.acquire();
		
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		String action = intent.getAction();
		Log.i(DEBUG_TAG, "Received action of " + action);
		// With no action, the intent is only logged and nothing is started or stopped.
		if (action == null) {
			Log.i(DEBUG_TAG,
					"Starting service with no action\n Probably from a crash");
		} else {
			if (action.equals(ACTION_START)) {
				Log.i(DEBUG_TAG, "Received ACTION_START");
				start();
			} else if (action.equals(ACTION_STOP)) {
				stop();
			} else if (action.equals(ACTION_KEEPALIVE)) {
				keepAlive();
			} else if (action.equals(ACTION_RECONNECT)) {
				// Reconnecting is skipped while offline, since connect would fail anyway.
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			}
		}

		// The service is not restarted automatically if it gets killed.
		return START_NOT_STICKY;
	}

	private synchronized void start() {
		// Cancels an alarm left from an earlier session, so no keepalive fires before the new
		// connection exists; connect schedules a fresh one on success.
		if (hasScheduledKeepAlives()) {
			stopKeepAlives();
		}

		connect();
	}

	private synchronized void stop() {
		if (!mStarted) {
			Log.i(DEBUG_TAG, "Attemtpign to stop connection that isn't running");
		} else {
			if(mClient != null) {
				// The captured client lets the posted runnable clear mClient only if no newer
				// connect has replaced it by the time the runnable runs.
				final MqttClient client = mClient;
				// Posting to the same handler queues the disconnect behind any connect runnable
				// already waiting, so a pending connect finishes first and is then torn down.
				mConnHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							client.disconnect();
						} catch (MqttException ex){
							ex.printStackTrace();
						}
						synchronized (MqttService.this) {
							if (mClient == client) {
								mClient = null;
							}
						}
						mStarted = false;
						
						stopKeepAlives();
					}
				});
			}
			
			if(wakeLock!=null) {
				wakeLock.release();
				wakeLock = null;
			}
			
			// 不需要再监听网络状态
			if(mConnectivityReceiver!=null)
				unregisterReceiver(mConnectivityReceiver);
		}
	}
	
	// 延时后弹出通知
	class NotificationAsync extends AsyncTask<Void, Void, Void> {
		private int sleepTime;
		private String content;
		
		/**
		 * sleepTime is passed straight to Thread.sleep, so it is in milliseconds.
		 */
		public NotificationAsync(int sleepTime, String content) {
			this.sleepTime = sleepTime;
			this.content = content;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// An interrupted sleep is only logged, and the notification is still shown in
				// onPostExecute on the main thread.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			addNotificaction("健康焦作", content);
		}
		
	}
	// 连接MQ服务器
	private synchronized void connect() {
		// An existing connected client is dropped before a new one is built; if disconnect throws,
		// mClient stays set and is overwritten below.
		if(mClient != null && mClient.isConnected()) {
			try {
				mClient.disconnect();
				mClient = null;
			} catch(MqttException e) {
				e.printStackTrace();
			}
		}
		final SharedPreferences share = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String userId = share.getString("userId", null);
		// Without a stored userId nothing connects and mStarted is left as it was.
		if (StringUtil.isEmpty(userId)) return;//未登录用户不支持
		final String url = String.format(Locale.US, "tcp://%s:%d", MQTT_BROKER, MQTT_PORT);
		// The client id is characters 8 through 23 of the user id, always 16 characters, so the id
		// must be at least 24 characters long or substring throws StringIndexOutOfBoundsException.
		mDeviceId = userId.substring(8, 24);
		Log.i(DEBUG_TAG, "Connecting with URL: " + url);
		try {
			if (mDataStore != null) {
				Log.i(DEBUG_TAG, "Connecting with DataStore");
				mClient = new MqttClient(url, mDeviceId, mDataStore);
			} else {
				Log.i(DEBUG_TAG, "Connecting with MemStore");
				mClient = new MqttClient(url, mDeviceId, mMemStore);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
		// Captured so the runnable acts on the client built here, even if mClient changes before
		// the runnable runs.
		final MqttClient client = mClient;
		mConnHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					// Read again at run time, so a userId removed after posting causes stop
					// instead of a connect.
					String userId = share.getString("userId", null);
					if(userId != null && isNetworkAvailable()) {
						// Keep-alive in seconds for paho's own pings to the broker.
						mOpts.setKeepAliveInterval(4);
						// The callback is set before connecting, so connectionLost and
						// messageArrived reach this service from the first moment.
						client.setCallback(MqttService.this);
						client.connect(mOpts);
						// Subscribes to a topic equal to the full userId at QoS 2, so each message
						// is delivered exactly once.
						client.subscribe(userId, MQTT_QOS_2);
						mStarted = true; // Service is now connected 
		
						Log.i(DEBUG_TAG, "Successfully connected and subscribed starting keep alives");
						
						startKeepAlives();		// Start MQ server monitor
						
						// Registered only after success; the receiver's onReceive only logs.
						registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));  
					} else {
						stop();
						stopKeepAlives();
					}
				} catch(MqttException e) {
					e.printStackTrace();
					if(e.getReasonCode() == 3) {
						if(client != null) {
							try {
								client.disconnect();
							} catch(MqttException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * RTC_WAKEUP wakes the device for each alarm. A connect at time t fires keepalives at t+10s,
	 * t+20s and so on, until stopKeepAlives cancels them.
	 */
	private void startKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+MQTT_KEEP_ALIVE, MQTT_KEEP_ALIVE, pi);
	}

	/**
	 * The intent matches the one in startKeepAlives by class, action and request code 0, which is
	 * what PendingIntent equality compares, so cancel finds the scheduled alarm.
	 */
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.cancel(pi);
	}

	private synchronized void keepAlive() {
		// Any failure, including the not-connected exception from sendKeepAlive, leads to a full
		// connect if a network is up.
		try {
				sendKeepAlive();
		} catch(Exception ex) {
			ex.printStackTrace();
			if(isNetworkAvailable()) {
				connect();
			}
		}
	}

	private synchronized void reconnectIfNecessary() {
		// Reconnects only a session that had started and then lost its client; a service that
		// never connected is not connected here.
		if (mStarted && mClient == null) {
			connect();
		}
	}

	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// No active network counts as offline.
		return info == null ? false : info.isConnected();
	}

	/**
	 * True only when the started flag, the client and paho's own state all agree; a started flag
	 * with a disconnected client is logged as a mismatch.
	 */
	private boolean isConnected() {
		boolean result = false;
		
		if (mStarted && mClient != null && !mClient.isConnected()) {
			Log.i(DEBUG_TAG,"Mismatch between what we think is connected and " + "what is connected");
		}
		
		if (mClient != null && mStarted && mClient.isConnected()) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Publishes a one-byte QoS 0 message to the keepalive topic and returns its token, or null if
	 * no topic was obtained. Throws MqttConnectivityException when not connected, so keepAlive
	 * reconnects.
	 */
	private synchronized MqttDeliveryToken sendKeepAlive()
			throws MqttConnectivityException, MqttPersistenceException,
			MqttException {
		MqttDeliveryToken token = null;
		
		if(!isConnected()) {
			throw new MqttConnectivityException();
		}
		if(mClient==null&&mClient!=null){
			throw new MqttConnectivityException();
		}
		
		// Lazy load the Keep Alive Topic incase the Device Id changed
		mKeepAliveTopic = null;
		if (mKeepAliveTopic == null) {
			mKeepAliveTopic = mClient.getTopic(String.format(Locale.US,
					MQTT_KEEP_ALIVE_TOPIC_FORAMT, mDeviceId));
		}
		
		if (mKeepAliveTopic != null) {
			Log.i(DEBUG_TAG, "Sending Keepalive to " + mDeviceId);
			
			MqttMessage message = new MqttMessage(MQTT_KEEP_ALIVE_MESSAGE);
			// QoS 0 sends the message once with no broker acknowledgement.
			message.setQos(MQTT_KEEP_ALIVE_QOS);
			
			token = mKeepAliveTopic.publish(message);
		}
		
		return token;
	}

	private synchronized boolean hasScheduledKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		// FLAG_NO_CREATE returns null instead of creating one, so this only tests whether a
		// matching PendingIntent exists.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(DEBUG_TAG, "Connectivity Changed...");
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients talk to the service only through start intents.
		return null;
	}
	
	public synchronized void connectionLost(Throwable cause) {
		// Clearing mClient while mStarted stays true is what makes reconnectIfNecessary go on to
		// connect.
		mClient = null;
		if(isNetworkAvailable()) {
			reconnectIfNecessary();
		}
	}
	
	/**
	 * Nothing tracks delivery, so this callback is empty.
	 */
	public void deliveryComplete(IMqttDeliveryToken token) {}

	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload bytes are decoded with the platform default charset.
		addNotificaction("健康焦作", new String(message.getPayload()));
	}

	@SuppressWarnings("deprecation")
	private void addNotificaction(String title, String content) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification notification = new android.app.Notification();
		long when = System.currentTimeMillis();
		notification.icon = R.drawable.ic_launcher; // icon from resources
		notification.tickerText = title; // 通知信息
		notification.when = when; //发送时间
		notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		notification.defaults = android.app.Notification.DEFAULT_SOUND;// 声音提示
		notification.defaults = android.app.Notification.DEFAULT_VIBRATE;//震动
		
		// Each assignment replaces the previous one, so only DEFAULT_ALL takes effect.
		notification.defaults = android.app.Notification.DEFAULT_ALL;// 全部默认提示
		
		String notificationTitle = "提醒消息";
		String contentText = "点击查看>>";
		
		// Fields are separated by ';' and the first is the type code. For example, "H2;42;Opening
		// hours" gives three fields, which selects the news branch with id "42" and text "Opening
		// hours".
		String[] msgArr = content.split(";");
		// The '^' split is escaped because split takes a regex, and it is used only by the
		// fallback branch.
		String[] msgExtendsInfo = content.split("\\^");
		String msgType = msgArr.length > 0 ? msgArr[0] : "";
		
		// Types 1 and 2 only change the title, then fall through to the fallback branch, since no
		// later case matches them.
		if ("1".equals(msgType)) {
			notificationTitle = "候诊排队提醒";
		} else if ("2".equals(msgType)) {
			notificationTitle = "检查报告单生成提醒";
		}
		
		Intent intent = null;
		
		// Every typed branch needs a minimum number of fields; a short message goes to the
		// fallback branch instead.
		if ("C1".equals(msgType) && msgArr.length > 1) {
			
			notificationTitle =msgArr[1];
			intent = new Intent(this, MyRelativeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("contents", content);
			contentText = "请求关注你为亲友";

		} else if ("C2".equals(msgType) && msgArr.length > 1) {
			notificationTitle = msgArr[1];
			intent = new Intent(this, MyRelativeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("contents", content);
			contentText="通过了您的关注请求";
		} else if ("H1".equals(msgType) && msgArr.length > 7) {
			
			// Needs at least eight fields, read from indices 2 to 7; dateType 1 adds no period
			// label, 2 adds a quarter label, 3 adds a month label, and any other value adds none.
			notificationTitle = title;
			
			String yearDate = msgArr[7];
			String dateSort = msgArr[5];
			String dateType = msgArr[4];
			
			String dictName = msgArr[2];
			String dictCode = msgArr[3];
			
			String type = msgArr[6];
			
			String date = "";
			if (dateType.equals("1")) {
				date = "";
			} else if (dateType.equals("2")) {
				date = dateSort + "季度";
			} else if (dateType.equals("3")) {
				date = dateSort + "月份";
			}
			
			String contentStr = yearDate + "年" + date + "前十种流行病分析";
			// Longer text is cut to 15 characters plus "...", so a 20-character string shows its
			// first 15.
			if (contentStr.length() > 15) {
				contentText = contentStr.substring(0, 15) + "...";
			} else {
				contentText = contentStr;
			}
			
			// Each message field is appended as a query parameter of the page opened in the web
			// view.
			String url	 = Constant.SERVER_ROOT + "/healthInformation/liuXingBing/anShengMingZhouQi.html?"
					+ "dateSort=" + dateSort 
					+ "&dateType=" + dateType
					+ "&dictName=" + dictName
					+ "&dictCode=" + dictCode
					+ "&type=" + type
					+ "&yearDate=" + yearDate
					+ "&deviceType=" + "android"; 
							Log.e("ccc",url);
			intent = new Intent(this, HttpsWebViewActivity.class);
			intent.putExtra("urlAddress", url);
					
		} else if ("H2".equals(msgType) && msgArr.length > 2) {
			
			// For news and notices, field 1 is the item id sent as data and field 2 is the text
			// shown.
			notificationTitle = "新闻提醒";
			String informationId = msgArr[1];
			
			String url	 = Constant.SERVER_ROOT + "/healthInformation/xinWen/xinWenMingXi.html?"
					+ "data=" + informationId + "&deviceType=" + "android";
			
			intent = new Intent(this, HttpsWebViewActivity.class);
			intent.putExtra("urlAddress", url);
			
			String msg = msgArr[2];
			contentText = msg;
		} else if ("H3".equals(msgType) && msgArr.length > 2) {
			
			notificationTitle = "公告提醒";
			String informationId = msgArr[1];
			
			String url	 = Constant.SERVER_ROOT + "/healthInformation/gongGao/gongGaoMingXi.html?"
					+ "data=" + informationId + "&deviceType=" + "android";
			
			intent = new Intent(this, HttpsWebViewActivity.class);
			intent.putExtra("urlAddress", url);
			
			String msg = msgArr[2];
			contentText = msg;
		} else if ("B1".equals(msgType) && msgArr.length > 2) {
			// B1 and B2 need three fields but use only field 2 as the text; both open the same
			// page.
			notificationTitle = "门诊就诊提醒";
			
			String url	 = Constant.SERVER_ROOT + "/focus/guanZhuQinYou.html?"
					+ "deviceType=" + "android";		
			
			intent = new Intent(this, HttpsWebViewActivity.class);
			intent.putExtra("urlAddress", url);
			
			String msg = msgArr[2];
			contentText = msg;
		} else if ("B2".equals(msgType) && msgArr.length > 2) {
			notificationTitle = "住院就诊提醒";
			
			String url	 = Constant.SERVER_ROOT + "/focus/guanZhuQinYou.html?"
					+ "deviceType=" + "android";		
			
			intent = new Intent(this, HttpsWebViewActivity.class);
			intent.putExtra("urlAddress", url);
			
			String msg = msgArr[2];
			contentText = msg;
		}  else {
			// The fallback passes the raw content; with at least three '^' parts, "x^77^12:00"
			// adds messageId "77" and time "12:00".
			intent = new Intent(this, RemindDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("contents", content);
			if(msgExtendsInfo.length>=3){
				intent.putExtra("messageId", msgExtendsInfo[1]);
				intent.putExtra("time", msgExtendsInfo[2]);
			}
		}
		// FLAG_UPDATE_CURRENT together with the per-notification request code ID gives each
		// notification its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		LogUtils.e("消息提醒内容", content);
		// This API is deprecated, hence the SuppressWarnings on the method.
		notification.setLatestEventInfo(this, notificationTitle, contentText, pendingIntent);
		manager.notify(ID, notification);
		
		++ID;
	}

	/**
	 * Thrown only by sendKeepAlive when not connected; keepAlive catches it as a plain Exception.
	 */
	private class MqttConnectivityException extends Exception {
		private static final long serialVersionUID = -7385866796799469420L;
	}

}
