/*
 * Tests the home dashboard: the children list and the ids that choosing a child sets on the app,
 * the count badges on the tiles, the banner pager, the screen each tile opens, the login gate for
 * a guest, and login through the tab host. A badge is read as the second child of its tile's
 * parent, and badges() joins them in TILES order with "" for a hidden badge, so "18 5 6 6  3 3 2"
 * has an empty fifth slot. Tests that build home themselves call waitForReplies at the end, so
 * requests home started cannot outlive the test.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class HomeTest extends AppTest {
	/**
	 * This order fixes the order in which badges() joins the counts.
	 */
	private static final int[] TILES = { R.id.btn_salaty_education, R.id.btn_safety_relief, R.id.btn_special_report, R.id.btnNotice,
			R.id.btnAttendance, R.id.childWork, R.id.btn_student_assessment, R.id.btn_student_circle };
	private static final String LOGIN_FIRST = "您还未登录，请登录后使用";

	@Test
	public void showsTheChildrenAndPickingOneSetsTheIdsTheScreensSend() throws Exception {
		MainActivity main = home();
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.student_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李小明", text(list.getChildAt(0), R.id.tv_child_name));
		assertEquals("李小红", text(list.getChildAt(1), R.id.tv_child_name));
		// ids() joins sturecord, cardidy, orgid and guardianrecord; the first child is chosen when
		// home opens.
		assertEquals("2001 A10001 sch01 1001", ids());
		assertEquals("李小明", BaseData.SelectStudentName);
		waitUntil(() -> "16".equals(badge(main, R.id.btnNotice)));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Picking the second child reloads the counts for that child, so the notice badge changes.
		waitUntil(() -> "6".equals(badge(main, R.id.btnNotice)));
		// The second child has no card, so an empty cardidy leaves two spaces in the joined
		// string.
		assertEquals("2002  sch01 1001", ids());
		// The chosen child's record is also saved in the "notification" preferences.
		assertEquals("2002", app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("sturecord", ""));
		assertEquals("李小红", BaseData.SelectStudentName);
		assertEquals("18 5 6 6  3 3 2", badges(main));
		main.findViewById(R.id.btnAttendance).performClick();
		// With no card, the attendance tile only shows a toast and starts nothing.
		assertEquals("该学生暂未绑定卡，无法查询考勤记录", toast());
		assertNull(nextActivity(main));
	}

	@Test
	public void dashboardShowsCountsWelcomeAndBannersThatOpenTheirNews() throws Exception {
		MainActivity main = home();
		waitUntil(() -> !badge(main, R.id.btnNotice).isEmpty());
		// The first child's counts, in TILES order.
		assertEquals("18 5 6 16 10 8 7 8", badges(main));
		assertEquals("欢迎使用家长管理系统，及时了解孩子在校情况。", text(main.findViewById(R.id.myImage), R.id.tv_content));
		assertEquals(View.VISIBLE, main.findViewById(R.id.myImage).getVisibility());
		// Moves the looper clock on 6 seconds; within that time the welcome panel hides itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, main.findViewById(R.id.myImage).getVisibility());

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		Set<String> opened = new TreeSet<String>();
		for (int i = 0; i < 3; i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent news = nextActivity(main);
			assertEquals(NewContentActivity.class.getName(), news.getComponent().getClassName());
			opened.add(news.getStringExtra("newid"));
		}
		assertEquals("[101, 119, 128]", opened.toString());
	}

	@Test
	public void badgeKeepsTheTotalUntilTheScreenIsOpenedThenShowsOnlyNewItems() throws Exception {
		ActivityController<MainActivity> home = homeController();
		MainActivity main = home.get();
		waitUntil(() -> "18".equals(badge(main, R.id.btn_salaty_education)));
		// The first count is shown in full and saved per child under "safety"; revisiting without
		// opening the list keeps it at 18.
		assertEquals(18, SharedPreferencesUtil.getNewsCount("李小明", app, "safety"));
		revisit(home);
		assertEquals("18", badge(main, R.id.btn_salaty_education));

		main.findViewById(R.id.btn_salaty_education).performClick();
		ActivityController<NewsListActivity> news = open(NewsListActivity.class, nextActivity(main));
		waitForReplies();
		news.pause().stop().destroy();
		// After a seen count of 16 is stored for category 1, the next resume shows 18 − 16 = 2,
		// and the revisit after that hides the badge.
		SharedPreferencesUtil.saveNewsCount("李小明", app, 16, 1);
		revisit(home);
		assertEquals("2", badge(main, R.id.btn_salaty_education));
		assertEquals("8", badge(main, R.id.childWork));
		revisit(home);
		assertEquals("", badge(main, R.id.btn_salaty_education));
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		MainActivity main = home();
		// Each row holds a tile id, the activity it should open, and the expected "type" int extra
		// (0 when absent); the three news tiles share NewsListActivity and differ only by type.
		Object[][] tiles = { { R.id.btn_salaty_education, NewsListActivity.class, 1 }, { R.id.btn_safety_relief, NewsListActivity.class, 4 },
				{ R.id.btn_special_report, NewsListActivity.class, 2 }, { R.id.btnNotice, NoticeActivity.class, 0 },
				{ R.id.childWork, HomeworkImActivity.class, 0 }, { R.id.btn_student_assessment, StudentAssessmentActivity.class, 0 },
				{ R.id.btn_student_circle, FriendListActivity.class, 0 }, { R.id.btn_ask, SendHomeworkMessageActivity.class, 0 },
				{ R.id.btnAnnouncement, AnnouncementActivity.class, 0 }, { R.id.main_persion, PersonalActivity.class, 0 },
				{ R.id.btnAttendance, NewAttendanceActivity.class, 0 }, { R.id.btn_doulianwang, DoulianwangActivity.class, 0 },
				{ R.id.linear_qrcode, QrCodeActivity.class, 0 }, { R.id.linear_remind, RemindSetActivity.class, 0 },
				{ R.id.btn_result, ResultsActivity.class, 0 }, { R.id.linear_bind, SetPasswordActvity.class, 0 },
				{ R.id.btncontact, ContactUsActivity.class, 0 } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			// nextActivity removes the intent it returns, so each pass sees only the intent its
			// own tile started.
			Intent next = nextActivity(main);
			assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
			assertEquals(tile[2], next.getIntExtra("type", 0));
		}
		main.findViewById(R.id.btn_student_circle).performClick();
		assertEquals(true, nextActivity(main).getBooleanExtra("frienBackFalg", false));
		main.findViewById(R.id.btn_ask).performClick();
		assertEquals(2, nextActivity(main).getIntExtra("comeFrom", 0));
		waitForReplies();
	}

	@Test
	public void gatedTilesAskForLoginAndTheLoginResultFillsTheChildren() throws Exception {
		// Opened without a "student" extra, home is a guest: each gated tile shows a toast and
		// starts LoginActivity for result with request code 1.
		MainActivity main = open(MainActivity.class, intent(MainActivity.class)).get();
		int[] gated = { R.id.btnNotice, R.id.childWork, R.id.btn_student_assessment, R.id.btn_student_circle, R.id.btnAnnouncement,
				R.id.main_persion, R.id.btnAttendance, R.id.btn_result, R.id.linear_bind, R.id.btncontact };
		ShadowActivity.IntentForResult login = null;
		for (int id : gated) {
			main.findViewById(id).performClick();
			assertEquals(LOGIN_FIRST, toast());
			login = shadowOf(main).getNextStartedActivityForResult();
			// The for-result intent is also queued as an ordinary started activity; taking it from
			// both queues keeps them in step.
			nextActivity(main);
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(1, login.requestCode);
		}
		// The QR code tile is not gated.
		main.findViewById(R.id.linear_qrcode).performClick();
		assertEquals(QrCodeActivity.class.getName(), nextActivity(main).getComponent().getClassName());

		String reply = login(PHONE, PWD);
		// Delivering the login result with the reply fills the children list, just as opening home
		// with the extra does.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("student", reply));
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.student_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2001 A10001 sch01 1001", ids());
		waitForReplies();
	}

	@Test
	public void afterTheTabGateLoginHomeLoadsTheFirstChildOnceAndKeepsAPickedOne() throws Exception {
		TabActivity tabs = open(ActiviyFragmentMain.class, intent(ActiviyFragmentMain.class)).get();
		tabs.getTabHost().setCurrentTab(1);
		// Switching to tab 1 as a guest makes the tab host start LoginActivity for result.
		ShadowActivity.IntentForResult login = shadowOf((Activity) tabs).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		String reply = login(PHONE, PWD);
		shadowOf((Activity) tabs).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("student", reply));
		// Inside the tab host, home is the local activity manager's current activity.
		MainActivity main = (MainActivity) tabs.getLocalActivityManager().getCurrentActivity();
		waitForReplies();
		assertEquals("18 5 6 16 10 8 7 8", badges(main));
		// Switching tabs away and back must not load the children again: there are still 2 rows
		// and 2 students.
		tabs.getTabHost().setCurrentTab(2);
		tabs.getTabHost().setCurrentTab(0);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.student_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, app.getStudents().size());
		assertEquals("2001 A10001 sch01 1001", ids());

		// A child picked here stays chosen after the tabs are switched.
		list.performItemClick(list.getChildAt(1), 1, 1);
		tabs.getTabHost().setCurrentTab(2);
		tabs.getTabHost().setCurrentTab(0);
		assertEquals("2002", app.getSturecord());
		waitForReplies();
	}

	private ActivityController<MainActivity> homeController() throws Exception {
		String reply = login(PHONE, PWD);
		return open(MainActivity.class, intent(MainActivity.class).putExtra("student", reply));
	}

	/** Leaves home and comes back: onResume reloads the counts. */
	private static void revisit(ActivityController<MainActivity> home) throws Exception {
		// Stopping and restarting runs onResume again, which reloads the counts.
		home.pause().stop();
		home.restart().start().resume();
		waitForReplies();
	}

	private String ids() {
		return app.getSturecord() + " " + app.getCardidy() + " " + app.getOrgidl() + " " + app.getGuardianrecord();
	}

	/** The badge's count, or "" when it is hidden. */
	private static String badge(Activity main, int tile) {
		// Assumes each badge is its tile's sibling at index 1.
		View badge = ((ViewGroup) main.findViewById(tile).getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}

	private static String badges(Activity main) {
		StringBuilder all = new StringBuilder();
		for (int tile : TILES) {
			all.append(all.length() == 0 ? "" : " ").append(badge(main, tile));
		}
		return all.toString();
	}
}
