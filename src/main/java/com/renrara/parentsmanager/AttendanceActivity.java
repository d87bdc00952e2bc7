/*
 * Lists the student's school gate entry and exit records, fetched fifteen per page. onCreate reads
 * the total saved on the previous visit, then starts the first request before findViews creates
 * listView and progressDialog, so it relies on the response arriving after findViews has run. Each
 * page saves the new total and rebuilds the adapter over the whole list, passing how many records
 * are new since the saved total. Load-more advances page; pull-to-refresh is off and onRefresh
 * does nothing.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.AttendanceAdapter;
import com.renrara.parentsmanager.domain.Attendance;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceActivity extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Server total from the response's totalrecord field.
	 */
	private int totalrecord;
	private AttendanceAdapter adapter;
	private ParentsManagerApp app;
	/**
	 * Total saved on the previous visit, read once in onCreate and compared with each new
	 * totalrecord.
	 */
	private long preTotalrecord;
	private ArrayList<Attendance> list = new ArrayList<Attendance>();
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		preTotalrecord = SharedPreferencesUtil.getAttendanceCount(this);
		app = (ParentsManagerApp) getApplication();
		getAttendacne();
		findViews();
	}

	private void getAttendacne() {
		RequestParams params = new RequestParams();
		// Student and organisation come from app; page is 1-based and pagesize fixed at 15.
		params.addQueryStringParameter("stuid", app.getSturecord());
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("orgid", app.getOrgidl());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/attendance", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						totalrecord = obj.getInt("totalrecord");
						// With no records the toast is shown and nothing is saved or listed.
						if (totalrecord == 0) {
							Toast.makeText(AttendanceActivity.this, "暂未进出校门信息", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							return;
						}
						// Saved before the rows are parsed, so the next visit's preTotalrecord is
						// this total.
						SharedPreferencesUtil.saveAttendanceCount(AttendanceActivity.this, totalrecord);
						JSONArray array = obj.getJSONArray("rst");
						int len = array.length();
						JSONObject job;
						for (int i = 0; i < len; i++) {
							job = new JSONObject();
							job = array.getJSONObject(i);
							Attendance attendance = new Attendance();
							attendance.setStuinoutdate(job.getString("stuinoutdate"));
							attendance.setStuinoutstate(job.getString("stuinoutstate"));
							attendance.setStuname(job.getString("stuname"));
							list.add(attendance);
						}
						// A new adapter on every page; the third argument counts records new since
						// the last visit, e.g. saved 40 and now 43 gives 3.
						adapter = new AttendanceAdapter(AttendanceActivity.this, list, (int)(totalrecord - preTotalrecord));
						listView.setAdapter(adapter);
						// Page 2 selects position 15, the first row of the page just appended.
						listView.setSelection((page - 1) * 15);
						if (list.size() >= totalrecord) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				// Steps page back after a failed load-more so the same page can be requested
				// again.
				if (page > 1) {
					page--;
					listView.setPullLoadEnable(true);
				}
				Toast.makeText(AttendanceActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findViews() {
		listView = (XListView) findViewById(R.id.recordListView);
		// Only load-more paging is used; it stays off until a response shows more records remain.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
	}

	public void backClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backClick(null);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		page++;
		getAttendacne();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the activity's window.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
