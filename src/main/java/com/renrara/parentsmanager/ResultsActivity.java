/*
 * Shows a guider's students in a grid and a paged, pull-to-refresh list of exam entries for the
 * selected student. At creation, initConment fetches the student list and the first student's
 * first exam page together. Selecting a student, pulling down or pulling up all go through
 * loadExamStu, which posts the selected student's ID and the current page. It appends the parsed
 * exams to the shared examItems list and rebuilds the list adapter. The fields page, totalrecord
 * and clickStudentBean decide what the next request asks for, and tapping an exam opens
 * StudentResultActivity.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.ClassesGridAdapter;
import com.renrara.parentsmanager.adapter.ResultListAdapter;
import com.renrara.parentsmanager.domain.ExamItem;
import com.renrara.parentsmanager.domain.StudentItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩查询
 * 
 *
 */
public class ResultsActivity extends Activity implements XListView.IXListViewListener{

	private GridView studentGridView;
	/**
	 * Filled only by initConment and backs the student grid adapter.
	 */
	private List<StudentItem> studentList = new ArrayList<StudentItem>();
	/**
	 * Accumulates exam rows across pages; it is cleared when paging restarts at 1 and appended by
	 * each successful load.
	 */
	private List<ExamItem> examItems = new ArrayList<ExamItem>();
	private ClassesGridAdapter classAdapter;
	private StudentItem clickStudentBean;//用户点击指定学生
	private XListView studentListView;
	private ProgressDialog progressDialog;
	private ResultListAdapter resultListAdapter;
	/**
	 * A 1-based page number sent as pagenum; onLoadMore increments it, and a failed load of a
	 * later page steps it back.
	 */
	private int page = 1;//默认首次加载 page = 1
	//记录总数
	private int  totalrecord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		progressDialog = new ProgressDialog(this);
		// initView assigns studentListView, so it must run before the refresh listener is attached
		// below; it also starts the first network load.
		initView();
		/******** 下拉刷新 上拉加载实现 ********/
		studentListView.setXListViewListener(this);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		studentGridView = (GridView) findViewById(R.id.gridview_student);
		studentListView = (XListView) findViewById(R.id.result_list);
		initConment();
		
		/**
		 * 选择学生的Click监听
		 */
		studentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					//点击班级中的学生，刷新所有数据
					clickStudentBean = (StudentItem) parent.getItemAtPosition(position);
				// Highlights the tapped cell and resets paging, so loadExamStu discards the
				// previous student's exams before fetching page 1.
				classAdapter.setSelection(position);
				classAdapter.notifyDataSetChanged();
				page = 1;
				loadExamStu();
			}
		});
		
		
		/**
		 * 跳转到查看成绩页面
		 */
		studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击考试项，查看当前学生的该次成绩
				ExamItem examItem = (ExamItem) parent.getItemAtPosition(position);
				// Passes the student's name as the title, along with their ID and the tapped
				// ExamItem; putExtra only accepts that object if it is Serializable or Parcelable.
				Intent intent = new Intent(ResultsActivity.this, StudentResultActivity.class);
				intent.putExtra("title", clickStudentBean.getName());
				intent.putExtra("examitem", examItem);
				intent.putExtra("stuid", clickStudentBean.getId());
				startActivity(intent);
			}
		});
		
	}
	
	

	/**
	 * 加载学生列表及第一个学生的成绩列表
	 */
	private void initConment() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// Identifies the guider by the stored user value; page is still 1 here, so this asks for
		// the first 15 records.
		params.addBodyParameter("guiderPhone", SharedPreferencesUtil.getUser(this));
		params.addBodyParameter("pagenum", String.valueOf(page));
		params.addBodyParameter("pagesize", "15");
		HttpUtils http = new HttpUtils();//创建连接对象。
		http.send(HttpRequest.HttpMethod.POST,         //设置连接方式是POST
				"http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadExamStu.action", //设置目标服务器位置；
				params,                //填入封装了请求信息的容器
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							if(responseInfo.result != null && !"".equals(responseInfo.result)){
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									// The response must carry "list" (students), "bean" (the first
									// student's exams) and "total"; if a key is missing,
									// JSONException skips the remaining UI setup, but the dialog
									// is still dismissed after the catch.
									JSONArray stulistJson = obj.getJSONArray("list");
									JSONArray examStuJSON = obj.getJSONArray("bean");
									 for(int j = 0; j < stulistJson.length(); j++ ){
									         //获取当前解析对象
									         JSONObject job = new JSONObject();
									         job = stulistJson.getJSONObject(j);
											StudentItem studentItem = new StudentItem();
											studentItem.setName(job.getString("name"));
											studentItem.setId(job.getInt("studentid"));
											studentList.add(studentItem);
									 }
										
									// The first cell is selected to match clickStudentBean, which
									// is chosen just below.
									classAdapter = new ClassesGridAdapter(ResultsActivity.this, studentList);
									studentGridView.setAdapter(classAdapter);
									classAdapter.setSelection(0);
									classAdapter.notifyDataSetChanged();
									//默认情况下：用户点击第一行学生，展示其信息
									if (!studentList.isEmpty()) {
										clickStudentBean = studentList.get(0);
									}
									// total is read as the record count; zero ends here with a
									// toast, and the exam list gets no adapter.
									totalrecord = obj.getInt("total");
									if (totalrecord == 0) {
										Toast.makeText(getApplicationContext(), "暂无相关信息",
												Toast.LENGTH_SHORT).show();
										 studentListView.stopRefresh();
										 progressDialog.dismiss();
										return;
									}
									//默认情况下：用户加载第一个学生的所有成绩列表
									 for(int i = 0; i < examStuJSON.length(); i++ ){
									         //获取当前解析对象
									         JSONObject job = new JSONObject();
									         job = examStuJSON.getJSONObject(i);
									         ExamItem examItem = new ExamItem();
									         examItem.setExamsemester(job.getString("examsemester"));
									         examItem.setExamtype(job.getString("examtype"));
									         examItem.setExamyear(job.getString("examyear"));
									         examItems.add(examItem);
										}
									 resultListAdapter = new ResultListAdapter(ResultsActivity.this,examItems);
									 studentListView.setAdapter(resultListAdapter);
										// Fewer than 15 records fit in the first page, so
										// load-more is turned off; for example, total 12 disables
										// it and total 40 enables it.
										if (totalrecord < 15) {
											// 记录数小于15，取消加载更多功能
											studentListView .setPullLoadEnable(false);
										} else {
											// 是否可以加载更多
											studentListView.setPullLoadEnable(true);
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Runs on both the parsed path and the empty-body path, so every
							// success that did not return early resets the dialog and the refresh
							// header.
							progressDialog.dismiss();
							studentListView.setRefreshTime(AppUtil
									.getCurrentTime());
							studentListView.stopRefresh();
					
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// On a network failure nothing is parsed; the dialog and the refresh
						// header are reset and a timeout toast is shown.
						progressDialog.dismiss();
						Toast.makeText(ResultsActivity.this,
								R.string.timeout,
								Toast.LENGTH_SHORT).show();
						studentListView.setRefreshTime(AppUtil
								.getCurrentTime());
						studentListView.stopRefresh();
			}
		});
		}

	/**
	 * 当用户点击指定学生，加载指定学生的成绩
	 */
	private void loadExamStu() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		// Only a fresh first page discards earlier rows; later pages are appended to them.
		if (page == 1) {
			examItems.clear();//清除数据，以便查询指定学生的各项成绩
		}
		RequestParams params = new RequestParams();
		// Without a selected student, for example before the student list has loaded or when it
		// came back empty, no request is sent and only the loading indicators are reset.
		if (clickStudentBean != null) {
			params.addBodyParameter("stuid", clickStudentBean.getId()+"");
				params.addBodyParameter("pagenum", String.valueOf(page));
				params.addBodyParameter("pagesize", "15");
				HttpUtils http = new HttpUtils();//创建连接对象。
				http.send(HttpRequest.HttpMethod.POST,         //设置连接方式是POST
						"http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadYearExam.action",        //设置目标服务器位置；
						params,                //填入封装了请求信息的容器
						new RequestCallBack<String>() {
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtils.d(responseInfo.result);
									if(responseInfo.result != null && !"".equals(responseInfo.result)){
										try {
											JSONObject obj = new JSONObject(responseInfo.result);
									        // total is the student's full record count across all
									        // pages, and it is compared below with the accumulated
									        // rows.
									        totalrecord = obj.getInt("total");
											if (totalrecord == 0) {
												Toast.makeText(getApplicationContext(), "暂无相关信息",
														Toast.LENGTH_SHORT).show();
												 studentListView.stopRefresh();
												 progressDialog.dismiss();
											}
											JSONArray examStuJSON = obj.getJSONArray("list");
											 //加载当前学生的所有成绩列表
											 for(int i = 0; i < examStuJSON.length(); i++ ){
											         //获取当前解析对象
											         JSONObject job = new JSONObject();
											         job = examStuJSON.getJSONObject(i);
											         ExamItem examItem = new ExamItem();
											         examItem.setExamsemester(job.getString("examsemester"));
											         examItem.setExamtype(job.getString("examtype"));
											         examItem.setExamyear(job.getString("examyear"));
											         examItems.add(examItem);
												}
											 // A new adapter over the whole accumulated examItems
											 // list replaces the old one on every page.
											 resultListAdapter = new ResultListAdapter(ResultsActivity.this,examItems);
											 studentListView.setAdapter(resultListAdapter);
												// Load-more stays on until the accumulated rows
												// reach total; with total 40 it stays on after page
												// 1 (15 rows) and page 2 (30) and turns off after
												// page 3 (40).
												if (examItems.size() >= totalrecord) {
													studentListView .setPullLoadEnable(false);
												} else {
													// 是否可以加载更多
													studentListView.setPullLoadEnable(true);
												}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									progressDialog.dismiss();
									studentListView.setRefreshTime(AppUtil
											.getCurrentTime());
									studentListView.stopRefresh();
							
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								studentListView.setRefreshTime(AppUtil
										.getCurrentTime());
								studentListView.stopRefresh();
								// Rolls back the increment from onLoadMore so the same page is
								// requested on the next pull, and re-enables load-more for that
								// retry.
								if (page > 1) {
									page--;
									studentListView.setPullLoadEnable(true);
								}
								Toast.makeText(ResultsActivity.this,
										R.string.timeout,
										Toast.LENGTH_SHORT).show();
					}
				});
		} else {
			progressDialog.dismiss();
			studentListView.stopRefresh();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume to MobclickAgent; it pairs with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// Restarts paging so the current student's exams are fetched again from page 1.
		page = 1;
		examItems.clear();
		loadExamStu();
	}

	//上拉加载更多
	@Override
	public void onLoadMore() {
		// Moves to the next page; loadExamStu appends its rows, and its onFailure undoes this
		// step.
		page++;
		loadExamStu();
	}
	
	
}
