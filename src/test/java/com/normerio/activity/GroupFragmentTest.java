/*
 * Drives MainActivity's default group tab under Robolectric. The field initialisers build the
 * activity and look up its pull-to-refresh scroll view, top pager and sticky bar before each test.
 * Tests check the first layout, that pulls at either edge reach release-to-refresh and end with no
 * refresh left running, the sticky bar's visibility as the view scrolls, and that fragments
 * survive tab switches and recreation.
 */
package com.normerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {
	/**
	 * Field initialisers run for every test instance, so each test gets a freshly set up activity.
	 */
	private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private View content = activity.findViewById(R.id.content);
	private PullToRefreshScrollView pull = (PullToRefreshScrollView) content.findViewById(R.id.pull_refresh_scrollview);
	private ViewPager pager = (ViewPager) content.findViewById(R.id.group_top_viewpager);
	private View item3 = content.findViewById(R.id.item3);

	@Test
	public void showsPagerRowsAndBarsAndPullsCompleteAtOnce() {
		// One top page, 20 list rows, and both bars drawn at alpha 229 of 255.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, pager.getChildCount());
		assertEquals(20, ((ListView) content.findViewById(R.id.list_view)).getChildCount());
		assertEquals(229, content.findViewById(R.id.item2).getBackground().getAlpha());
		assertEquals(229, item3.getBackground().getAlpha());
		// item3 stays hidden until item2 is scrolled to the top, as the next test shows.
		assertEquals(View.GONE, item3.getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.back_icon).getVisibility());

		// At scroll 0 a 300 px downward drag pulls from the start.
		pullAndRelease(0, 300);
		MyScrollView scroll = pull.getRefreshableView();
		// ScrollView clamps a scroll past its content, so this lands at the bottom and an upward
		// drag pulls from the end.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		pullAndRelease(300, 0);
	}

	@Test
	public void stickyBarShowsOnceItem2ReachesIt() {
		MyScrollView scroll = pull.getRefreshableView();
		// Scrolling item2's top to the viewport's top shows item3; scrolling back to 0 hides it.
		scroll.scrollTo(0, content.findViewById(R.id.item2).getTop());
		assertEquals(View.VISIBLE, item3.getVisibility());
		scroll.scrollTo(0, 0);
		assertEquals(View.GONE, item3.getVisibility());
	}

	@Test
	public void activityResultRebuildsThePager() {
		PagerAdapter before = pager.getAdapter();
		// The content fragment's result handler gives the pager a new adapter.
		activity.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(0, 0, null);
		assertNotSame(before, pager.getAdapter());
	}

	@Test
	public void pagerPagesGoWithTheTabAndSurviveRecreation() {
		activity.findViewById(R.id.tab_me).performClick();
		activity.findViewById(R.id.tab_group).performClick();
		// Fragment commits are asynchronous, so the main looper is idled to apply them before
		// fragments are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Only one fragment remains, because replace removed the profile fragment.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// Recreating a separate, freshly set up activity must not throw.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
	}

	/** Drags from y to toY in steps; the pull must be ready to refresh before the release. */
	private void pullAndRelease(float y, float toY) {
		long now = SystemClock.uptimeMillis();
		// Every event shares one timestamp; ten equal steps carry the pull past its threshold
		// gradually.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + (toY - y) * i / 10, 0));
		// Checked before UP, so a drag that falls short fails here rather than at the release.
		assertEquals(State.RELEASE_TO_REFRESH, pull.getState());
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
		// Idling runs the queued refresh-complete work, after which no refresh may still be
		// running.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pull.isRefreshing());
	}
}
