/*
 * A vertical LinearLayout that adds a pull-down header above its XML children and a pull-up footer
 * after them, and keeps both outside the visible area until the user drags. onInterceptTouchEvent
 * records where the finger went down. It takes over the gesture once startPull sees a move of at
 * least the touch slop in a direction the inner AdapterView can no longer scroll. onTouchEvent
 * then scrolls the whole layout by half the finger distance through showPull. Releasing past the
 * header or footer height fires the matching listener and sets mRefreshing, which blocks new pulls
 * until the owner calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package sollero.xsdzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sollero.xsdzs.R;

/**
 * 包住一个GridView（或其他AdapterView）的竖直布局：上面是下拉头，下面是上拉底栏。
 * 静止时头部用负的上边距藏在上方，底栏排在子控件之后、超出本控件底边；
 * 拉动时滚动本控件把它们露出来，拉过其高度松手即回调。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Pull states; mPullState goes back to PULL_NONE on every down, up and cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** 手指移动距离与露出距离之比 */
	private static final int PULL_RATIO = 2;

	private View mHeaderView, mFooterView;
	private View mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdatedAt, mFooterText;
	/**
	 * Both heights come straight from layout_height in the layout files, so those must be fixed
	 * sizes. Each is the reveal distance at which a release triggers and also the scroll offset
	 * held while refreshing.
	 */
	private int mHeaderViewHeight, mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * mRefreshing is set by a release that triggers and is cleared only by the complete methods.
	 */
	private int mPullState = PULL_NONE;
	private boolean mRefreshing = false;
	/**
	 * mDownY is raw screen Y, so offsets are not changed by this view's own scrollTo calls.
	 */
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Moves shorter than the system touch slop stay with the child, so taps and small jitters
		// still reach the list.
		mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
		// 头部先加入，XML里的子控件排在它后面
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Inflating with this as parent but without attaching gives LinearLayout.LayoutParams,
		// which is what lets this cast and the margin work.
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		mHeaderViewHeight = lp.height;
		// A negative top margin equal to the height puts the header just above the top edge;
		// scrolling to -height later brings it fully into view.
		lp.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Scans every child. If several are AdapterViews, the last one drives the top and bottom
		// checks. With none, the view counts as both at top and at bottom.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		// Added after the inflated children, so it lies below the content beyond the bottom edge
		// and a positive scroll reveals it.
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	/** 列表在顶端（或为空） */
	private boolean isAtTop() {
		// An absent or empty list cannot scroll, so either pull direction is allowed.
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top only when item 0 is showing and its top has not moved above the padding; an
		// item partly scrolled off keeps the gesture with the list.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	/** 列表已到底（或为空） */
	private boolean isAtBottom() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// count - 1 is the last adapter position, and the last child's bottom must sit inside the
		// padded area, so a half-shown last item still scrolls normally.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	/** 按移动方向决定是否开始拉动 */
	private boolean startPull(float deltaY) {
		// No pull starts while a refresh runs or before the slop. Downward moves need a header
		// listener and the list at top; upward ones need a footer listener and the list at bottom.
		// For example, a downward drag with no header listener never leaves PULL_NONE.
		if (mRefreshing || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && mOnFooterRefreshListener != null && isAtBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true on a move hands the rest of the gesture to onTouchEvent with mPullState
		// already chosen.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getRawY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The raw difference is cast before dividing, so a 130 px drag gives offset 65 and a -131
		// px drag gives -65.
		int offset = (int) (ev.getRawY() - mDownY) / PULL_RATIO;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接手按下时才到这里
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Reached when this view took the down itself, so no interception happened and the
			// direction must be chosen here.
			if (mPullState == PULL_NONE && !startPull(ev.getRawY() - mDownY)) {
				return true;
			}
			showPull(offset);
			return true;
		case MotionEvent.ACTION_UP:
			// With a 60 px header, a 130 px drag (offset 65) triggers; the layout then stays
			// scrolled at -60 so the header remains visible during the refresh.
			if (mPullState == PULL_DOWN && offset >= mHeaderViewHeight) {
				mRefreshing = true;
				scrollTo(0, -mHeaderViewHeight);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && -offset >= mFooterViewHeight) {
				mRefreshing = true;
				scrollTo(0, mFooterViewHeight);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mFooterProgress.setVisibility(View.VISIBLE);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture leaves a running refresh in place but snaps back a pull that did
			// not trigger.
			if (!mRefreshing) {
				scrollTo(0, 0);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 拉动中：露出头部或底栏并更新提示 */
	private void showPull(int offset) {
		if (mPullState == PULL_DOWN) {
			// Clamping keeps a drag that reverses past its start point from revealing the other
			// end. The hint switches to the release text once the full height shows.
			offset = Math.max(offset, 0);
			scrollTo(0, -offset);
			mHeaderText.setText(offset >= mHeaderViewHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		} else {
			offset = Math.min(offset, 0);
			scrollTo(0, -offset);
			mFooterText.setText(-offset >= mFooterViewHeight ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	/** 下拉刷新完成，同时显示上次更新时间 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// A null time hides the updated-at line rather than leaving old text visible.
		if (lastUpdated != null) {
			mHeaderUpdatedAt.setVisibility(View.VISIBLE);
			mHeaderUpdatedAt.setText(lastUpdated);
		} else {
			mHeaderUpdatedAt.setVisibility(View.GONE);
		}
		onHeaderRefreshComplete();
	}

	/** 下拉刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		// Clears the flag first so new pulls are possible again, then scrolls back and returns the
		// header to its idle look.
		mRefreshing = false;
		scrollTo(0, 0);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgress.setVisibility(View.GONE);
	}

	/** 上拉加载完成，收起底栏 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgress.setVisibility(View.GONE);
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
