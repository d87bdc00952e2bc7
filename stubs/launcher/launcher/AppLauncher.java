// Stand-in for the phone's launcher, the host program that starts an Android app: it starts the stand-in
// school server (stubs/server), runs the manifest's launcher activity in Robolectric and follows the screens
// it opens as a user would (first launch: Splash, its update dialog, Guide, the tab shell with home; then the
// tab gate's login as the seed's guardian, back on home), printing each screen reached and the texts it shows.
// Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launch() throws Exception {
		SchoolServer server = SchoolServer.start(Integer.getInteger("stub.port", 18006));
		Host.allowTabActivities();
		try {
			Activity screen = launchApp(); // first launch: GuideActivity
			tap(screen.getWindow().getDecorView(), "进入");
			TabActivity tabs = (TabActivity) follow(screen);
			tabs.getTabHost().setCurrentTab(1); // a tab other than home asks for a login
			Activity login = follow(tabs);
			login.<EditText>findViewById(id("userNameEdText")).setText(System.getProperty("phone", "13800000001"));
			idle(1500);
			login.<EditText>findViewById(id("pwdEdText")).setText(System.getProperty("pwd", "123456"));
			tap(login.getWindow().getDecorView(), "登录");
			idle(1500);
			shadowOf((Activity) tabs).receiveResult(new Intent(app, login.getClass()), shadowOf(login).getResultCode(),
					shadowOf(login).getResultIntent());
			idle(1500);
			print("ActiviyFragmentMain / MainActivity, logged in", tabs.getWindow().getDecorView());
			launchApp(); // a later launch logs in with the stored user
		} finally {
			server.stop();
		}
	}

	/** Starts the manifest's launcher activity and answers its update dialog with "later". */
	private Activity launchApp() throws Exception {
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			print("dialog", dialog.getWindow().getDecorView());
			tap(dialog.getWindow().getDecorView(), "以后再说");
		}
		return follow(splash);
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(2500);
		String name = type.getSimpleName();
		if (activity instanceof TabActivity) {
			name += " / " + ((TabActivity) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
		}
		print(name, activity.getWindow().getDecorView());
		return activity;
	}

	/** Starts the screen that the given one opened. */
	private Activity follow(Activity from) throws Exception {
		idle(1500);
		Intent next = shadowOf(app).getNextStartedActivity();
		return start(next);
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static int toasts;

	private static void print(String screen, View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + screen + texts);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static boolean tap(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
