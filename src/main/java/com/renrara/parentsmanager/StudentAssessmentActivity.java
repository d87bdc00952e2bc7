/*
 * Shows a paged list of school assessments for the student whose ID and name sit in BaseData, 15
 * items per page. loadAllComment posts the current page, turns each returned comment into an
 * Assessment and appends it to the shared assessments list, which backs a new AssessmentAdapter
 * after every response. XListView pull-to-refresh calls onRefresh, which resets page to 1 and
 * clears the list. Pull-up calls onLoadMore, which advances page first and steps it back if the
 * request fails. The totalcomments value from the server decides whether pull-up loading stays
 * enabled.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.renrara.parentsmanager.adapter.AssessmentAdapter;
import com.renrara.parentsmanager.domain.Assessment;
import com.renrara.parentsmanager.domain.BaseData;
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
 * 学生考评
 *
 */
public class StudentAssessmentActivity extends Activity implements XListView.IXListViewListener, android.view.View.OnClickListener {

	private ParentsManagerApp app;
	private XListView listView;
    private ProgressDialog progressDialog;
    List<StudentItem> studentsList = new ArrayList<StudentItem>(); 
    /**
     * Holds every assessment loaded so far across pages, in server order; only onRefresh empties
     * it, so each response appends to the previous pages.
     */
    List<Assessment> assessments = new ArrayList<Assessment>();
    private StudentItem clickStudentBean;
    private String stuID="";
    private TextView assesssmentTile_name;
    /**
     * 1-based page number sent as pagenum; onLoadMore raises it before the request and onFailure
     * lowers it again if that request fails.
     */
    private int page=1;
    /**
     * Total number of comments the server reports; it is compared with assessments.size() to
     * decide whether another page exists.
     */
    private int totalrecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_assessment);
		progressDialog = new ProgressDialog(this);
		app = (ParentsManagerApp) getApplication();
		initView();
		assessments.clear();
		loadAllComment();
	}
	
	private void initView() {
		listView = (XListView)findViewById(R.id.assessmentListView);
		assesssmentTile_name = (TextView)findViewById(R.id.assesssmentTile_name);
		listView.setXListViewListener(this);
		// The header text is built from BaseData.SelectStudentName, so that value must be set
		// before this screen opens.
		assesssmentTile_name.setText(BaseData.SelectStudentName+"的在校表现");
	}

    private void initConment() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userrecord", SharedPreferencesUtil.getUser(this));
		params.addBodyParameter("pagenum", page+"");
		params.addBodyParameter("pagesize", "15");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/performanceManage/performanceManage_loadCommnetpage.action",
				params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						if (responseInfo.result!=null && !"".equals(responseInfo.result)) {
							try{
								JSONObject obj = new JSONObject(responseInfo.result);
								boolean result =obj.getBoolean("result");
								if(!result){
									Toast.makeText(StudentAssessmentActivity.this, R.string.parsingError, Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									return;
								}
								totalrecord = obj.getInt("totalcomments");
								if(totalrecord==0){
									Toast.makeText(StudentAssessmentActivity.this.getApplicationContext(), "暂无相关信息", Toast.LENGTH_SHORT).show();
									listView.stopRefresh();
									progressDialog.dismiss();
								}
								JSONArray stulistJson = obj.getJSONArray("stulist");
								JSONArray comlistJson = obj.getJSONArray("commentlist");
								
								for (int j = 0; j < stulistJson.length(); j++) {
									JSONObject job = new JSONObject();
									job= stulistJson.getJSONObject(j);
									StudentItem studentItem=new StudentItem();
									studentItem.setName(job.getString("stuname"));
									studentItem.setId(job.getInt("sturecord"));
									studentsList.add(studentItem);
								}
								clickStudentBean=studentsList.get(0);
								for (int i = 0; i < comlistJson.length(); i++) {
									JSONObject job = new JSONObject();
									job= comlistJson.getJSONObject(i);
									Assessment assessment=new Assessment();
									if("0".equals(job.getString("msgcontent"))){
										assessment.setContent("需努力");
									}else if("1".equals(job.getString("msgcontent"))){
										assessment.setContent("优秀");
									}else{
										assessment.setContent("良好");
									}
									assessment.setTime(job.getString("msgsenddate"));
									assessment.setId(job.getString("msgid"));
									assessment.setClasses(clickStudentBean.getName());
									assessments.add(assessment);
								}
								listView.setAdapter(new AssessmentAdapter(StudentAssessmentActivity.this, assessments));
								listView.setSelection((page-1)*15);
								
								if(assessments.size()>=totalrecord){
									listView.setPullLoadEnable(false);
								}else{
									listView.setPullLoadEnable(true);
								}
								
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
						progressDialog.dismiss();
						listView.setRefreshTime(AppUtil.getCurrentTime());
						listView.stopRefresh();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						listView.setRefreshTime(AppUtil.getCurrentTime());
						listView.stopRefresh();
						Toast.makeText(StudentAssessmentActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * 加载所有
	 */
	private void loadAllComment() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// Without a selected student ID no request is sent; the else branch only hides the dialog
		// and ends any pull-refresh animation.
		if (!TextUtils.isEmpty(BaseData.SelectStudentID)) {
			params.addBodyParameter("stuid", ""+BaseData.SelectStudentID);
			params.addBodyParameter("pagenum", page+"");
			params.addBodyParameter("pagesize", "15");
			// Guardian record and the opType/opNum pair go in the query string, while stuid and
			// the paging values go in the POST body.
			params.addQueryStringParameter("userrecord", app.getGuardianrecord());
			params.addQueryStringParameter("opType", "6");
			params.addQueryStringParameter("opNum", "2");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, 
					"http://203.0.113.10:10006/anjiaobanService/performanceManage/performanceManage_loadCommnetBystuid.action",
					params, 
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							System.out.println(" ===========StudentAssessmentActivity======== "+responseInfo.result);
							if (responseInfo.result!=null && !"".equals(responseInfo.result)) {
								try{
									JSONObject obj = new JSONObject(responseInfo.result);
									boolean result =obj.getBoolean("result");
									// When result is false nothing is added and no toast is shown;
									// the code after the try block still hides the dialog and
									// stops the refresh.
									if(result){
										JSONArray commentlistJson = obj.getJSONArray("commentlist");
										totalrecord = obj.getInt("totalcomments");
										// A zero total returns early, so the adapter and pull-load
										// state keep whatever the previous response set.
										if(totalrecord==0){
											Toast.makeText(StudentAssessmentActivity.this.getApplicationContext(), "暂无相关信息", Toast.LENGTH_SHORT).show();
											listView.stopRefresh();
											progressDialog.dismiss();
											return;
										}
										for (int i = 0; i < commentlistJson.length(); i++) {
											JSONObject job = new JSONObject();
											job= commentlistJson.getJSONObject(i);
											Assessment assessment=new Assessment();
											// msgcontent "0" becomes 需努力 and "1" becomes 优秀; any
											// other value, including a missing code, is shown as
											// 良好.
											if("0".equals(job.getString("msgcontent"))){
												assessment.setContent("需努力");
											}else if("1".equals(job.getString("msgcontent"))){
												assessment.setContent("优秀");
											}else{
												assessment.setContent("良好");
											}
											assessment.setTime(job.getString("msgsenddate"));
											assessment.setId(job.getString("msgid"));
											assessments.add(assessment);
										}
										// A new adapter over the whole accumulated list is set on
										// every response, which resets the scroll position, so the
										// next line moves it back.
										listView.setAdapter(new AssessmentAdapter(StudentAssessmentActivity.this, assessments));
										// Jumps to the first row of the page just loaded; for page
										// 3 that is position (3-1)*15 = 30.
										listView.setSelection((page-1)*15);
										// Pull-up loading stops once every comment is loaded, for
										// example 40 loaded against a total of 40, and stays on
										// while fewer are loaded.
										if(assessments.size()>=totalrecord){
											listView.setPullLoadEnable(false);
										}else{
											listView.setPullLoadEnable(true);
										}
									}
									
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
							// Runs after a parse error and after a false result too, so the dialog
							// and the refresh header never stay open after a reply.
							progressDialog.dismiss();
							listView.setRefreshTime(AppUtil.getCurrentTime());
							listView.stopRefresh();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							listView.setRefreshTime(AppUtil.getCurrentTime());
							listView.stopRefresh();
							// Undoes the increment from onLoadMore so the next pull-up asks for
							// the same page again; a failed first page leaves page at 1.
							if (page > 1) {
								page--;
								listView.setPullLoadEnable(true);
							}
							Toast.makeText(StudentAssessmentActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			progressDialog.dismiss();
			listView.stopRefresh();
		}
	}


	@Override
	public void onRefresh() {
        // Resetting page and clearing the list before reloading stops page 1 from being appended
        // twice to results already shown.
        page=1;
        assessments.clear();
        loadAllComment();
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request because loadAllComment reads the field when
		// it builds the parameters.
		page++;
		loadAllComment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Placed in onResume, so it runs every time this screen comes back to the foreground, not
		// only when it is created.
		SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this, true, 7);
		// Umeng session tracking needs onResume and onPause called in pairs; onPause below makes
		// the matching call.
		MobclickAgent.onResume(this);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void backClick(View view){
		finish();
		// Must follow finish() so that closing the screen plays the push-right animations instead
		// of the default transition.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
