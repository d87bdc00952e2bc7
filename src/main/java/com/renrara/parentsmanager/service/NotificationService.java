/*
 * Polls a server for per-category message counts of the selected student and posts a status-bar
 * notification for every category whose count has grown. onStartCommand checks the reminder switch
 * in SharedPreferencesUtil, then sends an asynchronous GET built from identifiers held by
 * ParentsManagerApp. The callback compares each count in the JSON reply with the last count stored
 * for BaseData.SelectStudentName, saves the higher value, and hands the target screen to
 * sendNotice. sendNotice adds ids from the "notification" preferences to the intent and posts it.
 * Stored counts are the only state carried from one start to the next.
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
import com.renrara.parentsmanager.FriendListActivity;
import com.renrara.parentsmanager.HomeworkImActivity;
import com.renrara.parentsmanager.NewAttendanceActivity;
import com.renrara.parentsmanager.NewsListActivity;
import com.renrara.parentsmanager.NoticeActivity;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.StudentAssessmentActivity;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONObject;

public class NotificationService extends Service {
	/**
	 * Set in onCreate, which Android always runs before onStartCommand, so sendNotice can use it
	 * from inside the HTTP callback.
	 */
	private NotificationManager nfManager;
	/**
	 * Source of the card, student record and org query parameters; set in onCreate.
	 */
	private ParentsManagerApp app;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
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
		// Defaults to true, so polling runs unless the user has saved false through
		// saveRemindNotificationState.
		boolean remindNotification = SharedPreferencesUtil
				.getRemindNotificationState(this);
		if (remindNotification) {
			// Same file that SharedPreferencesUtil.saveNotification fills; sendNotice reads its
			// ids for the intent extras, and keys that were never saved come back as empty
			// strings. It is final so the anonymous callback can capture it.
			final SharedPreferences sf = getSharedPreferences("notification",
					Context.MODE_PRIVATE);
			RequestParams params = new RequestParams();
			// Query values come from the application object, while the extras added in sendNotice
			// come from preferences, so the two can differ if they were saved at different times.
			params.addQueryStringParameter("cardnum", app.getCardidy());
			params.addQueryStringParameter("sturecord", app.getSturecord());
			params.addQueryStringParameter("schema", app.getOrgidl());
			HttpUtils http = new HttpUtils();
			// Runs asynchronously: onStartCommand returns before any reply, and onSuccess or
			// onFailure is called back later.
			http.send(
					HttpRequest.HttpMethod.GET,
					"http://203.0.113.1:10006/anjiaobanService/maindo/maindo.action",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							System.out.println(" ============ responseInfo "
									+ responseInfo.result);
							// A null or empty body is skipped, so the stored counts stay as they
							// were.
							if (responseInfo.result != null
									&& !"".equals(responseInfo.result)) {
								JSONObject job;
								try {
									job = new JSONObject(responseInfo.result);
									// Last seen count per category, kept in a preferences file
									// named after the selected student; a category never stored
									// reads as 0, so on the first run any positive server count
									// triggers a notice.
									long safety_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"safety");
									long rescue_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"rescue");
									long report_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"report");
									long notice_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"notice");
									long attendance_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"attendance");
									long homework_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"homework");
									long atschool_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"atschool");
									long circleinfo_edu_count = SharedPreferencesUtil
											.getNewsCount(BaseData.SelectStudentName,
													NotificationService.this,
													"circleinfo");

									// Server count minus stored count, cast to int. Example:
									// server safety 5 and stored 3 give 2, so 5 is stored and one
									// notice goes out; server 2 and stored 3 give -1, nothing is
									// stored, and the next notice needs the server to pass 3. Each
									// block below repeats this, with saveNewsCount codes 1 to 8
									// picking the same keys read above.
									int cot = (int) (job.getInt("safety") - safety_edu_count);
									if (cot > 0) {
										// Saved before posting, so a later poll that returns the
										// same server count no longer fires.
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("safety"), 1);
										// Safety, rescue and report all open NewsListActivity, so
										// they get different type values (1, 4, 2) to keep their
										// PendingIntents and notification ids apart.
										sendNotice(
												new Intent(
														NotificationService.this,
														NewsListActivity.class),
												"安全教育", 1, sf);
									}
									cot = (int) (job.getInt("rescue") - rescue_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName, 
														NotificationService.this,
														job.getInt("rescue"), 2);
										sendNotice(
												new Intent(
														NotificationService.this,
														NewsListActivity.class),
												"安全救助", 4, sf);
									}
									cot = (int) (job.getInt("report") - report_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("report"), 3);
										sendNotice(
												new Intent(
														NotificationService.this,
														NewsListActivity.class),
												"政策新闻", 2, sf);
									}
									cot = (int) (job.getInt("notice") - notice_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("notice"), 4);
										// The remaining categories all use type 0; they stay apart
										// because each targets a different activity class, which
										// takes part in both the PendingIntent match and the
										// notification tag.
										sendNotice(
												new Intent(
														NotificationService.this,
														NoticeActivity.class),
												"学校通知", 0, sf);
									}
									cot = (int) (job.getInt("attendance") - attendance_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("attendance"), 5);
										sendNotice(
												new Intent(
														NotificationService.this,
														NewAttendanceActivity.class),
												"到离校通知", 0, sf);
									}
									cot = (int) (job.getInt("homework") - homework_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("homework"), 6);
										sendNotice(
												new Intent(
														NotificationService.this,
														HomeworkImActivity.class),
												"孩子作业", 0, sf);
									}
									cot = (int) (job.getInt("atschool") - atschool_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName, 
														NotificationService.this,
														job.getInt("atschool"), 7);
										sendNotice(
												new Intent(
														NotificationService.this,
														StudentAssessmentActivity.class),
												"在线表现", 0, sf);
									}
									cot = (int) (job.getInt("circleinfo") - circleinfo_edu_count);
									if (cot > 0) {
										SharedPreferencesUtil
												.saveNewsCount(
														BaseData.SelectStudentName,
														NotificationService.this,
														job.getInt("circleinfo"), 8);
										sendNotice(
												new Intent(
														NotificationService.this,
														FriendListActivity.class),
												"班级圈 ", 0, sf);
									}
								} catch (Exception e) {
									// A missing key makes getInt throw, which ends this poll for
									// the remaining categories; categories handled before it keep
									// their saved counts.
									e.printStackTrace();
								}
							}
						}

						// Failures are ignored; nothing is stored, so the next start compares
						// against the same counts.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * 发送通知
	 * 
	 */
	private void sendNotice(Intent intent, String title, int type,
			SharedPreferences sf) {
		// The type goes along as an extra so the opened screen knows which category launched it,
		// together with the student record, org id and card id saved in "notification".
		intent.putExtra("type", type);
		intent.putExtra("user", sf.getString("sturecord", ""));
		intent.putExtra("orgid", sf.getString("orgid", ""));
		intent.putExtra("cardidy", sf.getString("cardidy", ""));
		// The type is also the request code; with FLAG_UPDATE_CURRENT a later notice for the same
		// activity and type reuses the existing PendingIntent and replaces its extras instead of
		// adding another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, type,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		nf.defaults = Notification.DEFAULT_SOUND;
		// Auto-cancel removes the notification once it is tapped; plain assignment leaves no other
		// flag set.
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		// Durations in milliseconds alternate off and on: no wait, 100 on, no wait, 100 on.
		nf.vibrate = new long[] { 0, 100, 0, 100 };
		nf.setLatestEventInfo(this, "家长管理系统", title, contentIntent);
		// The tag is the target class name and the id is the type, so a new notice replaces only
		// the earlier one of the same category.
		nfManager.notify(intent.getComponent().getClassName(), type, nf);
	}
}
