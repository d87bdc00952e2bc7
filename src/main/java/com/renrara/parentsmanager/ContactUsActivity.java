/*
 * Shows a contact screen with a fixed one-item list that opens the message screen, and an
 * expandable phone list filled after a GET request for the current student's record. onCreate
 * shows a progress dialog, builds the fixed list, then starts the request. The request callback
 * closes the dialog whether the request succeeds or fails. Three of the five phone entries are
 * fixed strings; the last two come from the response fields userphone and orgphone1.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.ContactUsAdapter;
import com.renrara.parentsmanager.adapter.ItemsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 联系我们(通讯录)页面
 *
 */
public class ContactUsActivity extends Activity{
    private ExpandableListView phoneListView;
    private ContactUsAdapter phoneAdapter;
    private ListView functionListView;
    private ItemsAdapter functionAdapter;
    private ParentsManagerApp app;
    private List<String> groupList; // 存放一级名称分组名称
    private List<String> childList; // 存放二级名称分组名称
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        app = (ParentsManagerApp) this.getApplication();
        // The dialog is shown here and only closed by the request callbacks in findView, so it
        // stays up until the server answers or the request fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候..");
        progressDialog.show();
        // setData needs no network and runs first; findView starts an asynchronous request whose
        // callback arrives after onCreate has returned.
        setData();// 添加相关信息
        findView();
    }

    private void setData() {
        functionListView = (ListView) findViewById(R.id.functionListView);
        ArrayList<String> list = new ArrayList<String>();
        list.add("学校留言");
        functionAdapter = new ItemsAdapter(this, list);
        functionListView.setAdapter(functionAdapter);
        functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is matched by the item's text, not its position, so adding entries to
                // list does not make a row open the wrong screen.
                if ("学校留言".equals(list.get(position))) {// 如果是学校留言，则跳转留言页面
                    Intent intent = new Intent(ContactUsActivity.this, LeaveMessageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    private void findView() {
        phoneListView = (ExpandableListView) findViewById(R.id.phoneListView);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sturecord",app.getSturecord());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10:10006/anjiaobanService/contact/contact_loadContactInfoGuiderRole.action",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                        try{
                            // A null or empty body skips building the phone list and leaves the
                            // expandable list without an adapter, but the dialog below is still
                            // closed.
                            if (responseInfo.result!=null&&!"".equals(responseInfo.result)){
                                JSONObject obj=new JSONObject(responseInfo.result);
                                // 添加组
                                groupList = new ArrayList<String>();
                                groupList.add("客服电话");
                                groupList.add("救助基金会");
                                groupList.add("中国人寿保险");
                                groupList.add("学校安全负责人");
                                groupList.add("班主任");
                                // 添加组成员
                                childList = new ArrayList<String>();
                                // Children line up with groups by index, five of each in the same
                                // order, so a new group needs a matching child at the same
                                // position.
                                childList.add("400-0000-000");
                                childList.add("0371-0000-0000");
                                childList.add("95519");
                                // getString returns the text "null" for a JSON null, which is
                                // replaced here with an empty string; for example, a null
                                // userphone gives an empty fourth entry. A missing key makes
                                // getString throw; the catch below absorbs it and no adapter is
                                // set.
                                childList.add(!"null".equals(obj.getString("userphone"))?obj.getString("userphone"):"");
                                childList.add(!"null".equals(obj.getString("orgphone1"))?obj.getString("orgphone1"):"");
                                phoneAdapter = new ContactUsAdapter(ContactUsActivity.this, groupList,
                                        childList);
                                phoneListView.setAdapter(phoneAdapter);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // This runs after the try/catch, so the dialog closes even when parsing
                        // throws.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the dialog closes and the phone list stays empty, with no
                        // message to the user.
                        progressDialog.dismiss();
                    }
                });

    }
    /**
     * The argument is ignored, so onBackPressed can pass null; the screen closes with a
     * right-sliding transition.
     */
    public void backClick(View view) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        this.backClick(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with MobclickAgent.onPause below, so the analytics session covers only
        // the time this screen is in front.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
