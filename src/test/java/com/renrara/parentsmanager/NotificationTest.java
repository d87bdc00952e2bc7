/*
 * Tests the background reminders. Home schedules a repeating poll, and the services compare server
 * totals with the counts saved in preferences. They raise a notification for each kind that grew,
 * and that notification opens the matching list screen. Opening those lists saves the new totals,
 * after which the same services stay silent. A preference switch turns both the schedule and the
 * polls off. Services are built directly with Robolectric, and shown() reads the notifications
 * back as a map from their text to the intent a tap would start.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renrara.parentsmanager.service.AnnounceNoticeRemindNotificationService;
import com.renrara.parentsmanager.service.AttendanceNoticeRemindNotificationService;
import com.renrara.parentsmanager.service.HomeworkNotificationService;
import com.renrara.parentsmanager.service.NoticeRemindNotificationService;
import com.renrara.parentsmanager.service.NotificationService;
import com.renrara.parentsmanager.service.TitleRemindNotificationService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NotificationTest extends AppTest {

	@Test
	public void homeSchedulesThePollWhichNotifiesWhatGrewAndTheCircleNoticeOpensTheCircles() throws Exception {
		home();
		// Home saves the circle count in the background, so this wait also makes sure the alarm
		// has been set.
		waitUntil(() -> SharedPreferencesUtil.getNewsCount("李小明", app, "circleinfo") == 8);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The poll repeats every 10 × 60 × 1000 = 600000 ms, that is every ten minutes.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), poll.getComponent().getClassName());

		SharedPreferencesUtil.saveNewsCount("李小明", app, 16, 1);
		SharedPreferencesUtil.saveNewsCount("李小明", app, 7, 8);
		// Sets three saved counts that the poll compares with the server's totals.
		SharedPreferencesUtil.saveNewsCount("李小明", app, 15, 4);
		// The saved intent of the alarm is used, so the service runs exactly as the alarm would
		// start it.
		Robolectric.buildService(NotificationService.class, poll).create().startCommand(0, 1);
		waitUntil(() -> notifications().getAllNotifications().size() == 3);
		Map<String, Intent> shown = shown();
		// The TreeMap sorts the texts, so the order is fixed. The circle key includes its trailing
		// space as the service writes it.
		assertEquals("[学校通知, 安全教育, 班级圈 ]", shown.keySet().toString());
		assertEquals(NoticeActivity.class.getName(), shown.get("学校通知").getComponent().getClassName());
		assertEquals(NewsListActivity.class.getName(), shown.get("安全教育").getComponent().getClassName());
		assertEquals(1, shown.get("安全教育").getIntExtra("type", 0));
		assertEquals("2001", shown.get("安全教育").getStringExtra("user"));
		// The poll saves the server's safety total of 18 after notifying, while circleinfo stays
		// at 8.
		assertEquals(18, SharedPreferencesUtil.getNewsCount("李小明", app, "safety"));
		assertEquals(8, SharedPreferencesUtil.getNewsCount("李小明", app, "circleinfo"));

		Intent circle = shown.get("班级圈 ");
		assertEquals(FriendListActivity.class.getName(), circle.getComponent().getClassName());
		FriendListActivity circles = open(FriendListActivity.class, circle).get();
		ListView list = (ListView) circles.findViewById(R.id.friendlist);
		waitUntil(() -> list.getAdapter() != null);
		// The circle notification opens a list that shows two entries.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void withRemindersOffNothingIsScheduledOrPolled() throws Exception {
		SharedPreferencesUtil.saveRemindNotificationState(app, false);
		home();
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// Drops a saved count to 0, so nothing notified afterwards comes from the switch and not
		// from a lack of growth.
		SharedPreferencesUtil.saveNewsCount("李小明", app, 0, 1);
		startService(NotificationService.class);
		startService(NoticeRemindNotificationService.class);
		waitForReplies();
		assertEquals(0, notifications().getAllNotifications().size());
	}

	@Test
	public void eachReminderNotifiesWhileItsTotalExceedsTheOneTheListLastSaw() throws Exception {
		home();
		// Each row holds the service, its notification text, the screen the notification opens,
		// the extra that names the person, and that extra's expected value.
		Object[][] reminders = { { NoticeRemindNotificationService.class, "学校通知", NoticeActivity.class, "user", "2001" },
				{ AnnounceNoticeRemindNotificationService.class, "部门公告", AnnouncementActivity.class, "user", "2001" },
				{ HomeworkNotificationService.class, "班级作业", HomeworkActivity.class, "user", "2001" },
				{ AttendanceNoticeRemindNotificationService.class, "到离校通知", NewAttendanceActivity.class, "cardidy", "A10001" } };
		for (Object[] reminder : reminders) {
			startService((Class<?>) reminder[0]);
			// The lambda captures the loop variable, which is allowed because the enhanced for
			// gives each pass its own final-like variable.
			waitUntil(() -> shown().containsKey(reminder[1]));
			Intent target = shown().get(reminder[1]);
			assertEquals(((Class<?>) reminder[2]).getName(), target.getComponent().getClassName());
			assertEquals("sch01", target.getStringExtra("orgid"));
			// Attendance names the child by card id, "A10001". The others name the student record,
			// "2001".
			assertEquals(reminder[4], target.getStringExtra((String) reminder[3]));
		}

		for (Object[] reminder : reminders) {
			// Opening each list saves the total it saw. That is what the next round of services
			// compares with.
			open(((Class<?>) reminder[2]).asSubclass(Activity.class), intent((Class<?>) reminder[2]));
		}
		// Waits until all four counts match the server totals: 10, 16, 18 and 16.
		waitUntil(() -> SharedPreferencesUtil.getAttendanceCount(app) == 10 && SharedPreferencesUtil.getNoticeCount(app) == 16
				&& SharedPreferencesUtil.getAnnouncementsCount(app) == 18 && SharedPreferencesUtil.getHomeworksCount(app) == 16);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		for (Object[] reminder : reminders) {
			startService((Class<?>) reminder[0]);
		}
		// its checks are switched off in the code (if (0>0)): it never notifies
		startService(TitleRemindNotificationService.class);
		waitForReplies();
		assertEquals(0, notifications().getAllNotifications().size());
	}

	@SuppressWarnings("unchecked")
	private void startService(Class<?> type) {
		// The cast is unchecked because the table rows hold plain classes. create followed by
		// startCommand with flags 0 and start id 1 runs the service once.
		Robolectric.buildService((Class<? extends Service>) type, intent(type)).create().startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The shown notifications' texts and the screens that tapping them opens. */
	private Map<String, Intent> shown() {
		// Two notifications with the same text keep only the last one's intent.
		Map<String, Intent> shown = new TreeMap<String, Intent>();
		List<Notification> all = notifications().getAllNotifications();
		for (Notification n : all) {
			// Each entry maps the notification's EXTRA_TEXT to the intent its content
			// PendingIntent would start.
			shown.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(n.contentIntent).getSavedIntent());
		}
		return shown;
	}
}
