/*
 * Downloads an update package named by the starting intent's "url" extra and installs it. onStart
 * builds a custom progress notification (id 0) and runs UpdateTask. UpdateTask streams the file
 * into AppValues.CACHE_PATH under the md5 of the URL. The read loop writes the shared progress
 * field, and a Timer thread publishes it every 500 ms. On success the package installer is
 * launched on that file; on failure the notification shows an error with the bar hidden. Either
 * way, notification 0 is cancelled half a second later.
 */
package com.renrara.parentsmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.util.FileLocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: DownLoadService
 * @Description: 下载更新APK
 */
public class DownLoadService extends Service {

	/**
	 * Created during service construction, so it posts to the main thread; it is used only to
	 * delay the final cancel.
	 */
	private Handler handler = new Handler() {
	};

	private Notification notif;
	private String apkUrl;

	/**
	 * Percentage shared between the download loop, which writes it, and the timer task, which
	 * reads it. It starts at 10, so a tick before any bytes arrive reports 10%.
	 */
	int progress = 10;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent starts nothing; apkUrl and the notification are set up only when an intent
		// arrives.
		if (intent != null) {
			apkUrl = intent.getStringExtra("url");
			System.out.println("url=======返回url返回");
			this.manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			this.notif = new Notification();
			this.notif.flags = Notification.FLAG_AUTO_CANCEL;
			this.notif.icon = R.drawable.icon;
			this.notif.tickerText = "开始下载";
			this.notif.contentView = new RemoteViews(getPackageName(),
					R.layout.noti);

			Intent content = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(this, 0,
					content, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notif.contentIntent = contentIntent;
			// Every update reuses id 0, so progress changes redraw one notification in place.
			this.manager.notify(0, this.notif);
			// No arguments are passed; doInBackground reads the apkUrl field instead.
			new UpdateTask().execute();
		}
	}

	/**
	 * 下载下来后调用
	 * 
	 * @param apkfile
	 * 
	 */
	private void openFile(String apkfile) {
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from a Service context rather than
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(apkfile);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private NotificationManager manager;

	class UpdateTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is a decimal percentage string, parsed back to an int for the progress
			// bar's 0 to 100 range.
			DownLoadService.this.notif.contentView.setTextViewText(
					R.id.content_view_text1, "已下载 " + values[0] + "%");
			DownLoadService.this.notif.contentView.setProgressBar(
					R.id.content_view_progress, 100, Integer.valueOf(values[0]),
					false);
			DownLoadService.this.manager.notify(0, DownLoadService.this.notif);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// This path must match the one doInBackground writes, so both build it from
				// CACHE_PATH and the md5 of apkUrl.
				openFile(AppValues.CACHE_PATH
						+ "/"
						+ FileLocalCache.md5(apkUrl));
			} else {
				DownLoadService.this.notif.contentView.setTextViewText(
						R.id.content_view_text1, "下载失败 ");
				DownLoadService.this.notif.contentView.setViewVisibility(
						R.id.content_view_progress, View.GONE);
				DownLoadService.this.manager.notify(0, DownLoadService.this.notif);
			}
			// Runs after both outcomes, so the failure text is visible for only about half a
			// second.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DownLoadService.this.manager.cancel(0);
				}
			}, 500l);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bRet = false;
			publishProgress("0");
			Timer timer = new Timer();
			try {

				URL url = new URL(apkUrl);
				URLConnection conn = url.openConnection();

				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				InputStream input = conn.getInputStream();
				// Content length as the server reports it; the percentage below divides by it.
				long totalSize = conn.getContentLength();
				File file = new File(AppValues.CACHE_PATH + "/");
				if (!file.exists()) {
					file.mkdirs();
				}

				File destFile = new File(AppValues.CACHE_PATH + "/"
						+ FileLocalCache.md5(apkUrl));
				// An existing file with the same name is removed so each attempt starts from an
				// empty file.
				if (destFile.exists()) {
					destFile.delete();
				}
				destFile.createNewFile();
				FileOutputStream dos = new FileOutputStream(destFile);

				byte[] buffer = new byte[1024 * 100];

				int len = 0;
				long downloadSize = 0;
				// First tick after 500 ms, then every 500 ms; values of 100 or more are skipped
				// because the final 100 is published after the loop.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (progress < 100) {
							publishProgress("" + progress);
						}
					}
				}, 500, 500);
				while ((len = input.read(buffer)) >= 0) {
					downloadSize += len;
					dos.write(buffer, 0, len);
					// Multiplying before dividing keeps whole percentages: 500,000 of 2,000,000
					// bytes gives 50,000,000 / 2,000,000 = 25.
					progress=(int) (100 * downloadSize / totalSize);
				}

				dos.flush();
				dos.close();
				input.close();
				bRet = true;
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stops further ticks on both the success and failure paths.
			timer.cancel();
			// Always sent, even after a failure; onPostExecute then replaces the text when the
			// result is false.
			publishProgress("100");
			return bRet;
		}

	}

}
