/*
 * Startup screen that first asks the server whether the installed version name is current and then
 * routes the user. If there is no update it moves on after one second. If there is one, a dialog
 * lists the changes; both buttons lead on, and the update button also starts a download service.
 * intentPage sends first-time users to the guide and users with no stored username straight to the
 * main screen. Everyone else goes through a background login whose result code decides whether
 * saved credentials are kept and what extra the main screen receives.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.TextViewAdapter;
import com.renrara.parentsmanager.remote.HttpNetService;
import com.renrara.parentsmanager.service.DownLoadService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		version();
	}
	/**
	 * The current version name is the only parameter; the server's reply decides whether an update
	 * dialog appears.
	 */
	private void version(){//版本升级检测
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("version",AppUtil.getVersionName(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/GuiderInIt/GuiderInIt_getVersion.action", params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(error.toString()+"\r\n"+msg);
				Toast.makeText(SplashActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				// The delay leaves the toast visible before the activity finishes; this path never
				// navigates onward.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				LogUtils.d(String.valueOf(resp.result));
				if(resp.result!=null){
				try {
					JSONObject rs = new JSONObject(resp.result.toString());
					// org.json returns the string "null" from getString when bean is JSON null,
					// which is how "no newer version" is detected here.
					if("null".equals(rs.getString("bean"))){//无新版本
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								intentPage();
							}
						}, 1000);
					}else{//有新版本
						final Dialog dialog = new Dialog(SplashActivity.this,R.style.dialog);
						dialog.setContentView(R.layout.dialog_version_has);
						TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
						JSONObject job = rs.getJSONObject("bean");
						titleTextView.setText("版本更新:"+job.getString("version"));
						// The updates text is split on '@' into one list row per item. The header
						// string is combined through AppUtil.insertArray, and its result is what
						// the adapter shows.
						String[] contents = job.getString("updates").split("@");
						contents = AppUtil.insertArray(contents, "★强烈建议您更新,新版本改进如下:");
						ListView contentListView = (ListView) dialog.findViewById(R.id.contentListView);
						TextViewAdapter adapter = new TextViewAdapter(SplashActivity.this, contents);
						contentListView.setAdapter(adapter);
						dialog.show();
						Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								intentPage();
							}
						});
						Button updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
						updateBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Wrapping dismiss keeps any failure there from blocking the
								// navigation and download below.
								try{
									dialog.dismiss();
								}catch (Exception e) {}
								// Navigation is scheduled first, and the download service is
								// started right after with a fixed APK URL. The service is started
								// independently of this activity finishing.
								new Handler().postDelayed(new Runnable() {//跳转至下页中
									@Override
									public void run() {
										intentPage();
									}
								}, 1000);
								Intent service = new Intent(SplashActivity.this,DownLoadService.class);
								service.putExtra("url", "http://www.apps.example/ParentsManager.apk");
								startService(service);//下载程序
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							intentPage();
						}
					}, 1000);
				}
				}else{
					// A null body shows a static dialog, and nothing on this path navigates
					// onward.
					Dialog dialog = new Dialog(SplashActivity.this,R.style.dialog);
					dialog.setContentView(R.layout.dialog_version);
					dialog.show();
				}
			}});
	}
	private void intentPage()
	{
		// When the flag reads false, the guide is started and setIsFirstLogin is called before
		// finishing.
		boolean isLogind = SharedPreferencesUtil.getIsFirstLogin(this);
			if(!isLogind){
				Intent intent = new Intent(this,GuideActivity.class);
				startActivity(intent);
				SharedPreferencesUtil.setIsFirstLogin(this);
				finish();
			}else{
				String user = SharedPreferencesUtil.getUser(this);
				// Only a non-empty stored username triggers a login; otherwise the main screen
				// opens with no extra.
				if(user!=null&&!"".equals(user)){
					new AsyncTask<Object, Void, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							try {
								List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
								String user = SharedPreferencesUtil.getUser(SplashActivity.this);
								// pwd is added only when one is stored, so a user without a saved
								// password logs in with user alone.
								if(!TextUtils.isEmpty(SharedPreferencesUtil.getPwd(SplashActivity.this))){
									param.add(new BasicNameValuePair("pwd", SharedPreferencesUtil.getPwd(SplashActivity.this)));
								}
								param.add(new BasicNameValuePair("user", user));
								// The post runs in doInBackground, off the main thread. Any
								// exception returns null, which onPostExecute reports as a
								// timeout.
								return HttpNetService.httpClientPost("http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action", param);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							if(result!=null){
								LogUtils.d(result.toString());
								System.out.println(" =================intentPage "+result.toString());
								try {
									JSONObject obj = new JSONObject(result.toString());
									int resultCode = Integer.parseInt(obj.getString("result").trim());
									String toast = "";
									// Codes 1, 2, 3, 5 and 6 each pick a toast. Any other code,
									// such as 7, leaves toast empty, so nothing is shown.
									switch (resultCode) {
									case 1:
										toast = "用户名称不合法";
										break;
									case 2:
										toast = "还未设置密码，建议设置登录密码";
										break;
									case 3:
										toast = "预留手机号不匹配";
										break;
									case 5:
										toast = "密码输入错误，请重新输入";
										break;
									case 6:
										toast = "表示系统异常";
										break;
									}
									if(!toast.equals("")) Toast.makeText(SplashActivity.this, toast, Toast.LENGTH_LONG).show();
									Intent intent = new Intent(SplashActivity.this,ActiviyFragmentMain.class);
									// Only codes 2 and 7 keep the stored credentials and pass the
									// whole response as the "student" extra. Any other code, for
									// example 5, blanks user and password, so the next launch
									// reads an empty user and opens main directly without logging
									// in.
									if (resultCode==2||resultCode==7) {
										intent.putExtra("student", obj.toString());
									}else{
										SharedPreferencesUtil.saveUser(SplashActivity.this, "", "");
									}
									startActivity(intent);
									finish();
								} catch (JSONException e) {
									// A response that is not valid JSON, or has no result field,
									// closes the splash without opening main.
									Toast.makeText(SplashActivity.this, R.string.parsingError, Toast.LENGTH_SHORT).show();
									finish();
								}
							}else{
								Toast.makeText(SplashActivity.this,R.string.timeout, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}.execute();
				}else{
					Intent intent = new Intent(SplashActivity.this,ActiviyFragmentMain.class);
					startActivity(intent);
					finish();
				}
			}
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
