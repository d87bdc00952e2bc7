/*
 * Shows the guide layout and, when the enter button is tapped, moves on to ActiviyFragmentMain
 * with a left-push animation. The paired analytics calls in onResume and onPause bracket each
 * visit to the page.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 引导页(首次启动)
 * 
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	/**
	 * 进入主页
	 * 
	 * @param view
	 */
	public void enterClick(View view) {
		Intent intent = new Intent(this, ActiviyFragmentMain.class);
		startActivity(intent);
		// Finishing here keeps the guide out of the back stack, so Back from the main page does
		// not return to it.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
