/*
 * Tests the answers screen reached from the questions list: how a question and its answers are
 * shown, how load more appends the next page, and how posting an answer with a camera picture
 * stores it and uploads its bytes. openAnswers reaches AnswerActivity the way a user does, and
 * send types an answer, taps send and returns the toast that follows. Between sends the test
 * changes school() data to check each refusal in turn.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.view.XListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class AnswerTest extends AppTest {

	@Test
	public void questionRowOpensItsAnswersUnderTheQuestionAndItsPictures() throws Exception {
		home();
		AnswerActivity answers = openAnswers(0);
		XListView list = answers.findViewById(R.id.answer_listview);
		waitUntil(() -> items(list).size() == 2);
		// Position 0 is the XListView's pull-to-refresh header, so the question row is read at
		// position 1.
		View head = list.getAdapter().getView(1, null, list);
		assertEquals("李明  数学", text(head, R.id.tv_title));
		assertEquals("两位数乘法怎么给孩子讲更容易懂？", text(head, R.id.tv_content));
		assertEquals(1, ((GridView) head.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("2", text(head, R.id.readings));
		assertEquals(Arrays.asList("王芳  ", "王老师  "), titles(list));
		assertEquals("我们家用乘法口诀卡片练习。", items(list).get(0).getContent());
		// Two answers are all there are, so the footer stays off.
		assertFalse(footerOn(list));
	}

	@Test
	public void loadMoreAppendsAnswersUpToTheTotal() throws Exception {
		home();
		AnswerActivity answers = openAnswers(1);
		XListView list = answers.findViewById(R.id.answer_listview);
		// The first page holds five answers and more remain, so the footer is on.
		waitUntil(() -> items(list).size() == 5);
		assertEquals("推荐书目7：《稻草人》", items(list).get(0).getContent());
		assertTrue(footerOn(list));

		// Clicks the footer view directly; XListView.performItemClick turns a click on it into a
		// load more.
		list.performItemClick(footer(list), list.getAdapter().getCount() - 1, 0);
		waitUntil(() -> items(list).size() == 7);
		HomeworkItem last = items(list).get(6);
		assertEquals("李明  ", last.getTitle());
		assertEquals("推荐《夏洛的网》。", last.getContent());
		assertEquals(Arrays.asList(AppValues.picUrl + "/upload/answer/3_1.png"), last.getImageUrls());
		assertEquals("推荐书目2：《草房子》", items(list).get(5).getContent());
		// Seven answers reach the total, so the footer turns off.
		assertFalse(footerOn(list));
		assertEquals("7", text(list.getAdapter().getView(1, null, list), R.id.readings));
	}

	@Test
	public void answerWithACameraPictureIsStoredAndTheServersFlagsAreTold() throws Exception {
		AnswerActivity answers = openAnswers(3);
		XListView list = answers.findViewById(R.id.answer_listview);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, items(list).size());
		assertEquals("请输入回答内容", send(answers, ""));
		// Before home() is called, a non-empty answer is still refused with the parameter message.
		assertEquals("参数不合法", send(answers, "多读多写，每天写一段。"));

		home();
		answers.findViewById(R.id.iv_camere).performClick();
		GridView pictures = answers.findViewById(R.id.noScrollgridview);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		// Tapping the grid's first item opens the picture popup, which is then read from the
		// shadow application.
		pictures.performItemClick(null, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choosepic_camera).performClick();
		Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// Answers the camera intent the way the camera does: RESULT_OK with a Bitmap in extra
		// "data".
		shadowOf(answers).receiveResult(nextActivity(answers), Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// Gives the activity time to save the bitmap to a file, whose path lands in bitMapList.
		settle(200);
		assertEquals(1, answers.bitMapList.size());
		byte[] taken = Files.readAllBytes(new File(answers.bitMapList.get(0)).toPath());
		assertEquals("回答成功", send(answers, "多读多写，每天写一段。"));
		waitUntil(() -> items(list).size() == 1);
		JSONArray stored = school().getJSONArray("answers");
		String attach = stored.getJSONObject(stored.length() - 1).getString("attach");
		// The bytes uploaded under the stored attach path must equal the saved file, so the
		// picture is sent unchanged.
		assertArrayEquals(taken, uploads().get(attach));
		assertEquals("李明  ", items(list).get(0).getTitle());
		assertEquals(Arrays.asList(AppValues.picUrl + attach), items(list).get(0).getImageUrls());
		// After a successful send, the input, the picture list and the grid are all cleared.
		assertEquals("", ((EditText) answers.findViewById(R.id.et_message)).getText().toString());
		assertEquals(0, answers.bitMapList.size());
		assertEquals(View.GONE, pictures.getVisibility());

		assertEquals("不能连续回答,请1分钟后回答", send(answers, "再补充一句。"));
		// A limit of 1 makes the answer just posted fill the day's quota.
		school().getJSONObject("rules").put("maxAnswersPerDay", 1);
		assertEquals("回答条数已经达到上限", send(answers, "再补充一句。"));
		// With questions closed, the send opens QuestionsOpenActivity instead of posting.
		school().put("questionsOpen", false);
		send(answers, "再补充一句。");
		assertEquals(QuestionsOpenActivity.class.getName(), nextActivity(answers).getComponent().getClassName());
	}

	/** Opens the questions tab and taps the answers area of the row, as a user reaches AnswerActivity. */
	private AnswerActivity openAnswers(int row) throws Exception {
		QuestionActivity questions = open(QuestionActivity.class, intent(QuestionActivity.class)).get();
		// The pager's first page is looked up by the tag FragmentPagerAdapter gives it:
		// android:switcher:, the pager id, then :0.
		waitUntil(() -> questions.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0") != null);
		XListView all = questions.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0").getView()
				.findViewById(R.id.questionList);
		waitUntil(() -> items(all).size() == 5);
		// Adds the header count to skip the XListView header, then taps the row's answers area.
		all.getAdapter().getView(all.getHeaderViewsCount() + row, null, all).findViewById(R.id.ll_have_reading).performClick();
		return open(AnswerActivity.class, shadowOf(app).getNextStartedActivity()).get();
	}

	/** Types the answer, taps send and returns the toast that follows. */
	private static String send(AnswerActivity answers, String text) throws Exception {
		((EditText) answers.findViewById(R.id.et_message)).setText(text);
		answers.findViewById(R.id.btn_send_answer).performClick();
		// The send shows a dialog; once it closes the request is done, so the toast read next
		// belongs to this send.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return toast();
	}
}
