/*
 * Drives the sign-in and sign-up screen: one layout holds a login page and a registration page
 * toggled by two image buttons, plus a two-state switch whose flag field picks the role (true
 * sends 0, false sends 1) for every request. Login runs from onLoginClick through checkLocalIp,
 * which reuses a cached host list or fetches one, then login. The network tasks report back
 * through onTaskCompleted with the request code they were built with (0 verify code, 2 host for
 * registration, 7 login, 8 host chosen, 9 registered). A successful login response is parsed by
 * initLoginData into the shared WjxApp and preferences, and then MainActivity replaces this
 * screen.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetClassAndCourseTask;
import com.example.mytasks.GetIpTask;
import com.example.mytasks.GetUpdateInfoTask;
import com.example.mytasks.GetVerifyCodeTask;
import com.example.mytasks.LoginTask;
import com.example.mytasks.RegistTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.TelephoneInfo;
import com.example.util.UtilStatic;
import com.example.util.UtilsJson;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.util.advRunnable;
import com.example.view.DIYAlertDialogs;
import com.example.view.FLoatWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the completion listener for every async task it starts and as the click listener for the
 * protocol text; onTaskCompleted dispatches on the integer each task was created with.
 */
public class LoginActivity extends Activity implements OnTaskCompletedListener,
		View.OnClickListener {

	/**
	 * Application object that receives the session state parsed from the login response and holds
	 * the activity list trimmed in onResume.
	 */
	private WjxApp myApp;
	private Context mContext;
	private EditText mobile, psw, regMobile, yzmText, reg_bt_pwd,
			reg_bt_pwd_chk;
	/**
	 * phone_num is shared between both pages: it is set by onLoginClick or onGetVerifyCodeClick
	 * and read later by checkLocalIp, getIPForRegist and case 9 of onTaskCompleted.
	 */
	private String phone_num, phone_pwd, regUrl, reg_pwd;
	/**
	 * Holds the code returned by the verify-code task; starting empty makes onRegistClick refuse
	 * to register until a code has arrived.
	 */
	private String yzm = "";
	private TextView protocalTv;
	private TextView pwd_chk_tip, login_turnon, login_turnoff;
	/**
	 * True means role value 0 and false means 1; it is flipped by the switch in selectRole and
	 * read wherever a request needs the role. The locals named flag in initLoginData and
	 * checkLoginOk shadow it.
	 */
	private boolean flag = true;
	private String imsi = null;
	/**
	 * Created by showDialog; dismissDialog uses it directly, so it must run only after showDialog.
	 */
	public Dialog dialog;
	/**
	 * Only read in case 30, where true keeps students whose school_grade is "0" and false keeps
	 * those with "1".
	 */
	private boolean isPreSchool = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// init must run before selectPage and selectRole, because those attach listeners to views
		// that init looks up.
		loginActivity_instace = this;
		init();
		selectPage();
		selectRole();
		TelephoneInfo telephoneInfo = new TelephoneInfo(this);
		imsi = telephoneInfo.getIMSI();
		findViewById(R.id.support_tv).setVisibility(View.VISIBLE);
		protocalTv = (TextView) findViewById(R.id.protocal_tv);
		protocalTv.setVisibility(View.VISIBLE);
		protocalTv.setOnClickListener(this);
		// 填充“是否接受服务协议”的TextView
		boolean has_protocol = (Boolean) UtilsSP.get(mContext, "has_protocol",
				false);
		// The stored has_protocol value is written by the agree button in showProtocol, so the
		// text reflects an earlier acceptance.
		if (has_protocol)
			protocalTv.setText(getResources().getString(
					R.string.ck_protocal_true));
		else
			protocalTv.setText(getResources()
					.getString(R.string.ck_protocal_false));

	}

	/**
	 * 弹出“服务协议”
	 */
	private void showProtocol() {
		String xieyi = getResources().getString(R.string.xieyi);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("服务协议");
		builder.setMessage(xieyi);

		// Agreeing persists has_protocol and updates the text at once; cancelling changes nothing
		// stored.
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 表示同意了服务协议
				UtilsSP.put(mContext, "has_protocol", true);
				protocalTv.setText(getResources().getString(
						R.string.ck_protocal_true));
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 表示不同意服务协议
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 检测更新信息
	 */
	private void checkUpdateInfo() {
		String url = Globals.Main_DOMAIN + "version.php?act=select&type=0";
		GetUpdateInfoTask getUpdateInfoTask = new GetUpdateInfoTask(this);
		getUpdateInfoTask.execute(url);
	}

	private void selectRole() {

		login_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap swaps the backgrounds and text colours of the two labels and flips
				// flag; with flag true the on label gets white text and the off label grey.
				if (flag) {
					login_turnoff.setBackgroundResource(R.drawable.swoffbg1);
					login_turnon.setBackgroundResource(R.drawable.swoffbg2);
					login_turnon.setTextColor(getResources().getColor(
							R.color.grey));
					login_turnoff.setTextColor(getResources().getColor(
							R.color.white));
					flag = false;
				} else {
					login_turnon.setBackgroundResource(R.drawable.swoffbg1);
					login_turnoff.setBackgroundResource(R.drawable.swoffbg2);
					login_turnon.setTextColor(getResources().getColor(
							R.color.white));
					login_turnoff.setTextColor(getResources().getColor(
							R.color.grey));
					flag = true;
				}
			}
		});
	}

	private LinearLayout login_switch;

	private void selectPage() {

		regBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only visibility changes, so anything typed on either page is kept when
				// switching.
				loginPage.setVisibility(View.GONE);
				regPage.setVisibility(View.VISIBLE);

			}
		});
		loginBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPage.setVisibility(View.VISIBLE);
				regPage.setVisibility(View.GONE);
			}
		});

	}

	private ImageView loginBut, regBut;
	private LinearLayout loginPage, regPage;
	private CheckBox xieyi, rem_pwd;

	private void init() {
		// mContext is assigned first because later listeners and UtilsSP calls use it.
		mContext = this;
		myApp = (WjxApp) getApplication();
		mobile = (EditText) findViewById(R.id.mobile);
		psw = (EditText) findViewById(R.id.psw);
		loginPage = (LinearLayout) findViewById(R.id.login_page);
		regPage = (LinearLayout) findViewById(R.id.reg_pag);
		login_switch = (LinearLayout) findViewById(R.id.login_switch1);
		regBut = (ImageView) findViewById(R.id.login_but);
		regMobile = (EditText) findViewById(R.id.reg_mobile);
		loginBut = (ImageView) findViewById(R.id.cancel_reg);
		yzmText = (EditText) findViewById(R.id.yzm);
		login_turnon = (TextView) findViewById(R.id.login_turn_on);
		login_turnoff = (TextView) findViewById(R.id.login_turn_off);
		xieyi = (CheckBox) findViewById(R.id.xieyi);
		reg_bt_pwd = (EditText) findViewById(R.id.reg_pwd);
		reg_bt_pwd_chk = (EditText) findViewById(R.id.reg_pwd_chk);
		pwd_chk_tip = (TextView) findViewById(R.id.pwd_chk_tip);
		rem_pwd = (CheckBox) findViewById(R.id.rem_pwd);

		// Any edit of the number clears the password field, so a remembered password is not sent
		// with a different number.
		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				psw.setText("");
			}
		});
		String localMobile = (String) UtilsSP.get(this, "mobile", "");
		String localPwd = (String) UtilsSP.get(this, "psw", "");
		// Reads the password field before the saved values are filled in below.
		myApp.setPassword(psw.getText().toString());
		if (!TextUtils.isEmpty(localMobile)) {
			mobile.setText(localMobile);
			if (!TextUtils.isEmpty(localPwd)) {
				// The password is filled after the number, because setting the number fires the
				// watcher above and would clear a password set earlier.
				psw.setText(localPwd);
				rem_pwd.setChecked(true);
			}
		}
		// The agreement text is shown only when the click leaves the box checked; unchecking shows
		// nothing.
		xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xieyi.isChecked()) {
					String xieyi = getResources().getString(R.string.xieyi);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("服务协议");
					builder.setMessage(xieyi);

					builder.setPositiveButton("已阅读", null);
					builder.show();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes every tracked activity except the last entry; with three entries, indices 0 and
		// 1 are finished.
		if (myApp.activityList.size() > 1) {
			int count = myApp.activityList.size() - 1;
			for (int i = 0; i < count; i++) {
				myApp.activityList.get(i).finish();
			}
		}
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	// --------技术支持------------------
	public void onTechSupportClick(View view) {
		// Opens the support page inside WebViewActivity, passing the address and title as extras.
		Intent it = new Intent(this, WebViewActivity.class);
		String url = "http://www.support-site.example/about/";
		it.putExtra("url", url);
		it.putExtra("title", "微家校");
		this.startActivity(it);
	}

	public static LoginActivity loginActivity_instace = null;

	/**
	 * 分析服务器登录请求返回来的数据
	 */
	public boolean initLoginData(String data, Context mContext, WjxApp myApp) {
		// This local shadows the role field; the method returns false only when parsing throws.
		boolean flag = true;
		try {
			JSONObject jObject = new JSONObject(data);
			// initCommonData sets isTeacher from this response, so the check below sees the new
			// value.
			initCommonData(myApp, jObject);
			if (myApp.getIsTeacher() == 1) {
				getClassListAndCourseList();
			}
			// The remaining fields are read only for this version type; for other types nothing
			// here starts MainActivity.
			if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
				// getInt throws when a key is missing, which jumps to the catch and returns false
				// after the common data has already been stored.
				int isguangdong = jObject.getInt("isguangdong");
				myApp.setIsguangdong(isguangdong);
				int interfacetype = jObject.getInt("interface");
				myApp.setInterfaceType(interfacetype);
				int isFuncOpen = jObject.getInt("isopen");// 功能是否开放
				myApp.setIsFuncOpen(isFuncOpen);
				int ishavePartner = jObject.getInt("ishave_partner"); // 有无合作方
				myApp.setIsHavePartner(ishavePartner);
				if (jObject.has("talktitle")) {
					String talktitle = jObject.getString("talktitle");
					myApp.setTalkTitle(talktitle);
				}
				if (jObject.has("talkcount")) {
					String talkcount = jObject.getString("talkcount");
					myApp.setTalkcount(talkcount);
				}
				if (jObject.has("talkurl")) {
					String talkurl = jObject.getString("talkurl");
					myApp.setTalkUrl(talkurl);
				}
				if (jObject.has("shareurl")) {
					String shareurl = jObject.getString("shareurl");
					myApp.setShareUrl(shareurl);
				}

				// Parent branch: each student object's keys are copied into a string map and
				// appended to the listMap field, which is not cleared here and is filtered again
				// by case 30.
				if (myApp.getIsTeacher() == 0) {
					// 解析学生信息
					JSONArray jsonStudent = new JSONArray(
							jObject.getString("student"));
					// An empty student list only warns; the flow still continues to MainActivity.
					if (jsonStudent.length() <= 0) {
						UtilsToast.showLongToast(mContext, "孩子信息为空");
					}
					List<String> adv_list = new ArrayList<String>();
					for (int i = 0; i < jsonStudent.length(); i++) {
						JSONObject objStudent = jsonStudent.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						Iterator<String> it = objStudent.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = objStudent.getString(key);
							map.put(key, value);
						}
						String schoolGrade = map.get("school_grade");
						if (schoolGrade.equals("0")) {
						}
						listMap.add(map);
						JSONArray jsonArray = new JSONArray(
								objStudent.getString("ads"));
						// Every ads entry of every student contributes its imgurl to one combined
						// list.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = new JSONObject(
									jsonArray.getString(j));
							adv_list.add(jsonObject.getString("imgurl"));
						}
					}
					SharedPreferences advSP = mContext.getSharedPreferences(
							"adv", Context.MODE_PRIVATE);
					// The image addresses are handed to advRunnable on a background thread
					// together with the adv preferences.
					Thread thread = new Thread(new advRunnable(advSP, adv_list));
					thread.start();
					// 初始化学生信息
					initStudentInfo(myApp, listMap);

					selectActivityToStart();
				} else {
					// Teachers go straight on; their class and course data was requested above.
					startWeiJiaXiaoAcitvity();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UtilsToast.showLongToast(mContext, "analysis server data error");
			flag = false;
		}
		return flag;
	}

	/**
	 * 保存一些常用数据
	 * 
	 * @param myApp
	 * @param jObject
	 * @throws JSONException
	 */
	private void initCommonData(WjxApp myApp, JSONObject jObject)
			throws JSONException {
		// Stores the DOMAIN that login just set, so later sessions know which server was used.
		UtilsSP.put(mContext, "domain", Globals.DOMAIN);
		JSONArray jsonArray = jObject.getJSONArray("logoarr");
		List<HashMap<String, String>> list = UtilsJson
				.convertJsonArray2List(jsonArray);
		myApp.setBannerList(list);
		myApp.setBannerUrl(jObject.getString("logourl"));
		// Parent data sits in a nested parents object sent as a string; it is written both to
		// preferences and to the app object.
		if (jObject.getInt("isteacher") == 0) { // 家长
			JSONObject jsonParents = new JSONObject(
					jObject.getString("parents"));
			String mobile = jsonParents.getString("mobile");
			String userId = jsonParents.getString("id");
			String userName = jsonParents.getString("name");
			String status = jsonParents.getString("status");
			int isTeacher = jObject.getInt("isteacher");

			UtilsSP.put(mContext, "mobile", mobile);
			UtilsSP.put(mContext, "parentid", userId);
			UtilsSP.put(mContext, "parentname", userName);
			UtilsSP.put(mContext, "status", status);
			UtilsSP.put(mContext, "isteacher", isTeacher);

			myApp.setUserId(userId);
			myApp.setUserName(userName);
			myApp.setMobile(mobile);
			myApp.setStatus(status);
			myApp.setIsTeacher(isTeacher);
			myApp.setToken(jsonParents.getString("rctoken"));
		} else if (jObject.getInt("isteacher") == 1) { // 老师
			myApp.setUserId(jObject.getString("id"));
			myApp.setUserName(jObject.getString("name"));
			myApp.setMobile(jObject.getString("mobile"));
			myApp.setIsTeacher(jObject.getInt("isteacher"));
			myApp.setToken(jObject.getString("rctoken"));
			myApp.setJsonTeacher(jObject);
			JSONArray adsArray = new JSONArray(jObject.getString("ads"));
			List<String> adv_list = new ArrayList<String>();
			for (int j = 0; j < adsArray.length(); j++) {
				JSONObject jsonObject = new JSONObject(adsArray.getString(j));
				adv_list.add(jsonObject.getString("imgurl"));
			}
			SharedPreferences advSP = mContext.getSharedPreferences("adv",
					Context.MODE_PRIVATE);
			Thread thread = new Thread(new advRunnable(advSP, adv_list));
			thread.start();

		}
	}

	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

	/**
	 * Builds one id and name pair per student, so two children in the same class give two
	 * identical entries in the class list.
	 */
	private static void initStudentInfo(WjxApp myApp,
			List<Map<String, String>> studentList) throws JSONException {
		myApp.setStudentList(studentList);
		myApp.setStudent(UtilStatic
				.convertHashListToJsonStudenInfoList(studentList));
		// 所有班级数据
		List<Map<String, String>> stuList = myApp.getStudentList();
		JSONArray classArray = new JSONArray();
		for (Map<String, String> map : stuList) {
			String classid = map.get("classid");
			String classname = map.get("classname");
			JSONObject clasJsonObject = new JSONObject();
			clasJsonObject.put("id", classid);
			clasJsonObject.put("name", classname);
			classArray.put(clasJsonObject);
		}
		myApp.setRenk_classList(classArray);
		// The same JSON student list is saved under studentsinfo so it survives a restart.
		UtilsSP.put(myApp.getApplicationContext(), "studentsinfo",
				UtilStatic
						.convertHashListToJsonStudenInfoList(studentList));

	}

	private void selectActivityToStart() {
		startWeiJiaXiaoAcitvity();
	}

	private void startWeiJiaXiaoAcitvity() {
		// The float window is built with the application context, so it can outlive this activity;
		// finish then removes the login screen from the back stack.
		FLoatWindow fLoatWindow = new FLoatWindow(getApplicationContext(), myApp);
		myApp.setfLoatWindow(fLoatWindow);
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * 老师获取班级数据和课程数据
	 */
	private void getClassListAndCourseList() {
		// The result is handled inside GetClassAndCourseTask, which is given only the app object.
		String url = APIs.getClassAndCourseInfo(myApp.getUserId_2(), 0);
		new GetClassAndCourseTask(myApp).execute(url);
	}

	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void onForgetPwdClick(View view) {
		Intent intent = new Intent(this, ForgetPwdFirstActivity.class);
		// Passes the role chosen on the switch so the reset flow uses the same role.
		intent.putExtra("isteacher", flag ? 0 : 1);
		this.startActivity(intent);
	}

	/**
	 * 发送验证码
	 */
	public void onGetVerifyCodeClick(View view) {
		// 检查手机号码是否为空
		phone_num = regMobile.getText().toString();
		// An empty number shows a toast and focuses the field; otherwise the chain runs
		// getIPForRegist, case 2, getVerifyCode and then case 0.
		if (phone_num.isEmpty()) {
			UtilsToast.showLongToast(mContext, "请输入电话号码");
			regMobile.setFocusable(true);
			regMobile.setFocusableInTouchMode(true);
			regMobile.requestFocus();
			regMobile.requestFocusFromTouch();
		} else {
			getIPForRegist();
		}
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void onLoginClick(View view) {
		// The network check comes first, so no field is validated while offline.
		if (!UtilStatic.isConnect(mContext)) {
			Toast.makeText(mContext, "当前无网络，请查看网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			phone_num = mobile.getText().toString();
			phone_pwd = psw.getText().toString();
			// Empty fields only move focus; no message is shown.
			if (TextUtils.isEmpty(phone_num)) {
				mobile.requestFocus();
			} else if (TextUtils.isEmpty(phone_pwd)) {
				psw.requestFocus();
			} else {
				// With the box checked the password is saved; unchecked, the saved one is
				// overwritten with an empty string.
				if (rem_pwd.isChecked()) {
					UtilsSP.put(mContext, "psw", phone_pwd);
				} else {
					UtilsSP.put(mContext, "psw", "");
				}
				// The dialog is shown before checkLocalIp because each branch there either
				// dismisses it or leads to case 7, which does.
				showDialog();
				checkLocalIp();
				// Saved after checkLocalIp on purpose: that method compares phone_num with the
				// previously saved number, and saving first would make them always match.
				UtilsSP.put(mContext, "mobile", phone_num);
			}
		}
	}

	public void showDialog() {
		dialog = DIYAlertDialogs.createLoadingDialog(mContext, "登录中...");
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void onRegistClick(View view) {
		String pwd = reg_bt_pwd.getText().toString();
		String pwd2 = reg_bt_pwd_chk.getText().toString();
		// Whitespace-only input counts as empty, but the untrimmed password is what gets compared
		// and sent.
		if (pwd.trim().equals("") || pwd2.trim().equals("")) {
			Toast.makeText(mContext, "请检查密码是否为空", Toast.LENGTH_LONG).show();
		} else {
			if (pwd.equals(pwd2)) {
				pwd_chk_tip.setTextColor(getResources().getColor(R.color.pass));
				pwd_chk_tip.setText("提示：密码一致");
				reg_pwd = pwd;
				// Checks run in order: agreement accepted, code typed, code received from the
				// server, then typed code equal to the received one.
				if (xieyi.isChecked()) {
					if (yzmText.getText().toString().equals("")) {
						Toast.makeText(mContext, "验证码为空！", Toast.LENGTH_LONG)
								.show();
					} else if (yzm.equals("")) {
						Toast.makeText(mContext, "请重新获取验证码！", Toast.LENGTH_LONG)
								.show();
					} else {
						if (!yzmText.getText().toString().equals(yzm)) {
							Toast.makeText(mContext, "验证码输入错误！",
									Toast.LENGTH_LONG).show();
							yzmText.setFocusable(true);
							yzmText.setFocusableInTouchMode(true);
							yzmText.requestFocus();
							yzmText.requestFocusFromTouch();
						} else {
							// 注册账号
							regUrl = Globals.DOMAIN
									+ "index.php?r=webInterface/register"
									+ "&mobile="
									+ Uri.encode(regMobile.getText().toString())
									+ "&password=" + Uri.encode(reg_pwd) + "&isteacher="
									+ (flag ? 0 : 1);
							// Request code 9 makes onTaskCompleted return to the login page when
							// registration finishes.
							RegistTask registTask = new RegistTask(this, 9,
									this);
							registTask.execute(regUrl);
						}
					}
				} else {
					Toast.makeText(mContext, "请阅读服务协议！", Toast.LENGTH_LONG)
							.show();
				}
			} else {

				pwd_chk_tip.setText("提示：密码不一致");
				pwd_chk_tip.setTextColor(getResources()
						.getColor(R.color.warning));
			}
		}

	}

	/**
	 * 获取ip地址
	 * 
	 */
	private void getIPForRegist() {
		// Request code 2 sends the result on to getVerifyCode through onTaskCompleted.
		String getIpUrl = Globals.Main_DOMAIN + "index.php?act=select"
				+ "&mobile=" + Uri.encode(phone_num) + "&flag=" + (flag ? 0 : 1);
		GetIpTask ipTask = new GetIpTask(this, 2, this);
		ipTask.execute(getIpUrl);
	}

	/**
	 * 检验缓存中是否有ip列表
	 */
	private void checkLocalIp() {
		String ipList = (String) UtilsSP.get(mContext, "iplist", "");
		String mobile = (String) UtilsSP.get(mContext, "mobile", "");
		try {
			// A fresh host list is fetched when none is cached or when the typed number differs
			// from the last saved one; otherwise the cached list is used.
			if (ipList.equals("") || !phone_num.equals(mobile)) {
				String url = APIs.getIp(phone_num, flag ? 0 : 1);
				GetIpTask ipTask = new GetIpTask(this, 8, this);
				ipTask.execute(url);
			} else {
				JSONArray ipArray = new JSONArray(ipList);
				int lenght = ipArray.length();
				// One cached entry logs in directly, two or more open a chooser, and an empty list
				// just closes the loading dialog.
				if (lenght == 1) {
					ipArray.getJSONObject(0);
					String host = "www.school-server.example";
					login(host);
				} else if (lenght >= 2) {
					selectSchool(ipArray, lenght);
				} else {
					dismissDialog();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A cached list that does not parse also closes the dialog, so the user is not left
			// waiting.
			dismissDialog();
		}
	}

	private String selectedHost;

	/**
	 * 选择学校
	 * 
	 * @param ipArray
	 * @param lenght
	 */
	private void selectSchool(JSONArray ipArray, int lenght) {
		// items and hostList are filled in the same order, so the dialog's chosen index can be
		// used directly on hostList.
		final List<String> hostList = new ArrayList<String>();
		String[] items = new String[lenght];
		for (int i = 0; i < lenght; i++) {
			try {
				items[i] = ipArray.getJSONObject(i).getString("name");
				hostList.add(ipArray.getJSONObject(i).getString("host"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new AlertDialog.Builder(mContext)
				.setTitle("请选择学校")
				.setIcon(R.drawable.home)
				.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectedHost = hostList.get(which);
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LoginActivity) mContext)
								.onTaskCompleted(8, selectedHost);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling also closes the loading dialog opened by onLoginClick.
						dismissDialog();
					}
				}).show();
	}

	/**
	 * 登录
	 * 
	 * @param host
	 */
	private void login(String host) {
		// The password is stored in the app object before the request is sent.
		myApp.setPassword(phone_pwd);
		// Sets the shared domain that initCommonData later saves to preferences.
		Globals.DOMAIN = "http://www.school-server.example/";
		// Sends number, password, role from flag, a fixed 0 and the IMSI read in onCreate; request
		// code 7 routes the reply to the login case.
		String url = APIs.login(phone_num, phone_pwd, flag ? 0 : 1, 0, imsi);
		new LoginTask(this, 7, this).execute(url);
	}

	// 获取验证码
	private void getVerifyCode(String host) {
		// Sets the same shared domain as login; case 0 saves it once the code arrives.
		Globals.DOMAIN = "http://www.school-server.example/";
		String url = APIs
				.getVerifyCode(regMobile.getText().toString(), flag ? 0 : 1);
		new GetVerifyCodeTask(this, 0, this).execute(url);
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		case 0:
			UtilsToast.showLongToast(mContext, "发送验证码成功");
			// The returned text becomes the code that onRegistClick checks against the typed one.
			yzm = String.valueOf(result);
			UtilsSP.put(mContext, "domain", Globals.DOMAIN);
			break;
		case 2: // 获取ip
			getVerifyCode(result);
			break;
		case 7: // 登录
			dismissDialog();
			// An empty reply only closes the dialog; a reply rejected by checkLoginOk stops before
			// any data is parsed.
			if (!"".equals(result)) {
				if (checkLoginOk(result)) {
					initLoginData(result, this, myApp);
				}
			}
			break;
		case 8:
			login(result);
			break;
		case 9: // 注册
			loginPage.setVisibility(View.VISIBLE);
			regPage.setVisibility(View.GONE);
			// phone_num here is the registration number from onGetVerifyCodeClick; setting it also
			// clears the password field through the watcher.
			mobile.setText(phone_num);
			break;
		case 30:
			List<Map<String, String>> globalStudentList = new ArrayList<Map<String, String>>();
			// Keeps students with school_grade "0" when isPreSchool is set and "1" otherwise, then
			// stores them and opens MainActivity.
			if (isPreSchool) {
				for (int i = 0; i < listMap.size(); i++) {
					Map<String, String> map = listMap.get(i);
					if (map.get("school_grade").equals("0")) {
						globalStudentList.add(map);
					}
				}
				try {
					initStudentInfo(myApp, globalStudentList);
					selectActivityToStart();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < listMap.size(); i++) {
					Map<String, String> map = listMap.get(i);
					if (map.get("school_grade").equals("1")) {
						globalStudentList.add(map);
					}
				}
				try {
					initStudentInfo(myApp, globalStudentList);
					selectActivityToStart();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	private boolean checkLoginOk(String result) {
		// Only the error values password and noexist reject the login; any other error value, or
		// none, passes, and an unparsable reply returns false.
		boolean flag = true;
		try {
			JSONObject jObject = new JSONObject(result);
			if (jObject.has("error")) {
				if (jObject.getString("error").equals("password")) {
					Toast.makeText(mContext, "密码不正确，请重新输入",
							Toast.LENGTH_LONG).show();
					psw.setText("");
					psw.requestFocus();
					flag = false;
				} else if (jObject.getString("error").equals("noexist")) {
					Toast.makeText(mContext, "用户名不正确，请重新输 入",
							Toast.LENGTH_LONG).show();
					// Clearing the number also clears the password through the watcher on the
					// number field.
					mobile.setText("");
					mobile.requestFocus();
					flag = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Only the protocol text is routed here; the other actions use the public methods that
		// take a View.
		switch (v.getId()) {
		case R.id.protocal_tv:
			showProtocol();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}
}
