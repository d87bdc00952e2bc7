/*
 * Lists homework messages sent to the current student, five per page, optionally filtered by a
 * subject chosen in a DisciplinePopupWindow. setData builds the subject list from a string array
 * resource and creates the popup, and tapping the title bar shows it. onResume sets the header
 * and, when the app holds a student list, calls onRefresh, which resets to page 1 and calls
 * initData; onLoadMore advances the page instead. initData POSTs the page, the selected subject
 * and the app's student, org and guardian records, then appends the parsed HomeworkItem rows and
 * switches pull-to-load from the reported total.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.renrara.parentsmanager.adapter.HomeworkImAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.ClassBean;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.domain.StudentInfo;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.XListView;
import com.renrara.parentsmanager.widget.DisciplinePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭作业发送
 * 
 */
public class HomeworkImActivity extends Activity implements XListView.IXListViewListener
{
	/**
	 * Title bar area whose click opens the subject filter popup.
	 */
	private LinearLayout ll_title_select_homework;
	private TextView student_listview;
	/**
	 * Total message count from the last successful reply's "page.totalData".
	 */
	private int totalrecord;
	/**
	 * Accumulates rows across pages; cleared on refresh and again when page 1 arrives.
	 */
	private ArrayList<HomeworkItem> itemEntities = new ArrayList<HomeworkItem>();
	private HomeworkImAdapter homeworkImAdapter;
	private XListView homeListView;
	private DisciplinePopupWindow popWindow;
	private ProgressDialog progressDialog;
	/**
	 * 1-based page index sent as pageIndex.
	 */
	private int page = 1;
	/**
	 * Subject choices handed to the popup; setData appends to it, and it is only refilled while
	 * popWindow is null.
	 */
	private List<ClassBean> subjectsBean = new ArrayList<ClassBean>();
	private List<StudentInfo> students = new ArrayList<StudentInfo>();
	private ParentsManagerApp app;
	/**
	 * Set from the first student in onResume.
	 */
	private String stuRecord = "";
	private String schema = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeworkim);
		// Created before findView and setData so initData can show it on the first load.
		progressDialog = new ProgressDialog(this);
		app = (ParentsManagerApp) getApplication();
		findView();
		setData();
	}

	/**
	 * 初始化控件
	 */
	private void findView()
	{
		student_listview = (TextView) findViewById(R.id.student_listview);
		homeListView = (XListView) findViewById(R.id.lv_homework);
		homeListView.setPullLoadEnable(false);
		homeListView.setXListViewListener(this);
		ll_title_select_homework = (LinearLayout) findViewById(R.id.ll_title_select_homework);
		ll_title_select_homework.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println();
				// The popup is placed at the top-left corner of ll_homework, measured in screen
				// coordinates.
				if (popWindow != null)
				{
					// Lets the popup refresh its grid before it appears.
					popWindow.onGridviewDataChanged();
					int xy[] = new int[2];
					findViewById(R.id.ll_homework).getLocationOnScreen(xy);
					popWindow
							.showAtLocation(
									(View) findViewById(R.id.ll_homework),
									Gravity.NO_GRAVITY, xy[0], xy[1]);
				}
				else
				{
					// Only reached if the popup was never built; it builds one but does not show
					// it on this click.
					setData();
				}
			}
		});
	}

	private void setData()
	{
		String[] subjectArray = getResources().getStringArray(
				R.array.subject_list);
		for (int i = 0; i < subjectArray.length; i++)
		{
			ClassBean classBean = new ClassBean();
			classBean.setClassName(subjectArray[i]);
			// Scope ids start at 1, so the first subject in the array gets 1 and the second 2;
			// this id is what initData sends as courserecord.
			classBean.setScopeId(i + 1);
			classBean.setChecked(false);
			subjectsBean.add(classBean);
		}
		popWindow = new DisciplinePopupWindow(this, subjectsBean);
	}

	/**
	 * 请求数据
	 */
	private void initData()
	{
		progressDialog.setMessage("请稍候..");
		// Shown for every page, including later ones, and dismissed in both callbacks.
		progressDialog.show();
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("pageIndex", "" + page);
		params.addQueryStringParameter("pageSize", "" + 5);
		// With no subject clicked, courserecord is sent as an empty string; otherwise it is the
		// clicked subject's scope id, e.g. "2" for the second subject.
		if (popWindow != null)
		{
			params
					.addQueryStringParameter(
							"courserecord",
							popWindow.getClickItem() == null ? ""
									: popWindow.getClickItem().getScopeId()+"");
		}
		params.addQueryStringParameter("msgsendee", app.getSturecord());
		params.addQueryStringParameter("schema", app.getOrgidl());

		System.out.println(" =============msgsendee==== " + app.getSturecord());
		System.out.println(" =============schema==== " + app.getOrgidl());
		System.out.println(" =============userrecord==== "
				+ ((ParentsManagerApp) getApplication()).getGuardianrecord());
		System.out.println(" =============opType==== " + 5);
		System.out.println(" =============opNum==== " + 2);
		
		// Guardian record of the signed-in parent, sent alongside the fixed opType and opNum
		// values.
		params.addQueryStringParameter("userrecord", ((ParentsManagerApp) getApplication()).getGuardianrecord());
		params.addQueryStringParameter("opType", "5");
		params.addQueryStringParameter("opNum", "2");
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/homeworkLoad/homeworkLoad_loadByParam.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);

						System.out.println("  ===========ALLHOMEWORK====== "+ responseInfo.result);
						if (responseInfo.result != null&& !"".equals(responseInfo.result)) {
							try {
								JSONObject jobj = new JSONObject(responseInfo.result);
								JSONObject pageJson = jobj.getJSONObject("page");
								JSONArray array = jobj.getJSONArray("msgsendlist");
								// A missing "page" object or "msgsendlist" array throws
								// JSONException, which is caught below and leaves the rows
								// unchanged.
								totalrecord = pageJson.getInt("totalData");
								// There is no early return: a zero total still clears page 1 and
								// rebuilds the adapter, so the list ends up empty.
								if (totalrecord == 0) {
									Toast.makeText(HomeworkImActivity.this, "暂无相关信息",Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									homeListView.stopRefresh();
								}
								// Clearing here as well as in onRefresh keeps a page-1 reply from
								// being appended to stale rows.
								if (page == 1) {
									itemEntities.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject job = new JSONObject();
									job = array.getJSONObject(i);
									// The second field joins sender and course record with a
									// space; msgattach is split into a list of picture paths by
									// AppUtil.
									itemEntities.add(new HomeworkItem("",
											job.getString("msgsender")+" "+job.getString("courserecord"),
											job.getString("msgsenddate"),
											job.getString("msgcontent"),
											AppUtil.picPathString2list(job.getString("msgattach")),
											"", "",""));

								}
								homeworkImAdapter = new HomeworkImAdapter(HomeworkImActivity.this, itemEntities);
								homeListView.setAdapter(homeworkImAdapter);
								// Keeps the reader at the first row of the new page: page 2 with 5
								// per page scrolls to position 5.
								homeListView.setSelection((page-1)*5);
								// With 10 of 12 rows loaded, pull-to-load stays on; the next page
								// brings 12 and turns it off.
								if (itemEntities.size()>=totalrecord) {
									homeListView.setPullLoadEnable(false);
								}else
								{
									homeListView.setPullLoadEnable(true);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						progressDialog.dismiss();
						// Runs after every reply, empty or not, so the pull header always stops
						// spinning.
						homeListView.setRefreshTime(AppUtil.getCurrentTime());
						homeListView.stopRefresh();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						homeListView.setRefreshTime(AppUtil.getCurrentTime());
						homeListView.stopRefresh();
						// Steps back so the next pull-up asks for the same page again.
						if (page > 1) {
							page--;
							homeListView.setPullLoadEnable(true);
						}
						Toast.makeText(HomeworkImActivity.this,
								R.string.timeout, Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	public void onRefresh()
	{
		page = 1;
		itemEntities.clear();
		// 首次加载失败时还没有适配器
		if (homeworkImAdapter != null)
		{
			homeworkImAdapter.notifyDataSetChanged();
		}
		initData();
	}

	@Override
	public void onLoadMore()
	{
		// The page is raised before the request; onFailure lowers it if the request fails.
		page++;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		// popWindow was built in onCreate, so it is non-null for the rest of the lifecycle.
		popWindow.reBootView();
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		popWindow.reBootView();
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The header text is refreshed on every resume from BaseData.SelectStudentName.
		student_listview.setText(BaseData.SelectStudentName+"作业");

		// Nothing loads when the app holds no student list; when it does, the list must have at
		// least one entry for get(0).
		if (app.getStudents() != null)
		{
			stuRecord = app.getStudents().get(0).getStuRecord();
			schema = app.getStudents().get(0).getOrgidl();
			
			// Reloads from page 1 on every resume.
			onRefresh();
		}
		// Called on every resume, whether or not a load was started.
		SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this, true, 6);
	}
	
}
