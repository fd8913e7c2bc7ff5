/*
 * Each test opens GroupDetailInfoActivity for a fresh gid, with a local HTTP server on the port
 * taken from server_url answering only that gid. Replies wait on a semaphore, so the screen stays
 * mid-load until the test releases permits; each permit lets exactly one waiting or later request
 * answer with a one-post group. queries records every request for this gid in order of arrival, so
 * tests can count loads and check their type parameter. close frees any held replies and then
 * stops the server.
 */
package com.normerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normerio.entity.GroupListItemEntity;
import com.normerio.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * The group screen against a loopback server where server_url points. It holds each reply to this
 * test's gid until the test lets it go; other gids, such as an earlier test's retries, are unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailInfoActivityTest {
	/**
	 * A numeric string distinct for each test instance, so both the handler's prefix check and the
	 * gid assertions can tell this test's requests apart.
	 */
	private final String gid = String.valueOf(System.nanoTime());
	/**
	 * Written by server threads and read by the test thread, hence the concurrent list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	/**
	 * Starts with no permits, so every matching request blocks in the handler until the test
	 * releases one.
	 */
	private final Semaphore replies = new Semaphore(0);
	private HttpServer server;
	private GroupDetailInfoActivity activity;
	private ViewPager pager;
	private View progress;

	@Before
	public void open() throws Exception {
		server = Loopback.serve(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort(), exchange -> {
			// The trailing & keeps gid 12 from matching a query for gid 123.
			if (!exchange.getRequestURI().getQuery().startsWith("gid=" + gid + "&")) {
				Loopback.reply(exchange, 404, new byte[0]);
				return;
			}
			// Recorded before waiting, so a query counts as soon as it arrives, not when it is
			// answered.
			queries.add(exchange.getRequestURI().getQuery());
			replies.acquireUninterruptibly();
			// The reply carries this gid, a name, a description and one post, under the keys
			// GroupDetailInfoFragment reads.
			Loopback.reply(exchange, 200, ("{\"gid\":\"" + gid + "\",\"name\":\"读书会\",\"logo\":\"\",\"banner\":\"\",\"description\":\"每月共读\","
					+ "\"posts\":[{\"title\":\"活着\",\"nick\":\"书虫\",\"replies\":8}]}").getBytes("UTF-8"));
		});
		// setup() takes the activity through its start, so both pages' first loads have begun and
		// are held when a test body runs.
		activity = open(gid);
		pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// The spinner sits in the action bar's custom view, not in the content.
		progress = activity.getSupportActionBar().getCustomView().findViewById(R.id.progress);
	}

	@After
	public void close() {
		// Releases more permits than any test leaves waiting, so blocked handler threads finish
		// and the server can stop.
		replies.release(100);
		server.stop(0);
	}

	@Test
	public void opensOnAllWithTheDefaultTitleWhilePagesLoad() {
		// No permit is released here, so both loads are still held: the title is the default one,
		// the spinner shows and posting is off.
		assertEquals("小组", title());
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((RadioButton) activity.findViewById(R.id.all_radio)).isChecked());
		assertEquals(color(R.color.pink), textColor(R.id.all_tv));
		assertEquals(color(R.color.tab_tv_color), textColor(R.id.hot_tv));
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(activity.findViewById(R.id.post).isEnabled());
	}

	@Test
	public void tabsSwitchPagesAndColours() {
		// item2 is the hot tab's row; clicking anywhere in the row switches the page and recolours
		// both labels.
		activity.findViewById(R.id.item2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(((RadioButton) activity.findViewById(R.id.all_radio)).isChecked());
		assertEquals(color(R.color.tab_tv_color), textColor(R.id.all_tv));
		assertEquals(color(R.color.pink), textColor(R.id.hot_tv));
		activity.findViewById(R.id.item1).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Clicking the RadioButton itself switches pages as well.
		activity.findViewById(R.id.hot_radio).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void headerTapOpensTheIntroductionOfARealGroup() {
		// Offline the tap only shows a toast; back online it opens the introduction with this
		// group's gid.
		tapOffline(activity.findViewById(R.id.top));
		activity.findViewById(R.id.top).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupIntroductionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(gid, intent.getStringExtra("Gid"));
		// With gid "0" the same tap starts no activity.
		GroupDetailInfoActivity none = open("0");
		none.findViewById(R.id.top).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void postButtonNeedsNetworkLoginAndAMinuteSinceTheLastPost() {
		View post = activity.findViewById(R.id.post);
		// Three gates, checked in order: a network, a stored local_uid, then at least a minute
		// since last_post.
		tapOffline(post);
		post.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A last_post 30 s ago is under a minute, so only the toast appears.
		activity.getSharedPreferences("normerio_user_info", 0).edit().putInt("local_uid", 5)
				.putLong("last_post", System.currentTimeMillis() - 30000).commit();
		post.performClick();
		assertEquals("两次发帖间隔不能小于60秒", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A last_post of 0 is long past, so the post screen opens with the group's name and gid.
		activity.getSharedPreferences("normerio_user_info", 0).edit().putLong("last_post", 0).commit();
		post.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("读书会", intent.getStringExtra("Gname"));
		assertEquals(gid, intent.getStringExtra("Gid"));
	}

	@Test
	public void pagesLoadTheGroupAndAFarPullLoadsAgain() throws Exception {
		// Two permits answer the two first loads, one for each page; the wait ends when both have
		// finished.
		replies.release(2);
		Loopback.await(() -> activity.findViewById(R.id.post).isEnabled() && progress.getVisibility() == View.GONE);
		assertTrue(queries.contains("gid=" + gid + "&type=1") && queries.contains("gid=" + gid + "&type=2"));
		assertEquals("读书会", title());
		assertEquals("每月共读", ((TextView) activity.findViewById(R.id.decription)).getText().toString());
		// The fragment's getView returns a wrapper around its list, so child 0 is the ListView,
		// holding one row for the one post.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView()).getChildAt(0);
		assertEquals(1, list.getChildCount());
		// The header's collapsed top margin is minus 174 dp, in pixels.
		int collapsed = -Util.dp2px(activity, 174);
		assertEquals(collapsed, topMargin());
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A DOWN at 10 then a MOVE at 30 is a 20 px pull at the top, which the assertion shows
		// moves the header by 10 px.
		touch(list, MotionEvent.ACTION_MOVE, 30);
		assertEquals(collapsed + 10, topMargin());
		// Releasing that short pull puts the header back without loading, so the spinner stays
		// hidden.
		touch(list, MotionEvent.ACTION_UP, 30);
		assertEquals(collapsed, topMargin());
		assertEquals(View.GONE, progress.getVisibility());
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A 400 px pull is far enough, so the release shows the spinner and sends a third request.
		touch(list, MotionEvent.ACTION_MOVE, 410);
		touch(list, MotionEvent.ACTION_UP, 410);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// A third query proves the far release sent a new request; its reply stays held until
		// close.
		Loopback.await(() -> queries.size() == 3);
	}

	@Test
	public void pageChangeShowsTheSpinnerWhileThatPageRefreshes() throws Exception {
		// Both first loads are answered and finished before the result arrives.
		replies.release(2);
		Loopback.await(() -> progress.getVisibility() == View.GONE);
		// Result 112 reloads page 0 only, and its reply is held, so page 0 alone is refreshing.
		activity.onActivityResult(0, 112, null);
		pager.setCurrentItem(1);
		// The spinner follows the page on screen: hidden on the idle page 1, shown again on page
		// 0.
		assertEquals(View.GONE, progress.getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void resultsGoByTheirCodeAndBackFinishes() throws Exception {
		// Result 100 is passed on as this screen's own result.
		activity.onActivityResult(0, 100, null);
		assertEquals(100, shadowOf(activity).getResultCode());
		activity.onActivityResult(0, 112, null);
		// 112 adds one request and 114 adds two; three type=1 queries in all show that each
		// reloaded page 0, and 114 page 1 too.
		Loopback.await(() -> queries.size() == 3);
		activity.onActivityResult(0, 114, null);
		Loopback.await(() -> queries.size() == 5);
		assertEquals(3, queries.stream().filter(q -> q.endsWith("type=1")).count());
		// Back finishes the screen directly.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Only gid and name are set; everything else arrives with the server's reply.
	 */
	private static GroupDetailInfoActivity open(String gid) {
		GroupListItemEntity group = new GroupListItemEntity();
		group.setGid(gid);
		group.setName("读书会");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailInfoActivity.class).putExtra("Group", group);
		return Robolectric.buildActivity(GroupDetailInfoActivity.class, intent).setup().get();
	}

	/** With no network the tap only toasts. */
	private void tapOffline(View view) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Clearing the active network makes the app's connectivity check fail; the saved info is
		// restored afterwards, so later taps are online.
		shadowOf(manager).setActiveNetworkInfo(null);
		view.performClick();
		assertEquals(activity.getString(R.string.no_net_error), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity also removes the entry, so later assertions start from an empty
		// queue.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(manager).setActiveNetworkInfo(network);
	}

	private static void touch(View list, int action, float y) {
		// Both times are 0 and x stays at 10; only y matters to the list's pull handling.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	private String title() {
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.discover_tv)).getText().toString();
	}

	private int topMargin() {
		// The header's top margin inside its LinearLayout is the measure of how far it is pulled.
		return ((LinearLayout.LayoutParams) activity.findViewById(R.id.top).getLayoutParams()).topMargin;
	}

	private int textColor(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}
}
