/*
 * Runs the parent home screen. It shows a list of the signed-in guardian's students, eight
 * badge-marked feature tiles, a banner carousel and a timed welcome overlay. Student data comes as
 * JSON from the login intent, from a LoginActivity result or from stored preferences, and is
 * parsed by showStudent. That method copies the selected student's identifiers into
 * ParentsManagerApp, SharedPreferencesUtil and BaseData. loadJson then sends those identifiers to
 * the server and turns the counts it returns into badges, then rebuilds the banner pages and dot
 * indicators. A scheduled executor started in onStart moves the carousel forward through a
 * main-thread Handler, and pagerListener keeps the dots in step.
 */
package com.renrara.parentsmanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.adapter.BannerAdapter;
import com.renrara.parentsmanager.adapter.HorizontalListViewAdapter;
import com.renrara.parentsmanager.domain.Banner;
import com.renrara.parentsmanager.domain.BaseData;
import com.renrara.parentsmanager.domain.StudentInfo;
import com.renrara.parentsmanager.service.AnnounceNoticeRemindNotificationService;
import com.renrara.parentsmanager.service.AttendanceNoticeRemindNotificationService;
import com.renrara.parentsmanager.service.HomeworkNotificationService;
import com.renrara.parentsmanager.service.NoticeRemindNotificationService;
import com.renrara.parentsmanager.service.NotificationService;
import com.renrara.parentsmanager.service.TitleRemindNotificationService;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.view.PullDoorView;
import com.renrara.parentsmanager.widget.BadgeView;
import com.renrara.parentsmanager.widget.ExitPopupWindow;
import com.renrara.parentsmanager.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener for every tile, so onClick dispatches on the view id
 * and onTouch plays the press animation.
 */
public class MainActivity extends Activity implements View.OnTouchListener,View.OnClickListener {

	/**
	 * Application object that carries the selected student's card, record, organisation and
	 * guardian values. loadJson reads them for its query and other screens read them too.
	 */
	private ParentsManagerApp app;
	private ExitPopupWindow popup;
	/**
	 * One badge per tile; each is attached to its LinearLayout in finView and refreshed by
	 * showTohide after every successful loadJson.
	 */
	private BadgeView noticeBadgeView,attendanceBadgeView,safetyBadgeView,rescueBadgeView,reportBadgeView,homeworkBadgeView,atschoolBadgeView,circleinfoBadgeView;
	private LinearLayout btnNotice, btnAttendance, btnAnnouncement,btn_contactUs,main_cancel,
	btn_result,main_persion,linear_bind,btn_doulianwang,btn_student_assessment,linear_qrcode,linear_remind,
	        btn_salaty_education,btn_special_report,btn_safety_relief,btn_student_circle;
	LinearLayout childWork;
	LinearLayout btn_ask;
	private PullDoorView myImage;
	private TextView tv_content;
	private ImageView welcome;

	/**
	 * Banner entries parsed from the server's "urls" array; replaced with a new list on every
	 * successful load.
	 */
	private List<Banner> urls;
	/**
	 * Created fresh in each onStart and shut down in onStop, because an executor cannot be
	 * restarted after shutdown.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	// 记录当前的页数。并定时更新。
	private int currentItem = 0;
	// 引导页的底部圆点部分.
	private ViewGroup group;
	// 需要滚动的广告视图
	private ViewPager viewPager;

	/**
	 * Dot indicators, one per banner and in the same order. ScrollTask uses their length as the
	 * page count, so it does nothing until the first load succeeds.
	 */
	private ImageView[] images;
	private PackageManager packageManager;
	private ProgressDialog progressDialog;
	/**
	 * Drives the welcome countdown. It is cancelled from several places: doDown's own tick,
	 * closeWelcome, closeTime and the overlay's close button.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left on the welcome countdown; doDown lowers it by one on each tick.
	 */
	private int downTime = 6;
	private LinearLayout llTime;
	private TextView clockTextView;
	 
	private ImageButton btn_above_close;
	
	/**
	 * This handler was created while the activity was constructed on the main thread, so
	 * handleMessage runs there. That lets ScrollTask's background thread move the pager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	// 拦截返回键的首次按下
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true only for the first press of the back key (repeat count 0), which tells
			// the dialog the key was handled; any other key or a repeat is passed on.
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
		}
	};
	/**
	 * Students for the signed-in guardian, in server order. The same list object is handed to the
	 * adapter and to app.setStudents, so clearing it here empties both.
	 */
	private List<StudentInfo> students = new ArrayList<StudentInfo>();
	/**
	 * Position of the student currently selected, so a tap on the same student does not reload
	 * anything.
	 */
	private int nameIndex = 0;
	private HorizontalListView studentList;
	private HorizontalListViewAdapter horizontalListViewAdapter;

	private ImageView mTitleRightIv;

	
	/**
	 * The order of steps matters. The student list is bound before the views are looked up.
	 * finView must run before onResume, because loadJson (called from onResume) shows and
	 * dismisses the progressDialog that finView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (ParentsManagerApp) getApplication();
		popup = new ExitPopupWindow(this);
		packageManager = getPackageManager();
		// checkIslogin returns true when no user is stored, so the students from the launching
		// intent are shown only when a user is already saved.
		if(!checkIslogin()){
			showStudent("");
		}
		init();
		finView();
		closeWelcome();
		// The countdown is started only while the welcome overlay is showing; otherwise the clock
		// stays at whatever visibility the layout gives it.
		if (myImage.getVisibility()==View.VISIBLE) {
			 
			llTime.setVisibility(View.VISIBLE);
			doDown();
		}
		// When the reminder setting is on, a repeating alarm for NotificationService is registered
		// every time this activity is created.
		boolean remindNotification = SharedPreferencesUtil.getRemindNotificationState(this);
		if (remindNotification) {
			Notificationfication();
		}
	}
	
	/**
	 * Stops the countdown and hides its clock. A cancelled Timer cannot schedule again, so the
	 * countdown cannot be restarted on this instance afterwards.
	 */
	public void closeTime(){
		timer.cancel();
		 llTime.setVisibility(View.GONE);
	}
	
	 /**
	  * Ticks once per second after a one-second delay, and each tick runs on the UI thread.
	  * Starting from 6, the tick at 6 s brings downTime to 0; the tick at 7 s would bring it to -1
	  * and stop the timer.
	  */
	 private void doDown(){
		 TimerTask task= new TimerTask(){  
	          public void run( ){   
	              runOnUiThread((new Runnable(){@Override  
	                  public void run(){   
	                	  downTime=downTime-1;
	                	  // The timer also stops early once the overlay has been hidden by
	                	  // closeWelcome, by the close button or by any other code.
	                	  if (downTime<0||myImage.getVisibility()==View.GONE) {
							timer.cancel();
							llTime.setVisibility(View.GONE);
						}
	                  }})) ;   
	          }    
	  };
	  timer.schedule(task,1000,1000);
	 }
	
	/**
	 * Hides the overlay after 6000 ms, which is the same 6 seconds as the countdown, and also
	 * stops the timer and hides the clock. It is therefore usually this runnable, not doDown, that
	 * ends the countdown.
	 */
	private void closeWelcome(){
		if (myImage.getVisibility()==View.VISIBLE) {
 
			 new Handler().postDelayed(new Runnable() {  
				  
				    @Override  
				    public void run() {  
				    	timer.cancel();
				    	llTime.setVisibility(View.GONE);
						 myImage.setVisibility(View.GONE);
				    }  
				}, 6*1000);  
		}
		
	}

	 
	/**
	 * Returns true when the stored user string is null or empty, that is, when nobody is signed
	 * in. Callers negate it to mean "signed in".
	 */
	private boolean checkIslogin() {
		 return TextUtils.isEmpty(SharedPreferencesUtil.getUser(this));
	}

	/**
	 * Parses a student JSON object and binds it to the horizontal list. An empty argument means
	 * the JSON is read from the launching intent's "student" extra. It looks up its own views
	 * because onCreate calls it before init and finView.
	 */
	private void showStudent(String forresult) {
		String json = "";
		if ("".equals(forresult)) {
			json = getIntent().getStringExtra("student");
		} else {
			json = forresult;
		}
		try {
			// With empty or missing JSON the old list is kept, because students is cleared only
			// after non-empty input has been found.
			if (!TextUtils.isEmpty(json)) {
				JSONObject job = new JSONObject(json);
				JSONArray arry = job.getJSONArray("rst");
				// Each entry in "rst" gives stuname, cardidy, orgidl and sturecord. A missing key
				// throws JSONException, which is logged, and the students added so far are kept.
				students.clear();
  				for (int i = 0; i < arry.length(); i++) {
					JSONObject e = new JSONObject();
					e = arry.getJSONObject(i);
					StudentInfo student = new StudentInfo();
					student.setStuname(e.getString("stuname"));
					student.setCardidy(e.getString("cardidy"));
					// guardianrecord is read from the top-level object, so every student in one
					// response gets the same value.
					student.setGuardianrecord(job.getString("guardianrecord"));
					student.setOrgidl(e.getString("orgidl"));
					student.setStuRecord(e.getString("sturecord"));
					students.add(student);
				}
				app.setStudents(students);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		studentList = (HorizontalListView) findViewById(R.id.student_listview);
		mTitleRightIv = (ImageView)findViewById(R.id.title_right_iv);
		// The right-hand title icon is shown only when there are three or more students; with 2
		// students it stays hidden.
		mTitleRightIv.setVisibility(students.size() > 2 ? View.VISIBLE : View.GONE);
		horizontalListViewAdapter = new HorizontalListViewAdapter(this, students);
		studentList.setAdapter(horizontalListViewAdapter);
		// Each rebind selects the first student again and copies its identifiers into the app
		// object, the notification preferences and the static BaseData fields. Later requests and
		// badge counts are made for that student.
		horizontalListViewAdapter.setSelectIndex(0);
		nameIndex = 0;
		app.setGuardianrecord(students.get(0).getGuardianrecord());
		app.setOrgidl(students.get(0).getOrgidl());
		app.setCardidy(students.get(0).getCardidy());
		app.setSturecord(students.get(0).getStuRecord());
		System.out.println("-------"+students.get(0).getGuardianrecord());
		SharedPreferencesUtil.saveNotification(this, students.get(0).getOrgidl(), students.get(0).getGuardianrecord(),students.get(0).getCardidy(),students.get(0).getStuRecord());
		BaseData.SelectStudentName = students.get(0).getStuname() + "";
		BaseData.SelectStudentID = students.get(0).getStuRecord() + "";
		// A tap on a different student copies that student's identifiers in the same three places,
		// then calls loadJson so that the badges and banners are refreshed for the new selection.
		studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the student already selected does nothing, so no extra request is sent.
				if (nameIndex != position) {
					horizontalListViewAdapter.setSelectIndex(position);
					StudentInfo student = (StudentInfo) parent.getItemAtPosition(position);
					app.setGuardianrecord(student.getGuardianrecord());
					app.setOrgidl(student.getOrgidl());
					app.setCardidy(student.getCardidy());
					app.setSturecord(student.getStuRecord());
					SharedPreferencesUtil.saveNotification(MainActivity.this, student.getOrgidl(),student.getGuardianrecord(), student.getCardidy(), student.getStuRecord());
					horizontalListViewAdapter.notifyDataSetChanged();
					BaseData.SelectStudentName = student.getStuname() + "";
					BaseData.SelectStudentID = student.getStuRecord() + "";
					loadJson();
					nameIndex = position;
				}
			}
		});
	}

	/**
	 * Shows the count as badge text in the badge's default colour.
	 */
	private void showBadge(BadgeView badgeView, int count) {
		badgeView.setText(count + "");
		badgeView.show();
	}
	/**
	 * Same as showBadge, but with red text.
	 */
	private void showBadge2(BadgeView badgeView, int count) {
		badgeView.setText(count + "");
		badgeView.setTextColor(Color.parseColor("#ff0000"));
		badgeView.show();
	}

	/**
	 * Sets the view to GONE and also calls the badge's own hide.
	 */
	private void hideBadge(BadgeView badgeView) {
		badgeView.setVisibility(View.GONE);
		badgeView.hide();
	}

	/**
	 * Looks up the banner pager and the container for its dot indicators; both are used by
	 * loadJson and ScrollTask.
	 */
	private void init() {
		group = (ViewGroup)findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	/**
	 * Looks up every tile and the overlay views, attaches a badge to eight tiles, and registers
	 * this activity as click and touch listener. It also shows the progress dialog, which stays up
	 * until loadJson's first callback.
	 */
	private void finView(){ 
		llTime=(LinearLayout) findViewById(R.id.clockLL);
		clockTextView=(TextView) findViewById(R.id.clockTextView);
		Animation ani = new AlphaAnimation(0, 1); 
		ani.setDuration(1500); 
		ani.setRepeatMode(Animation.REVERSE); 
		ani.setRepeatCount(Animation.INFINITE); 
		tv_content=(TextView) findViewById(R.id.tv_content);
		btn_above_close=(ImageButton) findViewById(R.id.btn_above_close);
		myImage=(PullDoorView) findViewById(R.id.myImage);
		btnNotice = (LinearLayout) findViewById(R.id.btnNotice);
		btnAttendance = (LinearLayout) findViewById(R.id.btnAttendance);
		btnAnnouncement = (LinearLayout) findViewById(R.id.btnAnnouncement);
		btn_contactUs=(LinearLayout)findViewById(R.id.btncontact);
		btn_doulianwang=(LinearLayout) findViewById(R.id.btn_doulianwang);
		main_cancel=(LinearLayout) findViewById(R.id.main_cancel);
		btn_result=(LinearLayout) findViewById(R.id.btn_result);
		btn_student_assessment=(LinearLayout) findViewById(R.id.btn_student_assessment);
		main_persion=(LinearLayout)findViewById(R.id.main_persion);
		linear_bind = (LinearLayout) findViewById(R.id.linear_bind);
		linear_qrcode=(LinearLayout) findViewById(R.id.linear_qrcode);
		linear_remind=(LinearLayout) findViewById(R.id.linear_remind);
		btn_salaty_education=(LinearLayout) findViewById(R.id.btn_salaty_education);
		btn_special_report=(LinearLayout) findViewById(R.id.btn_special_report);
		btn_safety_relief=(LinearLayout) findViewById(R.id.btn_safety_relief);
		btn_student_circle=(LinearLayout) findViewById(R.id.btn_student_circle);
		childWork=(LinearLayout) findViewById(R.id.childWork);
		btn_ask=(LinearLayout) findViewById(R.id.btn_ask);
		welcome = (ImageView)findViewById(R.id.welcomeIv);
		safetyBadgeView = new BadgeView(this, btn_salaty_education);
		rescueBadgeView = new BadgeView(this, btn_safety_relief);
		reportBadgeView = new BadgeView(this, btn_special_report);
		noticeBadgeView = new BadgeView(this, btnNotice);
		homeworkBadgeView = new BadgeView(this, childWork);
		atschoolBadgeView = new BadgeView(this, btn_student_assessment);
		circleinfoBadgeView = new BadgeView(this, btn_student_circle);
		attendanceBadgeView= new BadgeView(this, btnAttendance);
		// The dialog is created here only once; loadJson shows it again before each request and
		// both of its callbacks dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
			
		btnNotice.setOnClickListener(this);
		btnAttendance.setOnClickListener(this);
		btnAnnouncement.setOnClickListener(this);
		btn_contactUs.setOnClickListener(this);
		main_cancel.setOnClickListener(this);
		btn_result.setOnClickListener(this);
		btn_student_assessment.setOnClickListener(this);
		main_persion.setOnClickListener(this);
		linear_bind.setOnClickListener(this);
		linear_qrcode.setOnClickListener(this);
		linear_remind.setOnClickListener(this);
		btn_salaty_education.setOnClickListener(this);
		btn_special_report.setOnClickListener(this);
		btn_safety_relief.setOnClickListener(this);
		btn_doulianwang.setOnClickListener(this);
		childWork.setOnClickListener(this);
		btn_ask.setOnClickListener(this);
		btn_student_circle.setOnClickListener(this);
		// The touch listener only animates. Because onTouch returns false, the click listener
		// registered above still fires.
		btn_safety_relief.setOnTouchListener(this);
		btn_special_report.setOnTouchListener(this);
		btn_salaty_education.setOnTouchListener(this);
		linear_remind.setOnTouchListener(this);
		linear_qrcode.setOnTouchListener(this);
		linear_bind.setOnTouchListener(this);
		main_persion.setOnTouchListener(this);
		btnNotice.setOnTouchListener(this);
		btnAttendance.setOnTouchListener(this);
		btnAnnouncement.setOnTouchListener(this);
		btn_doulianwang.setOnTouchListener(this);
		btn_contactUs.setOnTouchListener(this);
		main_cancel.setOnTouchListener(this);
		btn_result.setOnTouchListener(this);
		btn_student_assessment.setOnTouchListener(this);
		childWork.setOnTouchListener(this);
		btn_ask.setOnTouchListener(this);
		btn_student_circle.setOnTouchListener(this);	
		
		// Closing the overlay by hand also stops the countdown, so doDown's next tick finds
		// nothing left to do.
		btn_above_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 myImage.setVisibility(View.GONE);
				 timer.cancel();
				 llTime.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Per-student counts read from preferences at the start of loadJson's success callback. Each
	 * new server count is compared with them to work out a badge value.
	 */
	private long notice, attendance, safety,rescue,report,homework,atschool,circleinfo;

 	/**
 	 * Sends a GET request with the selected student's card number, record and schema taken from
 	 * the app object. The callbacks run on the main thread, which is why they can change views
 	 * directly.
 	 */
 	private void loadJson() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cardnum", app.getCardidy());
		params.addQueryStringParameter("sturecord", app.getSturecord());
		params.addQueryStringParameter("schema", app.getOrgidl());
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		http.send(HttpRequest.HttpMethod.GET,  "http://203.0.113.10:10006/anjiaobanService/maindo/maindo.action",params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// All eight stored counts are read before any saveNewsCount call. Each
						// difference is therefore measured against the count from the previous
						// load, not against one just saved.
						safety = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "safety");
						rescue = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "rescue");
						report = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "report");
						notice = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "notice");
						attendance = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "attendance");
						homework = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "homework");
						atschool = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "atschool");
						circleinfo = SharedPreferencesUtil.getNewsCount(BaseData.SelectStudentName, MainActivity.this, "circleinfo");
						LogUtils.d(responseInfo.result);
						System.out.println("================= loadJson  "+responseInfo.result);
						progressDialog.dismiss();
						try {
							// 解析
							JSONObject obj = new JSONObject(responseInfo.result);
							// The badge value is the server count minus the stored count. For
							// example, stored safety 3 and server safety 5 give a difference of 2.
							// The new total is then saved under slot 1, and slots 2 to 8 follow
							// the same order for the other types.
							int differenceCount = (int) (obj.getInt("safety")-safety);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("safety"), 1);
							showTohide("safety", differenceCount, (int)safety, safetyBadgeView, obj.getInt("safety"));
							differenceCount = (int) (obj.getInt("rescue")-rescue);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("rescue"), 2);
							showTohide("rescue", differenceCount, (int)rescue, rescueBadgeView, obj.getInt("rescue"));
							differenceCount = (int) (obj.getInt("report")-report);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("report"), 3);
							showTohide("report", differenceCount, (int)report, reportBadgeView, obj.getInt("report"));
							differenceCount = (int) (obj.getInt("notice")-notice);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("notice"), 4);
							showTohide("notice", differenceCount,(int)notice, noticeBadgeView, obj.getInt("notice"));
							differenceCount = (int) (obj.getInt("attendance")-attendance);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("attendance"), 5);
							showTohide("attendance", differenceCount,(int)attendance, attendanceBadgeView, obj.getInt("attendance"));
							differenceCount = (int) (obj.getInt("homework")-homework);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("homework"), 6);
							showTohide("homework", differenceCount,(int)homework, homeworkBadgeView, obj.getInt("homework"));
							differenceCount = (int) (obj.getInt("atschool")-atschool);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("atschool"), 7);
							showTohide("atschool", differenceCount,(int)atschool, atschoolBadgeView, obj.getInt("atschool"));
							System.out.println(" =============atschool== "+obj.getInt("atschool"));
							differenceCount = (int) (obj.getInt("circleinfo")-circleinfo);
							SharedPreferencesUtil.saveNewsCount(BaseData.SelectStudentName, MainActivity.this,obj.getInt("circleinfo"), 8);
							showTohide("circleinfo", differenceCount,(int)circleinfo, circleinfoBadgeView, obj.getInt("circleinfo"));
							StringBuffer studentName=new StringBuffer();
							if (students.size()!=0) {
								for (StudentInfo studentInfo : students) {
									studentName.append(studentInfo.getStuname());
									studentName.append(",");
								}
								studentName.deleteCharAt(studentName.lastIndexOf(","));
							}
							// The "welcome" object fills the overlay. Its "newdetail" goes into
							// the text view and its "newpic" is loaded into the welcome image; a
							// failure with the image is logged and does not stop the banner
							// parsing.
							JSONObject welcomeObj=obj.getJSONObject("welcome");
							tv_content.setText(welcomeObj.getString("newdetail")==null?"":welcomeObj.getString("newdetail"));
							
							try {
								if (welcomeObj.getString("newpic")!=null&&!welcomeObj.getString("newpic").equals("")) {
									System.out.println(" ==========newpic=== "+welcomeObj.getString("newpic"));
								}
								ImageLoader.getInstance().displayImage(welcomeObj.getString("newpic")+"",welcome);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// 广告轮播图
							urls = new ArrayList<Banner>();  
							// Each banner needs bannerUrl and newId; a missing key ends parsing
							// and shows the parsing-error toast.
							JSONArray array = obj.getJSONArray("urls");
							for (int i = 0; i < array.length(); i++) {
								Banner banner=new Banner();
								JSONObject e = new JSONObject();
								e = array.getJSONObject(i);
								banner.setBannerUrl(e.getString("bannerUrl"));
								banner.setNewId(e.getString("newId"));
								urls.add(banner);
							}

							// Old dots are removed before new ones are added, so repeated loads
							// never add extra indicators. Setting a new adapter and listener
							// resets pagerListener's oldPosition to 0, which matches the first dot
							// being checked.
							group.removeAllViews();
							viewPager.setAdapter(new BannerAdapter(MainActivity.this,urls));
							viewPager.setOnPageChangeListener(new pagerListener());
														
							// One 20×20 pixel dot per banner, with 40 pixels of padding on each
							// side; the first dot starts checked.
							int num = urls.size();
							images = new ImageView[num];
							for (int i = 0; i < num; i++) {
								images[i] = new ImageView(MainActivity.this);
								images[i].setLayoutParams(new ViewGroup.LayoutParams(20,
										20));
								images[i].setPadding(40, 0, 40, 0);
								// 第一张是选中状态
								if (i == 0) {
									images[i]
											.setBackgroundResource(R.drawable.dotchecked);
								} else {
									images[i]
											.setBackgroundResource(R.drawable.dotdefault);
								}
								group.addView(images[i]);
							}
							
						} catch (JSONException e) {
							Toast.makeText(MainActivity.this, R.string.parsingError, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toast.makeText(MainActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					}

				});
 
		}

	/**
	 * Registers a repeating wake-up alarm that starts NotificationService. The interval is 10 × 60
	 * × 1000 = 600000 ms, and the first run is one interval from now.
	 */
	private void Notificationfication() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, NotificationService.class);
		// Request code 0 with flags 0. A matching PendingIntent from an earlier call is reused, so
		// calling this again replaces the same alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 10 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}

	private void startNotification() {
		Notificationfication();
	}
	
	/**
	 * Same alarm pattern, but with a one-minute interval (60000 ms) and
	 * NoticeRemindNotificationService as the target.
	 */
	private void NoticeRemindNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, NoticeRemindNotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 1 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}
	
	/**
	 * One-minute repeating alarm that starts AnnounceNoticeRemindNotificationService.
	 */
	private void AnnounceRemindNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AnnounceNoticeRemindNotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 1 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}
	
	/**
	 * One-minute repeating alarm that starts AttendanceNoticeRemindNotificationService.
	 */
	private void AttendanceRemindNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AttendanceNoticeRemindNotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 1 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}
	/**
	 * One-minute repeating alarm that starts TitleRemindNotificationService.
	 */
	private void TitleNewsNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TitleRemindNotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 1 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}
	/**
	 * One-minute repeating alarm that starts HomeworkNotificationService.
	 */
	private void HomeworkNotification() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, HomeworkNotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		long interval = 1 * 60 * 1000;
		long time = System.currentTimeMillis() + interval;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pi);
	}
	
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long firstClickBackBtnTime = 0;

	/**
	 * A back press within 2000 ms of the one that showed the toast ends the process. For example,
	 * a toast at t and a second press at t+1500 exits, while a press at t+2500 shows the toast
	 * again and resets the time.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstClickBackBtnTime > 2000) {
				Toast.makeText(this, R.string.exitApp, Toast.LENGTH_SHORT).show();
				firstClickBackBtnTime = secondTime;
				return true;
			}
			System.exit(0);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Makes a tile open another installed app by its package name. When the package manager
	 * returns no launch intent, a dialog shows the app name followed by the install message
	 * instead.
	 */
	private void setClickListener(int id, final String packageName,
			final String appName) {
		LinearLayout view = (LinearLayout) findViewById(id);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				Intent i = packageManager
						.getLaunchIntentForPackage(packageName);
				// A null launch intent means no launchable package of that name is installed.
				if (i == null) {
					String title = getString(R.string.dialog_title_error);
					String msg = getString(R.string.dialog_msg_install);
					String buttonText = getString(R.string.dialog_button_ok);
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(title)
							.setMessage(appName + msg)
							.setPositiveButton(buttonText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					startActivity(i);
				}
			}
		});
	}

	// 退出当前帐户
	public void exitCurrentAccount() {
		// Clears the stored user and three groups of counts, then empties the student list and its
		// view before opening the login screen. The request code is 1, so onActivityResult rebinds
		// whatever students the login returns.
		SharedPreferencesUtil.clearUser(this);
		SharedPreferencesUtil.clearNoticeCount(this);
		SharedPreferencesUtil.clearAnnounceCount(this);
		SharedPreferencesUtil.clearAttendanceCount(this);
		Intent intent = new Intent(this, LoginActivity.class);
		if (horizontalListViewAdapter!=null) {
			students.clear();
			horizontalListViewAdapter.notifyDataSetChanged();
		}
		popup.dismiss();
		startActivityForResult(intent, 1);
	}

	/**
	 * Plays one animation when a finger goes down and the other on release or cancel. setFillAfter
	 * keeps the view in its animated state between the two events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Animation m_animation = AnimationUtils.loadAnimation(this, R.anim.home_buttom);
			m_animation.setFillAfter(true);
			v.startAnimation(m_animation);
			break;
		case MotionEvent.ACTION_UP:
			Animation m_animationz = AnimationUtils.loadAnimation(this, R.anim.home_buttom_big);
			m_animationz.setFillAfter(true);
			v.startAnimation(m_animationz);
			break;
		case MotionEvent.ACTION_CANCEL:
			Animation m_animationx = AnimationUtils.loadAnimation(this, R.anim.home_buttom_big);
			m_animationx.setFillAfter(true);
			v.startAnimation(m_animationx);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs.
		return false;
	}

	/**
	 * Most tiles open their screen only when a user is stored; otherwise they show a not-signed-in
	 * toast and start LoginActivity with request code 1. The news, Doulianwang, QR code, reminder
	 * and ask tiles open their screens without that check.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_salaty_education:
			intent = new Intent(MainActivity.this,NewsListActivity.class);
			// Each of the three news tiles passes its own "type" value so that one
			// NewsListActivity can serve all three.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.btn_safety_relief:
			intent = new Intent(MainActivity.this,NewsListActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.btn_special_report:
			intent = new Intent(MainActivity.this,NewsListActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.btnNotice:
			if (!checkIslogin()) {
				intent = new Intent(this, NoticeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.childWork:
			if (!checkIslogin()) {
				intent = new Intent(this, HomeworkImActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.btn_student_assessment:
			if (!checkIslogin()) {
				intent = new Intent(this, StudentAssessmentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.btn_student_circle:
			if (!checkIslogin()) {
				intent = new Intent(this, FriendListActivity.class);
				intent.putExtra("frienBackFalg", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// This tile has no sign-in check and tells SendHomeworkMessageActivity to open in
		// question-sending mode.
		case R.id.btn_ask:
				intent = new Intent(this, SendHomeworkMessageActivity.class);
				intent.putExtra("comeFrom", SendHomeworkMessageActivity.SEND_QUESTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btnAnnouncement:
			if (!checkIslogin()) {
				intent = new Intent(this, AnnouncementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.main_persion:
			if (!checkIslogin()) {
				intent = new Intent(MainActivity.this,
						PersonalActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			} else {
 				Toast.makeText(MainActivity.this, "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
			break;
		case R.id.btnAttendance:
			// The condition is the reverse of the other cases (true means nobody is signed in),
			// but the result is the same: the login branch comes first here.
			if (checkIslogin()) {
 				Toast.makeText(MainActivity.this, "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			} else {
				// Attendance needs a card. When the selected student's card value is an empty
				// string, only a toast is shown.
				if("".equals(app.getCardidy())){
					Toast.makeText(MainActivity.this, "该学生暂未绑定卡，无法查询考勤记录", Toast.LENGTH_SHORT).show();
				}else{
					intent = new Intent(MainActivity.this,NewAttendanceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
				}
			}
			break;
		case R.id.btn_doulianwang:
			intent = new Intent(MainActivity.this,DoulianwangActivity.class);
			startActivity(intent);
			break;	
		case R.id.linear_qrcode:
			intent = new Intent(MainActivity.this,QrCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.linear_remind:
			intent = new Intent(MainActivity.this,RemindSetActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_result:
			if (!checkIslogin()) {
				intent = new Intent(MainActivity.this,ResultsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			} else {
 				Toast.makeText(MainActivity.this, "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
			break;
		case R.id.linear_bind:
			if (!checkIslogin()) {
				intent = new Intent(this, SetPasswordActvity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// Shows the exit popup at the bottom centre of the root view; exitCurrentAccount dismisses
		// it.
		case R.id.main_cancel:
			popup.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;

		case R.id.btncontact:
			if (!checkIslogin()) {
				intent = new Intent(this, ContactUsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
 				Toast.makeText(this, "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		}
	}

	/**
	 * Request code 1 comes from every login launch in this class. On RESULT_OK the "student" extra
	 * is passed to showStudent, which rebinds the list and selects the first student.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled login leaves the current list unchanged.
			if (resultCode == Activity.RESULT_OK) {
				System.out.println("***********onActivityResult*******");
				String json = data.getStringExtra("student");
				showStudent(json);
			}
			break;
		}
	}

	/**
	 * Runs after onCreate and on every return to this screen, so the badges and banners are
	 * fetched again each time it comes to the front.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
 		notice = SharedPreferencesUtil.getNoticeCount(this);
		attendance = SharedPreferencesUtil.getAttendanceCount(this);
		System.out.println("***********onResume*******");
		// When a login was done elsewhere, the flag makes this screen rebind from the stored
		// student JSON once, then clears the flag so the rebind is not repeated.
		if (app.isFramentLogin()) {
			String retsult = SharedPreferencesUtil.getStudent(this);
			showStudent(retsult);
			app.setFramentLogin(false);
		}
		// loadJson's success callback reads all eight counts again for the selected student, so
		// the two values set above are replaced once the request succeeds.
		loadJson();
		super.onResume();
	}

	
	/**
	 * Decides whether a tile shows a badge. When the per-student flag for the type is set, the
	 * badge shows the increase since the last load (or is hidden if there is none) and
	 * saveNotificationCount is called for that type. When the flag is not set, the badge shows the
	 * full server count, or is hidden when that count is 0.
	 */
	public void showTohide(String type, int differenceCount, int differenceCountEnd, BadgeView view, int count) {
		// Example: with the flag set, stored 3 and server 5 give a badge of 2; with the flag not
		// set, the same server count gives a badge of 5.
		if (SharedPreferencesUtil.getNotificationCount(BaseData.SelectStudentName, this, type)) {
			if(differenceCount>0){
				showBadge(view, differenceCount);
			}else{
				hideBadge(view);
			}
			SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this, type);
		}else if(count==0){
			hideBadge(view);
		}else{
			showBadge(view, count);
		}
	}
	/**
	 * Same decision as showTohide, but the badges use the red-text variant.
	 */
	public void showTohide2(String type, int differenceCount, int differenceCountEnd, BadgeView view, int count) {
		if (SharedPreferencesUtil.getNotificationCount(BaseData.SelectStudentName, this, type)) {
			if(differenceCount>0){
				showBadge2(view, differenceCount);
			}else{
				hideBadge(view);
			}
			SharedPreferencesUtil.saveNotificationCount(BaseData.SelectStudentName, this, type);
		}else if(count==0){
			hideBadge(view);
		}else{
			showBadge2(view, count);
		}
	}

	@Override
	protected void onRestart() {
		System.out.println("***********onRestart*******");
		super.onRestart();
	}

	 
	/**
	 * The first carousel step comes 3 s after the screen becomes visible and then every 3 s, on a
	 * single background thread.
	 */
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        // 当Activity显示出来后，每三秒钟切换一次图片显示  
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);  
		super.onStart();
	}

	@Override
	protected void onStop() {
        // Stops the scheduled steps while the screen is hidden; onStart creates a new executor.
        scheduledExecutorService.shutdown();  
        super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 执行轮播图切换任务  
    private class ScrollTask implements Runnable {  

        /**
         * Moves currentItem forward, wrapping around at the end. With 3 banners it goes 0→1→2→0.
         * It then asks the main-thread handler to show that page.
         */
        public void run() {  
      
            // Before the first successful load, or with no banners, there is nothing to scroll;
            // this also avoids taking the remainder of a division by zero.
            if (images == null || images.length == 0) {
                return;
            }
            // The step and the message are both done while holding a lock on viewPager.
            // onPageSelected, which also writes currentItem, does not take that lock.
            synchronized (viewPager) {  
                currentItem = (currentItem + 1) % images.length;  
              handler.obtainMessage().sendToTarget(); // 通过Handler切换图片  
            }
            
        }  

    }  
 
	// 轮播页切换时更新底部圆点
	private class pagerListener implements ViewPager.OnPageChangeListener{
 		/**
 		 * Index of the dot checked last; it starts at 0 to match the dot that loadJson checks
 		 * first.
 		 */
 		private int oldPosition = 0;

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 在页面滚动完毕之后调用，更新页面对应的底部圆点的背景
		public void onPageSelected(int position) {
			// 设置底部小点选中状态
			currentItem =position;
			// The new dot is checked before the old one is reset. When the position is unchanged,
			// the dot therefore ends up unchecked.
			images[position].setBackgroundResource(R.drawable.dotchecked);
			images[oldPosition].setBackgroundResource(R.drawable.dotdefault);
			oldPosition = position;
		}
	}

}
