/*
 * Drives the account screens in Robolectric through helpers inherited from AppTest, such as home,
 * open, nextActivity, waitUntil, toast and login. The tests cover the child details screen,
 * changing a password with a wrong and then the right old password, setting a first password, and
 * registering a phone number. Each checks both the screen text and what SharedPreferencesUtil
 * stored. The password test also swaps the default ProxySelector to record the query of every URL
 * the app requests, and restores it in a finally block.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountTest extends AppTest {

	@Test
	public void childDetailsShowTheChosenChildsRecord() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.main_persion).performClick();
		// The tap only starts an intent; open builds the next activity from the intent that main
		// started.
		PersonalActivity personal = open(PersonalActivity.class, nextActivity(main)).get();
		View root = personal.getWindow().getDecorView();
		// The record arrives asynchronously, so the test waits for the name before checking every
		// field.
		waitUntil(() -> !text(root, R.id.student_name).isEmpty());
		assertEquals("李小明", text(root, R.id.student_name));
		assertEquals("三年级二班", text(root, R.id.student_class));
		assertEquals("30001", text(root, R.id.student_id));
		assertEquals("阳光实验小学", text(root, R.id.student_school));
		assertEquals("2022-09-01", text(root, R.id.student_date));
	}

	@Test
	public void changedPasswordIsStoredSoTheNextLaunchLogsIn() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.linear_bind).performClick();
		SetPasswordActvity screen = open(SetPasswordActvity.class, nextActivity(main)).get();
		View root = screen.getWindow().getDecorView();
		assertEquals("修改密码", text(root, R.id.title));
		assertEquals(PHONE, text(root, R.id.userNameEdText));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_newpwd).getVisibility());

		type(screen, R.id.pwdEdText, "000000");
		type(screen, R.id.newpwdEdText, "654321");
		screen.findViewById(R.id.btn_set).performClick();
		// A wrong old password must leave the stored password unchanged.
		waitUntil(() -> "旧密码输入错误，请验证后重新输入！".equals(toast()));
		assertEquals(PWD, SharedPreferencesUtil.getPwd(app));

		List<String> queries = new CopyOnWriteArrayList<String>();
		ProxySelector proxies = ProxySelector.getDefault();
		// Every connection the app opens asks the default ProxySelector, so this wrapper records
		// each request's raw query and still delegates the choice.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				queries.add(uri.getRawQuery());
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			type(screen, R.id.pwdEdText, PWD);
			screen.findViewById(R.id.btn_set).performClick();
			waitUntil(() -> "恭喜您，密码修改成功！".equals(toast()));
		} finally {
			// Restored even when the wait fails, so later tests use the normal selector.
			ProxySelector.setDefault(proxies);
		}
		// Exactly one request is expected during the successful change, and its query must be
		// exactly this one.
		assertEquals("[user=" + PHONE + "&type=2]", queries.toString());
		assertEquals("654321", SharedPreferencesUtil.getPwd(app));

		// The splash screen is then started fresh, to show that the changed password is the one
		// used at the next launch.
		SharedPreferencesUtil.setIsFirstLogin(app);
		SplashActivity splash = open(SplashActivity.class, intent(SplashActivity.class)).get();
		// The update dialog appears asynchronously; the wait ends once the latest dialog has a
		// cancel button.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.cancelBtn).performClick();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = nextActivity(splash);
		assertEquals(ActiviyFragmentMain.class.getName(), next.getComponent().getClassName());
		assertEquals(7, new JSONObject(next.getStringExtra("student")).getInt("result"));
		assertEquals(PHONE, SharedPreferencesUtil.getUser(app));
	}

	@Test
	public void firstPasswordIsSetWhenNoneIsStored() throws Exception {
		// With no password stored, the screen shows the set-password title and hides the
		// new-password row.
		login("13800000002", "");
		SetPasswordActvity screen = open(SetPasswordActvity.class, intent(SetPasswordActvity.class)).get();
		assertEquals("设置密码", text(screen.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_newpwd).getVisibility());
		// An empty password is refused at once with a toast, so no wait is needed here.
		screen.findViewById(R.id.btn_set).performClick();
		assertEquals("密码不能为空", toast());

		type(screen, R.id.pwdEdText, "abc123");
		screen.findViewById(R.id.btn_set).performClick();
		waitUntil(() -> "恭喜您，密码设置成功！".equals(toast()));
		assertEquals("abc123", SharedPreferencesUtil.getPwd(app));
		// A fresh login with the new password must return result 7, the same value the splash
		// check expects after a change.
		assertEquals(7, new JSONObject(login("13800000002", "abc123")).getInt("result"));
	}

	@Test
	public void registerTurnsAPhoneTheSchoolHoldsIntoAnAccount() throws Exception {
		RegistActivity regist = open(RegistActivity.class, intent(RegistActivity.class)).get();
		// A seven-digit number fails the format check, which gives its toast at once with no wait.
		type(regist, R.id.userNameEdText, "1380000");
		register(regist);
		assertEquals("手机号格式不正确", toast());

		type(regist, R.id.userNameEdText, PHONE);
		register(regist);
		// An already registered phone gets its message in the error text view rather than in a
		// toast.
		waitUntil(() -> !text(regist.getWindow().getDecorView(), R.id.tv_error).isEmpty());
		assertEquals("该手机号已注册，请直接登录", text(regist.getWindow().getDecorView(), R.id.tv_error));

		type(regist, R.id.userNameEdText, "13800000004");
		register(regist);
		// Success starts the next activity; the toast and the intent's student JSON are checked
		// after it has started.
		waitUntil(() -> shadowOf(regist).peekNextStartedActivity() != null);
		assertEquals("注册成功", toast());
		Intent next = nextActivity(regist);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		JSONObject student = new JSONObject(next.getStringExtra("student"));
		assertEquals("孙丽", student.getString("guardianname"));
		assertEquals("孙小美", student.getJSONArray("rst").getJSONObject(0).getString("stuname"));
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the screen's "注册" button. */
	private static void register(RegistActivity regist) {
		// Finds the button in the window's view tree by its label, not by an id.
		find((ViewGroup) regist.getWindow().getDecorView()).performClick();
	}

	/**
	 * Depth-first search: returns the first Button with that label, or null when the tree has
	 * none.
	 */
	private static Button find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && "注册".equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}
}
