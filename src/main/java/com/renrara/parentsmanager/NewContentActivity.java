/*
 * Shows one news item: onCreate reads the item id and the statistics hints from the launching
 * intent, picks an opType code, binds the views and calls getNews. getNews fetches the item's
 * title and summary as JSON over GET. It then fills the text views and points the WebView at a
 * page for the same id, which shows the body. The progress dialog shown at the start of getNews
 * closes when the request fails, when the reply is empty or cannot be parsed, or when the WebView
 * finishes loading. The lifecycle overrides handle back navigation and the paired analytics
 * session calls.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 新闻资讯
 */
public class NewContentActivity extends Activity {

	/**
	 * Item id from the "newid" extra; sent as a query parameter and appended to the address of the
	 * WebView page.
	 */
	private String newId;
	private TextView title;
	private TextView summary;
	private TextView details;
	private WebView newDetails;
	private ProgressDialog progressDialog;
	/**
	 * Guardian record from the application, or "0" when that record is empty; sent with the
	 * request.
	 */
	private String userrecord;
	private String opnum;
	private String mStatistics;
	/**
	 * Operation code sent with the request: "12" when an opNum extra is present, otherwise a copy
	 * of mStatistics when it is "0" to "3".
	 */
	private String opType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcontent);
		newId = getIntent().getStringExtra("newid");
		opnum = getIntent().getStringExtra("opNum");
		mStatistics = getIntent().getStringExtra("mStatistics");
		userrecord = ( (ParentsManagerApp) getApplication()).getGuardianrecord().equals("") ? "0" : ((ParentsManagerApp) getApplication()).getGuardianrecord();
		// A non-empty opNum takes precedence over mStatistics. An mStatistics outside "0" to "3"
		// leaves opType null, and string concatenation in getNews then sends it as "null".
		if (opnum != null && !opnum.equals("")) {
			opType = "12";
		} else {
			if (mStatistics.equals("1")) {
				opType = "1";
			} else if (mStatistics.equals("3")) {
				opType = "3";
			} else if (mStatistics.equals("2")) {
				opType = "2";
			} else if (mStatistics.equals("0")) {
				opType = "0";
			}

		}
		title = (TextView) findViewById(R.id.newstitle);
		summary = (TextView) findViewById(R.id.summary);
		newDetails = (WebView) findViewById(R.id.webView);
		// The views must be bound before this call, because the request callback writes to title,
		// summary and newDetails.
		getNews();

	}

	private void getNews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("newid", newId);
		params.addQueryStringParameter("userrecord", userrecord);
		params.addQueryStringParameter("opType", "" + opType);
		// A missing opNum is sent as 1; an empty one is sent as it is.
		params.addQueryStringParameter("opNum", "" + (opnum == null ? 1 : opnum));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/AppInit/AppInit_getOneNews.action", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				System.out.println(" ============getNews=== " + responseInfo.result);
				// An empty body only closes the dialog, and the views keep their layout text.
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						JSONObject job = obj.getJSONObject("bean");
						title.setText(job.getString("newtitle"));
						summary.setText("摘要:" + job.getString("newsummary"));
						// The WebView is configured before loadUrl so the page renders with
						// JavaScript on, a single-column layout and no zoom.
						WebSettings webSettings = newDetails.getSettings();
						webSettings.setJavaScriptEnabled(true);// 支持js
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						webSettings.setSupportZoom(false);
						webSettings.setBuiltInZoomControls(false);// 是否出现缩放工具
						newDetails.setBackgroundResource(R.color.transparent);
						String newUrl = "http://203.0.113.10:8088/anjiaoban/editor/Android.jsp?id=" + newId;
						Log.e("newUrl", newUrl);
						String jsp =
								"http://203.0.113.10:8088/anjiaoban/editor/Android.jsp?id=" + newId + "&userrecord=" + userrecord + "&opType=" + opType + "&opNum="
										+ (opnum == null ? 1 : opnum);
						System.out.println(" ===========jsp===== " + jsp);
						// 此处用url 方式进行显示页面
						NewContentActivity.this.newDetails.loadUrl("http://203.0.113.10:8088/anjiaoban/editor/Android.jsp?id=" + newId);
						newDetails.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageFinished(WebView view, String url) {
								// Because the dialog closes on page load, it covers both the JSON
								// request and the rendering.
								progressDialog.dismiss();
								super.onPageFinished(view, url);
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
							}
						});
					} catch (Exception e) {
						// A reply without "bean", "newtitle" or "newsummary" ends up here; the
						// dialog is closed so the screen is not left blocked.
						e.printStackTrace();
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(NewContentActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
			}

		});
	}

	public void backClick(View v) {
		finish();
		// Runs after finish so the screen closes with the slide-right animation; onBackPressed
		// routes here as well.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backClick(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees a matching session start and end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
