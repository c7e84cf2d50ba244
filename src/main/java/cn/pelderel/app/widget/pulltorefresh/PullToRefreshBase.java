/*
 * Pull-down refresh container: a vertical LinearLayout holding a fixed-height header above the
 * subclass's content view, with a negative top padding that hides the header. Intercepted downward
 * drags scroll the whole layout to negative scrollY, revealing the header and moving it through
 * its states. On release the header state decides between refreshing and snapping back. The header
 * state is the only record of whether a refresh is running; the listener is notified when
 * refreshing starts, and the client calls onPullDownRefreshComplete to hide the header again.
 * Subclasses supply the content view and the "content is at its top" test.
 */
package cn.pelderel.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.R;

/**
 * 下拉刷新控件的基类：头部(HeaderLayout)藏在内容上方，内容在顶端时下拉露出头部，
 * 拉过头部高度后松手即开始刷新，调用 onPullDownRefreshComplete() 后收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only onPullDownToRefresh is invoked by this class.
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与头部移动距离之比 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Its state is what isPullRefreshing reads, so it also guards against starting a second
	 * refresh.
	 */
	private final HeaderLayout mHeaderLayout;
	/**
	 * 60dp in pixels; for example a density of 2.0 gives 120. It sets the header height, the
	 * hiding padding, and the distance a pull must exceed to arm a refresh.
	 */
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	/** 上拉加载、滑到底部自动加载：树中调用者都关掉了它们 */
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Reset on each down and after each handled move, so every move is measured from the previous
	 * event rather than from the first touch.
	 */
	private float mLastMotionY = -1;
	/**
	 * Set in onInterceptTouchEvent and read in onTouchEvent, so a drag is handled here only after
	 * interception claimed it.
	 */
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeaderLayout = new HeaderLayout(context, mHeaderHeight);
		// This runs inside the superclass constructor, before a subclass's own field initialisers,
		// so implementations must not depend on their instance fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Height 0 with weight 1 gives the content all the height left after the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// 头部放在可见区域之上
		setPadding(0, -mHeaderHeight, 0, 0);
	}

	/** 创建可以刷新的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已滚到顶端，可以开始下拉 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/** 下拉刷新完成，收起头部 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running; scrollTo(0, 0) puts the header back under the
		// negative padding.
		if (isPullRefreshing()) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			scrollTo(0, 0);
		}
	}

	/**
	 * 开始刷新，如同用户下拉松手
	 * @param smoothScroll 是否平滑滚动(这里直接露出头部)
	 * @param delayMillis 延迟毫秒数
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// Runs on the view's message queue, so even a delay of 0 starts the refresh on a later
		// loop turn, not inside this call.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private void startRefreshing() {
		// A second start while refreshing is ignored, so the listener fires once per refresh.
		if (isPullRefreshing()) {
			return;
		}
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		// Scrolling to minus the header height reveals exactly the whole header.
		scrollTo(0, -mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches are never stolen, so the content stays scrollable.
		if (isPullRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY is a downward move. A drag begins only once it exceeds the touch
			// slop and the content is at its top; upward moves never start one. Resetting
			// mLastMotionY here keeps the slop distance from being applied to the header.
			float deltaY = ev.getY() - mLastMotionY;
			if (deltaY > mTouchSlop && isReadyForPullDown()) {
				mLastMotionY = ev.getY();
				mIsBeingDragged = true;
			}
			break;
		// Up, cancel and any other action end a drag.
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on down means later events in this gesture are not sent here, unless
			// interception later claims them.
			mLastMotionY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				return false;
			}
			// The header moves at 1/2.5 of finger travel; a 50 px downward move scrolls it by 20
			// px.
			pullHeader((ev.getY() - mLastMotionY) / OFFSET_RADIO);
			mLastMotionY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			// Releasing refreshes only if the last pull went past the header height; otherwise the
			// header is hidden again.
			if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				mHeaderLayout.setState(ILoadingLayout.State.RESET);
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}

	private void pullHeader(float delta) {
		// scrollY is clamped to at most 0, so pushing back up cannot scroll past the rest
		// position. With a 120 px header, scrollY -100 and delta 20 give -120, which is not past
		// 120, so the state stays PULL_TO_REFRESH; one more pixel arms RELEASE_TO_REFRESH.
		int scrollY = Math.min(0, getScrollY() - (int) delta);
		scrollTo(0, scrollY);
		mHeaderLayout.onPull(Math.abs(scrollY) / (float) mHeaderHeight);
		mHeaderLayout.setState(Math.abs(scrollY) > mHeaderHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
				: ILoadingLayout.State.PULL_TO_REFRESH);
	}

	/** 下拉刷新的头部：提示文字和上次更新时间 */
	static class HeaderLayout extends LinearLayout implements ILoadingLayout {
		private final TextView mHintView;
		private final TextView mTimeView;
		/**
		 * The header height passed in, reported back through getContentSize.
		 */
		private final int mContentSize;
		/**
		 * Starting at NONE lets the constructor's setState(RESET) pass the same-state check and
		 * set the hint text.
		 */
		private State mState = State.NONE;

		HeaderLayout(Context context, int contentSize) {
			super(context);
			mContentSize = contentSize;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mHintView = new TextView(context);
			mTimeView = new TextView(context);
			mTimeView.setVisibility(View.GONE);
			addView(mHintView);
			addView(mTimeView);
			setState(State.RESET);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mTimeView.setText(label);
			// A null or empty label hides the time line rather than leaving a blank row.
			mTimeView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}

		@Override
		public void onPull(float scaleOfLayout) {
			// The hint fades in with the revealed fraction, for example 0.5 at half the header
			// height, and stays fully opaque past it.
			mHintView.setAlpha(Math.min(1f, scaleOfLayout));
		}

		@Override
		public void setState(State state) {
			// pullHeader sets a state on every move, so repeated states are skipped and the text
			// changes only on a transition.
			if (mState == state) {
				return;
			}
			mState = state;
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText(R.string.pull_to_refresh_ready);
				break;
			case REFRESHING:
				mHintView.setText(R.string.pull_to_refresh_loading);
				break;
			// Covers NONE, RESET and PULL_TO_REFRESH.
			default:
				mHintView.setText(R.string.pull_to_refresh_normal);
				break;
			}
		}
	}
}
