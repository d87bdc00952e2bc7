/*
 * Registers a user by mobile number. registerClick hides the keyboard, checks the number with
 * InputRule, shows a TipWindow, and posts the trimmed number as "userid" from a background
 * AsyncTask. onPostExecute runs on the UI thread, dismisses the tip and branches on the JSON "has"
 * flag: true opens MainActivity with the whole response as the "student" extra, false shows the
 * server's "msg" in tv_error. Both back paths start LoginActivity rather than return to the
 * previous screen.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.listener.ClearTextWatcher;
import com.renrara.parentsmanager.remote.HttpNetService;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.util.InputRule;
import com.renrara.parentsmanager.widget.TipWindow;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends Activity {
	private TextView tv_error;
	private EditText userNameEdText;
	/**
	 * Loaded once and handed to InputRule.mobileNubRule on every validation.
	 */
	private Animation shake;
	private TipWindow tipWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		tipWindow = new TipWindow(this,R.string.registting);
		shake = AnimationUtils.loadAnimation(
				RegistActivity.this, R.anim.edittextshake);
		findViews();
	}
	public void findViews() {
		userNameEdText = (EditText) findViewById(R.id.userNameEdText);
		// ClearTextWatcher gets the ids of both the edit text and its clear image.
		userNameEdText.addTextChangedListener(new ClearTextWatcher(this,R.id.userNameEdText, R.id.clearUserNameImgView));
		tv_error = (TextView) findViewById(R.id.tv_error);
	}
	public void backClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void registerClick(View view) {
		AppUtil.closeInputMethod(this);
		// If the rule rejects the number, nothing is sent and the tip window is never shown.
		if(!InputRule.mobileNubRule(this,userNameEdText,shake)){
			return ;
		}
		tipWindow.show();
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// r stays null when any exception occurs, and onPostExecute treats null as a
				// timeout.
				String r = null;
				try {
					List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
					// The field text is read on the background thread, from inside doInBackground.
					param.add(new BasicNameValuePair("userid", userNameEdText.getText().toString().trim()));
					r = HttpNetService.httpClientPost("http://203.0.113.1:10006/anjiaobanService/regist", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return r;
			}
			@Override
			protected void onPostExecute(Object result) {
				tipWindow.dismiss();
				if (result != null) {
					LogUtils.d(result.toString());
					JSONObject o;
					try {
						o = new JSONObject(result.toString());
						// getBoolean throws when "has" is missing or not a boolean, which ends in
						// the parsing-error toast.
						if (o.getBoolean("has")) {
							Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(RegistActivity.this,MainActivity.class);
							intent.putExtra("student", o.toString());
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							tv_error.setText(o.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegistActivity.this,R.string.parsingError, Toast.LENGTH_LONG).show();
					}
				} else {
					// Any null result, whatever the cause, gets the timeout toast.
					Toast.makeText(RegistActivity.this,  R.string.timeout, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	private void welcome(){
		NotificationManager nfManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		Intent remindIntent =new Intent(this, SplashActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for SplashActivity and
		// updates it in place.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = new Notification(R.drawable.icon, "注册成功",System.currentTimeMillis());
		nf.defaults |= Notification.DEFAULT_SOUND;
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		nf.defaults = Notification.DEFAULT_VIBRATE;
		nf.setLatestEventInfo(this, "家长管理系统", "注册成功", contentIntent);
		// Notification id 12 is fixed, so a later notify with the same id replaces this one.
		nfManager.notify(12,nf);
	}
	
	
	@Override
	public void onBackPressed() {
		// The back key starts LoginActivity explicitly but, unlike backClick, without the slide
		// animation.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
