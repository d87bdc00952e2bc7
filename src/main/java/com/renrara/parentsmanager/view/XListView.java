/*
 * Adds pull-to-refresh and load-more to a ListView by driving a header row's height and a footer's
 * state from touch and scroll events. onTouchEvent grows the header container while the list sits
 * at its top. On release it either starts a refresh, calling the listener's onRefresh, or closes
 * the header; stopRefresh closes it later. The footer loads more when tapped or when scrolling
 * stops on the last row, calling onLoadMore, and mPullLoading blocks repeats until
 * setPullLoadEnable resets it. The list is its own scroll listener and forwards every callback to
 * the one a caller sets.
 */
package com.renrara.parentsmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrara.parentsmanager.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer.
 * The header is the list's first row (position 0), so the callers' rows start at 1 and they read
 * them back with getItemAtPosition. The footer is the last row; it shows only while load-more is
 * on, and tapping it or scrolling to the end of the list loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pulling moves the header by the finger's distance divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw screen Y of the last touch event, or -1 while no gesture is tracked; each ACTION_MOVE
	 * measures its step from it.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	/**
	 * Receives onRefresh and onLoadMore; both calls are skipped while it is null.
	 */
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	/**
	 * The part of the header whose layout height is changed; that height is how far the header is
	 * open, 0 when closed.
	 */
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/** Height of the header's content: pulling past it and releasing starts a refresh. */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that starts a refresh until stopRefresh; while set, pulling leaves the
	 * hint alone and a release rests the header at mHeaderContentHeight.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until setPullLoadEnable; it keeps a second tap or scroll from
	 * calling onLoadMore again.
	 */
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers on super because the override below only stores the caller's listener; this
		// keeps the list's own end-of-list check running.
		super.setOnScrollListener(this);

		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Read from the layout params rather than measured, since nothing has been laid out yet.
		mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Added with null data and not selectable, so the header row is never an item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Shows (true) or hides (false) the footer. Showing it also ends a load-more in progress, so
	 * the footer reads "查看更多" again and loads the next page when tapped.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
		// Only the content is hidden, not the footer row, so the footer still counts in getCount
		// and stays the last position.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新时间：" + time);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			// Closes in one step; setHeaderHeight requests the new layout.
			setHeaderHeight(0);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps listening itself (to load more at the end) and passes every call on.
		mScrollListener = l;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The footer is no item: a click on it loads more.
		if (view == mFooterView) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is counted in getCount, so position getCount() - 1 is the footer and this
		// fires when the list comes to rest with it in view; startLoadMore returns at once if
		// load-more is off.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this method, so the first move is not
		// measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a move of 18 pixels down gives deltaY 18 and opens the header by 18 / 1.8 =
			// 10 pixels.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top of the list a pull down opens the header; a push up closes it again.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The condition also lets a push up shrink an open header, where deltaY is
				// negative; setHeaderHeight keeps the result at 0 or more.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
				}
				// Keeps the header row at the top, so the list itself does not scroll while the
				// header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Example: with a content height of 60, a release at 75 starts a refresh and the
				// header drops back to 60; a release at 50 closes it to 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在刷新...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing the header stays open at its content's height.
				if (mPullRefreshing) {
					// A header pulled only part way during a refresh keeps its smaller height.
					if (getHeaderHeight() > mHeaderContentHeight) {
						setHeaderHeight(mHeaderContentHeight);
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is always passed on, so the list still scrolls and clicks items.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Returns on repeats as well as when the footer is off, so onLoadMore runs once per page
		// until setPullLoadEnable.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below 0 become 0, since a push up can drive the sum negative.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	/** What the list asks of the screen that shows it. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
