/*
 * Builds a small red rounded count label and lays it over a target view by putting a FrameLayout
 * in the target's place in its parent. The constructor does all the rewiring, so the target must
 * already have a parent; show and hide only toggle visibility.
 */
package com.renrara.parentsmanager.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge in the top right corner of a target view. The target is wrapped, in its place in
 * its parent, in a FrameLayout that also holds the badge. The badge starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are given in dp and multiplied by density; a corner radius of 9 dp, half the 18 dp
		// minimum height, rounds a one-digit badge into a circle.
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(9 * density);
		setBackground(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target is removed before the container is added at its index, so the container takes
		// the target's position and layout params.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
