/*
 * Covers the news list screen, which serves several categories chosen by the "type" extra from the
 * home tiles. Safety news spans two pages and opens a detail screen. Policy and rescue news each
 * fit on one page, and the "mStatistics" extra of their detail intent counts the visit under their
 * own type. openTile taps a tile, checks the type it passes and opens the screen from that intent.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renrara.parentsmanager.view.XListView;

import org.junit.Test;

public class NewsTest extends AppTest {
	@Test
	public void safetyNewsLoadsMoreUpToTheTotalAndOpensTheDetail() throws Exception {
		MainActivity main = home();
		// The safety tile passes type 1.
		NewsListActivity news = openTile(main, R.id.btn_salaty_education, 1);
		XListView list = news.findViewById(R.id.id_xlistView);
		waitUntil(() -> rows(list) == 15);
		assertEquals("安全教育", text(news.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("防溺水安全知识", text(row(list, 0), R.id.tv_news_title));
		assertEquals("2025-03-30 星期日 09:30", text(row(list, 0), R.id.tv_news_time));
		// The footer is on because the first 15 rows are fewer than the total of 18.
		assertTrue(footerOn(list));

		loadMore(list);
		waitUntil(() -> rows(list) == 18);
		// Row 0 is unchanged after loading more, so the 3 new rows were appended and did not
		// replace the page.
		assertEquals("防溺水安全知识", text(row(list, 0), R.id.tv_news_title));
		assertEquals("防范电信诈骗", text(row(list, 15), R.id.tv_news_title));
		assertFalse(footerOn(list));

		list.performItemClick(row(list, 0), 1, 0);
		Intent detail = nextActivity(news);
		assertEquals("101", detail.getStringExtra("newid"));
		// For safety news the detail's statistics type is "1", the same as the list's type.
		assertEquals("1", detail.getStringExtra("mStatistics"));
		NewContentActivity content = open(NewContentActivity.class, detail).get();
		View root = content.getWindow().getDecorView();
		waitUntil(() -> text(root, R.id.newstitle).length() > 0);
		assertEquals("防溺水安全知识", text(root, R.id.newstitle));
		assertEquals("摘要:防溺水安全知识：请家长与孩子一起阅读。", text(root, R.id.summary));
		// The web view loads the article page with the news id in its query, here id=101.
		assertTrue(shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("Android.jsp?id=101"));
	}

	@Test
	public void policyAndRescueNewsFitOnePageAndCountTheirOwnType() throws Exception {
		MainActivity main = home();
		NewsListActivity policy = openTile(main, R.id.btn_special_report, 2);
		XListView policyList = policy.findViewById(R.id.id_xlistView);
		// Policy news has 6 items, fewer than a page, so no footer is shown.
		waitUntil(() -> rows(policyList) == 6);
		assertEquals("政策新闻", text(policy.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("家校共育专题讲座", text(row(policyList, 0), R.id.tv_news_title));
		assertFalse(footerOn(policyList));
		policyList.performItemClick(row(policyList, 0), 1, 0);
		// The types do not match one to one: policy is list type 2 but counts as statistics type
		// "3".
		assertEquals("3", nextActivity(policy).getStringExtra("mStatistics"));

		NewsListActivity rescue = openTile(main, R.id.btn_safety_relief, 4);
		XListView rescueList = rescue.findViewById(R.id.id_xlistView);
		waitUntil(() -> rows(rescueList) == 5);
		assertEquals("安全救助", text(rescue.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("学生意外伤害救助指南", text(row(rescueList, 0), R.id.tv_news_title));
		assertFalse(footerOn(rescueList));
		rescueList.performItemClick(row(rescueList, 0), 1, 0);
		// Rescue is list type 4 but counts as statistics type "2".
		assertEquals("2", nextActivity(rescue).getStringExtra("mStatistics"));
	}

	private NewsListActivity openTile(MainActivity main, int tile, int type) {
		main.findViewById(tile).performClick();
		Intent intent = nextActivity(main);
		// The default of 0 fails the check if the tile sends no type.
		assertEquals(type, intent.getIntExtra("type", 0));
		return open(NewsListActivity.class, intent).get();
	}
}
