/*
 * Builds a titleless, non-cancelable dialog that shows a progress layout with a message from a
 * string resource; callers show it and dismiss it when their work ends.
 */
package com.renrara.parentsmanager.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.renrara.parentsmanager.R;

/**
 * A progress tip: a spinner with a message, shown with show() until dismiss().
 */
public class TipWindow extends Dialog {

	public TipWindow(Activity activity, int stringRes) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tipwindow_progress);
		((TextView) findViewById(R.id.tipwindow_text)).setText(stringRes);
		// It stays until the work it waits for calls dismiss().
		setCancelable(false);
	}
}
