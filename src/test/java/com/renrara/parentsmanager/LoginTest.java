/*
 * Exercises the login screen against the local school server. It covers a password login, a phone
 * that has no password, the server's rejections, input refused before any request, and an
 * unreachable server. It also covers the tab shell, which sends every tab but home through login
 * and takes the result back. Typing the phone number makes the screen ask the server whether a
 * password field is needed, so the helpers wait for that field before typing into it. tapButton
 * finds the login button by its text, because the helpers reach it only through the view tree.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	@Test
	public void loginWithPasswordReturnsTheStudentJson() throws Exception {
		// The screen finishes with RESULT_OK and the server's student JSON in the "student" extra.
		// The password and the guardian's name are saved to preferences.
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class)).get();
		logIn(login, PHONE, PWD);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		JSONObject student = new JSONObject(shadowOf(login).getResultIntent().getStringExtra("student"));
		assertEquals(7, student.getInt("result"));
		assertEquals("1001", student.getString("guardianrecord"));
		// Index 1 of "rst" is the second student, so the test proves the whole list came back and
		// not only the first entry.
		assertEquals("李小红", student.getJSONArray("rst").getJSONObject(1).getString("stuname"));
		assertEquals(PWD, SharedPreferencesUtil.getPwd(app));
		assertEquals("李明", SharedPreferencesUtil.getUserName(app));
	}

	@Test
	public void phoneWithoutPasswordLogsInAtOnceAndSuggestsSettingOne() throws Exception {
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class)).get();
		// Passing null for the password makes logIn skip waiting for the password field. This
		// phone has no password, so that field never appears.
		logIn(login, "13800000002", null);
		assertEquals(View.GONE, login.findViewById(R.id.ll_pwd).getVisibility());
		assertEquals("还未设置密码，建议设置登录密码", toast());
		JSONObject student = new JSONObject(shadowOf(login).getResultIntent().getStringExtra("student"));
		assertEquals("王小刚", student.getJSONArray("rst").getJSONObject(0).getString("stuname"));
		assertEquals("13800000002", SharedPreferencesUtil.getUser(app));
		// An empty stored password is what a login without a password leaves behind.
		assertEquals("", SharedPreferencesUtil.getPwd(app));
	}

	@Test
	public void rejectedLoginsStayWithTheirMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class)).get();
		type(login, R.id.userNameEdText, PHONE);
		waitUntil(() -> login.findViewById(R.id.ll_pwd).getVisibility() == View.VISIBLE);
		// This password does not match the account, so the server refuses it with the
		// wrong-password toast.
		type(login, R.id.pwdEdText, "654321");
		tapLogin(login);
		waitUntil(() -> "密码输入错误，请重新输入".equals(toast()));

		type(login, R.id.userNameEdText, "13800000009");
		// An unknown number hides the password field again, so the check runs on every change of
		// the phone text.
		waitUntil(() -> login.findViewById(R.id.ll_pwd).getVisibility() == View.GONE);
		tapLogin(login);
		// Pressing login with that number brings the server's invalid-user message.
		waitUntil(() -> "用户名称不合法".equals(toast()));

		type(login, R.id.userNameEdText, "13800000003");
		tapLogin(login);
		// The check also waits for phone_tv_num to exist, because the phone list fills in after it
		// becomes visible.
		waitUntil(() -> login.findViewById(R.id.linear_phone).getVisibility() == View.VISIBLE
				&& login.findViewById(R.id.phone_tv_num) != null);
		assertEquals("400-0000-000", text(login.findViewById(R.id.list_phone), R.id.phone_tv_num));
		assertFalse(login.isFinishing());
		// None of the three refusals stores a user, and the screen stays open.
		assertEquals("", SharedPreferencesUtil.getUser(app));
	}

	@Test
	public void incompleteInputIsRefusedBeforeAsking() throws Exception {
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class)).get();
		tapLogin(login);
		// These three refusals come from checks on the screen itself, in order: empty phone, a
		// phone of 7 digits, then a known phone with an empty password.
		assertEquals("请输入手机号！", toast());
		type(login, R.id.userNameEdText, "1380000");
		tapLogin(login);
		assertEquals("请输入正确手机号！", toast());
		type(login, R.id.userNameEdText, PHONE);
		waitUntil(() -> login.findViewById(R.id.ll_pwd).getVisibility() == View.VISIBLE);
		tapLogin(login);
		assertEquals("请输入密码", toast());
		// The 200 passed to settle gives any stray request time to run, so the screen is shown
		// still open after it.
		settle(200);
		assertFalse(login.isFinishing());
	}

	@Test
	public void serverDownShowsTheTimeoutToast() throws Exception {
		server.stop();
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class)).get();
		type(login, R.id.userNameEdText, "13800000002");
		// Typing the phone sends the password check, which fails first and gives toast number 1.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.timeout), toast());
		tapLogin(login);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		// Pressing login then fails too, and gives the second toast.
		assertEquals("网络连接超时，请稍后再试", toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void tabOtherThanHomeAsksForLoginAndSuccessLandsOnHome() throws Exception {
		ActivityController<ActiviyFragmentMain> tabs = loggedInThroughTheTabGate();
		// A successful login through the tab gate lands on tab 0, the home tab.
		assertEquals(0, tabs.get().getTabHost().getCurrentTab());
		assertEquals(7, new JSONObject(SharedPreferencesUtil.getStudent(app)).getInt("result"));
		MainActivity home = (MainActivity) tabs.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.student_listview)).getAdapter().getCount());
		// After the result is handled, the home screen lists both students and the app holds the
		// first student's record, "2001".
		assertEquals("2001", app.getSturecord());

		tabs.get().getTabHost().setCurrentTab(4);
		// Now that a user is signed in, switching to tab 4 starts no login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheUserAndTabLoginSoHomeSurvivesBackingOutOfLogin() throws Exception {
		ActivityController<ActiviyFragmentMain> tabs = loggedInThroughTheTabGate();
		MainActivity home = (MainActivity) tabs.get().getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.main_cancel).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.loginoutBtn).performClick();
		// The logout button both closes the popup and clears the stored user and student.
		assertFalse(popup.isShowing());
		assertEquals("", SharedPreferencesUtil.getUser(app));
		assertEquals("", SharedPreferencesUtil.getStudent(app));
		// The tab-login flag is cleared as well, and login is started again.
		assertFalse(app.isFramentLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Going back without logging in resumes home, which rereads the now empty student and
		// lists no rows.
		tabs.pause().resume(); // the parent backs out of login
		assertEquals(0, ((AdapterView<?>) home.findViewById(R.id.student_listview)).getAdapter().getCount());
	}

	/** Opens the tab shell without a user, taps the homework tab and logs in on the screen it opens. */
	private ActivityController<ActiviyFragmentMain> loggedInThroughTheTabGate() throws Exception {
		// Builds the tab shell with no user stored, so selecting any tab but home opens the login
		// gate.
		ActivityController<ActiviyFragmentMain> tabs = open(ActiviyFragmentMain.class, intent(ActiviyFragmentMain.class));
		TabActivity shell = tabs.get();
		shell.getTabHost().setCurrentTab(2);
		// The gate is started for result with request code 3, and the extra "fragment" = "1" marks
		// it as coming from the tabs.
		assertEquals(3, shadowOf((Activity) shell).getNextStartedActivityForResult().requestCode);
		Intent gate = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("1", gate.getStringExtra("fragment"));
		// The shell is paused while login is on top, in the order a real switch of screens would
		// use.
		tabs.pause();
		LoginActivity login = open(LoginActivity.class, gate).get();
		logIn(login, PHONE, PWD);
		// Hands login's result code and intent back to the shell, as the system would, before the
		// shell resumes and reloads.
		shadowOf((Activity) shell).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		tabs.resume();
		return tabs;
	}

	/** Types the phone, the password when the screen asks for one, taps login and waits for the screen to close. */
	private static void logIn(LoginActivity login, String phone, String pwd) throws Exception {
		type(login, R.id.userNameEdText, phone);
		if (pwd != null) {
			// The password field appears only after the server's reply to the typed phone, so
			// typing earlier would hit a hidden field.
			waitUntil(() -> login.findViewById(R.id.ll_pwd).getVisibility() == View.VISIBLE);
			type(login, R.id.pwdEdText, pwd);
		}
		tapLogin(login);
		// Login finishes its screen only after a successful reply, which makes isFinishing the
		// sign that the request is done.
		waitUntil(login::isFinishing);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void tapLogin(LoginActivity login) {
		// Starts the search at the window root, so a login button anywhere on the screen is found.
		ViewGroup root = (ViewGroup) login.findViewById(R.id.pwdEdText).getRootView();
		assertTrue(tapButton(root, "登录"));
	}

	/**
	 * A depth-first search that clicks the first Button whose text equals the given text. It
	 * returns true only if that click ran a listener.
	 */
	private static boolean tapButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			// If this button's click does nothing, the false result makes the parent's loop go on
			// to the next sibling.
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapButton(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
