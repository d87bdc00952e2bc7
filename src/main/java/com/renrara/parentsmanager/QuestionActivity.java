/*
 * Hosts three question tabs in a ViewPager, one fragment each for all questions, my answers and my
 * questions, created by a FragmentPagerAdapter. The tab titles and a cursor image mark the current
 * page: initImageView works out the cursor geometry, the page listener slides the cursor, and
 * current_index tracks the selected tab. Fragments register one Handler per tab index through
 * setHandler, and getmHandler returns the handler for the current tab. setData builds a subject
 * pop-up from the subject_list array; it holds the chosen subject, which is cleared on every page
 * change. Exiting takes two back presses within two seconds.
 */
package com.renrara.parentsmanager;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrara.parentsmanager.domain.ClassBean;
import com.renrara.parentsmanager.question.AllQuestionActivity;
import com.renrara.parentsmanager.question.MyAnswerActivity;
import com.renrara.parentsmanager.question.MyQuestionActivity;
import com.renrara.parentsmanager.widget.DisciplinePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionActivity extends FragmentActivity {

	private ViewPager vPager = null;
	private ImageView cursor = null;
	private TextView tvAllQuestion, tvMyAnswer, tvMyQuestion,
			iv_title_select_class,btn_send_question;
	/**
	 * lineWidth and offset are static, so all instances share them. initImageView sets them, and
	 * it must run before MyPageChangeListener because the listener reads them once, when it is
	 * created.
	 */
	private static int lineWidth = 0;
	private static int offset = 0;
	private int current_index = 0;
	/**
	 * TAB_COUNT has to match the switch cases 0 to 2 in getItem and the length of the titles
	 * array.
	 */
	private static final int TAB_COUNT = 3;
	
	private List<ClassBean> disciplineLists = new ArrayList<ClassBean>();
	private DisciplinePopupWindow popWindow;
	private Handler mHandler;
	/**
	 * Handlers are keyed by tab index, and calling setHandler again for the same index replaces
	 * the earlier handler.
	 */
	private Map<Integer, Handler> ubjectHandler = new HashMap<Integer, Handler>();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		vPager = (ViewPager) findViewById(R.id.vPager);
		initImageView();
		InitTextView();
		MyPageChangeListener();
		setData();
	}
	public ViewPager getViewPager(){
		return vPager;
	}
	public void setHandler(int index,Handler handler){
		ubjectHandler.put(index, handler);
	}
	public Handler getmHandler() {
		System.out.println(" =================getmHandler=== "+current_index);
		// Returns null when no handler has been registered for the current tab.
		return ubjectHandler.get(current_index);
	}
	private void InitTextView() {
		tvAllQuestion = (TextView) findViewById(R.id.tv_allquestion);
		tvMyAnswer = (TextView) findViewById(R.id.tv_answer);
		tvMyQuestion = (TextView) findViewById(R.id.tv_question);
		iv_title_select_class = (TextView) findViewById(R.id.iv_title_select_class);
		btn_send_question = (TextView) findViewById(R.id.btn_send_question);

		tvAllQuestion.setOnClickListener(new MyOnClickListener(0));
		tvMyAnswer.setOnClickListener(new MyOnClickListener(1));
		tvMyQuestion.setOnClickListener(new MyOnClickListener(2));
		iv_title_select_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid is refreshed before the pop-up opens. With NO_GRAVITY, the pop-up is
				// placed at the on-screen top-left corner of linearLayout1.
				popWindow.onGridviewDataChanged();
				int[] location = new int[2];
				findViewById(R.id.linearLayout1).getLocationOnScreen(location);
				popWindow.showAtLocation(
						(View) findViewById(R.id.linearLayout1),
						Gravity.NO_GRAVITY, location[0], location[1]);
			}
		});
		btn_send_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionActivity.this, SendHomeworkMessageActivity.class);
				// Passes the SEND_QUESTION constant as the "comeFrom" extra and starts the
				// activity with request code 100.
				intent.putExtra("comeFrom", SendHomeworkMessageActivity.SEND_QUESTION);
				startActivityForResult(intent, 100);
			}
		});
		
	}

	private void setData() {
		String[] subjectArray = getResources().getStringArray(
				R.array.subject_list);
		for (int i = 0; i < subjectArray.length; i++) {
			ClassBean classBean = new ClassBean();
			classBean.setClassName(subjectArray[i]);
			// Scope ids are 1-based: the first subject gets 1, the third gets 3.
			classBean.setScopeId(i + 1);
			classBean.setChecked(false);
			disciplineLists.add(classBean);
		}
		// popWindow is created last in onCreate, so getSelectProject and clearSelectProject check
		// it for null.
		popWindow = new DisciplinePopupWindow(this, disciplineLists);
	}

	public void MyPageChangeListener() {
		// The titles are captured once, so InitTextView must run before this method or the array
		// would hold nulls.
		final TextView titles[] = { tvAllQuestion, tvMyAnswer, tvMyQuestion };
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return TAB_COUNT;
			}
			@Override
			public Fragment getItem(int index) {
				Fragment f = null;
				// Indices outside 0 to 2 would return null, but the adapter's count of 3 means
				// they are never requested.
				switch (index) {
				case 0:
					f = new AllQuestionActivity();
					break;
				case 1:
					f = new MyAnswerActivity();
					break;
				case 2:
					f = new MyQuestionActivity();
					break;
				}
				return f;
			}
		});

		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the distance between neighbouring cursor positions. For a 1080-pixel screen
			// and a 200-pixel line, offset = (360 - 200) / 2 = 80 and one = 80 * 2 + 200 = 360.
			// Moving from tab 0 to tab 2 therefore slides the cursor from 0 to 720.
			int one = offset * 2 + lineWidth;

			@Override
			public void onPageSelected(int index) {
				Animation animation = new TranslateAnimation(one * current_index, one * index, 0, 0);
				// fillAfter keeps the cursor drawn at its end point, because the animation does
				// not move the view itself. The next animation starts from one * current_index, so
				// the two positions agree.
				animation.setFillAfter(true);
				animation.setDuration(200);
				cursor.startAnimation(animation);
				titles[current_index].setTextColor(Color.BLACK);
				titles[index].setTextColor(Color.parseColor("#c14a00"));
				// current_index is updated only after its old value has set the animation start
				// and restored the previous title's colour.
				current_index = index;
				clearSelectProject();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});
	}

	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		lineWidth = BitmapFactory.decodeResource(getResources(),R.drawable.page_single_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		Matrix matrix = new Matrix();
		// Centres the line inside the first third of the screen. The matrix shift moves the cursor
		// there at start-up.
		offset = (int) ((screenWidth / 3f - lineWidth) / 2);
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}

	}

	public ClassBean getSelectProject() {
		return popWindow != null ? popWindow.getClickItem() : null;
	}

	public void clearSelectProject() {
		if (popWindow != null) {
			popWindow.clearClickItem();
		}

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
	@Override
	protected void onRestart() {
		// The pop-up's reBootView runs before super.onRestart.
		popWindow.reBootView();
		super.onRestart();
	}
	private long firstClickBackBtnTime = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// A press with more than 2000 ms since the recorded one shows the exit toast and
			// records its time; a press within 2000 ms ends the process. For example, a press at 0
			// ms shows the toast, a press at 1500 ms exits, and a press at 2500 ms instead would
			// show the toast again.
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
