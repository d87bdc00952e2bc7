/*
 * Lets a parent compose either a question with a chosen subject or a topic post, attach pictures,
 * and upload it all in one multipart POST. The mode comes from the "comeFrom" intent extra and
 * picks the title, the hints, the send checks and the request to use. Picture file paths live in
 * bitMapList, the same list the grid adapter shows. Additions and clears go through the handler,
 * which is registered in BaseData.mapHanlder under the key also given to ChoosePicPopupWindow.
 * After a response or a failure, each send clears the list and dismisses the progress dialog.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.renrara.parentsmanager.adapter.PicForGridViewAdapter;
import com.renrara.parentsmanager.domain.AppValues;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.ClassBean;
import com.renrara.parentsmanager.util.FileUtils;
import com.renrara.parentsmanager.view.NoScrollGridView;
import com.renrara.parentsmanager.widget.ChoosePicPopupWindow;
import com.renrara.parentsmanager.widget.DisciplinePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问和发布话题
 * 
 */
public class SendHomeworkMessageActivity extends Activity {

	private TextView btn_send;
	private NoScrollGridView noScrollgridview;
	private LinearLayout ll_class;
	/**
	 * Shared by reference with PicForGridViewAdapter, so every change here must be followed by
	 * gridAdapter.notifyDataSetChanged() to show on screen.
	 */
	public List<String> bitMapList = new ArrayList<>();
	private PicForGridViewAdapter gridAdapter;
	private TextView tvClass;
	private DisciplinePopupWindow subjectWindow;
	private ChoosePicPopupWindow choosePicPopupWindow;
	private ProgressDialog progressDialog;
	private ParentsManagerApp app;
	private int dataFrom;
	/**
	 * Accepted values of the "comeFrom" extra; with the default 0 neither mode applies, the title
	 * stays unchanged and the send button does nothing.
	 */
	public static final int SEND_QUESTION = 0x02;
	public static final int SEND_FRIEND = 0x03;
	private EditText editContent;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_homework_question);
		progressDialog = new ProgressDialog(this);
		app = (ParentsManagerApp) getApplication();
		dataFrom = getIntent().getIntExtra("comeFrom", 0);
		// The handler field is set when the instance is constructed, so it already exists here;
		// onDestroy removes this entry again.
		BaseData.mapHanlder.put("SendHomeworkMessageActivity", handler);
		Init();
		initData(dataFrom);
	}

	private void initData(int comeFrom) {
		switch (comeFrom) {
		case SEND_QUESTION:
			tvTitle.setText("提问");
			tvClass.setHint("请选择科目");
			editContent.setHint("请输入问题内容");
			break;

		case SEND_FRIEND:
			tvTitle.setText("发布话题");
			// Topic posts have no subject, so the subject row is hidden and its click listener
			// can't open the subject popup.
			ll_class.setVisibility(View.GONE);
			editContent.setHint("这一刻的想法......");
			break;

		default:
			break;
		}
	}

	public void Init() {
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		btn_send = (TextView) findViewById(R.id.btn_send);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		tvClass = (TextView) findViewById(R.id.tvClass);
		editContent = (EditText) findViewById(R.id.editContent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		noScrollgridview.setSelector(new ColorDrawable(0));
		gridAdapter = new PicForGridViewAdapter(this, bitMapList, noScrollgridview);
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position equals the number of paths only for the cell just past the
				// last picture; any lower position is an existing picture.
				if (arg2 == bitMapList.size()) {
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the picture chooser pops up over the window.
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					choosePicPopupWindow = new ChoosePicPopupWindow(SendHomeworkMessageActivity.this,
							noScrollgridview, "SendHomeworkMessageActivity");// 图片选择控件
					// Records how many pictures are already attached; send success, onDestroy and
					// the question response reset it to 0.
					BaseData.answerPicturesCount = bitMapList.size();
				} else {
					Intent intent = new Intent(SendHomeworkMessageActivity.this, PhotoActivity.class);
					intent.putExtra("ID", bitMapList.get(arg2));
					// Opens the tapped picture by its path; the result is handled in
					// onActivityResult, which looks only at the result code, not at 102.
					startActivityForResult(intent, 102);
				}
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SEND_QUESTION == dataFrom) {
					if (checkQuestion()) {
						sendQuestion(bitMapList);
					}
				} else if (SEND_FRIEND == dataFrom) {
					if (TextUtils.isEmpty(editContent.getText().toString())) {
						// The field's own hint doubles as the error message, so changing a hint in
						// initData also changes this toast.
						Toast.makeText(SendHomeworkMessageActivity.this, editContent.getHint().toString(),
								Toast.LENGTH_LONG).show();
					} else {
						sendFriend(bitMapList);
					}
				}

			}
		});

		ll_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				List<ClassBean> disciplineLists = new ArrayList<ClassBean>();
				String[] subjectArray = getResources().getStringArray(R.array.subject_list);
				// The loop stops one short, so the last array entry never becomes a subject; for a
				// 4-entry array the beans get scope ids 1, 2 and 3.
				for (int i = 0; i < subjectArray.length - 1; i++) {
					ClassBean classBean = new ClassBean();
					classBean.setClassName(subjectArray[i]);
					classBean.setScopeId(i + 1);
					disciplineLists.add(classBean);
				}

				subjectWindow = new DisciplinePopupWindow(SendHomeworkMessageActivity.this, disciplineLists);
				int location[] = new int[2];
				findViewById(R.id.ll_send).getLocationOnScreen(location);
				// The popup's top-left corner is placed at the on-screen position of R.id.ll_send.
				subjectWindow.showAtLocation((View) findViewById(R.id.ll_send), Gravity.NO_GRAVITY, location[0], location[1]);
			}
		});

	}

	public void setTvClass(String strClass) {
		// An empty value leaves the current subject text unchanged.
		if (!TextUtils.isEmpty(strClass)) {
			tvClass.setText(strClass);
		}
	}

	/**
	 * 提问文字和科目是否填写
	 */
	private boolean checkQuestion() {
		boolean isPass = false;
		// Subject is checked before content, so at most one toast is shown, naming the first empty
		// field.
		if (TextUtils.isEmpty(tvClass.getText().toString())) {
			Toast.makeText(this, tvClass.getHint().toString(), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(editContent.getText().toString())) {
			Toast.makeText(this, editContent.getHint().toString(), Toast.LENGTH_LONG).show();
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * 提问
	 * 
	 * @param picList
	 *            问题附加图片
	 */
	private void sendQuestion(final List<String> picList) {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		StringBuffer str = new StringBuffer();
		str.append("http://203.0.113.10:10006/anjiaobanService/askManage/ask_save.action");
		str.append("?asksender=" + app.getGuardianrecord());
		// 问题
		try {
			// If encoding throws, the askcontent parameter is left out of the URL and the request
			// is still sent.
			str.append("&askcontent=" + java.net.URLEncoder.encode(editContent.getText().toString(), "UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Reads the subject picked in the popup; the check on tvClass runs first, but the scope id
		// comes from the popup, not from the text.
		str.append("&askcourserecord=" + subjectWindow.getClickItem().getScopeId());

		// Tells the server how many files follow, named uploadfile1 to uploadfileN; for two
		// pictures count=2 and the parts are uploadfile1 and uploadfile2.
		str.append("&count=" + picList.size());

		str.append("&userrecord=" + ((ParentsManagerApp) getApplication()).getGuardianrecord());
		str.append("&opType=9");
		str.append("&opNum=4");
		if (picList.size() != 0) {
			for (int i = 0; i < picList.size(); i++) {
				System.out.println("fileName****" + picList.get(i));
				params.addBodyParameter("uploadfile" + (i + 1), new File(picList.get(i)));
			}
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, str.toString(), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.v(responseInfo.result);
				System.out.println(" ===============sendQuestion=== " + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// An isopen value other than "1" sends the user to QuestionsOpenActivity
					// instead of reading flag.
					if (obj.getString("isopen").equals("1")) {
						int flag = Integer.parseInt(obj.getString("flag"));
						String minis = obj.getString("minis");
						String arrStr = "";

						// Maps the server flag to a message; a flag outside 1 to 5 leaves arrStr
						// empty, so no toast is shown below.
						switch (flag) {
						case 1:
							arrStr = "提问条数已经达到上限";
							break;
						case 2:
							arrStr = "发送成功";
							break;
						case 3:
							arrStr = "不能连续提问,请" + minis + "分钟后回答";
							break;
						case 4:
							arrStr = "系统异常";
							break;
						case 5:
							arrStr = "参数不合法";
							break;

						default:
							break;
						}

						if (flag == 2) {
							Toast.makeText(SendHomeworkMessageActivity.this, arrStr, Toast.LENGTH_LONG).show();
							// Marks the three question lists in BaseData.mapRefresh so they
							// reload, then closes this screen.
							BaseData.mapRefresh.put("AllQuestionActivity", true);
							BaseData.mapRefresh.put("MyAnswerActivity", true);
							BaseData.mapRefresh.put("MyQuestionActivity", true);
							BaseData.answerPicturesCount = 0;
							finish();
						} else {
							if (!arrStr.equals("")) {
								Toast.makeText(SendHomeworkMessageActivity.this, arrStr, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Intent intent = new Intent(SendHomeworkMessageActivity.this, QuestionsOpenActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A missing key or a non-JSON body ends up here with no toast, but the cleanup
					// below still runs.
					e.printStackTrace();
				}
				BaseData.answerPicturesCount = 0;
				// Runs for every parsed or unparsed response, so attached pictures are dropped
				// even when the server rejects the question.
				handler.sendEmptyMessage(BaseData.ClearBimapPath);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v("upload pic", "**************** upload pic fails");
				// On failure the pictures are cleared too, so the user must pick them again before
				// retrying.
				handler.sendEmptyMessage(BaseData.ClearBimapPath); // 清空照片
				Toast.makeText(SendHomeworkMessageActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 发表动态
	 * 
	 * @param picList
	 *            话题附加图片
	 */
	private void sendFriend(final List<String> picList) {
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		StringBuffer str = new StringBuffer();
		str.append("http://203.0.113.10:10006/anjiaobanService/relationshipManage/relationshipManage_save.action");

		/** 监护人编号 */
		str.append("?userrecord=" + app.getGuardianrecord());

		/** 话题内容 */
		try {
			str.append("&msgcontent=" + java.net.URLEncoder.encode(editContent.getText().toString(), "UTF-8"));
			// The same text goes out under two parameter names, msgcontent and anscontent.
			str.append("&anscontent=" + java.net.URLEncoder.encode(editContent.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The circle id is passed on only when the starting intent carried a non-empty
		// circlerecord.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("circlerecord"))) {
			str.append("&circlerecord=" + getIntent().getStringExtra("circlerecord"));
		}

		/** 附加图片数量 */
		str.append("&count=" + picList.size());

		if (picList.size() != 0) {
			for (int i = 0; i < picList.size(); i++) {
				params.addBodyParameter("uploadfile" + (i + 1), new File(picList.get(i)));
			}
		}
		HttpUtils http = new HttpUtils();
		Log.v("friend url", str.toString());
		System.out.println(" =======urlBuffer======    " + str.toString());
		http.send(HttpRequest.HttpMethod.POST, str.toString(), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.v(responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.getBoolean("flag")) {
						Toast.makeText(SendHomeworkMessageActivity.this, "发送成功", Toast.LENGTH_LONG).show();
						// Lets the caller that started this screen for a result know that a post
						// was made.
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Toast.makeText(SendHomeworkMessageActivity.this, "发送失败,请重试", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(BaseData.ClearBimapPath);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v("upload pic", "**************** upload pic fails");
				handler.sendEmptyMessage(BaseData.ClearBimapPath); // 清空照片
				Toast.makeText(SendHomeworkMessageActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode. RESULT_OK brings a new camera bitmap,
		// while AppValues.SEE_PICTURE names a path to remove.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Nine pictures is the limit; at nine or more the new bitmap is discarded with a
			// toast.
			if (bitMapList.size() < 9) {
				if (data != null) {
					Bundle extras = data.getExtras();
					// The "data" extra holds a Bitmap, which writeBitmap saves to a file before
					// its path is queued.
					Bitmap bitmap = (Bitmap) extras.get("data");
					String pathStr = writeBitmap(bitmap);
					Message msg = new Message();
					msg.what = BaseData.AddBimapPath;
					// The trailing ";" matches the separator the handler splits on, so this
					// message yields one path.
					msg.obj = pathStr + ";";
					handler.sendMessage(msg);
				}
			} else {
				Toast.makeText(SendHomeworkMessageActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case AppValues.SEE_PICTURE:
			if (data != null) {
				String path = (String) data.getExtras().get("url");
				if (bitMapList.size() > 0) {
					// Removes the first entry equal to the returned path and does nothing if that
					// path isn't in the list.
					bitMapList.remove(path);
				}
				gridAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void backClick(View view) {
		finish();
		// The slide animation has to be set right after finish() to apply to this exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through backClick so it gets the same exit animation.
		backClick(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session covers only the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted to this instance's own handler, which still runs after destruction and clears the
		// shared list.
		handler.sendEmptyMessage(BaseData.ClearBimapPath); // 清空照片
		BaseData.answerPicturesCount = 0;
		// Removes the entry only if it still holds this instance's handler, so a newer instance
		// registered under the same key keeps its entry.
		if (BaseData.mapHanlder.get("SendHomeworkMessageActivity") == handler) {
			BaseData.mapHanlder.remove("SendHomeworkMessageActivity");
		}
	}

	public String writeBitmap(Bitmap bmp) {
		// Current time in milliseconds names the file; if it is 123456, the returned path is
		// FileUtils.SDPATH + "123456.JPEG".
		String newStr = String.valueOf(System.currentTimeMillis());
		FileUtils.saveBitmap(bmp, newStr);
		StringBuffer str = new StringBuffer();
		str.append(FileUtils.SDPATH + newStr + ".JPEG");

		return str.toString();

	}

	/**
	 * Every change to bitMapList from messages happens here on the main thread, whether it comes
	 * from onActivityResult, the callbacks or any code that holds this handler through
	 * BaseData.mapHanlder.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BaseData.AddBimapPath:
				String str = (String) msg.obj;
				System.out.println("  ========AddBimapPath==========  " + str);
				if (str != null && !str.equals("")) {
					// One message can carry several paths: "a;b;" splits into "a" and "b", since
					// split drops the trailing empty piece.
					String arrStr[] = str.split(";");
					// The size is checked once before the loop, so every piece of one message is
					// added even if that takes the list past nine.
					if (bitMapList.size() <= 9) {
						for (int i = 0; i < arrStr.length; i++) {
							bitMapList.add(arrStr[i]);
						}
					}
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case BaseData.ClearBimapPath:
				// Clearing an empty list is skipped, which also avoids an extra grid redraw.
				if (bitMapList != null && bitMapList.size() > 0) {
					bitMapList.clear();
					gridAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

}
