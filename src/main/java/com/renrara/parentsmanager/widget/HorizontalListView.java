/*
 * Lays out every adapter item as a child in a single row and scrolls the whole row with the view's
 * own scrollX. A data change, from setAdapter or the DataSetObserver, sets mDataChanged so the
 * next onMeasure rebuilds the children through fillChildren. onLayout then places them side by
 * side and computes mMaxScrollX, the bound that drags and flings are clamped to. Touches go to a
 * GestureDetector first: drags scroll directly, flings run the Scroller that computeScroll
 * advances each frame, and taps are matched to a child by position.
 */
package com.renrara.parentsmanager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row, left to right, and scrolls sideways.
 * Child i is the view of position i. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set on any adapter change and cleared when onMeasure rebuilds the children, so the views are
	 * rebuilt at most once per measure pass.
	 */
	private boolean mDataChanged;
	/**
	 * Farthest scrollX allowed: content width plus right padding minus the view's width, never
	 * below 0.
	 */
	private int mMaxScrollX;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling when a new touch lands; returning true lets the detector
				// go on to report scrolls, flings and taps.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a parent, such as a vertical list or a pager, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, so adding it scrolls right,
				// e.g. from 100 by 30 to 130, clamped to 0..mMaxScrollX.
				scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a finger moving left (negative velocityX) must raise
				// scrollX; the min and max arguments keep the fling inside 0..mMaxScrollX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap is moved into content coordinates by adding scrollX, since children are
				// laid out unscrolled; a tap at x 50 with scrollX 200 is tested at 250.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						// Child index equals adapter position because fillChildren keeps child i
						// as position i.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children are dropped so fillChildren builds fresh views from the new adapter, and
		// the row returns to its start.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// No item is selected by position: the adapter marks the chosen child itself.
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			fillChildren();
		}
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A child with a fixed width gets exactly that width; any other is measured
			// unconstrained and takes its natural width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// resolveSize caps the summed width by an AT_MOST or EXACTLY spec; the children keep their
		// full widths and the excess is reached by scrolling.
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// Example: children ending at 900 with 10 right padding in a 400 wide view give
		// mMaxScrollX 510; content narrower than the view gives 0, so it cannot scroll.
		mMaxScrollX = Math.max(childLeft + getPaddingRight() - getWidth(), 0);
		// Pulls the row back when the data shrank or the view grew wider.
		if (getScrollX() > mMaxScrollX) {
			scrollTo(mMaxScrollX, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Runs each frame while a fling is active; postInvalidateOnAnimation asks for the next
		// frame until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture sees every touch, also those that start on an item.
		boolean handled = mGesture.onTouchEvent(ev);
		// A child such as a clickable item may also take the event; the touch counts as handled if
		// either side took it.
		return super.dispatchTouchEvent(ev) || handled;
	}

	/** Makes child i the adapter's view of position i, reusing the child that is there. */
	private void fillChildren() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			// The existing child is offered for reuse; only a different returned view replaces it,
			// at the same index.
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Children beyond the new count are left from a larger data set and are removed from the
		// end.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
	}

	private int clampScrollX(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}
}
