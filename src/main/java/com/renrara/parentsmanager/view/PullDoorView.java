/*
 * Moves the overlay with vertical drags through translationY, then animates it off the top or back
 * to 0 when the finger lifts or the gesture is cancelled.
 */
package com.renrara.parentsmanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The full-screen welcome overlay on home. It follows the finger up; let go after more than a
 * third of its height and it slides away and hides itself (GONE), otherwise it drops back.
 */
public class PullDoorView extends RelativeLayout {

	private static final int DURATION = 300;

	private float mDownY;

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Clamped to 0 or less so a downward drag never moves it below its place; raw screen Y
			// is used because the view's own coordinates shift as it translates.
			setTranslationY(Math.min(event.getRawY() - mDownY, 0));
			break;
		case MotionEvent.ACTION_UP:
			// E.g. height 1200: a release more than 400 px up opens it, 400 or less snaps it back.
			if (-getTranslationY() > getHeight() / 3) {
				open();
			} else {
				// setListener(null) drops any listener an earlier open() left on the view's shared
				// animator, so snapping back never hides the view.
				animate().translationY(0).setDuration(DURATION).setListener(null);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			animate().translationY(0).setDuration(DURATION).setListener(null);
			break;
		}
		// The overlay takes every touch, so nothing under it is reached while it shows.
		return true;
	}

	private void open() {
		animate().translationY(-getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(View.GONE);
			}
		});
	}
}
