/*
 * Lists the news items of one category in a paged XListView and opens NewContentActivity for the
 * tapped item. The category comes from the "type" extra, and findView maps it to a title and to
 * mStatistics, which is sent as opType here and passed on to the detail screen. Every onResume
 * clears the list, resets to page 1 and calls getNews. onLoadMore advances page and calls getNews
 * again, which appends the parsed items to the shared news list and rebuilds the adapter.
 * Load-more stays enabled only while fewer items are held than the server's totalrecord;
 * pull-to-refresh is always off.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.NewsItemAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.News;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class NewsListActivity extends Activity implements XListView.IXListViewListener {

    private String userrecord;
    /**
     * Category from the intent, 0 if absent; sent as newstype and used to pick the title,
     * mStatistics and the notification code.
     */
    private int type;
    /**
     * Total count the server reports for the category; compared with news.size() to decide whether
     * more pages exist.
     */
    private int totalrecord;
    private TextView tvTitle;
    /**
     * 1-based page requested next; reset in onResume and incremented in onLoadMore.
     */
    private int page = 1;
    private ProgressDialog progressDialog;
    private XListView listView;
    private NewsItemAdapter newsItemAdapter;
    /**
     * Collects items across pages and is cleared only in onResume, so each load-more appends to
     * it.
     */
    private List<News> news = new ArrayList<News>();
    /**
     * Stays 0 for type 3 and for any type findView does not map.
     */
    private int mStatistics = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        type = getIntent().getIntExtra("type", 0);
        userrecord = ((ParentsManagerApp) getApplication()).getGuardianrecord().equals("") ? "0" : ((ParentsManagerApp) getApplication()).getGuardianrecord();
        findView();
    }

    private void findView(){
        listView = (XListView) findViewById(R.id.id_xlistView);
        // Load-more starts disabled; getNews turns it on once totalrecord shows that more items
        // remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(NewsListActivity.this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Types 1, 2 and 4 map to mStatistics 1, 3 and 2. For example, type 2 shows the
        // policy-news title and sends opType 3.
        switch (type){
            case 1:
                tvTitle.setText("安全教育");
                mStatistics = 1;
                break;
            case 2:
                tvTitle.setText("政策新闻");
                mStatistics = 3;
                break;
            case 3:
                tvTitle.setText("校园活动");
                break;
            case 4:
                tvTitle.setText("安全救助");
                mStatistics = 2;
                break;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                News newContent = (News) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(NewsListActivity.this, NewContentActivity.class);
                intent.putExtra("newid", newContent.getNewId());
                // Passed as a string because NewContentActivity reads it with getStringExtra and
                // compares it against "0" to "3".
                intent.putExtra("mStatistics", "" + mStatistics);
                startActivity(intent);
            }
        });
    }

    private void getNews() {
        // A new dialog is created and shown on every call, load-more included.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候..");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("newstype", "" + type);
        params.addQueryStringParameter("currentpage", "" + page);
        params.addQueryStringParameter("userrecord", userrecord);
        params.addQueryStringParameter("opType",""+mStatistics);
        params.addQueryStringParameter("opNum", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/newsManage/newsManage_getPhoneNews.action", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                System.out.println("  ======= result  " + responseInfo.result);
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        totalrecord = obj.getInt("totalrecord");
                        // A zero total shows a toast and returns without touching the list or the
                        // load-more state.
                        if (totalrecord == 0) {
                            Toast.makeText(NewsListActivity.this, "暂未信息", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            return;
                        }

                        JSONArray array = obj.getJSONArray("list");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject job = new JSONObject();
                            job = array.getJSONObject(i);
                            News newmsg = new News();
                            // createTime is reformatted by AppUtil.getTimeWeek before it is stored
                            // on the item.
                            newmsg.setCreateTime(AppUtil.getTimeWeek(job.getString("createTime")));
                            newmsg.setNewTitle(job.getString("newTitle"));
                            newmsg.setNewSummary(job.getString("newSummary"));
                            newmsg.setNewPic(job.getString("newPic"));
                            newmsg.setNewId(job.getString("newId"));
                            news.add(newmsg);
                        }
                        // The adapter is rebuilt over the whole accumulated list, so setSelection
                        // below jumps to the first row of the newest page; page 3 gives index 30.
                        newsItemAdapter = new NewsItemAdapter(NewsListActivity.this, news);
                        listView.setAdapter(newsItemAdapter);
                        listView.setSelection((page - 1) * 15);
                        // For example, holding 30 items of a totalrecord of 42 keeps load-more on;
                        // once 42 are held it turns off.
                        if (news.size() >= totalrecord) {
                            // 不显示加载更多
                            listView.setPullLoadEnable(false);
                        } else {
                            // 显示加载更多
                            listView.setPullLoadEnable(true);
                        }
                    } catch (Exception e) {
                        // After a parse error, items already appended stay in the list, and the
                        // dialog is still closed below.
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
                // Any transport failure closes the dialog and shows the timeout string resource.
                Toast.makeText(NewsListActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
            }

        });
    }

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
        // page is advanced before the request, so getNews asks for the following page.
        getNews();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Clearing the list and resetting page here makes every return to the screen reload from
        // page 1 instead of appending duplicates.
        news.clear();
        page = 1;
        getNews();
        // Records the category's notification state for the selected student, using the same codes
        // as mStatistics; type 3 records nothing.
        switch (type){
            case 1:
                SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this,	true, 1);
                break;
            case 2:
                SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this,	true, 3);
                break;
            case 4:
                SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this,	true, 2);
                break;

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
