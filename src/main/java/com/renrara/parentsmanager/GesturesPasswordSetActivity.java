/*
 * Settings screen for the gesture password: it shows whether a pattern is stored and a toggle
 * backed by a flag in SharedPreferences. Turning the toggle is saved only when a pattern exists;
 * otherwise a toast asks for one and the toggle is set back off. Tapping the arrow row opens
 * GesturePasswordActivity and finishes this screen.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renrara.parentsmanager.gestures.util.LocusPassWordView;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

/**
 * 手势密码设置类
 */
public class GesturesPasswordSetActivity extends Activity {
	private ToggleButton gestures_mTogBtn;
	private TextView tvGestures;
	private LinearLayout arrowLinear;
	private LocusPassWordView lpwv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestures_set);
		// Built in code rather than found in the layout, and used here only to ask
		// isPasswordEmpty.
		lpwv = new LocusPassWordView(this);
		findViews();

	}

	private void findViews() {
		gestures_mTogBtn = (ToggleButton) findViewById(R.id.gestures_mTogBtn);
		tvGestures = (TextView) findViewById(R.id.tvGestures);
		arrowLinear = (LinearLayout) findViewById(R.id.arrowLinear);
		if (lpwv.isPasswordEmpty()) {
			tvGestures.setText(getResources().getString(R.string.gestures_noset));
		} else {
			tvGestures.setText(getResources().getString(R.string.gestures_seted));
		}

		// The stored flag sets the toggle before the listener is attached, so this initial
		// setChecked does not run the save logic.
		if (SharedPreferencesUtil
				.getGesturesPasswords(GesturesPasswordSetActivity.this)) {
			gestures_mTogBtn.setChecked(true);
		} else {
			gestures_mTogBtn.setChecked(false);
		}

		gestures_mTogBtn
				.setOnCheckedChangeListener(new gesturesOnCheckChange());

		arrowLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						GesturesPasswordSetActivity.this,
						GesturePasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Listener for the toggle; the saved flag follows the toggle only when a pattern is stored.
	 */
	class gesturesOnCheckChange implements
			android.widget.CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// With no gesture stored, this only shows a toast. Nothing is saved, and the toggle
			// goes back off (a change made from the listener does not fire it again).
			if (lpwv.isPasswordEmpty()) {
				Toast.makeText(GesturesPasswordSetActivity.this, "请先绘制手势密码", Toast.LENGTH_LONG)
						.show();
				gestures_mTogBtn.setChecked(false);
			} else {
				// Re-applies the state the toggle already has, then persists it as the enabled
				// flag.
				gestures_mTogBtn.setChecked(isChecked);
				SharedPreferencesUtil.saveGesturesPasswords(
						GesturesPasswordSetActivity.this, isChecked);
			}
		}
	}

	public void backClick(View view) {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * The back key goes through backClick so it uses the same slide transition.
	 */
	@Override
	public void onBackPressed() {
		backClick(null);
	}

}
