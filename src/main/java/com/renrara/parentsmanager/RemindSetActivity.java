/*
 * Lets the user turn reminder notifications on or off with two radio buttons. It shows the state
 * stored through SharedPreferencesUtil and writes it back whenever the checked button changes.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

/***
 * 提醒页面展示
 * 
 *
 */
public class RemindSetActivity extends Activity {
	
	private RadioButton rbYes, rbNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_set);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		
		rbYes = (RadioButton) findViewById(R.id.rbYes);
		rbNo = (RadioButton) findViewById(R.id.rbNo);
		
		// The saved state pre-checks one button before the change listener is attached, so this
		// initial setChecked call does not trigger a save.
		boolean checkState = SharedPreferencesUtil.getRemindNotificationState(this);
		if (checkState) {
			rbYes.setChecked(true);
		} else {
			rbNo.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The branch uses the checked button's displayed text rather than its ID, so a
					// label other than the two compared strings saves nothing.
					int radioButtonId = group.getCheckedRadioButtonId();  
					// 根据ID获取RadioButton的实例  
					RadioButton rb = (RadioButton) findViewById(radioButtonId);  
					// 根据选中项保存提醒通知状态  
					if ("通知".equals(rb.getText())) {
						SharedPreferencesUtil.saveRemindNotificationState(RemindSetActivity.this, true);
					} else if("不通知".equals(rb.getText())) {
						SharedPreferencesUtil.saveRemindNotificationState(RemindSetActivity.this, false);
						
					}
				}
		});
	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */

	public void backClick(View view) {
		finish();
	}

}
