/*
 * Lists the replies to the guardian's questions, 15 per page, in an XListView with pull-to-refresh
 * and pull-up loading. getData requests the current page and appends every entry to messageLists,
 * which backs a new SystemMessageAdapter after each reply. onRefresh resets to page 1 and clears
 * the list; onLoadMore advances the page, and a failed load steps it back. The back key needs two
 * presses within two seconds and then ends the process.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.SystemMessageAdapter;
import com.renrara.parentsmanager.domain.SystemMessage;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends Activity implements XListView.IXListViewListener {

	private ProgressDialog progressDialog;
	private ParentsManagerApp app;
	private XListView listView;
	private int page = 1;
	private int totalrecord;
	private List<SystemMessage> messageLists = new ArrayList<SystemMessage>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long firstClickBackBtnTime = 0;   // 第一次按下返回键时间


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);

		app = (ParentsManagerApp) getApplication();
		progressDialog = new ProgressDialog(this);

		listView = (XListView) findViewById(R.id.system_message_list);
		// Pull-up loading stays off until the first reply shows that the server holds more
		// messages than are loaded.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		getData();
	}



	private void getData() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		// pageIndex=分页第几页，pageSize=分页大小，userid 家长id
		RequestParams params = new RequestParams();
		// All parameters go in the query string; userid and userrecord both carry the same
		// guardian record from the application object.
		params.addQueryStringParameter("pageIndex", ""+page);
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("userid", app.getGuardianrecord());

		params.addQueryStringParameter("userrecord", ((ParentsManagerApp) getApplication()).getGuardianrecord());
		params.addQueryStringParameter("opType", "11");
		params.addQueryStringParameter("opNum", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				"http://203.0.113.10:10006/anjiaobanService/messageManage/messageManage_loadByParam.action",
				params, 
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						if (responseInfo.result!=null && !"".equals(responseInfo.result)) {
							try{
								JSONObject obj = new JSONObject(responseInfo.result);
								JSONArray listJson = obj.getJSONArray("list");
								// This endpoint names its total totalRecord, not totalcomments as
								// the assessment endpoint does.
								totalrecord = obj.getInt("totalRecord");
								// No replies at all shows a toast and returns early, leaving the
								// list and pull-load state as they were.
								if(totalrecord == 0){
									Toast.makeText(SystemMessageActivity.this, "暂无问题回复", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									listView.stopRefresh();
									return;
								}
								for (int i = 0; i < listJson.length(); i++) {
									JSONObject job = new JSONObject();
									job = listJson.getJSONObject(i);
									SystemMessage message=new SystemMessage();
									message.setStrContent(job.getString("qcontent"));
									message.setStrTime(job.getString("time"));
									// Every entry gets the same fixed title; only the question
									// text and time come from the server.
									message.setStrTitle("您的问题已回复。");
									messageLists.add(message);
								}
								listView.setAdapter(new SystemMessageAdapter(SystemMessageActivity.this, messageLists));
								// Keeps the view on the first row of the new page after the
								// adapter is replaced; for page 2 that is position 15.
								listView.setSelection((page-1)*15);
								
								// For example, with 30 loaded and a total of 31, pull-up loading
								// stays on; at 31 of 31 it is turned off.
								if(messageLists.size()>=totalrecord){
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
						// Rolls back the page raised by onLoadMore so a retry asks for the same
						// page; a failed first page keeps page at 1.
						if (page > 1) {
							page--;
							listView.setPullLoadEnable(true);
						}
						Toast.makeText(SystemMessageActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	public void onRefresh() {
        // Clearing before the reload stops the refreshed first page from landing after entries
        // that are already shown.
        page=1;
        messageLists.clear();
        getData();
	}

	@Override
	public void onLoadMore() {
		// getData reads page when it builds the query, so the increment has to come first.
		page++;
		getData();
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. A press at 0 ms shows the toast, a press at 1500
        // ms calls System.exit(0), and a press at 2500 ms shows the toast again and restarts the
        // window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstClickBackBtnTime > 2000) {
                Toast.makeText(this, R.string.exitApp, Toast.LENGTH_SHORT).show();
                firstClickBackBtnTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        // Other keys go to the default handling. On the exit path System.exit ends the process
        // before this line is reached.
        return super.onKeyUp(keyCode, event);
    }
}
