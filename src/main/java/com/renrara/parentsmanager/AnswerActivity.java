/*
 * Shows one question, passed in the Intent under "question", above a paged list of its answers,
 * and lets the user post a new answer with attached pictures. onCreate registers the handler in
 * BaseData.mapHanlder under "AnswerActivity" so code holding that key can post picture paths to
 * it; the handler is the one place that adds to or clears bitMapList, which backs the picture
 * grid. loadAnswer appends pages of five answers to itemEntities according to page, which
 * onRefresh resets and onLoadMore advances. sendAnswer uploads the text and pictures and, on
 * success, resets to page 1 and reloads.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.adapter.AnswerAdapter;
import com.renrara.parentsmanager.adapter.NoScrollGridAdapter;
import com.renrara.parentsmanager.adapter.PicForGridViewAdapter;
import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.util.FileUtils;
import com.renrara.parentsmanager.view.KeyboardLayout;
import com.renrara.parentsmanager.view.NoScrollGridView;
import com.renrara.parentsmanager.view.XListView;
import com.renrara.parentsmanager.widget.ChoosePicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_avatar;
	private TextView tv_title, tv_Time, tv_content, readings;
	private NoScrollGridView gridview;
	private XListView listView;
	private HomeworkItem questionItem;
	private ProgressDialog progressDialog;
	private ParentsManagerApp app;
	/**
	 * Header layout holding the question's own fields; initView looks its widgets up through this
	 * view and adds it to listView as a header.
	 */
	private View view;

	/**
	 * Answers shown by answerAdapter; loadAnswer only appends, so onRefresh and a successful send
	 * clear it before reloading page 1.
	 */
	private ArrayList<HomeworkItem> itemEntities = new ArrayList<HomeworkItem>();
	private AnswerAdapter answerAdapter;
	/**
	 * 1-based page index sent as pageIndex; the page size is fixed at 5 both in the request and in
	 * the scroll arithmetic.
	 */
	private int page = 1;
	/**
	 * Server total from page.totalData, compared with itemEntities.size() to decide whether
	 * another page exists.
	 */
	private int totalrecord;

	private EditText et_message;
	private Button btn_send_answer;
	private NoScrollGridView noScrollgridview;
	private PicForGridViewAdapter gridAdapter;
	private ImageView iv_camere;
	private KeyboardLayout keyboardLayout;
	/**
	 * File paths of the pictures chosen for the answer being written. gridAdapter shows them plus
	 * one trailing cell that acts as the add button.
	 */
	public List<String> bitMapList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		// Inflated before initView, which looks up header views through it and would fail on a
		// null view.
		view = View.inflate(this, R.layout.activity_answer_head, null);
		questionItem = (HomeworkItem) getIntent().getSerializableExtra("question");
		progressDialog = new ProgressDialog(this);
		app = (ParentsManagerApp) getApplication();
		// onDestroy removes this entry only if it still maps to this handler, so a newer instance
		// registered under the same key keeps its entry.
		BaseData.mapHanlder.put("AnswerActivity", handler);
		initView();
		initData();
		// Order matters: initView creates listView and answerAdapter, initData fills the header,
		// and loadAnswer then writes into both.
		loadAnswer();
	}

	private void initView() {
		iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_Time = (TextView) view.findViewById(R.id.tv_date);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
		listView = (XListView) findViewById(R.id.answer_listview);
		readings = (TextView) view.findViewById(R.id.readings);
		listView.addHeaderView(view);
		// Load-more stays off until the first page reports whether more records exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		iv_camere = (ImageView) findViewById(R.id.iv_camere);
		et_message = (EditText) findViewById(R.id.et_message);
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		btn_send_answer = (Button) findViewById(R.id.btn_send_answer);
		iv_camere.setOnClickListener(this);
		btn_send_answer.setOnClickListener(this);
		itemEntities.clear();
		gridAdapter = new PicForGridViewAdapter(this, bitMapList, noScrollgridview);
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The cell just past the last picture is the add cell: with 3 pictures, position 3
				// opens ChoosePicPopupWindow, while positions 0 to 2 open PhotoActivity for that
				// path.
				if (position == bitMapList.size()) {
					new ChoosePicPopupWindow(AnswerActivity.this,
							noScrollgridview, "AnswerActivity");
					BaseData.answerPicturesCount = bitMapList.size();
				} else {
					Intent intent = new Intent(AnswerActivity.this, PhotoActivity.class);
					intent.putExtra("ID", bitMapList.get(position));
					// onActivityResult switches on the result code rather than on 102, so the
					// reply is handled by whichever branch its result code matches.
					startActivityForResult(intent, 102);
				}

			}
		});
		answerAdapter = new AnswerAdapter(this, itemEntities);
		listView.setAdapter(answerAdapter);
	}

	private void initData() {
		tv_title.setText(questionItem.getTitle());
		tv_Time.setText(AppUtil.getTimeWeek(questionItem.getTime()));
		tv_content.setText(questionItem.getContent());
		readings.setText(questionItem.getAskcount());
		// The grid is set up only when the list is non-null; an empty list hides it.
		if (questionItem.getImageUrls() != null) {
			ArrayList<String> imageUrls = questionItem.getImageUrls();
			if (imageUrls == null || imageUrls.size() == 0) {
				gridview.setVisibility(View.GONE);
			} else {
				NoScrollGridAdapter adapter = new NoScrollGridAdapter(this,
						imageUrls);
				gridview.setAdapter(adapter);
			}
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					AppUtil.imageBrower(AnswerActivity.this, position, imageUrls);
				}
			});
		}
	}

	private void loadAnswer() {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// Parameters travel in the query string even though the method is POST.
		params.addQueryStringParameter("askid", questionItem.getAskid() + "");
		params.addQueryStringParameter("pageIndex", page + "");
		params.addQueryStringParameter("pageSize", "5");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/answerManage/answer_loadByParam.action", params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				System.out.println(" =================loadAnswer== " + responseInfo.result);
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						String isopenStr = obj.getString("isopen");
						// Any isopen value other than "1" opens QuestionsOpenActivity instead of
						// showing answers; sendAnswer applies the same rule.
						if (isopenStr.equals("1")) {
							JSONObject pageJson = obj.getJSONObject("page");
							JSONObject job;
							JSONArray listJson = obj.getJSONArray("list");
							totalrecord = pageJson.getInt("totalData");
							// A zero total returns early, so readings and the refresh time are
							// left unchanged.
							if (totalrecord == 0) {
								progressDialog.dismiss();
								listView.stopRefresh();
								return;
							}
							for (int i = 0; i < listJson.length(); i++) {
								job = new JSONObject();
								job = listJson.getJSONObject(i);
								// Each answer becomes a HomeworkItem: sender plus two spaces as
								// the title, time, content, ansattach split into a picture list,
								// and askid; the other fields are empty.
								HomeworkItem item = new HomeworkItem("",
										job.getString("anssender") + "  ",
										job.getString("anstime"),
										job.getString("anscontent"),
										AppUtil.picPathString2list(job.getString("ansattach").trim()),
										job.getString("askid"), "", "");
								itemEntities.add(item);
							}
							answerAdapter.notifyDataSetChanged();
							// Scrolls to the first row of the page just appended: page 3 selects
							// position 10.
							listView.setSelection((page - 1) * 5);
							// With a total of 12, page 2 leaves 10 loaded and load-more on; page 3
							// brings 12 and turns it off.
							if (itemEntities.size() >= totalrecord) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						}else{
							Intent intent = new Intent(AnswerActivity.this, QuestionsOpenActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Replaces the askcount set in initData with the number of answers loaded so far.
				readings.setText(itemEntities.size() + "");
				progressDialog.dismiss();
				listView.setRefreshTime(AppUtil.getCurrentTime());
				listView.stopRefresh();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 加载更多失败时退回页码，并让列表底部可以再次加载
				if (page > 1) {
					page--;
					listView.setPullLoadEnable(true);
				}
				progressDialog.dismiss();
				listView.setRefreshTime(AppUtil.getCurrentTime());
				listView.stopRefresh();
				Toast.makeText(AnswerActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the URL from askid, the guardian record from app, the UTF-8 URL-encoded text and
	 * count, the number of pictures; each picture is attached as a File body parameter uploadfile1
	 * to uploadfileN.
	 */
	private void sendAnswer(List<String> picList) {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://203.0.113.10:10006/anjiaobanService/answerManage/answer_save.action");
		urlBuffer.append("?askid=" + questionItem.getAskid());
		urlBuffer.append("&answerer=" + app.getGuardianrecord());
		try {
			// If encoding throws, anscontent is left out entirely and the request is still sent.
			urlBuffer.append("&anscontent=" + URLEncoder.encode(et_message.getText().toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuffer.append("&count=" + picList.size());
		if (picList != null && picList.size() != 0) {
			for (int i = 0; i < picList.size(); i++) {
				String fileName = picList.get(i);
				System.out.println("fileName****" + fileName);
				params.addBodyParameter("uploadfile" + (i + 1), new File(fileName));
			}

		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, urlBuffer.toString(), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				System.out.println(" ==========urlBuffer========== " + responseInfo.result);
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						String isopenStr = obj.getString("isopen");
						if (isopenStr.equals("1")) {
							// flag picks the toast text; only 2 counts as success, 3 embeds minis
							// as the minutes to wait, and a value outside 1 to 5 leaves the text
							// empty.
							int flag = Integer.parseInt(obj.getString("flag"));
							String minis = obj.getString("minis");
							String arrStr = "";
							switch (flag) {
							case 1:
								arrStr = "回答条数已经达到上限";
								break;
							case 2:
								arrStr = "回答成功";
								break;
							case 3:
								arrStr = "不能连续回答,请" + minis + "分钟后回答";
								break;
							case 4:
								arrStr = "系统异常";
								break;
							case 5:
								arrStr = "参数不合法";
								break;
							}
							if (flag == 2) {
								Toast.makeText(AnswerActivity.this, arrStr,Toast.LENGTH_LONG).show();
								// Reloading from page 1 with a cleared list makes the new answer
								// appear; the mapRefresh flags mark the three named screens as
								// needing a reload.
								page = 1;
								itemEntities.clear();
								loadAnswer();
								BaseData.mapRefresh.put("AllQuestionActivity", true);
								BaseData.mapRefresh.put("MyAnswerActivity", true);
								BaseData.mapRefresh.put("MyQuestionActivity", true);
								BaseData.answerPicturesCount=0;
								// Hides the soft keyboard using the decor view's window token;
								// peekDecorView can return null, hence the check.
								View view=getWindow().peekDecorView();  
								if(view!=null){  
								    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
								    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
								}  
								et_message.setText("");
							}else{
								Toast.makeText(AnswerActivity.this, arrStr,Toast.LENGTH_LONG).show();
							}
						}else{
							Intent intent = new Intent(AnswerActivity.this, QuestionsOpenActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				// Both success and failure discard the chosen pictures and hide the grid, whatever
				// the flag; the typed text is cleared only when flag is 2.
				handler.sendEmptyMessage(BaseData.ClearBimapPath);
				noScrollgridview.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				handler.sendEmptyMessage(BaseData.ClearBimapPath);
				noScrollgridview.setVisibility(View.GONE);
				Toast.makeText(AnswerActivity.this, R.string.timeout,Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 回答内容不能为空
	private boolean check() {
		boolean flag = true;
		if (TextUtils.isEmpty(et_message.getText().toString())) {
			flag = false;
			Toast.makeText(this, "请输入回答内容", Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camere:
			// The camera icon toggles the picture grid: showing it closes the keyboard, hiding it
			// also discards the chosen pictures.
			if (noScrollgridview.getVisibility() == View.GONE) {
				noScrollgridview.setVisibility(View.VISIBLE);
				AppUtil.closeInputMethod(this);
			} else {
				handler.sendEmptyMessage(BaseData.ClearBimapPath);
				noScrollgridview.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_send_answer:
			if (check()) {
				// Passes the live bitMapList, which the callbacks later clear through the handler.
				sendAnswer(bitMapList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Starts over from page 1; the list is cleared first because loadAnswer only appends.
		page = 1;
		itemEntities.clear();
		loadAnswer();
	}

	@Override
	public void onLoadMore() {
		// Advances before loading; loadAnswer's onFailure steps page back so the same page can be
		// retried.
		page++;
		loadAnswer();
	}

	public void backClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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

	/**
	 * AddBimapPath carries a semicolon-separated path string in msg.obj, such as "x.JPEG;", which
	 * split turns into one path because trailing empty strings are dropped. ClearBimapPath empties
	 * the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BaseData.AddBimapPath:
				String str = (String) msg.obj;
				System.out.println(" =========AddBimapPath========== " + str);
				if (str == null || str.equals("")) {
					return;
				} else {
					String[] arrStr = str.split(";");
					// The size is checked once before the loop, so a whole batch is added even
					// when it ends above 9.
					if (bitMapList.size() <= 9) {
						for (int i = 0; i < arrStr.length; i++) {
							bitMapList.add(arrStr[i]);
						}
					}

					gridAdapter.notifyDataSetChanged();
				}
				break;
			case BaseData.ClearBimapPath:
				if (bitMapList != null && bitMapList.size() > 0) {
					bitMapList.clear();
					gridAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared picture count and clears the paths as the screen goes away.
		BaseData.answerPicturesCount=0;
		handler.sendEmptyMessage(BaseData.ClearBimapPath);
		if (BaseData.mapHanlder.get("AnswerActivity") == handler) {
			BaseData.mapHanlder.remove("AnswerActivity");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" ==============onActivityResult1=   " + resultCode);
		// RESULT_OK expects a Bitmap under the "data" extra; it is written to a file and its path
		// posted to the handler, and the result is refused once 9 pictures are held.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (bitMapList.size() < 9) {
				if (data == null) {
					return;
				} else {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					String pathStr = writeBitmap(bitmap);
					Message msg = new Message();
					msg.what = BaseData.AddBimapPath;
					msg.obj = pathStr + ";";
					handler.sendMessage(msg);
				}

			} else {
				Toast.makeText(AnswerActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
			}

			break;
		// SEE_PICTURE returns the path under "url", which is removed from bitMapList.
		case AppValues.SEE_PICTURE:
			if (data == null) {
				return;
			} else {
				String path = (String) data.getExtras().get("url");
				System.out.println(" =====onActivityResult2 " + path);
				if (bitMapList.size() > 0) {
					bitMapList.remove(path);
				}
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Names the file after the current time in milliseconds and returns FileUtils.SDPATH plus that
	 * name plus ".JPEG".
	 */
	public String writeBitmap(Bitmap bmp) {
		String newStr = String.valueOf(System.currentTimeMillis());
		FileUtils.saveBitmap(bmp, newStr);
		return FileUtils.SDPATH + newStr + ".JPEG";
	}
}
