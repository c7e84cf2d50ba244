/*
 * GridView variant of the pull-down container; its top check lets a pull start only when no row is
 * scrolled above the grid's top padding.
 */
package cn.pelderel.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可以下拉刷新的 GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Nothing to scroll (no adapter, empty adapter, or no laid-out children) counts as at the
		// top; otherwise the first item must be visible and its top not above the padding.
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}
}
