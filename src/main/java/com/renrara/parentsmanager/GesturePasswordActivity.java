/*
 * Lets the user draw a gesture password on LocusPassWordView and save it with a Save button. When
 * a password is already stored, the first pattern drawn must match it before a new one is taken;
 * when none is stored, the first pattern is taken directly. The completion listener keeps the last
 * accepted pattern in password, and Save stores it through resetPassWord and finishes the
 * activity, while Reset only clears the drawing.
 */
package com.renrara.parentsmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renrara.parentsmanager.gestures.util.LocusPassWordView;
import com.renrara.parentsmanager.gestures.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class GesturePasswordActivity extends Activity {
	private LocusPassWordView lpwv;

	private String password;
	/**
	 * Starts true and turns false when no password is stored or after a correct match; from then
	 * on each finished pattern is just kept as the new password.
	 */
	private boolean needverify = true;

	private Toast toast;

	/**
	 * One Toast is reused so a new message replaces the one on screen rather than queueing behind
	 * it.
	 */
	@SuppressLint("ShowToast")
	private void showToast(CharSequence message) {
		if (null == toast) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestures);

		lpwv = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
		if (lpwv.isPasswordEmpty()) {
			needverify = false;
			setGesture(false);// 还未设置密码 密码为空
		} else {
			setGesture(true);
		}
	}

	/**
	 * sign only picks the Save message: true when an existing password is being changed, false
	 * when a first one is set.
	 */
	private void setGesture(final boolean sign) {
		// 设置完成回调监听
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				if (needverify) {
					if (lpwv.verifyPassword(mPassword)) {
						showToast("密码输入正确,请输入新密码!");
						lpwv.clearPassword();
						needverify = false;
					} else {
						showToast("错误的密码,请重新输入!");
						lpwv.clearPassword();
						// Emptying password after a wrong pattern makes Save refuse with the
						// empty-password message until a correct pattern is drawn.
						password = "";
					}
				}
			}
		});

		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvReset:
					lpwv.clearPassword();
					break;
				case R.id.tvSave:
					// Save needs a non-empty pattern; after the verification pattern it holds that
					// pattern until a new one is drawn.
					if (StringUtil.isNotEmpty(password)) {
						lpwv.resetPassWord(password);
						lpwv.clearPassword();
						if (sign) {
							showToast("密码修改成功,请记住密码.");
						} else {
							showToast("密码设置成功,请记住密码.");
						}
						finish();
					} else {
						lpwv.clearPassword();
						showToast("密码不能为空,请输入密码.");
					}

					break;
				default:
					break;
				}
			}

		};

		Button buttonSave = (Button) findViewById(R.id.tvSave);
		buttonSave.setOnClickListener(mOnClickListener);
		Button tvReset = (Button) findViewById(R.id.tvReset);
		tvReset.setOnClickListener(mOnClickListener);
	}
	
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
