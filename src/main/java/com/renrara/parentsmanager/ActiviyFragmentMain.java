/*
 * Hosts five tabs, each an embedded activity started from a stored Intent, with the home tab shown
 * first. Any tab other than home needs a stored user. Without one, LoginActivity is started for a
 * result with request code 3. A successful result marks the app as logged in, saves the returned
 * student and jumps back to home. The back key must be pressed twice within two seconds to end the
 * process.
 */
package com.renrara.parentsmanager;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;

/**
 * 主activity
 */
public class ActiviyFragmentMain extends TabActivity {

	// 上下文
	private Context mContex = this;
	// 底部标签
	private TabHost tabhost;
	// 标签组件
	private TabWidget tabWidget;

	/**
	 * Each Intent is built once in onCreate and handed to its tab as content.
	 */
	private Intent mainActivity;
	private Intent questionActivity;
	private Intent homeworkImActivity;
	private Intent friendsActivity;
	private Intent messageActivity;

	private ProgressDialog progressDialog;

	private ParentsManagerApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		progressDialog = new ProgressDialog(this);
		app = (ParentsManagerApp) getApplication();
		// 从上下文中拿到标签实例
		tabhost = getTabHost();
		// 从标签中拿到组件页
		tabWidget = tabhost.getTabWidget();

		// 生成页面的Intent
		mainActivity = new Intent(this, MainActivity.class);
		// Forwards the "student" extra to the home tab only when it is non-empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("student"))) {
			mainActivity.putExtra("student", getIntent().getStringExtra("student"));
		}
		tabhost.addTab(tabhost.newTabSpec("main").setIndicator(getMenuItem(R.drawable.tab_home, "首页")).setContent(mainActivity));

		questionActivity = new Intent(this, QuestionActivity.class);
		tabhost.addTab(tabhost.newTabSpec("question").setIndicator(getMenuItem(R.drawable.tab_question, "问答")).setContent(questionActivity));

		homeworkImActivity = new Intent(this, HomeworkImActivity.class);
		tabhost.addTab(tabhost.newTabSpec("homework").setIndicator(getMenuItem(R.drawable.tab_homework, "作业")).setContent(homeworkImActivity));

		friendsActivity = new Intent(this, FriendListActivity.class);
		// The friends tab always receives false for "frienBackFalg".
		friendsActivity.putExtra("frienBackFalg", false);
		tabhost.addTab(tabhost.newTabSpec("friends").setIndicator(getMenuItem(R.drawable.tab_friend, "圈子")).setContent(friendsActivity));

		messageActivity = new Intent(this, SystemMessageActivity.class);
		tabhost.addTab(tabhost.newTabSpec("message").setIndicator(getMenuItem(R.drawable.tab_message, "消息")).setContent(messageActivity));

		// 默认选中的是第一个
		tabhost.setCurrentTab(0);

		// The listener is registered after the home tab is selected, so that initial selection
		// never runs the login check.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (!"main".equals(tabId)) {
					// Only checks whether a user is stored. The tab switch has already happened,
					// and the login screen opens over it.
					if (TextUtils.isEmpty(SharedPreferencesUtil.getUser(ActiviyFragmentMain.this))) {
						Intent login = new Intent(ActiviyFragmentMain.this, LoginActivity.class);
						login.putExtra("fragment", "1");
						startActivityForResult(login, 3);
					}
				}
			}
		});
	}

	// 设置tab
	public View getMenuItem(int imgID, String text) {
		// Inflated without a parent, so the root's layout_ attributes in tab_item are not applied;
		// the TabWidget lays the view out.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContex).inflate(R.layout.tab_item, null);
		ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
		imgView.setBackgroundResource(imgID);
		TextView textView = (TextView) ll.findViewById(R.id.name);
		textView.setText(text);
		return ll;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 判断回调结果码
		if (resultCode == RESULT_OK) {
			app.setFramentLogin(true);
			// The student is saved only when data came back, but the login flag and the return to
			// home happen either way.
			if (data != null)
				SharedPreferencesUtil.saveStudent(mContex, data.getStringExtra("student"));
			tabhost.setCurrentTab(0);
		}
	}

	/**
	 * Time in ms of the last press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long firstClickBackBtnTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Example: a press at t and another at t+1500 ms ends the process. If the second comes
			// at t+2500 ms, the toast shows again and the window restarts from there.
			if (secondTime - firstClickBackBtnTime > 2000) {
				Toast.makeText(this, R.string.exitApp, Toast.LENGTH_SHORT).show();
				firstClickBackBtnTime = secondTime;
				return true;
			} else
				System.exit(0);
		}
		// All other keys get the default handling.
		return super.onKeyUp(keyCode, event);
	}

}
