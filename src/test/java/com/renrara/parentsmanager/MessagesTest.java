/*
 * Checks the message-style lists against the local school server: answered questions,
 * announcements, notices and homework. Each list shows a first page of 15 rows, pages up to the
 * server's total, and marks entries newer than the count the app last saved. Tapping a row opens a
 * detail screen whose id is passed in the "msgid" extra. The server's data is edited through
 * school() to build large or empty lists, and the server is stopped and restarted to make one page
 * fail.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

public class MessagesTest extends AppTest {
	@Test
	public void systemMessagesListTheAnsweredQuestionsNewestFirst() throws Exception {
		home();
		SystemMessageActivity messages = open(SystemMessageActivity.class, intent(SystemMessageActivity.class)).get();
		XListView list = messages.findViewById(R.id.system_message_list);
		// Only 3 questions in the data have a reply, so the list holds 3 rows and no footer.
		waitUntil(() -> rows(list) == 3);
		assertEquals("您的问题已回复。", text(row(list, 0), R.id.tv_message_title));
		// Each row joins the question and the reply on two lines.
		assertEquals("问：请问春游需要带什么？\n答：带午餐和水，穿运动鞋。", text(row(list, 0), R.id.tv_message_content));
		assertEquals("2025-03-29 09:00:00", text(row(list, 0), R.id.tv_message_time));
		assertEquals("问：孩子的校服尺码能否调换？\n答：可以，请周一到教务处调换。", text(row(list, 2), R.id.tv_message_content));
		assertFalse(footerOn(list));
	}

	@Test
	public void aFailedPageIsAskedForAgainAndARefreshWithNoRepliesClosesTheHeader() throws Exception {
		home();
		// Adding 13 replies makes 16 answered questions, one more than the first page of 15.
		addReplies();
		SystemMessageActivity messages = open(SystemMessageActivity.class, intent(SystemMessageActivity.class)).get();
		XListView list = messages.findViewById(R.id.system_message_list);
		waitUntil(() -> rows(list) == 15);
		server.stop();
		loadMore(list);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A new server replaces the stopped one on the same port. The 13 replies are put into its
		// data again so the retried page has its 16th row.
		server = SchoolServer.start(PORT);
		addReplies();
		loadMore(list);
		waitForReplies();
		// Reaching 16 shows that the failed second page was asked for again, not skipped.
		assertEquals(16, rows(list));

		// With no questions left on the server, the pull-to-refresh returns nothing.
		school().put("leaveMessages", new JSONArray());
		list.setSelection(0);
		// The list is scrolled to the top and given 200 ms to settle before the pull, so the pull
		// reaches the header.
		settle(200);
		pull(list);
		waitForReplies();
		// Position 0 is the header, and after an empty refresh its hint is back to the idle
		// pull-down text.
		assertEquals("下拉刷新", text(list.getAdapter().getView(0, null, list), R.id.xlistview_header_hint));
	}

	/** 13 more answered questions: 16 in all, one more than a page. */
	private void addReplies() throws Exception {
		// Ids start at 100, so they do not clash with the questions already in the data.
		for (int i = 0; i < 13; i++) {
			school().getJSONArray("leaveMessages").put(new JSONObject().put("id", 100 + i).put("guardianrecord", "1001")
					.put("detail", "问" + i).put("time", "2025-03-01 20:00:00").put("reply", "答").put("replytime", "2025-03-02 09:00:00"));
		}
	}

	@Test
	public void announcementsMarkTheNewOnesLabelUrgentOnesAndShowTheDetailAsHtml() throws Exception {
		MainActivity main = home();
		// A saved count of 15 against a server total of 18 means 18 − 15 = 3 announcements are
		// new. So rows 0 to 2 carry the new mark and row 3 does not.
		SharedPreferencesUtil.saveAnnouncementsCount(app, 15);
		main.findViewById(R.id.btnAnnouncement).performClick();
		ActivityController<AnnouncementActivity> screen = open(AnnouncementActivity.class, nextActivity(main));
		XListView list = screen.get().findViewById(R.id.announListView);
		waitUntil(() -> rows(list) == 15);
		assertEquals("开学典礼安排(校办公室)", text(row(list, 0), R.id.title));
		// The type label reads "urgent" for an urgent entry and plain otherwise, and the title
		// carries the sender in brackets.
		assertEquals("紧急公告", text(row(list, 0), R.id.type));
		assertEquals("公告", text(row(list, 1), R.id.type));
		assertTrue(isNew(row(list, 2)));
		assertFalse(isNew(row(list, 3)));

		loadMore(list);
		// The second page adds the last 3 rows, for 18 in all, and the footer turns off.
		waitUntil(() -> rows(list) == 18);
		assertEquals("学费缴纳说明(校办公室)", text(row(list, 15), R.id.title));
		assertFalse(footerOn(list));

		View detail = detail(screen.get(), list, 0, "a1", AnnouncementDetailsActivity.class);
		assertEquals("部门公告详情", text(detail, R.id.tvTitle));
		assertEquals("开学典礼安排(校办公室)", text(detail, R.id.title));
		assertEquals("2025-03-31 10:00:00", text(detail, R.id.time));
		assertEquals("紧急公告", text(detail, R.id.type));
		// The detail body comes from HTML, so only its text is compared, with surrounding
		// whitespace trimmed.
		assertEquals("开学典礼安排\n\n详细内容请见学校公告栏，如有疑问请联系班主任。", text(detail, R.id.desc).trim());

		// On resume the list reloads its first page. Opening it already saved the latest count, so
		// row 0 is no longer marked new.
		screen.pause().resume();
		waitUntil(() -> rows(list) == 15);
		assertFalse(isNew(row(list, 0)));
	}

	@Test
	public void noticesPageToTheTotalAndShowTheDetail() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btnNotice).performClick();
		NoticeActivity notices = open(NoticeActivity.class, nextActivity(main)).get();
		XListView list = notices.findViewById(R.id.noticesListView);
		waitUntil(() -> rows(list) == 15);
		assertEquals("本周值日安排(王老师)", text(row(list, 0), R.id.title));
		assertEquals("通知", text(row(list, 0), R.id.type));
		assertEquals("紧急通知", text(row(list, 2), R.id.type));
		// Without a saved count, even the last row of the first page is marked new.
		assertTrue(isNew(row(list, 14)));

		loadMore(list);
		waitUntil(() -> rows(list) == 16);
		assertEquals("班会主题：感恩(校办公室)", text(row(list, 15), R.id.title));
		assertFalse(footerOn(list));

		View detail = detail(notices, list, 2, "n3", NoticeDetailsActivity.class);
		assertEquals("学校通知详情", text(detail, R.id.tvTitle));
		assertEquals("班级照片上传(王老师)", text(detail, R.id.title));
		assertEquals("紧急通知", text(detail, R.id.type));
		assertEquals("班级照片上传，请各位家长知悉。", text(detail, R.id.desc).trim());
	}

	@Test
	public void homeworkFromItsNotificationPagesAndShowsTheDetail() throws Exception {
		home();
		// The screen can be opened straight from a notification's intent, which supplies "user"
		// and "orgid" itself.
		Intent intent = intent(HomeworkActivity.class).putExtra("user", "2001").putExtra("orgid", "sch01");
		HomeworkActivity homework = open(HomeworkActivity.class, intent).get();
		XListView list = homework.findViewById(R.id.homeworkListView);
		waitUntil(() -> rows(list) == 15);
		assertEquals("语文作业（第1课）(王老师)", text(row(list, 0), R.id.title));
		// The time column shows the date with its weekday and the time without seconds.
		assertEquals("2025-03-31 星期一 17:00", text(row(list, 0), R.id.time));
		assertEquals("紧急作业", text(row(list, 0), R.id.type));
		assertEquals("作业", text(row(list, 1), R.id.type));

		loadMore(list);
		waitUntil(() -> rows(list) == 16);
		// Row 15, the 16th, is the only one on the second page.
		assertEquals("语文作业（第16课）(王老师)", text(row(list, 15), R.id.title));
		assertFalse(footerOn(list));

		View detail = detail(homework, list, 1, "h2", HomeworkDetailsActivity.class);
		assertEquals("家庭作业详情", text(detail, R.id.tvTitle));
		assertEquals("数学作业（第2课）(王老师)", text(detail, R.id.title));
		assertEquals("作业", text(detail, R.id.type));
		assertEquals("完成数学练习册第11页，家长签字。", text(detail, R.id.desc).trim());
	}

	@Test
	public void aListWithoutTheServerToastsTheTimeout() throws Exception {
		home();
		server.stop();
		open(NoticeActivity.class, intent(NoticeActivity.class));
		waitUntil(() -> toast() != null);
		assertEquals("网络连接超时，请稍后再试", toast());
	}

	/** Taps row i of the list and opens the detail screen it starts, once its title has arrived. */
	private static View detail(Activity from, XListView list, int i, String msgid, Class<? extends Activity> type) throws Exception {
		// The list's header takes position 0, so row i is clicked at adapter position i + 1, with
		// i as its id.
		list.performItemClick(row(list, i), i + 1, i);
		Intent intent = nextActivity(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(msgid, intent.getStringExtra("msgid"));
		View root = open(type, intent).get().getWindow().getDecorView();
		// The detail loads over the network, so it is ready once its title has text.
		waitUntil(() -> text(root, R.id.title).length() > 0);
		return root;
	}

	private static boolean isNew(View row) {
		return row.findViewById(R.id.newMsgImg).getVisibility() == View.VISIBLE;
	}
}
