/*
 * Checks that the reminder choice on RemindSetActivity is saved, shown again on reopening, and
 * decides whether home() schedules a NotificationService alarm. pollingAlarms counts scheduled
 * alarms whose PendingIntent targets that service.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.RadioButton;

import com.renrara.parentsmanager.service.NotificationService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemindTest extends AppTest {
	@Test
	public void reminderSwitchIsKeptAndDecidesWhetherHomeSchedulesThePolling() throws Exception {
		RemindSetActivity remind = open(RemindSetActivity.class, intent(RemindSetActivity.class)).get();
		// Reminders start switched on.
		assertTrue(((RadioButton) remind.findViewById(R.id.rbYes)).isChecked());
		remind.findViewById(R.id.rbNo).performClick();
		assertFalse(SharedPreferencesUtil.getRemindNotificationState(app));

		remind = open(RemindSetActivity.class, intent(RemindSetActivity.class)).get();
		assertTrue(((RadioButton) remind.findViewById(R.id.rbNo)).isChecked());
		home();
		// With reminders off, home() schedules no polling alarm.
		assertEquals(0, pollingAlarms());

		remind.findViewById(R.id.rbYes).performClick();
		assertTrue(SharedPreferencesUtil.getRemindNotificationState(app));
		home();
		// Switched back on, home() schedules exactly one alarm, not one per visit.
		assertEquals(1, pollingAlarms());
	}

	private int pollingAlarms() {
		int count = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Alarms aimed at other components are not counted.
			if (NotificationService.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				count++;
			}
		}
		return count;
	}
}
