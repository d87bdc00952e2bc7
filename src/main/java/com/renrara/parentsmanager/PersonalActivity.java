/*
 * Shows the current child's profile. onCreate shows a progress dialog and binds five text views,
 * then setText sends an asynchronous GET whose "childid" is the application's sturecord. The
 * callback dismisses the dialog and copies fields from the "bean" object of the JSON response into
 * the views. The screen depends on ParentsManagerApp already holding the sturecord; an empty value
 * is sent as it is.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PersonalActivity extends Activity {
	private TextView student_class, student_name, student_id, student_school,
			student_date;
	private ProgressDialog progressDialog;
	private ParentsManagerApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// The cast only works when the manifest's application class is ParentsManagerApp;
		// otherwise it throws ClassCastException.
		app = (ParentsManagerApp) getApplication();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		// The dialog is shown before the views are bound, and only the request callbacks dismiss
		// it.
		progressDialog.show();
		findView();
		setText();
	}

	private void findView() {
		student_class = (TextView) findViewById(R.id.student_class);
		student_name = (TextView) findViewById(R.id.student_name);
		student_id = (TextView) findViewById(R.id.student_id);
		student_school = (TextView) findViewById(R.id.student_school);
		student_date = (TextView) findViewById(R.id.student_date);
	}

	private void setText() {
		RequestParams params = new RequestParams();
		// getSturecord defaults to "", so the parameter is always present, even before a record
		// has been stored.
		params.addQueryStringParameter("childid", app.getSturecord());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:10006/anjiaobanService/children/children_loadChildInfo.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						progressDialog.dismiss();
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {

							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								// The profile fields sit inside "bean". If bean is missing, an
								// exception jumps to the catch and every view keeps its layout
								// text.
								obj = obj.getJSONObject("bean");
								student_name.setText(obj.getString("childname"));
								student_class
										.setText(obj.getString("classname"));
								// A student id that arrives as the text "null" is shown as empty.
								// For example, "null" gives "" and "A12" gives "A12". The
								// enrollment date is handled the same way below.
								student_id.setText(("null").equals(obj
										.getString("studentid")) ? "" : obj
										.getString("studentid"));

								student_school.setText(obj.getString("school"));
								student_date
										.setText(("null").equals(obj
												.getString("enrollmentDate")) ? ""
												: obj.getString("enrollmentDate"));

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure only dismisses the dialog and shows no message, so the views
						// keep their layout text.
						progressDialog.dismiss();
					}
				});
	}

	public void backClick(View view) {
		// finish comes first, so the pending transition applies to this activity closing.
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
