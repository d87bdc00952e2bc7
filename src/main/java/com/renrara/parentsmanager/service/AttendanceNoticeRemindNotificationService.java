/*
 * Checks for new attendance records each time the service is started while the remind setting is
 * on. It sends the card id and org id from the "notification" preferences in a GET. The
 * asynchronous callback compares the reply's lowercase totalrecord field with the stored
 * attendance count from SharedPreferencesUtil. When the server count is higher, it posts a
 * notification that opens NewAttendanceActivity with the same card and org. This class only reads
 * the stored count and never writes it back, so the alert repeats on every start until the counts
 * match.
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
import com.renrara.parentsmanager.NewAttendanceActivity;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONObject;

public class AttendanceNoticeRemindNotificationService extends Service {

	public AttendanceNoticeRemindNotificationService() {
	}

	private NotificationManager nfManager;
	private ParentsManagerApp app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = ((ParentsManagerApp) getApplication());
		nfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With reminders off nothing is fetched, yet the method still returns the sticky mode
		// below.
		boolean ret = SharedPreferencesUtil.getRemindNotificationState(this);
		if (ret) {
			final SharedPreferences sf = getSharedPreferences("notification",
					Context.MODE_PRIVATE);
			if(sf==null){
				return 0;
			}
			RequestParams params = new RequestParams();
			// Unlike the other remind services, this one keys the query on the card id and sends
			// no paging parameters.
			params.addQueryStringParameter("cardidy",
					sf.getString("cardidy", ""));
			params.addQueryStringParameter("orgid", sf.getString("orgid", ""));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:10006/anjiaobanService/attendancecount",
					params, new RequestCallBack<String>() {

						// Failures are ignored, so no alert appears until a later start succeeds.
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							if (responseInfo.result != null
									&& !"".equals(responseInfo.result)) {
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// The field name here is all lowercase, unlike totalRecord in
									// the sibling services; a missing key throws and the catch
									// below swallows it.
									long newTotalAttendance = jsonObject
											.getLong("totalrecord");
									long totalAttendanceCount = SharedPreferencesUtil
											.getAttendanceCount(AttendanceNoticeRemindNotificationService.this);
									System.out.println("Attendancetotal = "
											+ totalAttendanceCount
											+ "    ->Attendancetotal + "
											+ newTotalAttendance);
									// Strictly greater only: a stored 40 against a server 41
									// notifies, while 41 against 41 does not.
									if (totalAttendanceCount < newTotalAttendance) {
										Intent remindIntent = new Intent(
												AttendanceNoticeRemindNotificationService.this,
												NewAttendanceActivity.class);
										remindIntent.putExtra("cardidy", sf
												.getString("cardidy", ""));
										remindIntent.putExtra("orgid", sf
												.getString("orgid", ""));
										// Request code 0 plus FLAG_UPDATE_CURRENT means repeated
										// alerts share one pending intent whose extras are
										// refreshed.
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														AttendanceNoticeRemindNotificationService.this,
														0, remindIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										Notification nf = new Notification(
												R.drawable.icon, "到离校通知",
												System.currentTimeMillis());
										nf.defaults |= Notification.DEFAULT_SOUND;// 使用默认声音
										// Assigning flags keeps auto-cancel as the only flag, so
										// the notice disappears once tapped.
										nf.flags = Notification.FLAG_AUTO_CANCEL;
										nf.defaults |= Notification.DEFAULT_VIBRATE;
										nf.setLatestEventInfo(
												AttendanceNoticeRemindNotificationService.this,
												"家长管理系统", "到离校通知", contentIntent);
										// Id 14 is reserved for attendance, so a new alert
										// replaces the previous one instead of adding another.
										nfManager.notify(14, nf); // 显示通知
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		// The superclass call forwards to onStart and supplies the default sticky restart mode.
		return super.onStartCommand(intent, START_STICKY, startId);
	}
}
