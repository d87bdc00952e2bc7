/*
 * Shows a web page in a WebView with JavaScript and wide viewport enabled, and at the same time
 * sends a GET with the guardian record, opType 8 and opNum 1. The progress dialog tracks only that
 * request, not the page load, and the response is only printed. initDate runs before loadUrl but
 * returns at once, so the request and the page load run concurrently.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 逗联网页
 *
 */
public class DoulianwangActivity extends Activity{
	private WebView webview;
	private ParentsManagerApp app;
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doulianwang);
		webview=(WebView)findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With a wide viewport, the WebView uses the page's viewport meta tag for its layout width
        // instead of the screen width.
        webSettings.setUseWideViewPort(true);
        app = (ParentsManagerApp) this.getApplication();
		progressDialog=new ProgressDialog(this);
		initDate();
		webview.loadUrl("http://203.0.113.10:10006/anjiaobanService/dulianka/index.html");
	}
	
	private void initDate(){
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userrecord", app.getGuardianrecord());
		params.addQueryStringParameter("opType", "8");
		params.addQueryStringParameter("opNum", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:10006/anjiaobanService/AppInit/AppInit_saveStuLocation.action",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(app.getGuardianrecord()+" ==========DoulianwangActivity2=== "+responseInfo.result);
						// Both callbacks close the dialog, so it closes whether or not the server
						// answers; the response body is never checked.
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
					}
				});
	};
	
	/**
	 * 点击返回按钮关闭当前Activity
	 */
	public void backClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key goes through backClick, so both ways out use the same slide-out
		// transition.
		this.backClick(null);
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
