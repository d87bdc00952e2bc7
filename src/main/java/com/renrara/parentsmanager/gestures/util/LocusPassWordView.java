/*
 * Draws a 3 x 3 gesture lock and turns a finger stroke into a digit string. onSizeChanged lays out
 * dot centres, onTouchEvent feeds touches to selectDotAt which fills mSelected, onDraw paints
 * lines and circles from that list, and on finger up the listener receives the digits. The stored
 * gesture is read and written through SharedPreferences, apart from the drawing state.
 */
package com.renrara.parentsmanager.gestures.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine-dot gesture lock. Dots are numbered 0 to 8, left to right and top to bottom; a
 * gesture's password is the sequence of the dots it connects, e.g. "0124". The stored gesture
 * lives in the app's preferences, so every instance sees the same one.
 */
public class LocusPassWordView extends View {

	private static final String PREFERENCES = "locusPassWord";
	private static final String KEY_PASSWORD = "password";

	/**
	 * Dot centres by index, filled by onSizeChanged; until the view is first sized mRadius is 0,
	 * so no touch can select a dot.
	 */
	private float[] mDotX = new float[9];
	private float[] mDotY = new float[9];
	private float mRadius;
	/**
	 * Dots of the current stroke in the order reached; each index appears at most once, since
	 * selectDotAt skips dots already in it.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	/**
	 * True between finger down and up, while onDraw trails a line from the last dot to the finger.
	 */
	private boolean mDrawing;
	private float mTouchX, mTouchY;
	private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mDotPaint.setStyle(Paint.Style.STROKE);
		mDotPaint.setStrokeWidth(2 * density);
		mDotPaint.setColor(Color.parseColor("#999999"));
		mSelectedPaint.setColor(Color.parseColor("#2A9BE8"));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setColor(Color.parseColor("#2A9BE8"));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 3 x 3 grid in the largest centred square.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			// E.g. for 900 x 1200: cell 300, left 0, top 150, so dot 4 (column 1, row 1) sits at
			// (450, 600) and the radius is 90.
			mDotX[i] = left + cell * (i % 3) + cell / 2;
			mDotY[i] = top + cell * (i / 3) + cell / 2;
		}
		mRadius = cell * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines go down first so the circles drawn afterwards cover their ends.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(mDotX[from], mDotY[from], mDotX[to], mDotY[to], mLinePaint);
		}
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(mDotX[last], mDotY[last], mTouchX, mTouchY, mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			if (mSelected.contains(i)) {
				canvas.drawCircle(mDotX[i], mDotY[i], mRadius, mLinePaint);
				canvas.drawCircle(mDotX[i], mDotY[i], mRadius / 3, mSelectedPaint);
			} else {
				canvas.drawCircle(mDotX[i], mDotY[i], mRadius, mDotPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture replaces the one still on screen.
			mSelected.clear();
			mDrawing = true;
			selectDotAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectDotAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			mDrawing = false;
			// A stroke that touched no dot reports nothing; the drawn dots stay on screen until
			// the next down or clearPassword.
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				mCompleteListener.onComplete(getPassword());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDrawing = false;
			mSelected.clear();
			break;
		}
		invalidate();
		// Returning true keeps the MOVE and UP events of this gesture coming to this view.
		return true;
	}

	/** Adds the dot under (x, y); a dot passed over on the way to it (e.g. 1 from 0 to 2) comes first. */
	private void selectDotAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (!mSelected.contains(i) && Math.hypot(x - mDotX[i], y - mDotY[i]) < mRadius) {
				if (!mSelected.isEmpty()) {
					int last = mSelected.get(mSelected.size() - 1);
					// Both sums even means a dot lies exactly between them, e.g. last 0 and i 8:
					// columns 0+2 and rows 0+2 are even, so 4 is added before 8; for 0 and 5 the
					// column sum is 3, so nothing is added.
					if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0
							&& !mSelected.contains((last + i) / 2)) {
						mSelected.add((last + i) / 2);
					}
				}
				mSelected.add(i);
				return;
			}
		}
	}

	/**
	 * Each dot adds one digit, e.g. [0, 1, 2, 5] gives "0125".
	 */
	private String getPassword() {
		StringBuilder password = new StringBuilder();
		for (int i : mSelected) {
			password.append(i);
		}
		return password.toString();
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** True while no gesture is stored. */
	public boolean isPasswordEmpty() {
		// A missing key reads as "", so a never-set gesture and one stored as empty both count as
		// none.
		return !StringUtil.isNotEmpty(getPreferences().getString(KEY_PASSWORD, ""));
	}

	/** True when the password is the stored gesture. */
	public boolean verifyPassword(String password) {
		return getPreferences().getString(KEY_PASSWORD, "").equals(password);
	}

	/** Stores the password as the gesture. */
	public void resetPassWord(String password) {
		// commit writes synchronously, so a verifyPassword right after sees the new value.
		getPreferences().edit().putString(KEY_PASSWORD, password).commit();
	}

	/** Clears the gesture drawn on screen. */
	public void clearPassword() {
		mSelected.clear();
		mDrawing = false;
		invalidate();
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}
}
