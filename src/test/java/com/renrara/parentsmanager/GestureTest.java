/*
 * Tests the gesture lock: the settings screen, the drawing screen, and the stored password read
 * back through LocusPassWordView. A password is the string of dot indexes crossed in order, and a
 * drag between two dots also crosses the dot between them, so the drag 0, 8, 5 stores "0485". The
 * settings toggle refuses to switch on until a gesture is stored; after that it flips the flag in
 * SharedPreferencesUtil.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.renrara.parentsmanager.gestures.util.LocusPassWordView;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

import org.junit.Test;

public class GestureTest extends AppTest {
	@Test
	public void drawnAndSavedGestureIsStoredAndLetsTheLockBeSwitchedOn() throws Exception {
		GesturesPasswordSetActivity set = open(GesturesPasswordSetActivity.class, intent(GesturesPasswordSetActivity.class)).get();
		assertEquals("未设置", text(set.findViewById(android.R.id.content), R.id.tvGestures));
		ToggleButton toggle = set.findViewById(R.id.gestures_mTogBtn);
		toggle.performClick();
		assertEquals("请先绘制手势密码", toast());
		assertFalse(SharedPreferencesUtil.getGesturesPasswords(app));

		set.findViewById(R.id.arrowLinear).performClick();
		Intent next = nextActivity(set);
		assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
		// The arrow starts the drawing screen and closes the settings screen.
		assertTrue(set.isFinishing());
		GesturePasswordActivity draw = open(GesturePasswordActivity.class, next).get();
		draw(draw, 0, 8, 5); // 0 to 8 passes over 4
		draw.findViewById(R.id.tvSave).performClick();
		assertEquals("密码设置成功,请记住密码.", toast());
		assertTrue(draw.isFinishing());
		// A new LocusPassWordView reads the stored password, proving it was saved.
		assertTrue(new LocusPassWordView(app).verifyPassword("0485"));

		set = open(GesturesPasswordSetActivity.class, intent(GesturesPasswordSetActivity.class)).get();
		assertEquals("已设置", text(set.findViewById(android.R.id.content), R.id.tvGestures));
		toggle = set.findViewById(R.id.gestures_mTogBtn);
		toggle.performClick();
		assertTrue(SharedPreferencesUtil.getGesturesPasswords(app));
		toggle.performClick();
		assertFalse(SharedPreferencesUtil.getGesturesPasswords(app));
	}

	@Test
	public void changingTheGestureRefusesAWrongOldOneAndStoresTheNewOne() throws Exception {
		// Storing "012" directly puts the drawing screen in change mode, where the old gesture is
		// asked for first.
		new LocusPassWordView(app).resetPassWord("012");
		GesturePasswordActivity draw = open(GesturePasswordActivity.class, intent(GesturePasswordActivity.class)).get();
		// 0, 3, 6 does not match the old gesture. Saving at this point, with nothing accepted, is
		// refused as empty, and the screen stays open.
		draw(draw, 0, 3, 6);
		assertEquals("错误的密码,请重新输入!", toast());
		draw.findViewById(R.id.tvSave).performClick();
		assertEquals("密码不能为空,请输入密码.", toast());
		assertFalse(draw.isFinishing());

		// The matching old gesture is accepted, and the next drag becomes the new password.
		draw(draw, 0, 2); // 0 to 2 passes over 1
		assertEquals("密码输入正确,请输入新密码!", toast());
		draw(draw, 2, 5, 8);
		draw.findViewById(R.id.tvSave).performClick();
		assertEquals("密码修改成功,请记住密码.", toast());
		assertTrue(draw.isFinishing());
		LocusPassWordView fresh = new LocusPassWordView(app);
		assertTrue(fresh.verifyPassword("258"));
		assertFalse(fresh.verifyPassword("012"));
	}

	/** Drags a finger over the given dots (0 to 8, by rows) of the screen's nine-dot view. */
	private static void draw(GesturePasswordActivity activity, int... dots) {
		View view = activity.findViewById(R.id.mLocusPassWordView);
		// The nine dots fill the largest square centred in the view. For example, a 300 by 500
		// view gives cell 100, left 0 and top 100, so dot 5 (row 1, column 2) is touched at (250,
		// 250).
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float left = (view.getWidth() - cell * 3) / 2;
		float top = (view.getHeight() - cell * 3) / 2;
		long time = SystemClock.uptimeMillis();
		// Runs one more time than there are dots: DOWN on the first dot, MOVE on each following
		// dot, then UP repeated on the last. Three dots give DOWN, MOVE, MOVE, UP. At least one
		// dot is required.
		for (int i = 0; i <= dots.length; i++) {
			int dot = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = left + cell * (dot % 3) + cell / 2;
			float y = top + cell * (dot / 3) + cell / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y, 0));
		}
	}
}
