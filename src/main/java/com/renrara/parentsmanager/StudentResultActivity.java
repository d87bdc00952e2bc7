/*
 * Shows one student's scores for a single exam. The exam comes from the "examitem" intent extra,
 * the heading from "title" and the student from "stuid". initView reads the exam and fills the
 * heading and term line, then getList posts the exam's year, semester and type and fills the list
 * with one ScoreItem per course. initView must run before getList because getList reads examItem,
 * which only initView sets.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.StudentScoreAdapter;
import com.renrara.parentsmanager.domain.ExamItem;
import com.renrara.parentsmanager.domain.ScoreItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentResultActivity extends Activity {

	private ExamItem examItem;
	private ListView listView;
	private TextView tvTitle,tvTime;
	private ProgressDialog progressDialog;
	private List<ScoreItem> scoreList = new ArrayList<ScoreItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_result);
		progressDialog = new ProgressDialog(this);
		initView();
		getList();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.listView);
		tvTitle.setText(getIntent().getStringExtra("title")+"成绩单");
		
		tvTime = (TextView) findViewById(R.id.tvTime);
		// The extra is cast to ExamItem and used right away in the next line and in getList, so
		// the caller must always pass it.
		examItem = (ExamItem) getIntent().getSerializableExtra("examitem");
		// Semester "1" reads 第一学期 and any other value 第二学期; exam type "1" reads 普通考试 and any other
		// value 期末考试.
		tvTime.setText(examItem.getExamyear()+"年"+" "+("1".equals(examItem.getExamsemester()) ? "第一学期":"第二学期")+" "+("1".equals(examItem.getExamtype()) ? "普通考试":"期末考试"));
	}
	
	private void getList(){
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// If the "stuid" extra is absent, 0 is sent as the student ID.
		params.addBodyParameter("stuid", getIntent().getIntExtra("stuid", 0)+"");
		params.addBodyParameter("examyear", examItem.getExamyear());
		params.addBodyParameter("examsemester", examItem.getExamsemester());
		params.addBodyParameter("examtype", examItem.getExamtype());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadScoreList.action",
				params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("student result"+responseInfo.result);
						if (responseInfo.result!=null && !"".equals(responseInfo.result)) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								JSONArray listJson = obj.getJSONArray("list");
								// An empty list shows a toast and returns before any adapter is
								// set, so the ListView stays blank.
								if(listJson.length()==0){
									Toast.makeText(StudentResultActivity.this.getApplicationContext(), "暂无相关信息", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									return;
								}
								for (int i = 0; i < listJson.length(); i++) {
									JSONObject job = new JSONObject();
									job= listJson.getJSONObject(i);
									ScoreItem score = new ScoreItem();
									// org.json's getString turns a JSON null into the text "null",
									// so a course with no score shows an empty cell instead of
									// that word.
									score.setScore("null".equals(job.getString("stuscore"))?"":job.getString("stuscore"));
									score.setSubject(job.getString("coursename"));
									scoreList.add(score);
								}
								// The adapter is set once per load; scoreList is only filled here,
								// and getList runs only from onCreate.
								listView.setAdapter(new StudentScoreAdapter(StudentResultActivity.this, scoreList));
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
						// Reached after a parse error too, so the dialog is always hidden once a
						// reply arrives.
						progressDialog.dismiss();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toast.makeText(StudentResultActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	public void backClick(View view){
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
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
