/*
 * Shows one announcement fetched by the "msgid" extra: its title with author, date, urgency label
 * and HTML body. The request's schema and user are read from the "notification" preferences file
 * and default to empty strings. The body is passed through AppUtil.unescape and then rendered with
 * Html.fromHtml, using URLImageGetter for images.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.util.URLImageGetter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 公告详情
 */
public class AnnouncementDetailsActivity extends Activity {

	private TextView title;
	private TextView time;
	private TextView type;
	private TextView desc;
	private TextView tvTitle;
	private String msgid;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		// Read before the request starts, because the request uses this field.
		msgid = getIntent().getStringExtra("msgid");

		findView();
		// Must follow findView, which creates the TextViews and the progress dialog that the
		// callbacks use.
		getNoticesDetails();
	}

	private void findView() {
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		type = (TextView) findViewById(R.id.type);
		desc = (TextView) findViewById(R.id.desc);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("部门公告详情");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
	}

	private void getNoticesDetails() {
		RequestParams params = new RequestParams();
		SharedPreferences sf = getSharedPreferences("notification", MODE_PRIVATE);
		params.addQueryStringParameter("msgid", msgid);
		params.addQueryStringParameter("schema", sf.getString("orgid", ""));
		params.addQueryStringParameter("user", sf.getString("sturecord", ""));

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/messageLoad/messageLoad_loadOne.action", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				// Dismissed first, so an empty or unparsable reply still clears the dialog.
				progressDialog.dismiss();

				if (responseInfo.result == null || "".equals(responseInfo.result)) {

				} else {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						title.setText(obj.getString("title") + "(" + obj.getString("username") + ")");
						time.setText(obj.getString("date"));
						// "1" selects the urgent label and "0" the plain one. Any other value
						// leaves the type view unchanged.
						if ("1".equals(obj.getString("msgisurgent"))) {
							type.setText("紧急公告");
						} else if ("0".equals(obj.getString("msgisurgent"))) {
							type.setText("公告");
						}
						// Html.fromHtml asks this getter for the drawable of each img tag; it is
						// built with desc as its target view.
						URLImageGetter ReviewImgGetter = new URLImageGetter(AnnouncementDetailsActivity.this, desc);
						desc.setText(Html.fromHtml(AppUtil.unescape(obj.getString("desc")),ReviewImgGetter,null));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(AnnouncementDetailsActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void backClick(View view) {
		AnnouncementDetailsActivity.this.finish();
		AnnouncementDetailsActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backClick(null);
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
