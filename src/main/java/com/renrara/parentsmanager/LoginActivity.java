/*
 * Runs the guardian sign-in screen. Once the phone field holds exactly 11 trimmed characters,
 * checkPwd asks the server whether this number needs a password and shows or hides the password
 * row. loginClick then checks the input and posts the credentials on a background task. A success
 * result saves the user to preferences and returns the server JSON to the caller as the activity
 * result. ContactUsPhoneAdapter fills an expandable list with a single contact-phone group, whose
 * child row dials the number after a confirmation dialog.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.renrara.parentsmanager.listener.ClearTextWatcher;
import com.renrara.parentsmanager.remote.HttpNetService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.widget.TipWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录activity
 */
public class LoginActivity extends Activity{
	private EditText userNameEdText;		//手机号
	private EditText pwdEdText;			//密码
	/**
	 * Shown while the login request runs; onPostExecute and onCancelled both dismiss it.
	 */
	private TipWindow tipWindow;			//登录进度提示
	private ProgressDialog progressDialog;
	/**
	 * Cleared whenever a new 11-character phone number is entered.
	 */
	private TextView tv_error;			//错误提示信息框
	/**
	 * Its visibility records whether the current number needs a password, and loginClick reads it
	 * to decide whether to validate and send the password.
	 */
	private LinearLayout ll_pwd;
	private ExpandableListView list_phone;
	/**
	 * Hidden until a login attempt returns result code 3.
	 */
	private LinearLayout linear_phone;
	/**
	 * Holds the one group title, paired one-to-one with childList.
	 */
	private List<String> groupList;
	private List<String> childList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		tipWindow = new TipWindow(this, R.string.logining);
		// Must be looked up before findViews, which sets this list's adapter and would otherwise
		// call it on null.
		list_phone=(ExpandableListView)findViewById(R.id.list_phone);
		findViews();
	}
	
	public void findViews(){
		userNameEdText = (EditText)findViewById(R.id.userNameEdText);
		// Ties the clear icon to this field; the second watcher added below runs alongside it, not
		// in its place.
		userNameEdText.addTextChangedListener(new ClearTextWatcher(this, R.id.userNameEdText, R.id.clearUserNameImgView));
		tv_error=(TextView)findViewById(R.id.tv_error);
		ll_pwd=(LinearLayout)findViewById(R.id.ll_pwd);
		pwdEdText=(EditText)findViewById(R.id.pwdEdText);
		linear_phone=(LinearLayout)findViewById(R.id.linear_phone);
		groupList=new ArrayList<String>();
		groupList.add("客服电话");
		childList=new ArrayList<String>();
		// Only index 0 is ever shown, because the adapter reports one group with one child.
		childList.add("400-0000-000");
		ContactUsPhoneAdapter itemsAdapter=new ContactUsPhoneAdapter(this, groupList, childList);
		list_phone.setAdapter(itemsAdapter);
		// Group 0 is expanded at once so the phone row shows without a tap.
		list_phone.expandGroup(0);
		// 给用户名EditText控件增加输入监听器，当输入满11位时，
		// 清空密码和错误提示，并检查该手机号是否需要输入密码。
		userNameEdText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, so a number is checked again each time the trimmed text
				// returns to 11 characters, for example after deleting one digit and typing it
				// back. Lengths of 10 or 12 never trigger a check.
				String telephone=userNameEdText.getText().toString().trim();
				if(telephone.length()==11){
					pwdEdText.setText("");
					tv_error.setText("");
					checkPwd(telephone);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 判断该手机号是否设置过密码，若未设置，无需验证密码
	 * @param userid 手机号
	 */
	private void checkPwd(String userid) {
		// The phone number goes as a query parameter on a POST to the same login endpoint that
		// loginClick uses, without a password.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user", userid);
		System.out.println(" =========user  "+userid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						System.out.println(" ================checkPwd=== " + responseInfo.result);
						// An empty or null body leaves the password row as it was.
						if (responseInfo.result == null ||"".equals(responseInfo.result)) {
						}else {
							JSONObject obj=null; 
							try {
									
								obj=new JSONObject(responseInfo.result);
								// Only the string result "4" shows the password row. Any other
								// value hides it, so the next login sends no password.
								if (obj.getString("result").trim().equals("4")) {
									ll_pwd.setVisibility(View.VISIBLE);
								} else {
									ll_pwd.setVisibility(View.GONE);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast, and the password row keeps its
						// previous visibility.
						Toast.makeText(LoginActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Validation stops at the first failed check, in this order: empty phone, phone shorter than
	 * 11 characters, then an empty password while the password row is visible. Each failure shakes
	 * the offending field.
	 */
	public void loginClick(View view) { 
		AppUtil.closeInputMethod(this);
		 final Animation shake = AnimationUtils.loadAnimation(this, R.anim.edittextshake);
		if(TextUtils.isEmpty(userNameEdText.getText().toString())){
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			userNameEdText.startAnimation(shake);
		}else if(userNameEdText.getText().length() < 11){
			Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
			userNameEdText.startAnimation(shake);
		}else if(ll_pwd.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(pwdEdText.getText().toString())){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			pwdEdText.startAnimation(shake);
		}else{
			tipWindow.show();
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					
					try {
						List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
						param.add(new BasicNameValuePair("user", userNameEdText.getText().toString().trim()));
						// The password is sent only when the server has asked for one through
						// checkPwd, and the same visibility check decides what gets saved on
						// success.
						if (ll_pwd.getVisibility() == View.VISIBLE) {
							param.add(new BasicNameValuePair("pwd", pwdEdText.getText().toString().trim()));
						}
						return HttpNetService.httpClientPost("http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action", param);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception becomes a null result, which onPostExecute reports as a
						// timeout.
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// Dismissed before parsing, so the tip never stays up, whatever the outcome.
					tipWindow.dismiss();
					System.out.println(" ==================== Login "+result);
					if (result != null) {
						LogUtils.d(result.toString());
						try {
							System.out.println(" ==================== Login "+result);
							JSONObject obj = new JSONObject(result.toString());
							// The result field is a string on the wire. Trimming it before parsing
							// lets " 7" count as 7.
							int resultCode = Integer.parseInt(obj.getString("result").trim());
							
							String toast = "";
							// Codes 1, 2, 5 and 6 produce a message. Other codes, such as 4 or 7,
							// show nothing here.
							switch (resultCode) {
							case 1:
								toast = "用户名称不合法";
								break;
							case 2:
								toast = "还未设置密码，建议设置登录密码";;
								break;
							case 5:
								toast = "密码输入错误，请重新输入";;
								break;
							case 6:
								toast = "表示系统异常";
								break;
							}
							if (!toast.equals("")) {
								Toast.makeText(LoginActivity.this, toast, Toast.LENGTH_LONG).show();
							}
							// Code 3 shows the customer-service phone panel so the user can call
							// for help.
							if (resultCode == 3) {
								linear_phone.setVisibility(View.VISIBLE);
							} 
							// Codes 2 and 7 both count as a successful login. Code 2 also shows
							// its suggestion toast before the screen closes.
							if (resultCode == 2||resultCode == 7) {
								Intent intent =new Intent(LoginActivity.this, MainActivity.class);
								// The whole response JSON is handed back to the caller under the
								// key "student".
								intent.putExtra("student", obj.toString());
								if (ll_pwd.getVisibility() == View.VISIBLE) {
									// The password saved is the one just sent. If no password was
									// required, an empty string is stored instead.
									SharedPreferencesUtil.saveUser(LoginActivity.this, userNameEdText.getText().toString().trim() , pwdEdText.getText().toString().trim());
								} 
								else
								{
									SharedPreferencesUtil.saveUser(LoginActivity.this, userNameEdText.getText().toString().trim() , "");
								}
								SharedPreferencesUtil.setUserName(LoginActivity.this, obj.getString("guardianname"));
								// RESULT_OK tells the launching activity that login succeeded
								// before this one finishes.
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							} 
							
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, R.string.parsingError, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}
				}

				// Dismisses the tip if the task is cancelled, because onPostExecute is not called
				// in that case.
				protected void onCancelled() {
					tipWindow.dismiss();
				};
			}.execute();
		}
	}
	
	public void backClick(View view) {
		finish();
		// The right-slide animation pairs with the left slide used on successful login.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Serves the contact-phone list. Group titles come from mGroupStrings, while child text, the
	 * group count and group objects come from mData, so both lists must be the same length. Here
	 * each holds one entry.
	 */
	public class ContactUsPhoneAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater = null;
		private List<String> mGroupStrings = null;
		private List<String> mData = null;
		private Context context;

		public ContactUsPhoneAdapter(Context context, List<String> groupStrings,
				List<String> data) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
			mGroupStrings = groupStrings;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Ignores groupPosition and indexes the data by child position alone.
			return mData.get(childPosition);
		
		}
		
		/**
		 * Single-index lookup that getChildView and the call dialog use with the group position.
		 * With one group and one child, both indices are 0.
		 */
		public String getChild(int childPosition) {
			return mData.get(childPosition);
		
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_login_item, null);
			}
			ChildViewHolder holder = new ChildViewHolder();
			holder.phonenum = (TextView) convertView.findViewById(R.id.phone_tv_num);
			// Each group has exactly one child, so its number is the data entry at the group's
			// index.
			String phoneNumber = getChild(groupPosition);
			holder.phonenum.setText(phoneNumber);
			holder.telephone = (Button) convertView.findViewById(R.id.phone_btn_tele);
			// The listener captures groupPosition, so the number dialled is looked up again when
			// the user confirms, not when the row is built.
			holder.telephone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Dialog alertDialog = new AlertDialog.Builder(context).
							setTitle("是否拨打电话").
							setMessage("您确定拨打该电话吗？").
							setIcon(R.drawable.icon).
							setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Dials only after the user confirms. The negative button
										// just lets the dialog close.
										AppUtil.call(context, getChild(groupPosition));
									}
							}).
							setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).
							create();
					alertDialog.show();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group reports exactly one child, whatever the data size.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mData.get(groupPosition);
			
		}
		
		@Override
		public int getGroupCount() {
			// Counted from mData, not mGroupStrings, so a data list longer than the title list
			// would make getGroupView index past the titles.
			return mData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_login_group_item, null);
			}
			GroupViewHolder holder = new GroupViewHolder();
				
			holder.tvName = (TextView) convertView.findViewById(R.id.phone_itemName);
			holder.tvName.setText(mGroupStrings.get(groupPosition));
			
				 
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable, so taps reach only the call button's own listener.
			return false;
		}

		private class GroupViewHolder {
			private TextView tvName;
		}
	
		private class ChildViewHolder {
			private TextView phonenum;
			private Button telephone;
		}
	}
	
}
