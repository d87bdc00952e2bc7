/*
 * Lists the questions sent by the current guardian, fetching five per page into an XListView and
 * appending each page to itemEntities, which the HomeworkImAdapter renders. Reloads from page 1
 * with an emptied list happen on view creation, on pull-to-refresh, on a what==1 message from
 * QuestionActivity, and on resume when the MyQuestionActivity flag in BaseData.mapRefresh is true.
 * Load-more moves to the next page and keeps the existing rows. The request reads the host's
 * selected project, so onAttach has to set mContext before initData runs. Whether load-more stays
 * on is decided in the callback from totalData, and a failed load rolls page back.
 */
package com.renrara.parentsmanager.question;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.QuestionActivity;
import com.renrara.parentsmanager.QuestionsOpenActivity;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.adapter.HomeworkImAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment inside QuestionActivity that receives its own XListView's refresh and load-more
 * callbacks.
 */
public class MyQuestionActivity extends Fragment implements XListView.IXListViewListener {
    private QuestionActivity mContext;
    private HomeworkImAdapter homeworkImAdapter;
    private ProgressDialog progressDialog;
    private XListView listView;
    /**
     * Row data for the adapter, always changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<HomeworkItem> itemEntities = new ArrayList<HomeworkItem>();
    /**
     * One-based page number for pageIndex, also used to restore the scroll position after
     * appending.
     */
    private int page = 1;
    /**
     * totalData from the latest response; load-more is allowed while the list holds fewer items
     * than this.
     */
    private int totalrecord;
    private ParentsManagerApp app;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_question_list, null);
        progressDialog = new ProgressDialog(getActivity());
        app = (ParentsManagerApp) getActivity().getApplication();
        listView = (XListView) view.findViewById(R.id.questionList);
        listView.setPullRefreshEnable(true);
        // Pull-to-refresh is switched on explicitly, while load-more waits for a response that
        // shows more records.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        homeworkImAdapter = new HomeworkImAdapter(getActivity().getApplicationContext(), itemEntities);
        listView.setAdapter(homeworkImAdapter);
        // Resets state kept by the fragment instance across view rebuilds before the first
        // request.
        itemEntities.clear();
        page = 1;
        initData();
        // Cleared after starting the load, so the onResume that comes next does not repeat it.
        BaseData.mapRefresh.put("MyQuestionActivity", false);
        return view;
    }

    /**
     * Requests one page and merges it from the callback; callers set page first and empty the list
     * for page 1. Both callbacks dismiss the dialog shown here.
     */
    private void initData() {
        progressDialog.setMessage("请稍候..");
        progressDialog.show();
        RequestParams params = new RequestParams();
        // Filters by sender using the guardian record, which is also sent as userrecord.
        params.addQueryStringParameter("asksender", app.getGuardianrecord());
        params.addQueryStringParameter("pageIndex", "" + page);
        params.addQueryStringParameter("pageSize", "5");
        // The course filter is the selected project's scope id, or an empty value when no project
        // is selected.
        params.addQueryStringParameter("askcourse", mContext.getSelectProject() == null ? "" : "" + mContext.getSelectProject().getScopeId());
        params.addQueryStringParameter("userrecord",  app.getGuardianrecord());
        params.addQueryStringParameter("opType", "9");
        params.addQueryStringParameter("opNum","2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:10006/anjiaobanService/askManage/ask_loadByParam.action", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("myquestion*****" + responseInfo.result);
                        System.out.println(" =========myquestion========== " + responseInfo.result);
                        if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                            try {
                                JSONObject obj = new JSONObject(responseInfo.result);
                                // For an isopen value other than "1", QuestionsOpenActivity is
                                // launched and no rows are added.
                                if(obj.getString("isopen").equals("1")) {
                                    JSONObject pageJson = obj.getJSONObject("page");
                                    JSONArray listJson = obj.getJSONArray("list");
                                    totalrecord = pageJson.getInt("totalData");
                                    // An empty result refreshes the adapter so the cleared list
                                    // shows, then returns early without touching the refresh time
                                    // or load-more.
                                    if (totalrecord == 0) {
                                        Toast.makeText(mContext, "暂无相关信息", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                        listView.stopRefresh();
                                        homeworkImAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                    JSONObject job = null;
                                    // Builds one HomeworkItem per entry, titled asksender plus two
                                    // spaces plus courserecord; a JSONException from a missing key
                                    // ends parsing but keeps the rows already added.
                                    for (int i = 0; i < listJson.length(); i++) {
                                        job = new JSONObject();
                                        job = listJson.getJSONObject(i);
                                        itemEntities.add(new HomeworkItem("",job.getString("asksender") + "  " +
                                                job.getString("courserecord"),
                                                job.getString("askupdatetime"),
                                                job.getString("askcontent"),
                                                AppUtil.picPathString2list(job.getString("askattach")),
                                                job.getString("askid"),
                                                job.getString("askcount"),
                                                job.getString("askroles")));
                                    }
                                    homeworkImAdapter.notifyDataSetChanged();
                                    // 保持点击刷新后的显示位置
                                    listView.setSelection((page - 1) * 5);
                                    // With totalData 9, page 1 gives 5 rows and load-more stays
                                    // on; page 2 reaches 9 and switches it off.
                                    if (itemEntities.size() >= totalrecord) {
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        listView.setPullLoadEnable(true);
                                    }
                                }else{
                                    Intent intent = new Intent(mContext,QuestionsOpenActivity.class);
                                    mContext.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Also reached after a parse failure or an empty body, so the dialog and
                        // header are always released.
                        progressDialog.dismiss();
                        listView.setRefreshTime
                                (AppUtil.getCurrentTime());
                        listView.stopRefresh();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 加载更多失败时退回页码，并让列表底部可以再次加载
                        if (page > 1) {
                            page--;
                            listView.setPullLoadEnable(true);
                        }
                        // If the first page fails, page remains 1 and load-more is left unchanged.
                        progressDialog.dismiss();
                        listView.setRefreshTime
                                (AppUtil.getCurrentTime());
                        listView.stopRefresh();
                        Toast.makeText(mContext, R.string.timeout, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the request, so the response starts it afresh.
        page = 1;
        itemEntities.clear();
        initData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request and lowered again in onFailure, so the same page is retried on
        // the next pull.
        page++;
        initData();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host comes from getActivity() and must be a QuestionActivity, or the cast throws.
        mContext = (QuestionActivity) getActivity();
        // Puts this handler into the host's slot 2, so the host can request a reload.
        mContext.setHandler(2, handler);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // what==1 restarts from page 1; other codes do nothing.
                case 1:
                    page = 1;
                    itemEntities.clear();
                    initData();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read from the shared map and set back to false after the reload starts, so
        // it acts once.
        boolean refresh = BaseData.mapRefresh.get("MyQuestionActivity");
        if (refresh) {
            page = 1;
            itemEntities.clear();
            initData();
            BaseData.mapRefresh.put("MyQuestionActivity", false);
        }
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
