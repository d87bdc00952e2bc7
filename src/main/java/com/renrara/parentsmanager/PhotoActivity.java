/*
 * Displays one local picture whose file path arrives in the "ID" extra. The user can send that
 * path back to the caller as a delete request or leave without a result.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.domain.AppValues;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看已选图片,可删除
 * 
 */
public class PhotoActivity extends Activity {
	private ImageView iv_photo;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		path = getIntent().getStringExtra("ID");
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage("file://" + path, iv_photo);
	}

	/**
	 * 删除图片,把路径返回给上一页
	 * 
	 * @param view
	 */
	public void deleteClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("url", path);
		// The caller recognizes the delete by the AppValues.SEE_PICTURE result code and reads the
		// path from "url".
		setResult(AppValues.SEE_PICTURE, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void backClick(View view) {
		// No result is set here, so the caller gets the default canceled result and keeps the
		// picture.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
