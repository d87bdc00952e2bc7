/*
 * Lets the stored user either set a first password or change an existing one through a remote
 * password endpoint. Whether a password already exists is read from shared preferences on every
 * call to IsSet, and that one answer drives the labels in findView, the checks in check and the
 * request type in getResult. A button click runs check and then getResult. The network callback
 * shows the outcome and, on success, saves the username with the password that is now current,
 * then closes the screen.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SetPasswordActvity extends Activity{
	
	private EditText username,password,newpassword;
	private Button btnSet;
	private ProgressDialog progressDialog;
	private TextView title;
	private LinearLayout ll_newpwd;
	private TextView tvpwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		findView();
	}
	/**
	 * Only an empty stored password counts as "not set"; any other value, even whitespace, counts
	 * as set. Nothing is cached, so each call sees the latest saved value.
	 */
	private boolean IsSet(){
		String pwd = SharedPreferencesUtil.getPwd(this);
		if("".equals(pwd)){
			return false;
		}else{
			return true;
		}
	}
	private void findView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		
		title = (TextView) findViewById(R.id.title);
		
		username = (EditText) findViewById(R.id.userNameEdText);
		password = (EditText) findViewById(R.id.pwdEdText);
		
		btnSet = (Button) findViewById(R.id.btn_set);
		
		ll_newpwd = (LinearLayout) findViewById(R.id.ll_newpwd);
		tvpwd = (TextView) findViewById(R.id.tv_oldpwd);
		newpassword = (EditText) findViewById(R.id.newpwdEdText); 
		
		// The username field is prefilled from preferences, but the request later sends whatever
		// the field holds at click time, trimmed.
		String user = SharedPreferencesUtil.getUser(this);
		username.setText(user);
		// In set mode the single password field holds the new password and the extra row is left
		// as the layout defines it. In change mode the same field holds the old password and the
		// new-password row is made visible.
		if(!IsSet()){
			title.setText("设置密码");
			password.setHint("请输入新密码！");
			btnSet.setText("设置密码");
		}else{
			title.setText("修改密码");
			password.setHint("请输入旧密码！");
			ll_newpwd.setVisibility(View.VISIBLE);
			tvpwd.setText("旧密码");
			btnSet.setText("修改密码");
		}
		
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					// IsSet is read again here, so the request type matches the mode that check
					// has just validated.
					getResult(IsSet());
				}
				
			}
		});
	}

	/**
	 * Change mode needs both fields non-empty; set mode needs only the first field.
	 * Whitespace-only input passes, because isEmpty does not trim, while getResult trims before
	 * sending.
	 */
	private boolean check() {
		if(IsSet()){
			if(TextUtils.isEmpty(password.getText().toString())){
				Toast.makeText(SetPasswordActvity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
				return false;
			}
			if(TextUtils.isEmpty(newpassword.getText().toString())){
				Toast.makeText(SetPasswordActvity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
				return false;
			}
		}else{
			if(TextUtils.isEmpty(password.getText().toString())){
				Toast.makeText(SetPasswordActvity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	private void getResult(final boolean hasPassword) {
		progressDialog.show();
		
		// user and type go in the query string while pwd and newpwd go in the body. newpwd is sent
		// in set mode too, unvalidated, holding whatever that field contains.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user", username.getText().toString().trim());
		params.addBodyParameter("pwd", password.getText().toString().trim());
		params.addBodyParameter("newpwd", newpassword.getText().toString().trim());
		// hasPassword true sends type "2" (change); false sends "1" (first set).
		params.addQueryStringParameter("type", hasPassword?"2":"1");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:10006/anjiaobanService/passWord/passWord_passwordManage.action", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				if(responseInfo.result!=null&&!"".equals(responseInfo.result))
				{
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						
						// Both branches read the same flag field. A missing flag or a non-JSON
						// body throws, and the catch below swallows it without any toast.
						if(hasPassword){
							if(!obj.getBoolean("flag")){
								Toast.makeText(SetPasswordActvity.this, "旧密码输入错误，请验证后重新输入！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(SetPasswordActvity.this, "恭喜您，密码修改成功！", Toast.LENGTH_SHORT).show();
								// After a change, the new password becomes the stored one, so
								// IsSet stays true on later visits.
								SharedPreferencesUtil.saveUser(SetPasswordActvity.this, username.getText().toString().trim(), newpassword.getText().toString().trim());
								finish();
							}
						}else {
							if(obj.getBoolean("flag"))
							{
								Toast.makeText(SetPasswordActvity.this, "恭喜您，密码设置成功！", Toast.LENGTH_SHORT).show();
								// After a first set, the first field's text is stored as the
								// password.
								SharedPreferencesUtil.saveUser(SetPasswordActvity.this, username.getText().toString().trim(), password.getText().toString().trim());
								finish();
							}else
							{
								Toast.makeText(SetPasswordActvity.this, "密码设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached after empty bodies and parse failures too, so every success callback
				// closes the progress dialog.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SetPasswordActvity.this, R.string.timeout,Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * overridePendingTransition is called right after finish so the slide animation applies to
	 * this exit.
	 */
	public void backClick(View view){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
