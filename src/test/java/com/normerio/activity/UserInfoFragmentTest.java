/*
 * Drives the profile tab through the normerio_user_info preferences. It shows the cached nick,
 * email and avatar file, fetches a configured avatar URL from a loopback server into the image
 * cache, and keeps the placeholder when the fetch fails. Its list items start their screens, and
 * the news badge follows the stored count. JUnit builds a new instance per test, so every test
 * gets a new MainActivity from the field initialisers, writes the preferences it needs and only
 * then opens the tab. Downloads are awaited by polling the main looper, and any server a test
 * started is stopped afterwards.
 */
package com.normerio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerio.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoFragmentTest {
	/**
	 * The colour of the avatar's middle pixel while the placeholder is shown; the tests compare
	 * colours rather than drawables.
	 */
	private static final int PLACEHOLDER = 0xFFFFCC80;
	/**
	 * The activity is already resumed when a test starts, so preference values only take effect
	 * when openProfile or a resume makes the tab read them.
	 */
	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity activity = controller.get();
	private SharedPreferences sp = activity.getSharedPreferences("normerio_user_info", Activity.MODE_PRIVATE);
	private HttpServer server;

	@After
	public void stopServer() {
		// Only the network tests set server, and stop(0) closes it without waiting for open
		// exchanges.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void showsTheProfileWithTheCachedAvatarElseThePlaceholder() throws Exception {
		sp.edit().putString("local_nick", "小林").putString("local_email", "lin@example.com").commit();
		openProfile();
		assertEquals("小林", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
		assertEquals("lin@example.com", ((TextView) activity.findViewById(R.id.user_id)).getText().toString());
		// With neither an icon path nor an icon URL stored, the avatar is the placeholder.
		assertEquals(PLACEHOLDER, avatarColor());

		File icon = File.createTempFile("icon", ".png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			out.write(png(Color.BLUE));
		}
		sp.edit().putString("local_icon_path", icon.getPath()).commit();
		// Opening the tab again rereads the preferences, so the path written just above is now
		// used.
		openProfile();
		assertEquals(Color.BLUE, avatarColor());
		// Every pixel of the written file is opaque, so a transparent corner shows the avatar on
		// screen is not the file's bitmap unchanged.
		assertEquals(0, Color.alpha(avatar().getPixel(0, 0)));
	}

	@Test
	public void downloadsTheAvatarAndRecordsItsPath() throws Exception {
		final byte[] png = png(Color.GREEN);
		// Port 0 lets the system pick a free port, which getAddress reads back for the URL.
		server = Loopback.serve(0, exchange -> Loopback.reply(exchange, 200, png));
		sp.edit().putString("local_icon_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon").commit();
		openProfile();
		// The download finishes on another thread, so the test polls until the middle pixel turns
		// green.
		Loopback.await(() -> avatarColor() == Color.GREEN);
		// The fetched image is saved as icon.pic in the image cache, and that path replaces
		// local_icon_path; the file's size must equal the served bytes.
		String path = new FileUtil().getImgCachePath() + "/icon.pic";
		assertEquals(path, sp.getString("local_icon_path", ""));
		assertEquals(png.length, new File(path).length());
	}

	@Test
	public void failedDownloadShowsThePlaceholder() throws Exception {
		// A 404 with no body makes the download fail.
		server = Loopback.serve(0, exchange -> Loopback.reply(exchange, 404, new byte[0]));
		File broken = File.createTempFile("icon", ".png");
		// The stored path names an empty temp file, which can't decode to an image, so neither the
		// cache nor the URL gives an avatar.
		sp.edit().putString("local_icon_path", broken.getPath())
				.putString("local_icon_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon").commit();
		openProfile();
		// The wait only needs some bitmap to be set, since the fallback gives no other sign that
		// the fetch finished; the asserts then check it is the placeholder and that the stored
		// path was left as it was.
		Loopback.await(() -> avatar() != null);
		assertEquals(PLACEHOLDER, avatarColor());
		assertEquals(broken.getPath(), sp.getString("local_icon_path", ""));
	}

	@Test
	public void itemTapsOpenTheirScreens() {
		// A count above zero should show the badge once the tab opens.
		sp.edit().putInt("push_mynews_count", 3).commit();
		openProfile();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.item1).performClick();
		// item1 is started for a result with request code 0.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(SetUserInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);

		activity.findViewById(R.id.item3).performClick();
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(MyCollectionActivity.class.getName(), intent.getComponent().getClassName());
		// getIntExtra's default here is 0, so -1 proves item3 set the type extra.
		assertEquals(-1, intent.getIntExtra("type", 0));

		activity.findViewById(R.id.item4).performClick();
		intent = shadow.getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// receiveResult delivers to onActivityResult with the request code item4 was started with,
		// and even a cancelled result makes the tab reread the changed nick.
		sp.edit().putString("local_nick", "阿青").commit();
		shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("阿青", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

		assertEquals(View.VISIBLE, badge().getVisibility());
		activity.findViewById(R.id.item5).performClick();
		assertEquals(MyNewsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Opening my news resets the stored count to 0 and hides the badge at once, without
		// waiting for a resume.
		assertEquals(0, sp.getInt("push_mynews_count", -1));
		assertEquals(View.GONE, badge().getVisibility());
	}

	@Test
	public void badgeOnResumeFollowsTheNewsCount() {
		openProfile();
		assertEquals(View.GONE, badge().getVisibility());
		sp.edit().putInt("push_mynews_count", 2).commit();
		// Pausing then resuming makes the tab read the count again: 2 shows the badge and 0 hides
		// it.
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge().getVisibility());
		sp.edit().putInt("push_mynews_count", 0).commit();
		controller.pause().resume();
		assertEquals(View.GONE, badge().getVisibility());
	}

	private void openProfile() {
		// Idling runs the work the tab click posted, so the profile views are in place when the
		// test looks them up.
		activity.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap avatar() {
		// The casts need the face view to hold a BitmapDrawable, and because the awaits call this
		// repeatedly, any other drawable ends the test with an exception.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.face)).getDrawable()).getBitmap();
	}

	private int avatarColor() {
		// The middle pixel is read because the corners may be transparent; for a 40 by 40 bitmap
		// that is (20, 20).
		return avatar().getPixel(avatar().getWidth() / 2, avatar().getHeight() / 2);
	}

	/** The badge sits beside my_news in the frame that took its place. */
	private View badge() {
		// Index 1 is the sibling that follows my_news, so changing the order of the frame's
		// children breaks this lookup.
		return ((ViewGroup) activity.findViewById(R.id.my_news).getParent()).getChildAt(1);
	}

	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// A solid image makes every pixel, the middle one included, this colour. PNG is lossless
		// and ignores the quality value, so the decoded colour is exact.
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
