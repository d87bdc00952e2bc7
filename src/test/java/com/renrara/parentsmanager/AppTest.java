/*
 * Base class for the app's Robolectric tests. Before each test it starts a new SchoolServer on
 * PORT and gets the application; after each test it drains the HTTP pool before stopping the
 * server, so no callback runs into the next test. Subclasses log in through login or home, open
 * screens with open, and poll with waitUntil, because replies arrive on xUtils worker threads
 * while assertions read views on the main looper. The XListView helpers skip header and footer
 * rows, so their indexes count data rows only, and they treat the adapter's last item as the
 * footer.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.remote.HttpNetService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import launcher.Host;
import schoolserver.SchoolServer;

/** Runs the app in Robolectric against a fresh stand-in school server (reached through the JVM proxy setting). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** 李明: password 123456, children 2001 (card A10001) and 2002 (no card). */
	static final String PHONE = "13800000001";
	static final String PWD = "123456";
	/** Where the stand-in listens (the JVM proxy points here). */
	static final int PORT = Integer.getInteger("stub.port", 18006);

	protected SchoolServer server;
	protected ParentsManagerApp app;

	@Before
	public void startServer() throws Exception {
		// A new server for every test, so data one test changes, such as messages, confirmations
		// or praises, is not seen by the next.
		server = SchoolServer.start(PORT);
		app = (ParentsManagerApp) RuntimeEnvironment.getApplication();
		Host.allowTabActivities();
	}

	@After
	public void stopServer() throws Exception {
		// Draining comes first: stopping while a request is in flight would let its failure
		// callback fire during a later test.
		waitForReplies();
		server.stop();
	}

	/** Lets the app's requests in flight come back and their callbacks run, so none outlives its test. */
	protected static void waitForReplies() throws Exception {
		// Reflection reads the private static EXECUTOR field of HttpUtils; if that field is
		// renamed, this throws NoSuchFieldException and every test fails in teardown.
		Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
		int[] quiet = { 0 };
		// Needs three polls in a row with no active worker, and any busy poll resets the count to
		// 0, because a callback run on the looper can start another request just after the pool
		// goes quiet. For example, polls of idle, idle, busy, idle, idle, idle pass only on the
		// sixth.
		waitUntil(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 3);
		// A last idle runs any callbacks that the final replies posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in school's data as it now stands. */
	protected JSONObject school() {
		return server.data();
	}

	protected Map<String, byte[]> uploads() {
		return server.uploads();
	}

	/** Lets the main looper run (and its clock move) until the condition holds: replies come from other threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails the test after 15 seconds of wall time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Moves Robolectric's clock forward 100 ms per pass so delayed posts fire, while the
			// real 10 ms sleep gives worker threads time to finish.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/**
	 * Runs the looper for a fixed wall-clock span with no condition, for screens whose end state
	 * cannot be polled. Each pass pairs a 10 ms sleep with 100 ms of looper time, so settle(300)
	 * can move the looper clock by a few seconds.
	 */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Logs in the way the app does (HttpNetService), stores the user and returns the login reply. */
	protected String login(String phone, String pwd) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user", phone));
		params.add(new BasicNameValuePair("pwd", pwd));
		// Runs synchronously on the test thread; the raw reply is what home and the login-result
		// tests pass to MainActivity as the "student" extra.
		String reply = HttpNetService.httpClientPost(
				"http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action", params);
		SharedPreferencesUtil.saveUser(app, phone, pwd);
		SharedPreferencesUtil.saveStudent(app, reply);
		return reply;
	}

	/** Logs in and opens home with the login reply, which sets the chosen child's ids the other screens send. */
	protected MainActivity home() throws Exception {
		String reply = login(PHONE, PWD);
		Intent intent = new Intent(app, MainActivity.class).putExtra("student", reply);
		// setup drives the activity through create, start and resume; settle then lets the
		// requests fired on resume start and their early callbacks run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(300);
		return main;
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected Intent intent(Class<?> type) {
		return new Intent(app, type);
	}

	protected static Intent nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static int rows(XListView list) {
		// The adapter count includes header and footer views; for example, a count of 17 with one
		// header and one footer gives 15 rows. Before the first page arrives there is no adapter,
		// which counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static View row(XListView list, int i) {
		// i is a data-row index, shifted past the headers. Passing a null convertView builds a new
		// view on each call, so asserted views are never recycled.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	protected static List<HomeworkItem> items(XListView list) {
		List<HomeworkItem> items = new ArrayList<HomeworkItem>();
		for (int i = 0; i < rows(list); i++) {
			items.add((HomeworkItem) list.getAdapter().getItem(i + list.getHeaderViewsCount()));
		}
		return items;
	}

	protected static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		for (HomeworkItem item : items(list)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	protected static List<String> contents(XListView list) {
		List<String> contents = new ArrayList<String>();
		for (HomeworkItem item : items(list)) {
			contents.add(item.getContent());
		}
		return contents;
	}

	protected static View footer(XListView list) {
		// Assumes the footer is the adapter's last item.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	protected static boolean footerOn(XListView list) {
		return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Taps the footer, as a user asks for the next page. */
	protected static void loadMore(XListView list) {
		// Clicks through the list's item-click path at the footer's adapter position, not through
		// the footer view's own click listener.
		list.performItemClick(footer(list), list.getAdapter().getCount() - 1, 0);
	}

	/** Pulls the list down past its header and lets go, as a user asks for a refresh. */
	protected static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		// One drag down a single column: DOWN at y 10, MOVE at 60 through 310, UP at 360, which is
		// 350 px of travel. Each event is stamped y ms after the shared down time t.
		for (int y = 10; y <= 360; y += 50) {
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 360 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 10, y, 0));
		}
	}
}
