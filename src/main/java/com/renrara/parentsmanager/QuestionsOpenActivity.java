/*
 * Loads a server page into a WebView with JavaScript and a wide viewport enabled, and covers it
 * with a progress dialog until the page reports it has finished. backClick closes the screen with
 * the slide-right transition.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QuestionsOpenActivity extends Activity {
	
	private WebView webview;
	private ProgressDialog  progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_isopen);
		webview = (WebView) findViewById(R.id.webView);
		progressDialog = new ProgressDialog(QuestionsOpenActivity.this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webview.loadUrl("http://203.0.113.1:8088/anjiaoban/editor/Asknewinfo.jsp");
		// Only onPageFinished dismisses the dialog, so if the load never finishes the dialog stays
		// on screen.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
		});
	}
	public void backClick(View view){
		  finish();
		  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
