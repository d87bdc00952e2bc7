/*
 * Tests class circles: listing the circles the guardian belongs to, opening a circle's feed,
 * paging the feed through its footer, praising and commenting. The feed ListView has one header
 * and one footer, so posts sit at positions 1 to n and the post count is the adapter count minus
 * 2. The feed helper builds the CircleItem the way the circle list passes it, and the empty-feed
 * case is produced by editing the server data through school().
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrara.parentsmanager.domain.CircleItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import schoolserver.SchoolServer;

public class CircleTest extends AppTest {

	@Test
	public void circleTileListsTheGuardiansCirclesAndOpensTheTappedOne() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_student_circle).performClick();
		Intent started = nextActivity(main);
		// The home tile sends frienBackFalg true, and the circle list then shows its back button.
		assertTrue(started.getBooleanExtra("frienBackFalg", false));
		FriendListActivity circles = open(FriendListActivity.class, started).get();
		ListView list = circles.findViewById(R.id.friendlist);
		// The adapter is only set when the reply arrives, so its presence means the list has
		// loaded.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("三年级二班", text(viewAt(list, 0), R.id.tv_circle_class));
		assertEquals("李明", text(viewAt(list, 0), R.id.tv_circle_user));
		assertEquals("一年级一班", text(viewAt(list, 1), R.id.tv_circle_class));
		assertEquals(View.VISIBLE, circles.findViewById(R.id.back_btn).getVisibility());

		// Tapping the second circle starts FriendsActivity with that circle serialized under
		// "circle".
		list.performItemClick(viewAt(list, 1), 1, 1);
		Intent feed = nextActivity(circles);
		assertEquals(FriendsActivity.class.getName(), feed.getComponent().getClassName());
		CircleItem circle = (CircleItem) feed.getSerializableExtra("circle");
		assertEquals(2, circle.getCirclerecord());
		assertEquals("一年级一班", circle.getClassName());
	}

	@Test
	public void circlesResumedTwiceBeforeTheReplyAreListedOnce() throws Exception {
		home();
		FriendListActivity circles = Robolectric.buildActivity(FriendListActivity.class, intent(FriendListActivity.class))
				.create().start().resume().pause().resume().get();
		waitForReplies();
		assertEquals(2, ((ListView) circles.findViewById(R.id.friendlist)).getAdapter().getCount());
	}

	@Test
	public void feedShowsFivePostsAndTheFooterLoadsTheLastThree() throws Exception {
		home();
		FriendsActivity feed = feed();
		ListView list = feed.findViewById(R.id.friend_list);
		assertEquals("三年级二班的班级圈", text(feed.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(5, list.getAdapter().getCount() - 2);
		View first = viewAt(list, 1);
		assertEquals("王老师", text(first, R.id.tvSendName));
		assertEquals("今天的运动会孩子们表现太棒了！", text(first, R.id.tv_content));
		assertEquals("王芳", text(first, R.id.tv_share_names));
		assertEquals("王芳: 孩子们都很努力！", text(first, R.id.listView1).trim());

		// Position 6 is the footer: the header plus 5 posts.
		View footer = viewAt(list, 6);
		server.stop();
		// With the server down, the footer tap ends in the app's timeout toast. The second tap,
		// after the restart, loads the remaining 3 posts, making 8.
		list.performItemClick(footer, 6, 6);
		waitUntil(() -> feed.getString(R.string.timeout).equals(toast()));
		server = SchoolServer.start(PORT);
		list.performItemClick(footer, 6, 6);
		waitUntil(() -> list.getAdapter().getCount() - 2 == 8);
		assertEquals("期中考试加油！", text(viewAt(list, 8), R.id.tv_content));
		// With all 8 posts listed, the footer sits at position 9, and tapping it adds nothing.
		list.performItemClick(footer, 9, 9);
		settle(300);
		assertEquals(8, list.getAdapter().getCount() - 2);

		// Emptying the server's posts and refreshing shows the no-data toast and leaves only the
		// header and footer.
		school().put("posts", new JSONArray());
		feed.onRefresh();
		waitUntil(() -> "暂无相关信息".equals(toast()));
		assertEquals(2, list.getCount());
	}

	@Test
	public void praiseCountsOnceAndASecondPraiseIsRefused() throws Exception {
		home();
		// Sets the display name that the praise and comment then show.
		SharedPreferencesUtil.setUserName(app, "李明");
		FriendsActivity feed = feed();
		ListView list = feed.findViewById(R.id.friend_list);
		// Position 3 is the third post.
		viewAt(list, 3).findViewById(R.id.ll_Praise).performClick();
		waitUntil(() -> "1".equals(text(viewAt(list, 3), R.id.tvPraise)));
		assertEquals("李明", text(viewAt(list, 3), R.id.tv_share_names));

		viewAt(list, 3).findViewById(R.id.ll_Praise).performClick();
		// A second praise by the same user is refused, and the count stays at 1.
		waitUntil(() -> "不能重复进行点赞".equals(toast()));
		assertEquals("1", text(viewAt(list, 3), R.id.tvPraise));
	}

	@Test
	public void commentIsRefusedWhenEmptyAndShowsUpOnceSent() throws Exception {
		home();
		SharedPreferencesUtil.setUserName(app, "李明");
		FriendsActivity feed = feed();
		ListView list = feed.findViewById(R.id.friend_list);
		// Tapping the comment control opens the bottom input bar.
		viewAt(list, 1).findViewById(R.id.ll_have_reading).performClick();
		View bar = feed.findViewById(R.id.ll_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// An empty comment is refused with a toast before any request is sent.
		feed.findViewById(R.id.btn_send_answer).performClick();
		assertEquals("请输入评论内容", toast());

		EditText message = feed.findViewById(R.id.et_message);
		message.setText("谢谢老师");
		feed.findViewById(R.id.btn_send_answer).performClick();
		waitUntil(() -> "评论成功".equals(toast()));
		// On success the bar hides, the input clears, and the post's comment count goes from 1 to
		// 2.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("", message.getText().toString());
		assertEquals("2", text(viewAt(list, 1), R.id.comments));
		assertTrue(text(viewAt(list, 1), R.id.listView1).contains("李明: 谢谢老师"));

		// Reopening the feed reloads it from the server, proving the comment was stored.
		ListView reopened = feed().findViewById(R.id.friend_list);
		assertEquals("2", text(viewAt(reopened, 1), R.id.comments));
		assertTrue(text(viewAt(reopened, 1), R.id.listView1).contains("李明: 谢谢老师"));
	}

	/** The feed of 三年级二班 (8 posts), opened as FriendListActivity opens it. */
	private FriendsActivity feed() throws Exception {
		CircleItem circle = new CircleItem();
		circle.setCirclerecord(1);
		circle.setClassName("三年级二班");
		circle.setUsername("李明");
		FriendsActivity feed = open(FriendsActivity.class, intent(FriendsActivity.class).putExtra("circle", circle)).get();
		ListView list = feed.findViewById(R.id.friend_list);
		// More than 2 items means the first page of posts has arrived, beyond the header and
		// footer.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return feed;
	}

	private static View viewAt(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
