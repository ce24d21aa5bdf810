/*
 * Downloads a file from the url extra on a background thread while a custom notification shows
 * progress, then opens the package installer for it. onStartCommand stores the NotificationManager
 * in a field and starts the thread; download builds one Notification with its RemoteViews and
 * posts it under NOTIFY_ID after each change, so every update replaces the same notification
 * entry. When the thread ends, the service stops itself, whether the download worked or failed.
 */
package com.dallerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dallerio.jzUserPhone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示进度，完成后打开安装界面。
 * Extras: appName (通知标题和文件名), url (下载地址).
 */
public class DownloadFileService extends Service {

	private static final int NOTIFY_ID = 10086;

	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an Intent there is no url to fetch, so no thread is started.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		final String appName = intent.getStringExtra("appName");
		final String url = intent.getStringExtra("url");
		// Set before the thread starts, so download can use it; each start overwrites the same
		// field.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new Thread() {
			@Override
			public void run() {
				download(appName, url);
				// stopSelf without a start id ends the whole service as soon as this thread
				// returns.
				stopSelf();
			}
		}.start();
		// If the process is killed, the system does not recreate the service to resume the
		// download.
		return START_NOT_STICKY;
	}

	private void download(String appName, String url) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载" + appName;
		notification.when = System.currentTimeMillis();
		// FLAG_ONGOING_EVENT keeps the entry from being dismissed while the download runs; the
		// flags are replaced at the end.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.basic_down_notification);
		views.setTextViewText(R.id.title, appName);
		views.setTextViewText(R.id.progressTv, "0%");
		views.setProgressBar(R.id.progressBar, 100, 0, false);
		notification.contentView = views;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		manager.notify(NOTIFY_ID, notification);

		// getExternalFilesDir returns null when external storage is not available, and then
		// internal storage is used.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The file name comes from appName, e.g. Demo gives Demo.apk; FileOutputStream overwrites
		// an existing file of that name.
		File file = new File(dir, appName + ".apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any status other than 200 goes to the catch below, which shows the failure text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; then total is not
			// positive, the progress check never passes, and the notification shows 0% until the
			// end.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int len;
			int percent = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// 进度变化时才刷新通知
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					views.setTextViewText(R.id.progressTv, percent + "%");
					views.setProgressBar(R.id.progressBar, 100, percent, false);
					manager.notify(NOTIFY_ID, notification);
				}
			}
			out.close();
			in.close();

			// 下载完成：点击通知安装，并直接打开安装界面
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type routes the view request to the package installer.
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK is needed because startActivity is called from a Service, which has no task
			// of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			views.setTextViewText(R.id.progressTv, "下载完成，点击安装");
			views.setProgressBar(R.id.progressBar, 100, 100, false);
			// Replacing the flags drops ONGOING, so the finished entry can be dismissed and clears
			// itself when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.notify(NOTIFY_ID, notification);
			// The installer opens at once, and the notification stays as a second way in.
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the text changes; the progress bar stays at the last percent reached.
			views.setTextViewText(R.id.progressTv, "下载失败");
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(NOTIFY_ID, notification);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
