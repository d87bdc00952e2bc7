/*
 * Lists the circles linked to the current guardian and opens FriendsActivity for the tapped
 * circle. Each onResume sets the back button's visibility from an intent extra, fetches the list
 * again with a POST, and records a notification count through SharedPreferencesUtil. The request
 * callback rebuilds circleItems and installs a fresh adapter, and either callback closes the
 * dialog shown in getList. The hardware back key is handled in onKeyUp as press-twice-to-exit.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.FriendListAdapter;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.CircleItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家校互动、好友列表
 *
 */
public class FriendListActivity extends Activity {
    private Button              mBackBtn;
    private ListView            listView;
    /**
     * The same list is reused across requests; getList clears it before each refill, so coming
     * back to the screen does not duplicate rows.
     */
    private List<CircleItem>    circleItems = new ArrayList<CircleItem>();
    private ProgressDialog      progressDialog;
    private ParentsManagerApp   app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        app = (ParentsManagerApp) this.getApplication();
        this.progressDialog = new ProgressDialog(this);

        // 显示好友列表
        listView = (ListView) findViewById(R.id.friendlist);
        //设置列表项的点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the adapter to return a CircleItem for each row. Because
                // putExtra accepts it, CircleItem must be Serializable or Parcelable.
                CircleItem circleItem = (CircleItem) parent.getItemAtPosition(position);
                Intent intent =new Intent(FriendListActivity.this, FriendsActivity.class);
                intent.putExtra("circle", circleItem);
                startActivity(intent);
            }
        });

        // The button is looked up here because onResume, which always follows onCreate, changes
        // its visibility.
        mBackBtn = (Button) findViewById(R.id.back_btn);
    }

    /**
     * 获取圈子信息列表
     */
    private void getList() {
        this.progressDialog.setMessage("请稍候..");
        this.progressDialog.show();
        RequestParams params = new RequestParams();
        // The guardian record is sent as a form body parameter of the POST, not in the query
        // string.
        params.addBodyParameter("userrecord", app.getGuardianrecord());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:10006/anjiaobanService/"
                + "relationshipLoad/relationshipLoad_loadCircleUserInfo.action", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.v(responseInfo.result);
                        JSONObject obj1;
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // getJSONArray throws if list is missing, which skips the rest of the
                            // try; the dialog is still closed below.
                            JSONArray  jay = obj.getJSONArray("list");
                            circleItems.clear();
                            // An empty array shows a notice but still falls through and installs
                            // an empty adapter, which clears rows left from an earlier load.
                            if (jay.length() == 0) {
                                Toast.makeText(FriendListActivity.this, "暂未圈子信息",
                                        Toast.LENGTH_LONG).show();
                            }
                            for (int i = 0; i < jay.length(); i++) {
                                obj1 = jay.getJSONObject(i);
                                CircleItem item = new CircleItem();
                                item.setCirclerecord(obj1.getInt("circlerecord"));
                                item.setClassName(obj1.getString("className"));
                                item.setUsername(obj1.getString("username"));
                                circleItems.add(item);
                            }
                            // A new adapter is installed only after every entry has parsed;
                            // circlerecord must be readable as an int, or getInt throws and this
                            // line is skipped.
                            listView.setAdapter(new FriendListAdapter(FriendListActivity.this,
                                    circleItems));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the current adapter is kept, so rows from an earlier
                        // successful load stay visible.
                        Toast.makeText(FriendListActivity.this, R.string.timeout,
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing extra defaults to false, so the back button is hidden unless the caller asked
        // for it.
        if (this.getIntent().getBooleanExtra("frienBackFalg", false)) {
            this.mBackBtn.setVisibility(View.VISIBLE);
        } else {
            this.mBackBtn.setVisibility(View.GONE);
        }
        // 获取圈子信息
        this.getList();

        // This runs on every resume, right after the request starts and before it answers.
        SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this, true,
                8);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 返回上一页
     * 
     * @param view
     */
    public void backClick(View view) {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //2秒内再点一次退出
    private long firstClickBackBtnTime = 0;// 再点一次退出第一次点的时间

    /**
     * The first back press, or any press more than 2000 ms after the stored time, shows a notice,
     * stores its own time and returns true to consume the key. A press within 2000 ms ends the
     * process. For example, presses at t and t+1500 exit the app, while presses at t and t+2500
     * only show the notice again and reset the time. Because the stored time starts at 0, the
     * first press always shows the notice.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    //点击返回键时进行判断是否退出程序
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
	    return super.onKeyUp(keyCode, event);
	}
}
