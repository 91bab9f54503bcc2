/*
 * Checks MainActivity's start-up and its three tabs under Robolectric against the stub backend.
 * Each test builds the activity through start, which runs the full lifecycle and makes the window
 * visible, then waits on asynchronous loads with TestSupport.waitFor before asserting on
 * fragments, views or the ACache entries that record login. Tests that change shared Store data do
 * it under TestSupport.locked and put the original lists back in a finally block. Native graphics
 * mode lets the first test draw the real window into a bitmap.
 */
package com.cyranex.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyranex.TestSupport;
import com.cyranex.fragment.FragmentHomePage;
import com.cyranex.fragment.FragmentMe;
import com.cyranex.fragment.FragmentMessage;
import com.cyranex.util.ACache;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: MainActivity and its three tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private MainActivity start() {
		// visible() attaches and lays out the window, which gives the decor view the non-zero size
		// the screenshot bitmap needs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		return controller.get();
	}

	/** The README's start command: prints the texts on screen and saves a screenshot. */
	@Test
	public void opensOnHomeTabWithBanners() throws Exception {
		final MainActivity main = start();
		final AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.autoScrollViewPager);
		TestSupport.waitFor("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homePage") instanceof FragmentHomePage);

		View root = main.getWindow().getDecorView();
		// Printed for whoever reads the test output; nothing asserts on this text.
		System.out.println("--- on screen ---\n" + TestSupport.texts(root) + "-----------------");
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream does not create directories, so target is made first; mkdirs just
		// returns false when it already exists.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void tabsWhenLoggedOut() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.message).performClick();
		// Logged out, tapping the message tab starts LoginActivity.
		TestSupport.started(main, LoginActivity.class);

		main.findViewById(R.id.me).performClick();
		TestSupport.waitFor("me tab", () -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
		TextView nickname = (TextView) main.findViewById(R.id.nickname);
		// The me tab still opens, but with an empty nickname.
		assertEquals("", nickname.getText().toString());
	}

	@Test
	public void tabsWhenLoggedIn() throws Exception {
		TestSupport.logIn("13800000001", "secret1", "小王");
		final MainActivity main = start();
		final ACache cache = ACache.get(main);
		// The tests treat "0" under isLogin as logged in; it appears once the app has recorded the
		// login.
		TestSupport.waitFor("login status", () -> "0".equals(cache.getAsString("isLogin")));
		assertEquals("13800000001", cache.getAsString("phoneNumber"));

		main.findViewById(R.id.message).performClick();
		TestSupport.waitFor("message tab", () -> main.getSupportFragmentManager().findFragmentByTag("message") instanceof FragmentMessage);

		main.findViewById(R.id.me).performClick();
		TestSupport.waitFor("me tab", () -> main.getSupportFragmentManager().findFragmentByTag("me") instanceof FragmentMe);
		final TextView nickname = (TextView) main.findViewById(R.id.nickname);
		// The nickname arrives from the backend after the tab opens, so it is polled for.
		TestSupport.waitFor("nickname", () -> "小王".equals(nickname.getText().toString()));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both presses happen with no time passing between them: the first leaves the activity
		// running, the second finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** Fewer banners than three: the home tab and the carpool screen show the ones they got. */
	@Test
	public void homeTabWithTwoBanners() throws Exception {
		// Key "1" holds the home banners and "2" the carpool ones, as the two screens checked
		// below show; each list needs at least two entries or subList throws.
		List<Store.Banner> all = Store.banners.get("1"), carpool = Store.banners.get("2");
		TestSupport.locked(() -> {
			// New list copies go into the store, so the originals kept in all and carpool stay
			// intact for the restore.
			Store.banners.put("1", new ArrayList<>(all.subList(0, 2)));
			Store.banners.put("2", new ArrayList<>(carpool.subList(0, 2)));
		});
		try {
			TestSupport.logIn(TestSupport.newPhone(), "pw", null);
			MainActivity main = start();
			AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.autoScrollViewPager);
			TestSupport.waitFor("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
			// One dot per banner: two banners, two dots.
			assertEquals(2, ((ViewGroup) main.findViewById(R.id.dot)).getChildCount());

			// The carpool button is clicked only after the login is cached.
			TestSupport.waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
			main.findViewById(R.id.sendPeople).performClick();
			CarpoolingActivity c = TestSupport.next(main, CarpoolingActivity.class);
			AutoScrollViewPager carpoolBanners = (AutoScrollViewPager) c.findViewById(R.id.autoScrollViewPager);
			TestSupport.waitFor("carpool banners", () -> carpoolBanners.getAdapter() != null && carpoolBanners.getAdapter().getCount() > 0);
			assertEquals(2, ((ViewGroup) c.findViewById(R.id.dot)).getChildCount());
		} finally {
			// Restored even when an assertion fails, so later tests see the full banner lists.
			TestSupport.locked(() -> {
				Store.banners.put("1", all);
				Store.banners.put("2", carpool);
			});
		}
	}

	/** The role toggled to owner and back at once: the home list shows the passenger's own order, once. */
	@Test
	public void homeListShowsTheLastLoadOnly() throws Exception {
		String other = TestSupport.newPhone(), phone = TestSupport.newPhone();
		// This user calls order/order on the other user's order and then places one of its own, so
		// the backend holds two orders involving it.
		int taken = TestSupport.order(other, 0);
		TestSupport.certified(TestSupport.logIn(phone, "pw", "小李"));
		TestSupport.call(phone, "order/order", "orderId", "" + taken);
		TestSupport.order(phone, 0);
		MainActivity main = start();
		ACache cache = ACache.get(main);
		// Both the login and the certification must be cached before the role toggle is flipped.
		TestSupport.waitFor("login", () -> "0".equals(cache.getAsString("isLogin")) && "true".equals(cache.getAsString("authenticated")));
		ToggleButton role = (ToggleButton) main.findViewById(R.id.toggle_button);
		// Two role changes in a row start two loads; the list must reflect only the last one, the
		// passenger view.
		role.setChecked(false);
		role.setChecked(true);
		TestSupport.waitFor("orders", () -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The pause and the idle give any late response from the earlier load time to land before
		// the count is checked.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getCount());
	}
}
