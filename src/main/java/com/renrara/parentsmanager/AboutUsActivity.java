/*
 * Shows the installed version name and an app-name-plus-year line, and offers a one-item list
 * whose click asks the server whether a newer version exists. The check sends the current version
 * as a query parameter. The reply's boolean "rst" decides between a toast saying the app is
 * current and a dialog listing the changes. Choosing update in that dialog starts DownLoadService
 * with a "url" extra, so the download itself runs outside this screen. The analytics session calls
 * in onResume and onPause are paired.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.renrara.parentsmanager.adapter.ItemsAdapter;
import com.renrara.parentsmanager.adapter.TextViewAdapter;
import com.renrara.parentsmanager.service.DownLoadService;
import com.renrara.parentsmanager.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {

	private TextView tv_Version;

	private TextView tvYear;
	private ItemsAdapter itemsAdapter;
	private ListView itemsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViews();
	}

	/**
	 * Called once from onCreate, after setContentView, because findViewById needs the inflated
	 * layout.
	 */
	public void findViews() {
		tv_Version = (TextView) findViewById(R.id.tv_Version);
		// Stays empty if the package lookup fails, so the label shows blank instead of the screen
		// failing.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_Version.setText(versionName);

		tvYear = (TextView) findViewById(R.id.tvYear);
		Calendar c = Calendar.getInstance();
		// The year is appended directly after the app name, with no separator.
		tvYear.setText(getResources().getString(R.string.app_name) + c.get(Calendar.YEAR));

		itemsListView = (ListView) findViewById(R.id.itemsListView);

		// Final so the click listener can read it. The listener matches the clicked entry's text
		// rather than its position, so adding entries keeps the update action tied to its label.
		final ArrayList<String> list = new ArrayList<String>();
		list.add("版本更新");
		itemsAdapter = new ItemsAdapter(this, list);
		itemsListView.setAdapter(itemsAdapter);

		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//版本更新
				if ("版本更新".equals(list.get(position))) {
					updateVersion();
				}
			}
		});
	}
	
	/**
	 * onBackPressed calls this with a null view; the argument is never read. The transition
	 * override comes after finish so that it replaces the default exit animation.
	 */
	public void backClick(View view) {
		AboutUsActivity.this.finish();
		AboutUsActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The request is asynchronous, and both callbacks later touch this activity's UI.
	 */
	private void updateVersion() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("version", AppUtil.getVersionName(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/GuiderInIt/GuiderInIt_getVersion.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(error.toString() + "\r\n" + msg);
						Toast.makeText(AboutUsActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						LogUtils.d(String.valueOf(resp.result));
						System.out.println(resp.result);
						// A null body is handled like "rst" false: the user is told the current
						// version is the latest.
						if (resp.result == null) {
							Toast.makeText(AboutUsActivity.this, "当前为最新版本,版本号为:" + AppUtil.getVersionName(AboutUsActivity.this), Toast.LENGTH_LONG).show();
						} else {
							try {
								final JSONObject rs = new JSONObject(resp.result.toString());
								if (rs.getBoolean("rst")) {

									final Dialog dialog = new Dialog(AboutUsActivity.this, R.style.dialog);
									dialog.setContentView(R.layout.dialog_version_has);
									TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
									titleTextView.setText("版本更新:" + rs.getString("version"));

									// The server's "updates" string is split on '@' into change
									// lines and combined with a fixed heading string by
									// AppUtil.insertArray. For example, "a@b" yields two change
									// lines plus the heading.
									String[] contents = AppUtil.insertArray(rs.getString("updates").split("@"), "★强烈建议您更新,新版本改进如下:");
									ListView contentListView = (ListView) dialog.findViewById(R.id.contentListView);
									TextViewAdapter adapter = new TextViewAdapter(AboutUsActivity.this, contents);
									contentListView.setAdapter(adapter);
									dialog.show();
									Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
									cancelBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									Button updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
									updateBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// A failure to dismiss is swallowed, so the download
											// service still starts.
											try {
												dialog.dismiss();
											} catch (Exception e) {
											}
											//启动更新
											Intent service = new Intent(AboutUsActivity.this,DownLoadService.class);
											service.putExtra("url", "http://www.download.example/ParentsManager.apk");
											startService(service);
										}
									});

								} else {
									Toast.makeText(AboutUsActivity.this, "当前为最新版本,版本号为:" + AppUtil.getVersionName(AboutUsActivity.this), Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								// A malformed reply or a missing key only prints the stack trace,
								// and the user sees no message.
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Routes the hardware back key through backClick so it uses the same slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		backClick(null);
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
