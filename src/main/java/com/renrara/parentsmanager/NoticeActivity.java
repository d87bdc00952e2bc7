/*
 * Shows a paged list of notices for a student and opens NoticeDetailsActivity for the tapped
 * notice. The user and schema sent to the server come from the "user" and "orgid" extras when
 * "user" is non-empty, otherwise from the application's student record and org id. onResume clears
 * the list, resets to page 1, reads the stored notice total into preTotalrecord and then calls
 * getNotices. The reply's total is saved back, and the difference between the two totals tells
 * NoticeAdapter how many notices are new. onLoadMore advances page, and a failed load steps it
 * back.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.NoticeAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.Notice;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知
 */
public class NoticeActivity extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	private ProgressDialog progressDialog;
	private int totalrecord;
	/**
	 * Total stored by the previous successful load; read in onResume before the new load
	 * overwrites it.
	 */
	private long preTotalrecord;
	private NoticeAdapter adapter;
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private int page = 1;
	private ParentsManagerApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		app=(ParentsManagerApp) getApplication();
		findViews();

	}

	private void getNotices() {
		RequestParams params = new RequestParams();
		// Non-empty launch extras take precedence over the application's current student and org.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("user"))) {
			params.addQueryStringParameter("user", getIntent().getStringExtra("user"));
			params.addQueryStringParameter("schema", getIntent().getStringExtra("orgid"));
		} else {
			params.addQueryStringParameter("user", app.getSturecord());
			params.addQueryStringParameter("schema", app.getOrgidl());
		}

		params.addQueryStringParameter("page", "" + page);
		// A page size of 15 matches the (page - 1) * 15 scroll offset applied after loading.
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("userrecord",((ParentsManagerApp) getApplication()).getGuardianrecord());
		params.addQueryStringParameter("opType",  "4");
		params.addQueryStringParameter("opNum", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/noticeLoad/noticeLoad_loadByParam.action", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				System.out.println(" ==============result== " + responseInfo.result);
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						totalrecord = obj.getInt("totalrecord");
						if (totalrecord == 0) {
							Toast.makeText(NoticeActivity.this, "暂无通知信息", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							return;
						}
						System.out.println("totalrecord" + totalrecord);
						// Saved before the rows are parsed, so the stored total is updated even if
						// parsing fails later.
						SharedPreferencesUtil.saveNoticeCount(NoticeActivity.this, totalrecord);
						JSONArray array = obj.getJSONArray("rst");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject job = new JSONObject();
							job = array.getJSONObject(i);
							Notice notice = new Notice();
							notice.setMsgid(job.getString("msgid"));
							notice.setTime(job.getString("time"));
							notice.setTitle(job.getString("title"));
							notice.setMsgisurgent(job.getString("msgisurgent"));
							notice.setUserName(job.getString("username"));
							list.add(notice);
						}

						// For example, 20 now and 17 stored passes 3 new notices to the adapter;
						// the cast narrows the long difference to an int.
						adapter = new NoticeAdapter(NoticeActivity.this, list, (int) (totalrecord - preTotalrecord));
						listView.setAdapter(adapter);
						// Jumps to the first row of the page just loaded; page 2 gives row 15.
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
				// Undoes the increment from onLoadMore so the same page is requested again, and
				// re-enables load-more so the user can retry; a failure on the first page leaves
				// page at 1.
				if (page > 1) {
					page--;
					listView.setPullLoadEnable(true);
				}
				Toast.makeText(NoticeActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void findViews() {
		listView = (XListView) findViewById(R.id.noticesListView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(NoticeActivity.this);
		// The dialog is created and shown only here, once per onCreate; getNotices only dismisses
		// it, so later loads run without a visible dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NoticeActivity.this, NoticeDetailsActivity.class);
				intent.putExtra("msgid", ((Notice) parent.getItemAtPosition(position)).getMsgid());
				startActivity(intent);
				// The detail screen opens with the slide-left animation, the mirror of the
				// slide-right used by backClick.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * 关闭
	 */
	public void backClick(View v) {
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
		page += 1;
		getNotices();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		list.clear();
		page = 1;
		// Read before getNotices saves the new total, so the difference counts only notices that
		// arrived since the last load.
		preTotalrecord = SharedPreferencesUtil.getNoticeCount(this);
		getNotices();
		// Records notification code 4 for the selected student, the same code getNotices sends as
		// opType.
		SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, NoticeActivity.this,	true,4);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
