/*
 * Shows a paged list of homework notices for one student, fetched by GET from the homework service
 * 15 at a time and parsed into Notice objects. onResume resets the list and page to 1 and reads
 * the count saved on the last visit. getAnnouncement then requests the current page and, on
 * success, saves the new total and rebuilds the adapter with the difference between the two
 * counts. Pulling up calls onLoadMore, which raises the page before the next request, and
 * onFailure steps it back so the same page is retried. Tapping a row opens HomeworkDetailsActivity
 * with that notice's msgid.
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
import com.renrara.parentsmanager.adapter.HomeworkAdapter;
import com.renrara.parentsmanager.domain.Notice;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级作业
 *
 */
public class HomeworkActivity extends Activity implements XListView.IXListViewListener
{
	private XListView listView;
	private ParentsManagerApp app;
	/**
	 * Grows across pages and is cleared only in onResume, so each successful response appends its
	 * page to what earlier pages loaded.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private HomeworkAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * 1-based page index sent to the service; onLoadMore raises it and onFailure lowers it again
	 * when it is above 1.
	 */
	private int page = 1;
	/**
	 * Total record count from the last successful response, compared with list.size() to decide
	 * whether more pages exist.
	 */
	private int totalrecord;
	/**
	 * Homework total saved in shared preferences on an earlier load, read in onResume before the
	 * first request overwrites it.
	 */
	private long preTotalrecord;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		app = (ParentsManagerApp) getApplication();
		// No request is sent here; loading starts in onResume, which also runs after onCreate.
		findViews();
	}

	// 根据请求的页数，获取作业列表
	private void getAnnouncement()
	{
		RequestParams params = new RequestParams();
		// Intent extras win when a "user" extra is present; a missing extra is null, which also
		// counts as empty, so the app's stored student record and org id are used instead.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("user"))){
			params.addQueryStringParameter("user", getIntent().getStringExtra("user"));
			params.addQueryStringParameter("orgid", getIntent().getStringExtra("orgid"));
		}else{
			
			params.addQueryStringParameter("user", app.getSturecord());
			params.addQueryStringParameter("orgid", app.getOrgidl());
		}
		// 当前页
		params.addQueryStringParameter("page", page + "");
		// 当前页显示的数量
		params.addQueryStringParameter("pagesize", 15 + "");

		// Asynchronous request; the callback methods below run later, after this method has
		// returned.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/homework", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result))
						{
							try
							{
								JSONObject obj = new JSONObject(responseInfo.result);
								// A missing "totalrecord" throws and is caught below, leaving the
								// list unchanged and only dismissing the dialog.
								totalrecord = obj.getInt("totalrecord");
								// An empty result returns early, so the total is not saved and the
								// pull-load state from findViews or the previous page stays.
								if(totalrecord==0)
								{
									Toast.makeText(HomeworkActivity.this,
											"暂无作业信息", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									return;
								}
								System.out.println("totalrecord"+totalrecord);
								// Saved before the adapter is built, but preTotalrecord was
								// already read in onResume, so the difference below compares this
								// load with the earlier one.
								SharedPreferencesUtil.saveHomeroekCount(HomeworkActivity.this, totalrecord);
								JSONArray array = obj.getJSONArray("rst");
								int len = array.length();
								for (int i = 0; i < len; i++)
								{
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
								// The third argument is the growth since the saved count, e.g. 12
								// records now and 9 saved earlier gives 3.
								adapter = new HomeworkAdapter(HomeworkActivity.this, list,(int) (totalrecord-preTotalrecord));
								listView.setAdapter(adapter);
								
								// Scrolls to the first row of the page just added: page 3 with 15
								// per page lands on position 30.
								listView.setSelection((page - 1) * 15);
								// With 30 of 40 rows loaded, pull-load stays on; once the third
								// page brings the list to 40 it is turned off.
								if ((list.size()) >= totalrecord)
								{
									listView.setPullLoadEnable(false);
								}
								else
								{
									listView.setPullLoadEnable(true);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(HomeworkActivity.this, R.string.timeout,
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						// Undoes onLoadMore's increment so the next pull requests the same page
						// again.
						if (page > 1)
						{
							page--;
							listView.setPullLoadEnable(true);
						}
					}
				});
	}

	private void findViews()
	{
		listView = (XListView) findViewById(R.id.homeworkListView);
		// Pull-to-refresh stays off because onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		// Shown once at creation; the success and failure callbacks dismiss it.
		progressDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				Intent intent = new Intent(HomeworkActivity.this,
						HomeworkDetailsActivity.class);
				// The row's Notice carries the id the details screen needs to fetch its content.
				intent.putExtra("msgid",
						((Notice) arg0.getItemAtPosition(arg2)).getMsgid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void backClick(View view)
	{
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed()
	{
		// Routes the back key through backClick so both exits use the same animation.
		backClick(null);
	}

	/**
	 * 下拉 刷新
	 */
	@Override
	public void onRefresh()
	{
	}

	/**
	 * 上拉 加载
	 */
	@Override
	public void onLoadMore()
	{
		page++;
		getAnnouncement();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this); 
		// Every resume reloads from page 1, so returning from the details screen shows fresh data.
		list.clear();
		page = 1;
		preTotalrecord = SharedPreferencesUtil.getHomeworksCount(this);
		getAnnouncement();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
}
