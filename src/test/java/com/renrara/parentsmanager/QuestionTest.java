/*
 * Drives the question pages through their views against a running SchoolServer. It covers the
 * three-tab QuestionActivity (every question, my answers, my questions) with its paging, retries
 * and subject filter. It also covers SendHomeworkMessageActivity, used both to ask a question and
 * to post a circle topic. Tests edit the server's data through school() before acting and read it
 * back afterwards to check what was stored. Replies arrive asynchronously, so each check after a
 * click waits with waitUntil or settle. The helpers cover repeated steps: sending one question,
 * choosing a subject in the latest popup, writing PNGs to pick and finding a tab's list in the
 * pager.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

public class QuestionTest extends AppTest {

	@Test
	public void tabPagesAllQuestionsAndShowsMyAnswersAndMyQuestions() throws Exception {
		home();
		QuestionActivity questions = open(QuestionActivity.class, intent(QuestionActivity.class)).get();
		XListView all = list(questions, 0);
		// The first page holds five items, and the later count checks rely on that page size.
		waitUntil(() -> items(all).size() == 5);
		assertEquals(Arrays.asList("李明  数学", "王老师  语文", "王芳  英语", "李明  语文", "陈老师  数学"), titles(all));
		HomeworkItem first = items(all).get(0);
		assertEquals("2", first.getAskcount());
		assertEquals(Arrays.asList(AppValues.picUrl + "/upload/ask/1_1.png"), first.getImageUrls());

		// The footer sits at the last adapter position, so clicking it asks for the next page. The
		// seeded eight questions grow the list from 5 to 8, after which the footer is expected
		// hidden.
		all.performItemClick(footer(all), all.getAdapter().getCount() - 1, 0);
		waitUntil(() -> items(all).size() == 8);
		assertEquals("赵强  语文", titles(all).get(7));
		assertFalse(footerOn(all));

		questions.findViewById(R.id.tv_answer).performClick();
		// The pager builds a tab's fragment view only when it is needed, so list may return null
		// at first; the null check keeps the wait from throwing.
		waitUntil(() -> list(questions, 1) != null && items(list(questions, 1)).size() == 2);
		assertEquals(Arrays.asList("大家推荐一下适合三年级的课外书。", "孩子英语发音不准，有什么练习方法？"), contents(list(questions, 1)));
		questions.findViewById(R.id.tv_question).performClick();
		waitUntil(() -> list(questions, 2) != null && items(list(questions, 2)).size() == 2);
		assertEquals(Arrays.asList("两位数乘法怎么给孩子讲更容易懂？", "作文总是写不长怎么办？"), contents(list(questions, 2)));
	}

	@Test
	public void aFailedLoadMoreOfEachTabIsTriedAgainOnTheSamePage() throws Exception {
		home();
		// Makes user 1001 the asker of the first six questions and the answerer of six added
		// answers, so both personal tabs hold six entries and need a second page after the first
		// five.
		JSONArray asked = school().getJSONArray("questions"), answers = school().getJSONArray("answers");
		for (int i = 0; i < 6; i++) {
			asked.getJSONObject(i).put("asker", "1001");
			// Each answer is copied through toString first. Without the copy, put would change
			// answer 0 itself and the same object would be appended six times. The copies get
			// askid "1" to "6".
			answers.put(new JSONObject(answers.getJSONObject(0).toString()).put("askid", "" + (i + 1)).put("answerer", "1001"));
		}
		QuestionActivity questions = open(QuestionActivity.class, intent(QuestionActivity.class)).get();
		questions.findViewById(R.id.tv_answer).performClick();
		// Waiting on tabs 1 and 2 ensures the pager has built all three lists before any
		// load-more.
		waitUntil(() -> list(questions, 2) != null && items(list(questions, 2)).size() == 5 && items(list(questions, 1)).size() == 5);
		// Keeps the edited data so it can be put back once the server is started again.
		JSONObject data = school();
		server.stop();
		for (int tab = 0; tab < 3; tab++) {
			loadMore(list(questions, tab));
		}
		waitForReplies();
		server = SchoolServer.start(PORT);
		// Puts the edited questions and answers back into school() after the restart, so the retry
		// is answered from the same data.
		school().put("questions", data.get("questions")).put("answers", data.get("answers"));
		for (int tab = 0; tab < 3; tab++) {
			loadMore(list(questions, tab));
		}
		// 8 is every question, and 6 is five plus the one on page two. If the failed request had
		// moved the page forward, the retry would skip that page and the personal tabs would stay
		// at 5.
		waitUntil(() -> items(list(questions, 0)).size() == 8 && items(list(questions, 1)).size() == 6 && items(list(questions, 2)).size() == 6);
	}

	@Test
	public void listsLeftBeforeTheirRepliesCloseQuietly() throws Exception {
		home();
		ActivityController<QuestionActivity> controller = open(QuestionActivity.class, intent(QuestionActivity.class));
		controller.get().findViewById(R.id.tv_answer).performClick();
		waitUntil(() -> list(controller.get(), 2) != null && items(list(controller.get(), 2)).size() == 2);
		server.stop();
		for (String tab : new String[] { "AllQuestionActivity", "MyAnswerActivity", "MyQuestionActivity" }) {
			// Marks every tab for a reload, keyed by these names, so the resume below sends
			// requests to the stopped server.
			BaseData.mapRefresh.put(tab, true);
		}
		// The activity is destroyed while those requests are pending; the replies that follow must
		// produce only the timeout toast.
		controller.pause().resume().pause().stop().destroy();
		waitForReplies();
		assertEquals(app.getString(R.string.timeout), toast());
	}

	@Test
	public void subjectFilterReloadsTheShownTabWithThatSubjectOnly() throws Exception {
		home();
		QuestionActivity questions = open(QuestionActivity.class, intent(QuestionActivity.class)).get();
		XListView all = list(questions, 0);
		waitUntil(() -> items(all).size() == 5);
		// Confirming the filter with no subject chosen only shows a prompt toast.
		questions.findViewById(R.id.iv_title_select_class).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.discipline_gridview_ok).performClick();
		assertEquals("请选择科目", toast());
		// Position 1 is 数学, as ask() also uses. The tab reloads with the three matching questions,
		// all on one page, so the footer stays off.
		pickSubject(1);
		waitUntil(() -> items(all).size() == 3);
		assertEquals(Arrays.asList("两位数乘法怎么给孩子讲更容易懂？", "一年级口算每天练多少合适？", "分数的意义怎么理解？"), contents(all));
		assertFalse(footerOn(all));
	}

	@Test
	public void askButtonSendsAQuestionWithUpToNineAlbumPicturesThatTopsTheListOnReturn() throws Exception {
		home();
		ActivityController<QuestionActivity> controller = open(QuestionActivity.class, intent(QuestionActivity.class));
		XListView all = list(controller.get(), 0);
		waitUntil(() -> items(all).size() == 5);
		controller.get().findViewById(R.id.btn_send_question).performClick();
		// comeFrom 2 marks the form as a question rather than a topic.
		Intent asking = nextActivity(controller.get());
		SendHomeworkMessageActivity form = open(SendHomeworkMessageActivity.class, asking).get();
		assertEquals(2, asking.getIntExtra("comeFrom", 0));
		assertEquals("提问", text(form.getWindow().getDecorView(), R.id.tvTitle));

		// Sending checks the subject before the content, so each empty field gets its own toast in
		// that order.
		form.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择科目", toast());
		form.findViewById(R.id.ll_class).performClick();
		// Position 2 selects 英语, which the stored record holds as course 3.
		pickSubject(2);
		assertEquals("英语", text(form.getWindow().getDecorView(), R.id.tvClass));
		form.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入问题内容", toast());
		((EditText) form.findViewById(R.id.editContent)).setText("孩子背单词总是记不住怎么办？");

		List<String> files = new ArrayList<String>();
		ClipData picked = null;
		// Ten pictures, one more than the form keeps. The first becomes the ClipData and the rest
		// are added as items.
		for (int i = 0; i < 10; i++) {
			File file = picture(i + ".png");
			files.add(file.getPath());
			if (picked == null) {
				picked = ClipData.newRawUri("", Uri.fromFile(file));
			} else {
				picked.addItem(new ClipData.Item(Uri.fromFile(file)));
			}
		}
		GridView pictures = form.findViewById(R.id.noScrollgridview);
		// With no pictures yet, position 0 is the cell that opens the camera/album popup.
		pictures.performItemClick(null, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choosepic_album).performClick();
		settle(200);
		Intent album = new Intent();
		album.setClipData(picked);
		// Hands the multi-picture clip back as the picker's result.
		shadowOf(form).receiveResult(nextActivity(form), Activity.RESULT_OK, album);
		settle(200);
		// Only the first nine paths are kept, in pick order.
		assertEquals(files.subList(0, 9), form.bitMapList);
		assertEquals(9, pictures.getAdapter().getCount());

		// Now that pictures exist, position 0 is the first picture and opens its preview.
		pictures.performItemClick(null, 0, 0);
		Intent preview = nextActivity(form);
		PhotoActivity photo = open(PhotoActivity.class, preview).get();
		ArrayList<View> delete = new ArrayList<View>();
		photo.getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
		delete.get(0).performClick();
		// Returns PhotoActivity's result to the form, as the system would when it finishes.
		shadowOf(form).receiveResult(preview, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		// Deleting the previewed picture removes path 0, leaving paths 1 to 8.
		assertEquals(files.subList(1, 9), form.bitMapList);
		assertEquals(9, pictures.getAdapter().getCount());

		form.findViewById(R.id.btn_send).performClick();
		waitUntil(form::isFinishing);
		assertEquals("发送成功", toast());
		JSONArray stored = school().getJSONArray("questions");
		JSONObject asked = stored.getJSONObject(stored.length() - 1);
		assertEquals("1001", asked.getString("asker"));
		assertEquals(3, asked.getInt("course"));
		// attach joins the uploaded paths with semicolons, one per remaining picture.
		String[] attach = asked.getString("attach").split(";");
		assertEquals(8, attach.length);
		// The first upload matches file 1, because file 0 was deleted.
		assertArrayEquals(Files.readAllBytes(new File(files.get(1)).toPath()), uploads().get(attach[0]));

		// Pausing and resuming reloads the list, which stays at five items with the new question
		// on top.
		controller.pause().resume();
		waitUntil(() -> items(all).size() == 5 && "孩子背单词总是记不住怎么办？".equals(items(all).get(0).getContent()));
		assertEquals("李明  英语", items(all).get(0).getTitle());
		assertEquals(AppValues.picUrl + attach[7], items(all).get(0).getImageUrls().get(7));
	}

	@Test
	public void askRepliesTellTheServersFlagsAndAClosedServiceOpensItsPage() throws Exception {
		// Before home() the reply is the invalid-parameter toast. After it, the first ask succeeds
		// and an immediate second one hits the one-minute rule.
		assertEquals("参数不合法", ask());
		home();
		assertEquals("发送成功", ask());
		assertEquals("不能连续提问,请1分钟后回答", ask());
		// Lowering the daily limit to 1 makes the next ask fail on the limit.
		school().getJSONObject("rules").put("maxQuestionsPerDay", 1);
		assertEquals("提问条数已经达到上限", ask());

		// With questions closed, both sending and opening the question list start
		// QuestionsOpenActivity.
		school().put("questionsOpen", false);
		ask();
		assertEquals(QuestionsOpenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		QuestionActivity questions = open(QuestionActivity.class, intent(QuestionActivity.class)).get();
		waitUntil(() -> shadowOf(questions).peekNextStartedActivity() != null);
		assertEquals(QuestionsOpenActivity.class.getName(), nextActivity(questions).getComponent().getClassName());
	}

	@Test
	public void topicWithACameraPictureGoesToTheCircle() throws Exception {
		home();
		// comeFrom 3 with circlerecord "1" turns the same form into a topic post with no subject
		// row.
		Intent posting = intent(SendHomeworkMessageActivity.class).putExtra("comeFrom", 3).putExtra("circlerecord", "1");
		SendHomeworkMessageActivity form = open(SendHomeworkMessageActivity.class, posting).get();
		assertEquals("发布话题", text(form.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(View.GONE, form.findViewById(R.id.ll_class).getVisibility());
		form.findViewById(R.id.btn_send).performClick();
		assertEquals("这一刻的想法......", toast());

		((EditText) form.findViewById(R.id.editContent)).setText("今天孩子自己整理了房间。");
		((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// The camera option returns a Bitmap in the "data" extra. The form saves it to a file
		// whose path becomes its only bitMapList entry.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choosepic_camera).performClick();
		Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(form).receiveResult(nextActivity(form), Activity.RESULT_OK, new Intent().putExtra("data", shot));
		settle(200);
		assertEquals(1, form.bitMapList.size());
		// These saved bytes must be exactly what reaches the server's uploads.
		byte[] taken = Files.readAllBytes(new File(form.bitMapList.get(0)).toPath());

		form.findViewById(R.id.btn_send).performClick();
		waitUntil(form::isFinishing);
		assertEquals("发送成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONArray posts = school().getJSONArray("posts");
		JSONObject post = posts.getJSONObject(posts.length() - 1);
		assertEquals(1, post.getInt("circlerecord"));
		assertEquals("李明", post.getString("sendername"));
		assertEquals("今天孩子自己整理了房间。", post.getString("content"));
		assertArrayEquals(taken, uploads().get(post.getString("attach")));
	}

	/** Opens the question form, asks a 数学 question and returns the reply's toast. */
	private String ask() throws Exception {
		SendHomeworkMessageActivity form = open(SendHomeworkMessageActivity.class,
				intent(SendHomeworkMessageActivity.class).putExtra("comeFrom", 2)).get();
		form.findViewById(R.id.ll_class).performClick();
		pickSubject(1);
		((EditText) form.findViewById(R.id.editContent)).setText("口算怎么提高速度？");
		form.findViewById(R.id.btn_send).performClick();
		// The progress dialog closes once the reply is handled, so the toast is read only after
		// that.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return toast();
	}

	private void pickSubject(int position) {
		PopupWindow subjects = shadowOf(app).getLatestPopupWindow();
		// Fails at once if the click that should open the subject popup did not.
		assertTrue(subjects.isShowing());
		((GridView) subjects.getContentView().findViewById(R.id.gridview_discipline)).performItemClick(null, position, position);
		// OK commits the item selected just before it; with no selection it only toasts, as the
		// filter test shows.
		subjects.getContentView().findViewById(R.id.discipline_gridview_ok).performClick();
	}

	private File picture(String name) throws Exception {
		// Writes a 24x24 PNG into the cache dir, so the form gets a real file path and the upload
		// can be compared byte for byte.
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static XListView list(QuestionActivity questions, int tab) {
		// Uses the tag FragmentPagerAdapter gives each page fragment, "android:switcher:" plus the
		// pager id and the position.
		android.support.v4.app.Fragment fragment = questions.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + tab);
		// Returns null until the tab's fragment and its view exist, which callers allow for in
		// their waits.
		return fragment == null || fragment.getView() == null ? null : (XListView) fragment.getView().findViewById(R.id.questionList);
	}
}
