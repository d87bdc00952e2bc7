/*
 * Drives the homework feed screen against the local school server. It opens the feed from the home
 * tile and checks the first page's parsed items and the rows the adapter builds for them. It then
 * pages to the end and refreshes under a picked subject, and checks an empty subject picker and a
 * feed whose server is stopped. Each test reaches a signed-in home first, since the feed reads the
 * child from that state.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.view.XListView;
import com.renrara.parentsmanager.widget.DisciplinePopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class HomeworkFeedTest extends AppTest {

	@Test
	public void homeTileOpensTheChildsFeedWithSubjectsAndPictures() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.childWork).performClick();
		// The feed is opened from the intent the home tile actually started, so a wrong target
		// class or missing extras would show up here.
		HomeworkImActivity feed = open(HomeworkImActivity.class, nextActivity(main)).get();
		XListView list = feed.findViewById(R.id.lv_homework);
		// The first page holds 5 items, so waiting for that count also waits for the asynchronous
		// request to finish.
		waitUntil(() -> items(list).size() == 5);

		assertEquals("李小明作业", text(feed.getWindow().getDecorView(), R.id.student_listview));
		HomeworkItem first = items(list).get(0);
		assertEquals("王老师 语文", first.getTitle());
		assertEquals("背诵古诗《春晓》，明天抽查。", first.getContent());
		// Image paths from the server are relative, and the item prefixes each one with
		// AppValues.picUrl to make the full URL.
		assertEquals(Arrays.asList(AppValues.picUrl + "/upload/homework/1_1.png", AppValues.picUrl + "/upload/homework/1_2.png"),
				first.getImageUrls());
		// Adapter position getHeaderViewsCount() is the first data row, because the list's header
		// takes the positions before it.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The first item has two pictures, so its picture grid holds exactly two cells.
		assertEquals(2, ((GridView) row.findViewById(R.id.gridview)).getAdapter().getCount());
		View plainRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		// The second item has no pictures, so its grid is hidden rather than left empty.
		assertEquals(View.GONE, plainRow.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_have_reading).getVisibility());
	}

	@Test
	public void loadMoreAppendsThePageAndStopsAtTheTotalWhileARefreshStartsAfresh() throws Exception {
		home();
		HomeworkImActivity feed = open(HomeworkImActivity.class, intent(HomeworkImActivity.class)).get();
		XListView list = feed.findViewById(R.id.lv_homework);
		waitUntil(() -> items(list).size() == 5);
		// The footer is on because 5 is fewer than the total the server reports.
		assertTrue(footerOn(list));

		loadMore(list);
		// Load more shows a progress dialog, and its closing marks the end of the request.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("背诵古诗《春晓》，明天抽查。", "完成口算卡第3页。", "朗读Unit 2课文三遍。", "写一篇日记，题目自拟。",
				"完成应用题练习5道。", "听写单词并让家长签字。", "预习第八课，圈出生字。", "整理错题本。"), contents(list));
		assertFalse(footerOn(list));

		feed.findViewById(R.id.ll_title_select_homework).performClick();
		PopupWindow subjects = shadowOf(app).getLatestPopupWindow();
		assertTrue(subjects.isShowing());
		GridView grid = subjects.getContentView().findViewById(R.id.gridview_discipline);
		// Picks the subject at grid position 0. The refresh that follows starts over with that
		// subject, so the list drops from 8 to 3 items instead of filtering what was loaded.
		grid.performItemClick(null, 0, 0);
		subjects.getContentView().findViewById(R.id.discipline_gridview_ok).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("背诵古诗《春晓》，明天抽查。", "写一篇日记，题目自拟。", "预习第八课，圈出生字。"), contents(list));
		assertFalse(footerOn(list));
		// Confirming the choice also dismisses the popup.
		assertFalse(subjects.isShowing());
	}

	@Test
	public void aSubjectPickerGivenNoListShowsAnEmptyGrid() {
		// A null subject list must not throw, and it yields an adapter with no cells.
		DisciplinePopupWindow picker = new DisciplinePopupWindow(app, null);
		assertEquals(0, ((GridView) picker.getContentView().findViewById(R.id.gridview_discipline)).getAdapter().getCount());
	}

	@Test
	public void unreachableServerIsToldAndLeavesTheFeedEmpty() throws Exception {
		home();
		// The server is stopped before the feed opens, so its first request fails.
		server.stop();
		HomeworkImActivity feed = open(HomeworkImActivity.class, intent(HomeworkImActivity.class)).get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A failed request shows the timeout string as a toast and leaves the list with no items.
		assertEquals(feed.getString(R.string.timeout), toast());
		assertEquals(0, items(feed.findViewById(R.id.lv_homework)).size());
	}
}
