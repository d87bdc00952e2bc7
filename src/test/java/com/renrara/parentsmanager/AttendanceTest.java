/*
 * Tests the two attendance screens for the logged-in guardian's children: the paged list of gate
 * swipes (AttendanceActivity) and the per-day view (NewAttendanceActivity) with its confirm icons.
 * Each test logs in through home first, so the chosen child's card and school ids are set. The
 * counts asserted here come from the SchoolServer data: 15 rows per page, 40 swipes and 10 days.
 * Tests that stop the server to make requests fail must leave a running server in the server field
 * for AppTest's teardown.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renrara.parentsmanager.domain.NewAttendance;
import com.renrara.parentsmanager.view.XListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import schoolserver.SchoolServer;

public class AttendanceTest extends AppTest {
	@Test
	public void oldAttendanceListsTheChosenChildsSwipesPageByPage() throws Exception {
		home();
		AttendanceActivity attendance = open(AttendanceActivity.class, intent(AttendanceActivity.class)).get();
		XListView list = attendance.findViewById(R.id.recordListView);
		waitUntil(() -> rows(list) == 15);
		assertEquals("李小明", text(row(list, 0), R.id.attendance_name));
		assertEquals("2025-03-31 17:30:45", text(row(list, 0), R.id.attendance_time));
		assertEquals("出校", text(row(list, 0), R.id.attendance_inorout));
		assertEquals("进校", text(row(list, 1), R.id.attendance_inorout));

		server.stop(); // a failed page is asked for again, not skipped
		loadMore(list);
		// Waits until the failed request's callback has run before the server comes back;
		// otherwise the failure could land after the retry and undo its effect.
		waitForReplies();
		// Reassigned so that stopServer stops the new instance.
		server = SchoolServer.start(PORT);
		loadMore(list);
		// Reaching 30 rows, not 15, shows the retry fetched the second page rather than skipping
		// it.
		waitUntil(() -> rows(list) == 30);
		assertEquals("2025-03-26 12:30:00", text(row(list, 21), R.id.attendance_time));
		assertEquals("未知", text(row(list, 21), R.id.attendance_inorout));
		assertTrue(footerOn(list));
		loadMore(list);
		waitUntil(() -> rows(list) == 40);
		assertEquals("2025-03-22 07:49:19", text(row(list, 39), R.id.attendance_time));
		// After the third page brings the total to 40, the footer content is hidden.
		assertFalse(footerOn(list));
	}

	@Test
	public void oldAttendanceFollowsThePickedChild() throws Exception {
		MainActivity main = home();
		AdapterView<?> children = main.findViewById(R.id.student_listview);
		// Picks the second child, who has no card, so the screen shows the no-records toast
		// instead of rows.
		children.performItemClick(null, 1, 1);
		open(AttendanceActivity.class, intent(AttendanceActivity.class));
		waitUntil(() -> toast() != null);
		assertEquals("暂未进出校门信息", toast());
	}

	@Test
	public void attendanceByDayShowsTheMarksAndConfirmsAnUnconfirmedOne() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btnAttendance).performClick();
		NewAttendanceActivity days = open(NewAttendanceActivity.class, nextActivity(main)).get();
		XListView list = days.findViewById(R.id.recordListView);
		waitUntil(() -> rows(list) == 10);
		View today = row(list, 0);
		assertEquals("2025-03-31进出校记录", text(today, R.id.attendance_time));
		assertEquals("07:40:10进校", text(today, R.id.morning_in_school));
		assertEquals("11:50:05出校", text(today, R.id.moring_out_school));
		assertEquals("13:40:30进校", text(today, R.id.after_in_school));
		assertEquals("17:30:45出校", text(today, R.id.after_out_school));
		// The fifth day has no afternoon exit, so that text is empty.
		assertEquals("", text(row(list, 4), R.id.after_out_school));
		assertEquals(R.drawable.check_yes, icon(row(list, 2), R.id.iv_morning_in));
		assertEquals(R.drawable.check_no, icon(today, R.id.iv_morning_in));

		// Tapping an unconfirmed icon sends the confirmation. The check appears on this view and
		// on a freshly built row for position 0, so it is held in the adapter's data and not only
		// in the view.
		today.findViewById(R.id.iv_morning_in).performClick();
		waitUntil(() -> toast() != null);
		assertEquals("恭喜您，确认成功", toast());
		assertEquals(R.drawable.check_yes, icon(today, R.id.iv_morning_in));
		assertEquals(R.drawable.check_yes, icon(row(list, 0), R.id.iv_morning_in));

		View recycled = row(list, 1);
		// The same convertView is rebound to positions 3 and 5 and tapped each time. Afterwards
		// its afternoon-exit image has no drawable, and row 1 still shows morning-entry as
		// unconfirmed.
		list.getAdapter().getView(3, recycled, list).findViewById(R.id.iv_morning_in).performClick();
		list.getAdapter().getView(5, recycled, list).findViewById(R.id.iv_afternoon_out).performClick();
		assertEquals(null, ((ImageView) recycled.findViewById(R.id.iv_afternoon_out)).getDrawable());
		waitForReplies();
		assertEquals(R.drawable.check_no, icon(row(list, 1), R.id.iv_morning_in));

		// A second activity reloads from the server, showing the confirmation was stored there:
		// morning entry is confirmed, morning exit is not.
		NewAttendanceActivity again = open(NewAttendanceActivity.class, intent(NewAttendanceActivity.class)).get();
		XListView reloaded = again.findViewById(R.id.recordListView);
		waitUntil(() -> rows(reloaded) == 10);
		assertEquals(R.drawable.check_yes, icon(row(reloaded, 0), R.id.iv_morning_in));
		assertEquals(R.drawable.check_no, icon(row(reloaded, 0), R.id.iv_morning_out));
	}

	@Test
	public void attendanceByDayKeepsEveryRecordOfAHalfDayAndOneWithoutAState() throws Exception {
		home();
		// Item 1 is the first day once the header is skipped. For card A10004 that day holds two
		// morning and two afternoon records, kept in order.
		NewAttendance day = (NewAttendance) days("A10004").getAdapter().getItem(1);
		assertEquals("08:00:00", day.getMorings().get(0).getOutSchool().getSchoolDate());
		assertEquals("08:30:00", day.getMorings().get(1).getInSchool().getSchoolDate());
		assertEquals("14:00:00", day.getAfternoon().get(0).getOutSchool().getSchoolDate());
		assertEquals("14:30:00", day.getAfternoon().get(1).getInSchool().getSchoolDate());
		// A10005's afternoon entry has no state but is still shown.
		assertEquals("13:40:30进校", text(row(days("A10005"), 0), R.id.after_in_school));
	}

	@Test
	public void backWhileTheDaysLoadClosesTheWaitDialog() throws Exception {
		home();
		server.stop();
		// A bare ServerSocket on PORT accepts the connection and never replies, so the request is
		// still pending when back is pressed; try-with-resources closes the socket before the real
		// server restarts.
		try (ServerSocket silent = new ServerSocket(PORT)) { // takes the request, never answers
			ActivityController<NewAttendanceActivity> days = open(NewAttendanceActivity.class, intent(NewAttendanceActivity.class));
			days.get().onBackPressed();
			days.pause().stop().destroy();
			// The wait dialog must be dismissed even though its request never completes.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		server = SchoolServer.start(PORT);
	}

	private XListView days(String card) throws Exception {
		// The cardidy and orgid extras select the card and school directly, so any card in the
		// server data can be viewed.
		XListView list = open(NewAttendanceActivity.class, intent(NewAttendanceActivity.class).putExtra("cardidy", card)
				.putExtra("orgid", "sch01")).get().findViewById(R.id.recordListView);
		waitUntil(() -> rows(list) == 1);
		return list;
	}

	private static int icon(View row, int id) {
		// Compares icons by the resource id the shadow records for the drawable, not by their
		// pixels.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
