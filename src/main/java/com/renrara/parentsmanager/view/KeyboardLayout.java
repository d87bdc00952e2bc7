/*
 * A RelativeLayout with no added behaviour; its constructor only forwards to the parent, so it can
 * be inflated from XML.
 */
package com.renrara.parentsmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout of the screens with a reply bar above the soft keyboard.
 */
public class KeyboardLayout extends RelativeLayout {

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
