package com.cyranex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.service.LocationService;
import com.cyranex.util.Post;
import com.cyranex.util.Url;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlaza.sld.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.Backend;
import stub.backend.Ledger;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, waiting on the app's worker threads, reading the screen. */
public class TestSupport {
	private static int phones;

	/**
	 * Starts the backend stand-in once per JVM (per Robolectric sandbox) on a free local port; Url
	 * and the stand-ins read sld.url, so it is pointed again at this sandbox's backend. Each test
	 * class's @Before must call it: a second sandbox (e.g. WalletTest's instrumentedPackages) gets
	 * its own backend. The last location fix is cleared, as a test may have set it.
	 */
	public static void startBackend() {
		System.setProperty("sld.url", Backend.start());
		LocationService.locationStr = null;
		LocationService.city = null;
	}

	/**
	 * Runs the main looper until the condition holds: the app's requests run on their own threads.
	 * A condition that throws is not met yet; the last exception is the failure's cause.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	public static void toast(String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent of the screen `from` starts next, once the app's requests have run. */
	public static Intent started(Activity from, Class<?> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** Opens the screen that `from` starts next, with the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		return open(type, started(from, type));
	}

	/** The screen, once its loading dialog is gone. */
	public static <T> T loaded(T screen) throws Exception {
		waitFor("loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Hands the finished screen's result to the screen that started it. */
	public static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the view id of the popup window shown last. */
	public static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The list view of the screen once it has that many rows. */
	public static ListView list(Activity a, int rows) throws Exception {
		waitFor(rows + " rows", () -> ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount() == rows);
		return a.findViewById(R.id.listView);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A small JPEG photo written to file (a new temporary one when null); its path. */
	public static String jpeg(File file) throws Exception {
		if (file == null) file = File.createTempFile("photo", ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		return String.format("177%08d", ++phones);
	}

	/** Runs what under the backend's lock, which it holds around each request: for changes to its state. */
	public static void locked(Runnable what) {
		synchronized (Store.class) {
			what.run();
		}
	}

	/** The user phone, added with password and nickname (when not null) if new. */
	public static Store.User user(String phone, String password, String nickname) {
		synchronized (Store.class) {
			Store.User u = Store.user(phone);
			if (u == null) {
				u = Store.addUser(phone, password);
				if (nickname != null) u.nickname = nickname;
			}
			return u;
		}
	}

	/** The user (added if new) logged in through user/login, as LoginActivity does: the app's session is theirs. */
	public static Store.User logIn(String phone, String password, String nickname) {
		Store.User u = user(phone, password, nickname);
		post("user/login", "phone", phone, "password", password);
		return u;
	}

	public static Store.User certified(Store.User u) {
		locked(() -> u.authenticated = true);
		return u;
	}

	/** Tops up the user's wallet. */
	public static void credit(String phone, double yuan) {
		locked(() -> Ledger.post(Store.user(phone), yuan, 3, "充值"));
	}

	/** Posts name, value, … to path in the app's session. */
	public static String post(String path, String... kv) {
		String[] names = new String[kv.length / 2], values = new String[kv.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = kv[2 * i];
			values[i] = kv[2 * i + 1];
		}
		return Post.postParameter(RuntimeEnvironment.getApplication(), Url.MAIN_URL + path, names, values);
	}

	/** Posts path as the user phone (password "pw"); the app's session is then that user's. */
	public static String call(String phone, String path, String... kv) {
		logIn(phone, "pw", null);
		return post(path, kv);
	}

	/** The data.data of a backend reply. */
	public static JsonElement data(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("data");
	}

	public static int orderId(String reply) {
		return data(reply).getAsJsonObject().get("orderId").getAsInt();
	}

	/**
	 * The order/create fields of an order in an hour from 人民广场 to 张江 (12 km): a ride for one, or
	 * 3 kg of books to 王五; kv adds or replaces fields.
	 */
	public static String[] orderFields(String... kv) {
		List<String> all = new ArrayList<>(Arrays.asList("launchDate", "" + (System.currentTimeMillis() + 3600000),
				"startLocation", "121.47,31.23", "endLocation", "121.60,31.20", "startAddress", "人民广场", "endAddress", "张江",
				"distance", "12", "personCount", "1", "weight", "3", "goodName", "书", "consigneeName", "王五", "consigneePhone", "13900000000"));
		all.addAll(Arrays.asList(kv));
		return all.toArray(new String[0]);
	}

	/** The new order of phone (type 0 a ride, 1 a delivery), as orderFields(kv) describes it. */
	public static int order(String phone, int type, String... kv) {
		return orderId(call(phone, "order/create?orderType=" + type, orderFields(kv)));
	}

	/** The owner takes the order; the customer, topped up with 100, pays it from the wallet. */
	public static void takeAndPay(int id, String owner, String customer) {
		call(owner, "order/order", "orderId", "" + id);
		credit(customer, 100);
		call(customer, "pay/payByWallet", "orderId", "" + id, "type", "0");
	}

	/** The pushes queued for phone and not yet delivered. */
	public static List<JsonObject> pushes(String phone) {
		synchronized (Store.class) {
			return new ArrayList<>(Store.pushes.getOrDefault(phone, new ArrayList<>()));
		}
	}

	/** Pulls the pull-to-refresh view down by touch, further than its header, and lets go: its header refresh starts. */
	public static void pullDown(View pull) {
		long t = android.os.SystemClock.uptimeMillis();
		int[][] moves = {{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 60},
				{android.view.MotionEvent.ACTION_MOVE, 1000}, {android.view.MotionEvent.ACTION_UP, 1000}};
		for (int[] m : moves) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, m[0], 10, m[1], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
