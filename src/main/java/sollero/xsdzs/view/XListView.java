/*
 * A ListView that turns drags past its ends into refresh and load-more calls on
 * IXListViewListener. The header is a list row whose inner content height is set directly while
 * dragging at the top. The footer row is added with the first adapter; it counts upward drag once
 * it is the last visible row, and a click on it also loads. mPullRefreshing and mPullLoading keep
 * each callback from firing again until stopRefresh or stopLoadMore is called.
 */
package sollero.xsdzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import sollero.xsdzs.R;

/**
 * 可下拉刷新、上拉加载更多的ListView。
 * 头部（position 0）静止时高度为0，下拉超过头部高度松手即刷新；
 * 在底栏处上拉或点击底栏即加载更多。
 */
public class XListView extends ListView {

	/** 下拉距离与头部露出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 底栏上拉超过此距离（像素）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is in progress; mFooterPull sums upward finger movement in pixels since
	 * the last down.
	 */
	private float mLastY = -1;
	private float mFooterPull;

	// 头部
	private View mHeaderView, mHeaderContent, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderViewHeight;
	/** 头部露出的高度（累计小数，避免逐次取整丢失） */
	private float mHeaderPull;
	private boolean mPullRefreshing = false;

	// 底栏
	private View mFooterView, mFooterProgress;
	private TextView mFooterHint;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// 布局里给出的高度就是刷新所需的高度，静止时收起
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setVisiableHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer loads more without any drag, under the same in-progress guard.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底栏放在最后，只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		// The footer is added before the superclass call, so the list takes the adapter together
		// with the footer row.
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running; clearing the flag first makes
		// resetHeaderHeight collapse the header.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/** 头部显示的上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getVisiableHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisiableHeight(float height) {
		// Negative heights clamp to 0. The float is kept in mHeaderPull while the layout gets the
		// truncated int, so small moves add up: three moves of 0.6 px give 1.8 and a 1 px row
		// instead of 0.
		mHeaderPull = Math.max(height, 0);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = (int) mHeaderPull;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisiableHeight(mHeaderPull + delta);
		if (!mPullRefreshing) {
			// The ready hint needs the header strictly taller than its layout height, matching the
			// release test in onTouchEvent.
			mHeaderHint.setText(getVisiableHeight() > mHeaderViewHeight
					? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the list pinned at its first row, so the growing header pushes content down
		// instead of scrolling it away.
		setSelection(0);
	}

	/** 刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		// Either holds the header at full height with the progress shown, or collapses it to
		// nothing.
		setVisiableHeight(mPullRefreshing ? mHeaderViewHeight : 0);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// While loading, the hint goes INVISIBLE rather than GONE, keeping its space so the footer
		// height does not jump.
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Clicks or releases while a load runs are ignored. With no listener set, the footer still
		// switches to its loading look and stays so until stopLoadMore.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean footerShown() {
		// The count includes the header and footer rows, so the last visible position equals count
		// - 1 only when the footer row is at least partly on screen.
		return mFooterAdded && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose down went elsewhere: the first event seen starts the delta from
		// its own position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At row 0 a downward move opens the header, and any move resizes a header that is
			// already open. A 90 px drag adds 50 px of header; upward moves shrink it back to
			// zero.
			if (getFirstVisiblePosition() == 0
					&& (getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉（或收回已拉出的头部）
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (footerShown() && !mPullLoading) {
				// 在底部上拉
				mFooterPull = Math.max(mFooterPull - deltaY, 0);
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA, false);
			}
			break;
		default:
			// Any other action ends the gesture. A header taller than its threshold starts one
			// refresh and settles at full height; a shorter one collapses.
			mLastY = -1;
			if (getVisiableHeight() > 0) {
				if (!mPullRefreshing && getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Loads more only on a real release with the footer shown, never on cancel. For
			// example, a 60 px upward drag released over the footer loads.
			if (mFooterPull > PULL_LOAD_MORE_DELTA && footerShown()
					&& ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
