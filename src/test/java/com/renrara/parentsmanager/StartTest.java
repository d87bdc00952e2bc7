/*
 * Follows the app from launch. SplashActivity checks the server's version and a stored login, then
 * starts the guide or the tab shell. Its update dialog starts DownLoadService, whose notification
 * and installer intent are checked. AboutUsActivity offers the same version check. The installed
 * version starts at 1.0 against an offered 2.0, and setting versionName to 2.0 removes the offer.
 * updateDialog, launchedFromSplash, tap and timers wrap the waiting and view searching the tests
 * repeat.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.parentsmanager.service.DownLoadService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

public class StartTest extends AppTest {
	@Test
	public void firstLaunchOffersTheUpdateThenTheGuideLeadsToTheTabShell() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry is the splash.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Dialog dialog = updateDialog();
		ListView lines = (ListView) dialog.findViewById(R.id.contentListView);
		// The dialog lists the update's four change lines.
		assertEquals(4, lines.getAdapter().getCount());
		assertEquals("作业按科目筛选", lines.getAdapter().getItem(2));

		// Declining the update continues to the guide on this first launch.
		dialog.findViewById(R.id.cancelBtn).performClick();
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(SharedPreferencesUtil.getIsFirstLogin(app));

		Activity shown = open(GuideActivity.class, guide).get();
		// The guide's entry button is found by its text; tap returns true only once a view handles
		// the click.
		assertTrue(tap(shown.getWindow().getDecorView(), "进入"));
		TabActivity tabs = (TabActivity) open(ActiviyFragmentMain.class, nextActivity(shown)).get();
		// Five tabs, with MainActivity as the current one.
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
	}

	@Test
	public void laterLaunchLogsInWithTheStoredUserAndDropsARejectedOne() throws Exception {
		// Raising the installed version to the offered 2.0 removes the update dialog, so the
		// splash goes straight on to log in.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		SharedPreferencesUtil.setIsFirstLogin(app);
		// A stored user makes the splash log in before starting the tabs, and it passes the reply
		// as the "student" extra.
		SharedPreferencesUtil.saveUser(app, PHONE, PWD);
		Intent tabs = launchedFromSplash();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(ActiviyFragmentMain.class.getName(), tabs.getComponent().getClassName());
		JSONObject student = new JSONObject(tabs.getStringExtra("student"));
		assertEquals(7, student.getInt("result"));
		assertEquals("李小明", student.getJSONArray("rst").getJSONObject(0).getString("stuname"));
		assertEquals(2, student.getJSONArray("rst").length());

		// A rejected password still leads to the tabs, but without the extra, with a toast, and
		// with the stored user cleared.
		SharedPreferencesUtil.saveUser(app, PHONE, "654321");
		tabs = launchedFromSplash();
		assertEquals(ActiviyFragmentMain.class.getName(), tabs.getComponent().getClassName());
		assertFalse(tabs.hasExtra("student"));
		assertEquals("密码输入错误，请重新输入", toast());
		assertEquals("", SharedPreferencesUtil.getUser(app));
	}

	@Test
	public void splashToastsAndClosesWhenTheServerIsDown() throws Exception {
		// With no server, the splash toasts the failure and finishes without starting anything.
		server.stop();
		SplashActivity splash = open(SplashActivity.class, intent(SplashActivity.class)).get();
		waitUntil(() -> "网络连接失败".equals(toast()));
		waitUntil(splash::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsTheApkWithProgressThenOffersTheInstaller() throws Exception {
		open(SplashActivity.class, intent(SplashActivity.class));
		// Timer threads alive before the download, so the final wait can tell when the ones the
		// download started have ended.
		Set<Thread> timers = timers();
		updateDialog().findViewById(R.id.updateBtn).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("http://www.apps.example/ParentsManager.apk", service.getStringExtra("url"));
		// startCommand runs the download that the service intent names.
		ServiceController<DownLoadService> controller = Robolectric.buildService(DownLoadService.class, service).create()
				.startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = notifications.getNotification(0);
		assertEquals("开始下载", notification.tickerText.toString());

		List<Intent> started = new ArrayList<Intent>();
		waitUntil(() -> {
			// getNextStartedActivity consumes each intent, so every poll drains the queue into
			// started until both starts have arrived.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				started.add(next);
			}
			return started.size() == 2;
		});
		// The installer and the guide can start in either order, so the installer is picked out by
		// ACTION_VIEW.
		Intent installer = Intent.ACTION_VIEW.equals(started.get(0).getAction()) ? started.get(0) : started.get(1);
		assertTrue(started.remove(installer));
		assertEquals(GuideActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The downloaded file must be a real APK archive, which is checked by its classes.dex
		// entry.
		try (ZipFile apk = new ZipFile(new File(installer.getData().getPath()))) {
			assertNotNull(apk.getEntry("classes.dex"));
		}
		// RemoteViews.apply inflates the notification layout so its last progress text can be
		// read.
		View progress = notification.contentView.apply(app, null);
		assertEquals("已下载 100%", text(progress, R.id.content_view_text1));
		// The progress notification is removed once the download is done.
		waitUntil(() -> notifications.getAllNotifications().isEmpty());
		waitUntil(() -> timers.containsAll(timers())); // the progress timer ends with the download
		controller.destroy();
	}

	@Test
	public void aboutShowsTheVersionAndItsCheckOffersTheDownload() throws Exception {
		AboutUsActivity about = open(AboutUsActivity.class, intent(AboutUsActivity.class)).get();
		// The about page shows the installed version.
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.tv_Version));
		ListView items = (ListView) about.findViewById(R.id.itemsListView);
		// The first item runs the version check. Its offer downloads from a different URL than the
		// splash's offer.
		items.performItemClick(items.getChildAt(0), 0, 0);
		updateDialog().findViewById(R.id.updateBtn).performClick();
		assertEquals("http://www.download.example/ParentsManager.apk",
				shadowOf(app).getNextStartedService().getStringExtra("url"));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		// At 2.0 the same check only toasts that the app is up to date.
		items.performItemClick(items.getChildAt(0), 0, 0);
		waitUntil(() -> "当前为最新版本,版本号为:2.0".equals(toast()));
	}

	/** Waits for the version dialog that offers the seed's 2.0. */
	private static Dialog updateDialog() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both the splash and the about page must offer version 2.0.
		assertEquals("版本更新:2.0", text(dialog.getWindow().getDecorView(), R.id.title));
		return dialog;
	}

	private static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-" plus a number by default, and only those are
		// collected.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private Intent launchedFromSplash() throws Exception {
		open(SplashActivity.class, intent(SplashActivity.class));
		// Peeking waits without consuming, so the same intent is the one returned next.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean tap(View view, String text) {
		// Clicks the first TextView, searched depth first, whose text matches exactly and whose
		// click is handled. A match with no handler lets the search go on.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.performClick()) {
			return true;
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
