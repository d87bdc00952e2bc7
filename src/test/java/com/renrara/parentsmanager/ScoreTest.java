/*
 * Covers the results and assessment pages opened from the home tiles: the children grid, the paged
 * exam list, one exam's score sheet and the ratings list. Rows are built straight from adapters by
 * viewAt, and exams waits for the results adapter before any test reads it. In the exam and rating
 * lists, counts subtract 2 and rows start at position 1, because the first item sits after one
 * extra position and another follows the last.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.renrara.parentsmanager.domain.ExamItem;
import com.renrara.parentsmanager.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScoreTest extends AppTest {

	@Test
	public void scoresTileShowsTheChildrenTheirExamsAndOneExamsSheet() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_result).performClick();
		ResultsActivity results = open(ResultsActivity.class, nextActivity(main)).get();
		GridView children = results.findViewById(R.id.gridview_student);
		ListView exams = exams(results);
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("李小明", text(viewAt(children, 0), R.id.tv_grid_student_name));
		assertEquals("李小红", text(viewAt(children, 1), R.id.tv_grid_student_name));
		// Fifteen exams on the first page.
		assertEquals(15, exams.getAdapter().getCount() - 2);
		assertEquals("2024-2025年 第二学期 普通考试", text(viewAt(exams, 1), R.id.tvClass));
		assertEquals("2024-2025年 第一学期 期末考试", text(viewAt(exams, 2), R.id.tvClass));

		// Row 2 is the second exam; it opens the sheet for the child selected in the grid, id
		// 30001.
		exams.performItemClick(viewAt(exams, 2), 2, 1);
		Intent started = nextActivity(results);
		assertEquals("李小明", started.getStringExtra("title"));
		assertEquals(30001, started.getIntExtra("stuid", 0));
		StudentResultActivity sheet = open(StudentResultActivity.class, started).get();
		ListView scores = sheet.findViewById(R.id.listView);
		waitUntil(() -> scores.getAdapter() != null);
		View root = sheet.getWindow().getDecorView();
		assertEquals("李小明成绩单", text(root, R.id.tvTitle));
		assertEquals("2024-2025年 第一学期 期末考试", text(root, R.id.tvTime));
		assertEquals(3, scores.getAdapter().getCount());
		assertEquals("数学", text(viewAt(scores, 1), R.id.tv_score_subject));
		assertEquals("96", text(viewAt(scores, 1), R.id.tv_score_value));
		assertEquals("英语", text(viewAt(scores, 2), R.id.tv_score_subject));
		// A subject without a score shows an empty value. Row 0 of the sheet is not a subject row.
		assertEquals("", text(viewAt(scores, 2), R.id.tv_score_value));
	}

	@Test
	public void loadMoreAppendsTheNextExamPageAndAnotherChildStartsFromItsFirstPage() throws Exception {
		home();
		ResultsActivity results = open(ResultsActivity.class, intent(ResultsActivity.class)).get();
		ListView exams = exams(results);
		// With 15 exams after position 0, position 16 is the footer. Clicking it loads the next
		// page, making 16 in all with nothing more to load.
		exams.performItemClick(viewAt(exams, 16), 16, 16);
		waitUntil(() -> exams.getAdapter().getCount() - 2 == 16);
		assertEquals("2024-2025年 第二学期 普通考试", text(viewAt(exams, 1), R.id.tvClass));
		assertEquals("2020-2021年 第二学期 期末考试", text(viewAt(exams, 16), R.id.tvClass));
		assertFalse(footerOn((XListView) exams));

		GridView children = results.findViewById(R.id.gridview_student);
		children.performItemClick(viewAt(children, 1), 1, 1);
		// Choosing the second child restarts from that child's first page, which holds a single
		// exam.
		waitUntil(() -> exams.getAdapter().getCount() - 2 == 1);
		exams.performItemClick(viewAt(exams, 1), 1, 0);
		Intent started = nextActivity(results);
		assertEquals("李小红", started.getStringExtra("title"));
		assertEquals(30002, started.getIntExtra("stuid", 0));
		assertEquals("2", ((ExamItem) started.getSerializableExtra("examitem")).getExamtype());
	}

	@Test
	public void aPullWithoutTheChildrenEndsItsWait() throws Exception {
		home();
		// With the server down, the opening load fails and closes its dialog.
		server.stop();
		ResultsActivity results = open(ResultsActivity.class, intent(ResultsActivity.class)).get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A pull must also end without leaving a wait dialog showing.
		pull(results.findViewById(R.id.result_list));
		settle(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void assessmentTileShowsTheChildsRatingsAsWords() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_student_assessment).performClick();
		StudentAssessmentActivity assessment = open(StudentAssessmentActivity.class, nextActivity(main)).get();
		ListView list = assessment.findViewById(R.id.assessmentListView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("李小明的在校表现", text(assessment.getWindow().getDecorView(), R.id.assesssmentTile_name));
		String[] ratings = {"优秀", "良好", "优秀", "需努力", "良好", "优秀", "优秀"};
		assertEquals(ratings.length, list.getAdapter().getCount() - 2);
		for (int i = 0; i < ratings.length; i++) {
			// Row i+1 shows rating i as words.
			assertEquals(ratings[i], text(viewAt(list, i + 1), R.id.tvContent));
		}
		// Row 4 holds the 需努力 rating, whose level view uses stares_1.
		View needsEffort = viewAt(list, 4).findViewById(R.id.lvLevel);
		assertEquals(R.drawable.stares_1, shadowOf(needsEffort.getBackground()).getCreatedFromResId());
	}

	private static ListView exams(ResultsActivity results) throws Exception {
		ListView exams = results.findViewById(R.id.result_list);
		waitUntil(() -> exams.getAdapter() != null);
		return exams;
	}

	private static View viewAt(AbsListView list, int position) {
		// Builds a fresh row from the adapter instead of reading on-screen children, so rows
		// outside the laid-out area can be checked too.
		return list.getAdapter().getView(position, null, list);
	}
}
