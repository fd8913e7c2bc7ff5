/*
 * Supplies PullToRefreshBase with a MyScrollView as its refreshable view, a fixed vertical
 * direction, and two edge tests telling whether the content sits at its top or its bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's vertical pull-to-refresh around a MyScrollView, ready to pull down at its top and up
 * at its bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready only at offset 0; even a 1 px downward scroll blocks a pull from the start.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		// Example: a 1000 px child inside a 400 px wrapper is ready once scrollY reaches 600. With
		// no child it is never ready.
		return child != null && mRefreshableView.getScrollY() >= child.getHeight() - getHeight();
	}
}
