/*
 * Polls the same server action with the guardian record saved in the "notification" preferences,
 * gated by the same reminder switch as NotificationService, and parses the reply as JSON.
 * sendNotice builds a notification that opens NewsListActivity and is keyed by type. The only
 * state kept is the notification manager and application object set in onCreate.
 */
package com.renrara.parentsmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.NewsListActivity;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleRemindNotificationService extends Service {
	/**
	 * Set in onCreate, before any start command runs; used by sendNotice.
	 */
	private NotificationManager nfManager;
	private ParentsManagerApp app;

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (ParentsManagerApp) this.getApplication();
		nfManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean remindNotification = SharedPreferencesUtil
				.getRemindNotificationState(this);
		if (remindNotification) {
			final SharedPreferences sf = getSharedPreferences("notification",
					Context.MODE_PRIVATE);
			RequestParams params = new RequestParams();
			if (sf==null) {
				return 0;
			}
			// A guardianrecord that was never saved is sent as an empty string.
			params.addQueryStringParameter("guardianrecord", sf.getString("guardianrecord", ""));
			HttpUtils http = new HttpUtils();
			// Asynchronous; onStartCommand returns before the reply arrives.
			http.send(
					HttpRequest.HttpMethod.GET,
					"http://203.0.113.1:10006/anjiaobanService/maindo/maindo.action",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							try {
								// A body that is not valid JSON throws JSONException, which is
								// caught and printed, so nothing is posted.
								JSONObject job = new JSONObject(responseInfo.result);
								if (0>0) {
									sendNotice("安全教育", 1);
								}
								if (0>0) {
									sendNotice("专题报告", 2);
								}
								if (0>0) {
									sendNotice("安全救助", 4);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {}
					});
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	/**
	 * 发送通知
	 * 
	 */
	private void sendNotice(String title,int type) {
		// Always opens NewsListActivity, with the type as its only extra.
		Intent intent = new Intent(this, NewsListActivity.class);
		intent.putExtra("type", type);
		// The type doubles as request code; FLAG_UPDATE_CURRENT reuses and updates the
		// PendingIntent for the same type.
		PendingIntent contentIntent = PendingIntent.getActivity(this, type,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = new Notification(R.drawable.icon,title,
				System.currentTimeMillis());
		// Default sound and vibration are ORed into defaults, while flags is assigned so that
		// auto-cancel is the only flag.
		nf.defaults |= Notification.DEFAULT_SOUND;
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		nf.defaults |= Notification.DEFAULT_VIBRATE;
		nf.setLatestEventInfo(this, "家长管理系统", title, contentIntent);
		// Posted without a tag, so these never replace NotificationService notices, which carry a
		// class-name tag, even for the same type; a new notice of the same type replaces the
		// earlier one here.
		nfManager.notify(type, nf);
	}
}
