/*
 * Shows a class circle's posts in a paged pull-to-refresh list, requesting five posts per POST
 * from a server and letting the user comment on a post. onCreate builds the views, reads the
 * CircleItem passed under the "circle" extra, binds a FriendAdapter over lists and fetches page 1.
 * Each response is parsed into FriendItem and CommentItem objects that are appended to lists, and
 * load-more stays enabled only while fewer posts are held than the server's total. showAnswer
 * opens a bottom comment bar whose send button hands the post and its row to the adapter's
 * doComments. The scroll listener hides that bar and records the first visible row and its offset,
 * which restoreView, onRefresh and each successful load use to return to the same place.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.FriendAdapter;
import com.renrara.parentsmanager.domain.CircleItem;
import com.renrara.parentsmanager.domain.CommentItem;
import com.renrara.parentsmanager.domain.FriendItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.KeyboardLayout;
import com.renrara.parentsmanager.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends Activity implements XListView.IXListViewListener,
		View.OnTouchListener {

	private XListView listView;
	/**
	 * List passed to FriendAdapter in relationshipManage; getData appends parsed posts to it and
	 * then calls notifyDataSetChanged so the list shows them.
	 */
	private List<FriendItem> lists = new ArrayList<FriendItem>();
	/**
	 * One-based page index. onLoadMore advances it (a failed load-more steps it back), while
	 * onRefresh and onActivityResult reset it to 1 and clear lists before fetching again.
	 */
	private int page = 1;
	/**
	 * Server's total post count from "page.totalData"; compared with lists.size() after each load
	 * to decide whether the footer may load more.
	 */
	private int totalrecord;
	private FriendAdapter adapter;
	private CircleItem circleItem;
	private ProgressDialog progressDialog;
	private ImageView ivHead;
	private TextView tvName, tvTitle;
	private LinearLayout ll_bottom_answer;
	private Button btn_send_answer;
	private EditText et_message;

	private KeyboardLayout keyboardLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		progressDialog = new ProgressDialog(this);
		initView();
		relationshipManage();
		getData();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.friend_list);
		ll_bottom_answer = (LinearLayout) findViewById(R.id.ll_bottom);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_send_answer = (Button) findViewById(R.id.btn_send_answer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// Load-more starts off and is switched on only once a response shows that the server holds
		// more posts than lists.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A finger-driven scroll closes an open comment bar and its keyboard;
				// peekDecorView returns null when the window has no decor yet, hence the check.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 列表滚动

					if (ll_bottom_answer.getVisibility() == View.VISIBLE) {
						ll_bottom_answer.setVisibility(View.GONE);
						View peekview =getWindow().peekDecorView();
						if (null != peekview) {
				              InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				              inputmanger.hideSoftInputFromWindow(peekview.getWindowToken(), 0);  
				          }
					}
				}

				// When scrolling stops, the first visible index and its view's top offset are
				// saved (offset 0 when no child exists) for later selection restores.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 获取ListView可视区域的位置

					position = listView.getFirstVisiblePosition();
					System.out.println("onScrollStateChanged position"
							+ position);
					View v = listView.getChildAt(0);
					listViemItemTop = (v == null) ? 0 : v.getTop();
					System.out.println("---> listViemItemTop=" + listViemItemTop);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Each call replaces the send listener, so the send button always acts on the post and row
	 * from the latest call.
	 */
	public void showAnswer(final FriendItem friendItem, int id,
			final int position) {
		ll_bottom_answer.setVisibility(View.VISIBLE);
		et_message.setFocusable(true);
		et_message.setFocusableInTouchMode(true);
		InputMethodManager inputManager = (InputMethodManager)et_message.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        et_message.requestFocus();
        inputManager.showSoftInput(et_message, 0);
		
		
		btn_send_answer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Text that is empty after trimming is refused with a toast, and the bar stays
				// open.
				if (TextUtils.isEmpty(et_message.getText().toString().trim())) {
					Toast.makeText(FriendsActivity.this, "请输入评论内容",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The keyboard and bar are closed only when an adapter exists; otherwise the click
				// does nothing.
				if (null != adapter) {
					adapter.doComments(friendItem, 1, position);
					View peekview = getWindow().peekDecorView();
					if (null != peekview) {
			              InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			              inputmanger.hideSoftInputFromWindow(peekview.getWindowToken(), 0);  
			            }
					ll_bottom_answer.setVisibility(View.GONE);
				}
			}
		});

	}

	public void setEditNull() {
		et_message.setText("");
	}

	private void relationshipManage() {
		// The activity must be started with a CircleItem under "circle"; its class name titles the
		// screen and its circlerecord filters the request.
		circleItem = (CircleItem) getIntent().getSerializableExtra("circle");
		tvTitle.setText(circleItem.getClassName() + "的班级圈");
		adapter = new FriendAdapter(this, lists);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows a blocking dialog and posts one page request; for example page 2 sends pageIndex=2
	 * with pageSize=5. The response is handled asynchronously in the callbacks below.
	 */
	private void getData() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("pageIndex", "" + page);
		params.addQueryStringParameter("pageSize", "5");
		if (circleItem != null) {
			params.addQueryStringParameter("circlerecord",
					circleItem.getCirclerecord() + "");
		}

		// guardianrecord from preferences is added only when present, while userrecord always
		// comes from the application object.
		String guardianrecord = SharedPreferencesUtil
				.getGuardianrecord(FriendsActivity.this);

		if (guardianrecord != null) {
			params.addQueryStringParameter("guardianrecord", guardianrecord);
		}

		params.addQueryStringParameter("userrecord",
				((ParentsManagerApp) getApplication()).getGuardianrecord());// 当前用户的ID

		// opType and opNum go in the body while the paging and identity values go in the query
		// string.
		params.addBodyParameter("opType", "10");
		params.addBodyParameter("opNum", "4");

		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:10006/anjiaobanService/relationshipLoad/relationshipLoad_listRelationshipMsg.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);

						System.out.println("-------:圈子"
								+ responseInfo.result);

						// A null or empty body skips parsing, but the dialog is still dismissed
						// and refresh stopped below.
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								JSONObject pageJson = obj.getJSONObject("page");
								JSONArray listJson = obj.getJSONArray("list");

								totalrecord = pageJson.getInt("totalData");
								// An empty circle returns early, after a toast, with the list told
								// of its cleared rows, the dialog dismissed and refresh stopped.
								// The refresh time is not updated on this path.
								if (totalrecord == 0) {
									Toast.makeText(FriendsActivity.this, "暂无相关信息",
											Toast.LENGTH_SHORT).show();

									adapter.notifyDataSetChanged();
									listView.stopRefresh();
									progressDialog.dismiss();
									return;
								}

								// Every key read here is required. One missing key throws
								// JSONException, which ends the loop. Posts parsed before it stay
								// in lists, and the catch tells the adapter of them.
								for (int i = 0; i < listJson.length(); i++) {
									JSONObject json = new JSONObject();
									json = listJson.getJSONObject(i);
									JSONArray commentsListJson = listJson
											.getJSONObject(i).getJSONArray(
													"comments");
									FriendItem friendItem = new FriendItem();
									List<CommentItem> commets = new ArrayList<CommentItem>();

									friendItem.setAvatar(json
											.getString("headpic"));

									// The "attach" string is turned into a list of image paths by
									// AppUtil.picPathString2list.
									friendItem.setImageUrls(AppUtil.picPathString2list(json.getString("attach")));
									friendItem.setSendName(json
											.getString("username"));
									friendItem.setSendTime(json
											.getString("senddate"));
									friendItem.setPraiseCount(json
											.getInt("praisesum"));
									friendItem.setContent(json
											.getString("msgcontent"));
									friendItem.setPraiseNames(json
											.getString("praisestr"));
									friendItem.setCommentsCount(json
											.getInt("commentsum"));
									friendItem.setId(json.getInt("msgid"));

									for (int j = 0; j < commentsListJson
											.length(); j++) {
										CommentItem commentItem = new CommentItem();
										JSONObject job = commentsListJson
												.getJSONObject(j);
										commentItem.setName(job
												.getString("commentusername"));
										commentItem.setTime(job
												.getString("commentdate"));
										commentItem.setContent(job
												.getString("commentcontent"));
										commets.add(commentItem);

									}

									friendItem.setCommtents(commets);
									lists.add(friendItem);
								}
								adapter.notifyDataSetChanged();
								// Jumps back to the row saved by the scroll listener so a reload
								// keeps the reader's place.
								listView.setSelection(position);
								
								// Example: totalData 12; after page 2 lists holds 10, so load-more
								// stays on; page 3 adds 2, 12 >= 12, and it turns off.
								if (lists.size() >= totalrecord) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								adapter.notifyDataSetChanged();
							}
						}
						progressDialog.dismiss();
						listView.setRefreshTime(AppUtil.getCurrentTime());
						listView.stopRefresh();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed load-more steps the page back and frees the footer to try it again.
						if (page > 1) {
							page--;
							listView.setPullLoadEnable(true);
						}
						progressDialog.dismiss();
						listView.setRefreshTime(AppUtil.getCurrentTime());
						listView.stopRefresh();
						Toast.makeText(FriendsActivity.this, R.string.timeout,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns the untrimmed text, unlike the emptiness check in showAnswer's send listener.
	 */
	public String getConmmentMes() {
		return et_message.getText().toString();
	}

	/**
	 * Both fields are written by the scroll listener when scrolling goes idle and read by
	 * restoreView, onRefresh and getData's success path.
	 */
	private int position = 0;
	private int listViemItemTop;

	/**
	 * Public hook that restores the saved row: with a positive index it applies the saved offset
	 * and then selects the row; with index 0 it goes to the top.
	 */
	public void restoreView() {

		System.out.println("**********restoreView position*************"
				+ position);
		if (position > 0) {
			listView.setSelectionFromTop(position, listViemItemTop);
			listView.setSelection(position);
		} else {
			listView.setSelection(0);
		}
	}

	/**
	 * Pull-to-refresh: the list is cleared before the request so the response rebuilds it from
	 * page 1. Because getData returns before the response arrives, the selection set here applies
	 * to the emptied list.
	 */
	public void onRefresh() {
		page = 1;
		lists.clear();
		getData();
		listView.setSelectionFromTop(position, listViemItemTop);
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it; onFailure undoes the step.
		page++;
		getData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Animation animation = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			animation = AnimationUtils.loadAnimation(this, R.anim.home_buttom);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;
		case MotionEvent.ACTION_UP:
			animation = AnimationUtils.loadAnimation(this,
					R.anim.home_buttom_big);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;
		case MotionEvent.ACTION_CANCEL:
			animation = AnimationUtils.loadAnimation(this,
					R.anim.home_buttom_big);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 3 and 10 both reload from page 1 whatever the result code; other codes are
		// ignored.
		switch (requestCode) {

		case 3:
			page = 1;
			lists.clear();
			getData();
			break;
		case 10:
			page = 1;
			lists.clear();
			getData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Reports the screen's start and stop to the analytics agent in step with the lifecycle.
	 */
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * Closes the screen with a slide-right transition.
	 */
	public void backClick(View view) {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
