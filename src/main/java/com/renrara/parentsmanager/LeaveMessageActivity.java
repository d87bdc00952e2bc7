/*
 * Lets a parent type a complaint or message and submit it through RemoteDataService on a
 * background thread. Blank text only brings up a prompt; otherwise the keyboard is closed, the
 * text is sent, and the screen closes once a reply arrives.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrara.parentsmanager.remote.RemoteDataService;
import com.renrara.parentsmanager.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 投诉与留言
 * 
 * 
 */
public class LeaveMessageActivity extends Activity
{
	private EditText adviseEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		findViews();
	}

	public void findViews()
	{
		adviseEditText = (EditText) findViewById(R.id.adviseEditText);
	}

	/**
	 * 提交留言
	 * 
	 * @param view
	 */
	public void submitAdvisesClick(View view)
	{
		// Trimmed, so input of only spaces counts as empty.
		final String msg = adviseEditText.getText().toString().trim();
		if ("".equals(msg))
		{
			Toast.makeText(this, "请输入留言内容", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Hides the soft keyboard before the send starts.
			AppUtil.closeInputMethod(this);
			AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					// Runs off the main thread; its result is handed to onPostExecute on the main
					// thread.
					return RemoteDataService.messageinfo(
							LeaveMessageActivity.this, msg);
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// Only null is treated as a failure; any non-null result shows the thanks
					// message and closes the screen.
					if (result == null)
					{
						Toast.makeText(LeaveMessageActivity.this,
								R.string.timeout, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(LeaveMessageActivity.this, "谢谢您的留言.",
								Toast.LENGTH_SHORT).show();
						backClick(null);
					}
				}
			};
			// Each tap builds and starts a new task, since an AsyncTask instance can run only
			// once.
			task.execute();
		}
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

	/** 返回键监听 */
	@Override
	public void onBackPressed()
	{
		backClick(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
