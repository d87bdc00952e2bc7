/*
 * Loads the selected student's school entry/exit attendance 60 records per page and shows them in
 * an XListView that loads more on pull-up. onResume resets to page 1 and refetches. onLoadMore
 * increments the page, and the shared list grows with each response. The total from each response
 * is stored in preferences, and on the next resume it becomes the baseline the adapter uses to
 * count records that are new since the last visit.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.NewAttendanceAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.InOutSchool;
import com.renrara.parentsmanager.domain.NewAttendance;
import com.renrara.parentsmanager.domain.School;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAttendanceActivity extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	private ProgressDialog progressDialog;
	private NewAttendanceAdapter adapter;
	/**
	 * Cumulative across pages: cleared only in onResume and appended to by each successful
	 * response.
	 */
	private List<NewAttendance> newAttendances = new ArrayList<NewAttendance>();
	/**
	 * 1-based page number sent to the server. It is rolled back after a failed load-more so the
	 * same page is retried.
	 */
	private int page = 1;
	private ParentsManagerApp app;
	/**
	 * The total stored at the last visit, read in onResume before the new total replaces it.
	 */
	private long preTotalrecord;
	private int totalrecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		app = (ParentsManagerApp) getApplication();
		findViews();
	}

	/**
	 * The card id and org id come from the intent when it carries a card id, and are then copied
	 * into the application object. Later calls without extras, such as a load-more, reuse those
	 * stored values.
	 */
	private void getAttendacne() {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(getIntent().getStringExtra("cardidy")))
		{
			params.addQueryStringParameter("cardidy", getIntent().getStringExtra("cardidy"));
			params.addQueryStringParameter("orgid", getIntent().getStringExtra("orgid"));
			app.setCardidy(getIntent().getStringExtra("cardidy"));
			app.setOrgidl(getIntent().getStringExtra("orgid"));
		} 
		else {
			params.addQueryStringParameter("cardidy", app.getCardidy());
			params.addQueryStringParameter("orgid", app.getOrgidl());
		}
		params.addQueryStringParameter("page", page + "");
		// The page size of 60 must match the 60 used in setSelection below.
		params.addQueryStringParameter("pagesize", "60");
		params.addQueryStringParameter("userrecord", ((ParentsManagerApp) getApplication()).getGuardianrecord());
		params.addQueryStringParameter("opType", "7");
		params.addQueryStringParameter("opNum", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/newattendanceManage/newattendance.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						System.out.println(" ================getAttendacne==== "
								+ responseInfo.result);

						if (responseInfo.result == null || "".equals(responseInfo.result)) {
						}
						else {
							JSONObject obj = null;
							try {
								
									obj = new JSONObject(responseInfo.result);
									// A total of 0 shows a toast and returns early, leaving the
									// list and pull-load state unchanged.
									totalrecord = obj.getInt("totalrecord");
									if (totalrecord == 0) {
										Toast.makeText(NewAttendanceActivity.this, "暂无进出校门信息", Toast.LENGTH_SHORT).show();
										progressDialog.dismiss();
										return;
									}
									// Saves this total so that the next onResume treats it as the
									// already-seen count.
									SharedPreferencesUtil.saveAttendanceCount(NewAttendanceActivity.this, totalrecord);
									JSONArray array = obj.getJSONArray("rst");
									for (int i = 0, len = array.length(); i < len; i++) {
										JSONObject job = new JSONObject();
										job = array.getJSONObject(i);
										NewAttendance newAttendance = new NewAttendance();
										JSONArray moringsArry =job.getJSONArray("morings");
										List<InOutSchool> moringsList = new ArrayList<InOutSchool>();
										for (int m = 0; m < moringsArry.length(); m++) {
											InOutSchool inOutSchool=new InOutSchool();
											JSONObject jobj = moringsArry.getJSONObject(m);
											School inschool=new School();
											// org.json returns "null" from getString for a JSON
											// null, so a missing in or out side leaves that field
											// of InOutSchool unset. The empty School object is
											// then discarded.
											if (!"null".equals(jobj.getString("inSchool"))) {
												JSONObject schoolOj = jobj.getJSONObject("inSchool");
												// A missing schoolDate or statu key becomes an empty
												// string instead of throwing.
												inschool.setSchoolDate(schoolOj.has("schoolDate") ? schoolOj.getString("schoolDate") : "");
												inschool.setStatu(schoolOj.has("statu") ? schoolOj.getString("statu") : "");
												inOutSchool.setInSchool(inschool);
											}
											School outSchool=new School();
											if (!"null".equals(jobj.getString("outSchool"))) {
												JSONObject outschoolOj = jobj.getJSONObject("outSchool");
												outSchool.setSchoolDate(outschoolOj.has("schoolDate") ? outschoolOj.getString("schoolDate") : "");
												outSchool.setStatu(outschoolOj.has("statu") ? outschoolOj.getString("statu") : "");
												inOutSchool.setOutSchool(outSchool);
											}
											moringsList.add(inOutSchool);
										}
										newAttendance.setMorings(moringsList);

										// Parsed exactly like the morning array, into a separate
										// list.
										JSONArray afternoonArry =job.getJSONArray("afternoon");
										List<InOutSchool> afternoonList = new ArrayList<InOutSchool>();
										for (int j = 0; j < afternoonArry.length(); j++) {
											InOutSchool afterinOutSchool=new InOutSchool();
											JSONObject jobj = afternoonArry.getJSONObject(j);
											School inschool=new School();
											if (!"null".equals(jobj.getString("inSchool"))) {
												JSONObject schoolOj = jobj.getJSONObject("inSchool");
												inschool.setSchoolDate(schoolOj.has("schoolDate") ? schoolOj.getString("schoolDate") : "");
												inschool.setStatu(schoolOj.has("statu") ? schoolOj.getString("statu") : "");
												afterinOutSchool.setInSchool(inschool);
											}
											School outSchool=new School();
											if (!"null".equals(jobj.getString("outSchool"))) {
												JSONObject outschoolOj = jobj.getJSONObject("outSchool");
												outSchool.setSchoolDate(outschoolOj.has("schoolDate") ? outschoolOj.getString("schoolDate") : "");
												outSchool.setStatu(outschoolOj.has("statu") ? outschoolOj.getString("statu") : "");
												afterinOutSchool.setOutSchool(outSchool);
											}
											afternoonList.add(afterinOutSchool);
										}
										newAttendance.setAfternoon(afternoonList);
										newAttendance.setDate(job.getString("date"));
										newAttendance.setName(job.getString("name"));
										newAttendances.add(newAttendance);
									}

								// A new adapter is built over the whole cumulative list on every
								// page. The third argument is the count of new records, for
								// example 45 now minus 40 stored gives 5.
								adapter = new NewAttendanceAdapter(NewAttendanceActivity.this,
										(ArrayList<NewAttendance>) newAttendances, (int) (totalrecord - preTotalrecord));
								listView.setAdapter(adapter);
								// Scrolls to the first row of the page just loaded. For page 3
								// that is index (3 - 1) * 60 = 120.
								listView.setSelection((page - 1) * 60);
								// Load-more stays enabled while fewer than totalrecord items are
								// held. With a total of 130, it stays on after page 2 (120 items)
								// and turns off after page 3 (130 items).
								if (newAttendances.size() >= totalrecord) {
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
						// Undoes the increment from onLoadMore so the next pull requests the same
						// page, and re-enables pull-load so the user can retry.
						if (page > 1) {
							page--;
							listView.setPullLoadEnable(true);
						}
						Toast.makeText(NewAttendanceActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void findViews() {
		listView = (XListView) findViewById(R.id.recordListView);
		// Pull-refresh stays off, which is why onRefresh is empty. Pull-load stays off until the
		// first response decides whether more pages exist.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		// Shown once here. Both the success and failure callbacks dismiss it.
		progressDialog.show();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void backClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through backClick so it gets the same slide animation.
		backClick(null);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// onFailure depends on this increment being undone when the request fails.
		page++;
		getAttendacne();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Every resume starts over from page 1 with an empty list, so returning to the screen
		// reloads everything.
		newAttendances.clear();
		page = 1;
		// Must be read before the request, because a successful response overwrites the stored
		// count.
		preTotalrecord = SharedPreferencesUtil.getAttendanceCount(this);
		getAttendacne();
		// Updates the stored notification entry for the currently selected student each time this
		// screen comes to the front.
		SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this,true, 5);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to a destroyed activity.
		progressDialog.dismiss();
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
