/*
 * MyScrollView calls this with itself, the new offsets and the previous offsets.
 */
package com.handmark.pulltorefresh.library;

public interface ScrollViewListener {
	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
