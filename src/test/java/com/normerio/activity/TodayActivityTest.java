/*
 * Checks the action bar the activities share. MainActivity's tab click swaps the group list for
 * the profile and retitles the bar, and PostActivity has setters for visibility and text and a
 * back icon that finishes it unless a listener replaces that. The layer mask blocks touches. The
 * mask test sends real touch events through the bar's custom view, because performClick would go
 * straight to the icon and pass any view layered over it.
 */
package com.normerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodayActivityTest {
	@Test
	public void launchShowsTheGroupTabAndTheProfileOnItsTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("小组", activity.discover_title_tv.getText().toString());
		assertEquals(View.GONE, activity.back_icon.getVisibility());
		activity.findViewById(R.id.tab_me).performClick();
		// Idling runs whatever the click posted to the main looper, so the profile's views exist
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.user_name));
		// A null lookup shows the group list left the view hierarchy rather than being hidden.
		assertNull(activity.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("我", activity.discover_title_tv.getText().toString());
	}

	@Test
	public void barBackIconFinishesAndSettersShowHideAndSet() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		activity.setTitle_tv_Visiable(false);
		activity.setDiscover_title_tv_Visiable(false);
		activity.setBack_icon_Visiable(false);
		// false gives GONE, not INVISIBLE, so the hidden views take no space.
		assertEquals(View.GONE, activity.title_tv.getVisibility());
		assertEquals(View.GONE, activity.discover_title_tv.getVisibility());
		assertEquals(View.GONE, activity.back_icon.getVisibility());
		activity.setTitle_tv_Visiable(true);
		activity.setDiscover_title_tv_Visiable(true);
		activity.setBack_icon_Visiable(true);
		assertEquals(View.VISIBLE, activity.title_tv.getVisibility());
		assertEquals(View.VISIBLE, activity.discover_title_tv.getVisibility());
		assertEquals(View.VISIBLE, activity.back_icon.getVisibility());
		activity.setDiscover_title_tv_Text(R.string.me);
		assertEquals("我", activity.discover_title_tv.getText().toString());
		// With no listener set, the back icon's own click finishes the activity.
		activity.back_icon.performClick();
		assertTrue(activity.isFinishing());

		// A second activity is needed because the first is already finishing.
		PostActivity other = Robolectric.buildActivity(PostActivity.class).setup().get();
		// A one-element array lets the anonymous listener record the click, since captured locals
		// must be effectively final.
		final boolean[] clicked = new boolean[1];
		other.setBack_icon_OnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicked[0] = true;
			}
		});
		other.back_icon.performClick();
		assertTrue(clicked[0]);
		// The listener takes the place of the finishing behaviour instead of running beside it.
		assertFalse(other.isFinishing());
	}

	@Test
	public void maskSwallowsTouchesWhileShown() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		activity.showActionBarLayerMask();
		// While the mask is shown, a tap at the icon's position must not reach the icon, so the
		// activity keeps running.
		tapBackIcon(activity);
		assertFalse(activity.isFinishing());
		activity.hiddenActionBarLayerMask();
		tapBackIcon(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Taps by dispatching touch events to the bar, so a view over the icon gets them first. The
	 * point is the icon's centre from getLeft and getTop, which are relative to its parent: left
	 * 10 and width 48 give x 34.
	 */
	private static void tapBackIcon(TodayActivity activity) {
		// Idling first runs anything posted before, so the icon's position and the mask's state
		// are current when the touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		View bar = activity.getSupportActionBar().getCustomView();
		float x = activity.back_icon.getLeft() + activity.back_icon.getWidth() / 2f;
		float y = activity.back_icon.getTop() + activity.back_icon.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point make a tap, and the last argument passes no meta state.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// View posts the click from the up event rather than running it there, so a second idle is
		// needed before isFinishing can change.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
