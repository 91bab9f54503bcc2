/*
 * Drives the wallet screens against the stub backend and its Ledger. Each test logs in a user,
 * optionally with credit, and reaches a screen by taps or builds it directly, waiting for the
 * balance before acting. Some tests hold the Store class lock so the backend cannot answer, which
 * lets them act on a screen before its data arrives. replied reads a screen's private handler to
 * see that a reply is queued while the main looper stays idle. The withdrawal tests set the clock
 * through SystemClock, with the activity package instrumented so the screens see that clock.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.bean.CouponsBean;
import com.cyranex.fragment.FragmentMe;
import com.cyranex.util.ACache;
import com.cyranex.view.PullToRefreshView;
import com.torlaza.sld.R;
import com.torlaza.sld.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;

import stub.backend.Ledger;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: balance and vouchers, top up, withdraw, details, the wallet page, coupons. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** A logged-in user (session through Post, phone in ACache as MainActivity keeps it) with a test's own credit. */
	private static Store.User login(String phone, double credit) {
		Store.User u = logIn(phone, "pw", null);
		// Besides the session, the screens read the phone from ACache.
		ACache.get(RuntimeEnvironment.getApplication()).put("phoneNumber", phone);
		// A zero credit writes nothing, so such a user starts with no ledger rows and a balance
		// shown as 0.00.
		if (credit > 0) credit(phone, credit);
		return u;
	}

	/** MywalletActivity on its account tab once the balance came. */
	private static MywalletActivity wallet(String balance) throws Exception {
		MywalletActivity w = Robolectric.buildActivity(MywalletActivity.class).setup().get();
		// balance must match the view's exact text, with two decimals, as in 88.50 for a credit of
		// 88.5.
		TextView shown = w.findViewById(R.id.balance);
		waitFor("balance", () -> balance.equals(shown.getText().toString()));
		return w;
	}


	@Test
	public void meTabOpensWalletWithBalanceAndVouchers() throws Exception {
		login("13811000001", 88.5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		main.findViewById(R.id.me).performClick();
		// The me fragment is attached asynchronously under the tag "me", so it is awaited before
		// its wallet entry is tapped.
		waitFor("me tab", () -> main.getSupportFragmentManager().findFragmentByTag("me") instanceof FragmentMe);
		main.findViewById(R.id.wallet).performClick();
		started(main, MywalletActivity.class);

		MywalletActivity w = wallet("88.50");
		// The second tab lists the three vouchers the backend holds for a new user.
		w.findViewById(R.id.screens_tab2).performClick();
		waitFor("vouchers", () -> w.findViewById(R.id.listView) != null
				&& ((ListView) w.findViewById(R.id.listView)).getCount() == 3);
	}

	@Test
	public void topUpThroughWeChatStaysUnpaid() throws Exception {
		Store.User u = login("13811000002", 0);
		MywalletActivity w = wallet("0.00");
		w.findViewById(R.id.my_topupbutton).performClick();
		TopUpActivity top = next(w, TopUpActivity.class);
		((EditText) top.findViewById(R.id.screens_amount)).setText("50");
		// The top-up goes through WXPayEntryActivity, which toasts a failure, so the balance stays
		// 0.
		top.findViewById(R.id.screens_pay).performClick();
		next(top, WXPayEntryActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, u.balance, 0);
	}

	/**
	 * Instruments com.cyranex.activity so that its clock reads follow
	 * SystemClock.setCurrentTimeMillis.
	 */
	@Test
	@Config(instrumentedPackages = "com.cyranex.activity")
	public void withdrawOnWednesdayKeepingThreeHundred() throws Exception {
		Store.User u = login("13811000003", 500);
		MywalletActivity w = wallet("500.00");
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-15T12:00:00Z").toEpochMilli());
		w.findViewById(R.id.my_withdrawdepositbutton).performClick();
		// At the first instant withdrawals are closed and confirm is disabled. One day later it is
		// enabled. The screen decides when it opens, so the clock is set before each click.
		assertFalse(next(w, WithDrawalActivity.class).findViewById(R.id.confirm).isEnabled());

		SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-16T12:00:00Z").toEpochMilli());
		w.findViewById(R.id.my_withdrawdepositbutton).performClick();
		WithDrawalActivity d = next(w, WithDrawalActivity.class);
		assertTrue(d.findViewById(R.id.confirm).isEnabled());
		((EditText) d.findViewById(R.id.account)).setText("pay@example.com");
		((EditText) d.findViewById(R.id.amount)).setText("250");
		// A balance of 500 with 300 kept leaves at most 200, so 250 is refused and the toast names
		// that limit.
		d.findViewById(R.id.confirm).performClick();
		assertEquals("最多能提现200.0", ShadowToast.getTextOfLatestToast());

		((EditText) d.findViewById(R.id.amount)).setText("200");
		d.findViewById(R.id.confirm).performClick();
		toast("提现申请已提交");
		// 500 − 200 = 300 left. The ledger's newest entry is −200 of type 4.
		assertEquals(300, u.balance, 0);
		Ledger.Entry e = Ledger.entries.get(Ledger.entries.size() - 1);
		assertEquals(-200, e.amount, 0);
		assertEquals(4, e.type);

		// The screen checks against the cached total. With 300 cached and 300 kept, 300 − 300 = 0
		// can be withdrawn, so even 1 is refused.
		ACache.get(d).put("amountTotal", "300");
		((EditText) d.findViewById(R.id.account)).setText("pay@example.com");
		((EditText) d.findViewById(R.id.amount)).setText("1");
		d.findViewById(R.id.confirm).performClick();
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsFilteredByType() throws Exception {
		Store.User u = login("13811000004", 100);
		locked(() -> {
			// The credit of 100 already wrote a top-up row. +30 income and −20 spending give 110
			// and three rows.
			Ledger.post(u, 30, 1, "搭乘收入");
			Ledger.post(u, -20, 2, "拼车支出");
		});
		MywalletActivity w = wallet("110.00");
		w.findViewById(R.id.detail).performClick();
		DetailActivity d = next(w, DetailActivity.class);
		ListView rows = d.findViewById(R.id.listView);
		waitFor("details", () -> rows.getCount() == 3);
		// Rows 1 and 2 hold the income and the top-up, leaving row 0 for the spending.
		String all = texts(rows.getAdapter().getView(1, null, rows)) + texts(rows.getAdapter().getView(2, null, rows));
		assertTrue(all, all.contains("收入\n") && all.contains("+30.00") && all.contains("充值\n") && all.contains("+100.00"));

		d.findViewById(R.id.right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = popup.getContentView().findViewById(R.id.listview);
		// Position 1 in the type popup is spending: a single −20 row remains, the popup is
		// dismissed and the title shows the picked type.
		types.performItemClick(null, 1, 1);
		waitFor("spending", () -> rows.getCount() == 1);
		assertFalse(popup.isShowing());
		assertEquals("支出", text(d, R.id.rightTv));
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("-20.00"));

		// No withdrawals: only the empty view shows.
		d.findViewById(R.id.right).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		// Position 3, withdrawals, has no entries here. The −20 row must not linger in the list.
		waitFor("no withdrawals", () -> d.findViewById(R.id.noMessage).getVisibility() == View.VISIBLE);
		assertFalse(texts(d.getWindow().getDecorView()).contains("-20.00"));
	}

	@Test
	public void walletPageWithToken() throws Exception {
		login("13811000005", 0);
		MywalletActivity w = wallet("0.00");
		w.findViewById(R.id.wallet).performClick();
		WalletActivity page = next(w, WalletActivity.class);
		WebView web = page.findViewById(R.id.webview);
		waitFor("wallet page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The wallet page URL carries the token and the user's phone as query parameters.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(".*oauthTokenToken=\\w+&userId=13811000005&.*"));
	}

	/** As CarpoolingActivity starts it: a voucher is picked when unexpired and at most half the price. */
	@Test
	public void couponForAnOrder() throws Exception {
		login("13811000006", 0);
		Intent request = new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class)
				.putExtra("price", 15d).putExtra("couponsMoney", 0);
		CouponsActivity c = Robolectric.buildActivity(CouponsActivity.class, request).setup().get();
		ListView list = c.findViewById(R.id.listView);
		waitFor("vouchers", () -> list.getCount() == 3);
		ColorDrawable first = (ColorDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.coupons).getBackground();
		// The first voucher is unexpired but not usable for a price of 15, which its gray
		// background marks.
		assertEquals(c.getColor(R.color.gray2), first.getColor()); // unexpired, but not for 15
		list.performItemClick(null, 0, 0); // 10 needs 20
		list.performItemClick(null, 2, 2); // 20, expired
		// Price 15 allows at most 7.5. The 10 voucher needs a price of 20 and the 20 voucher is
		// expired, so both taps leave the screen open. The 5 voucher fits and finishes the screen
		// with its amount and id.
		assertFalse(c.isFinishing());
		list.performItemClick(null, 1, 1); // 5
		assertTrue(c.isFinishing());
		Intent result = shadowOf(c).getResultIntent();
		assertEquals(5, result.getIntExtra("coupons", 0));
		assertEquals(((CouponsBean.CouponsBean1.CouponsBean2) list.getItemAtPosition(1)).id, result.getIntExtra("id", -1));
	}

	/** The screen's handler once a reply for it has come (the main looper not run meanwhile). */
	private static Handler replied(Activity screen) throws Exception {
		// Reads the private field handler, then checks every 20 ms, for up to 15 s, whether
		// message 1 is queued. It asserts that it is and returns the handler.
		Field f = screen.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(screen);
		// The main looper is not run during the wait, so a queued reply stays in the queue where
		// hasMessages can see it.
		for (long end = System.currentTimeMillis() + 15000; !h.hasMessages(1) && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertTrue(h.hasMessages(1));
		return h;
	}

	@Test
	@Config(instrumentedPackages = "com.cyranex.activity")
	public void withdrawBeforeTheBalanceCameOrOfALoneDecimalPoint() throws Exception {
		login(newPhone(), 500);
		// With amountTotal removed, the screen has no cached balance.
		ACache.get(RuntimeEnvironment.getApplication()).remove("amountTotal");
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-16T12:00:00Z").toEpochMilli());
		WithDrawalActivity d;
		// While the lock is held the balance cannot arrive, so confirm runs without one and toasts
		// a server error.
		synchronized (Store.class) { // the balance waits for the backend
			MywalletActivity w = Robolectric.buildActivity(MywalletActivity.class).setup().get();
			w.findViewById(R.id.my_withdrawdepositbutton).performClick();
			d = next(w, WithDrawalActivity.class);
			((EditText) d.findViewById(R.id.account)).setText("pay@example.com");
			((EditText) d.findViewById(R.id.amount)).setText("100");
			d.findViewById(R.id.confirm).performClick();
		}
		assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

		// Once the lock is released, the balance arrives and is cached.
		waitFor("balance", () -> ACache.get(d).getAsString("amountTotal") != null);
		((EditText) d.findViewById(R.id.amount)).setText(".");
		// A lone decimal point counts as incomplete input and toasts that, instead of being read
		// as an amount.
		d.findViewById(R.id.confirm).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
	}

	/** The user backs out of the wallet page before its token came: the late reply loads nothing. */
	@Test
	public void walletPageLeftBeforeItsTokenCame() throws Exception {
		login(newPhone(), 0);
		MywalletActivity w = wallet("0.00");
		WalletActivity page;
		// Within the lock the page opens, its progress dialog is cancelled and the user backs out,
		// all before the token request can answer.
		synchronized (Store.class) { // the token waits for the backend
			w.findViewById(R.id.wallet).performClick();
			page = next(w, WalletActivity.class);
			ShadowDialog.getLatestDialog().cancel();
			page.onBackPressed();
		}
		assertTrue(page.isFinishing());
		// The reply is then queued on the finished screen's handler. Running the looper delivers
		// it, and no URL may be loaded.
		replied(page);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Details pulled down once the session has expired: the refresh ends with the message. */
	@Test
	public void detailsPullEndsWhenTheSessionHasExpired() throws Exception {
		login(newPhone(), 100);
		DetailActivity d = open(DetailActivity.class, null);
		ListView rows = d.findViewById(R.id.listView);
		waitFor("details", () -> rows.getCount() == 1);
		// Ends the app's session on the backend while the details stay open, so the pull below is
		// refused.
		post("user/logout");
		PullToRefreshView pull = d.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		toast("登录已过期，请重新登录");
		assertFalse(texts(pull).contains("正在刷新…"));
	}

	/** A filter picked while the next page is on its way shows the filter's rows alone. */
	@Test
	public void detailsFilterPickedWhileTheNextPageLoads() throws Exception {
		Store.User u = login(newPhone(), 100);
		locked(() -> {
			// Eleven +1 rows, one −20 row and the top-up make 13 rows: 10 on the first page, 3 on
			// the next.
			for (int i = 0; i < 11; i++) {
				Ledger.post(u, 1, 1, "搭乘收入");
			}
			Ledger.post(u, -20, 2, "拼车支出");
		});
		DetailActivity d = open(DetailActivity.class, null);
		ListView rows = d.findViewById(R.id.listView);
		waitFor("first page", () -> rows.getCount() == 10);
		d.onFooterRefresh(null);
		// Running the looper sends the page-2 request. replied then waits until its reply is
		// queued but not yet read.
		ShadowLooper.idleMainLooper();
		replied(d);
		synchronized (Store.class) { // the filter's rows wait for the backend; the next page's reply is read meanwhile
			d.findViewById(R.id.right).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.listview)).performItemClick(null, 1, 1);
			ShadowLooper.idleMainLooper();
		}
		// Page 2's rows, read after spending was picked, must not be appended. Only the −20 row
		// may show.
		waitFor("spending alone", () -> rows.getCount() == 1);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("-20.00"));
	}

	/** A pull on the vouchers tab that the server refuses ends, with the server's word. */
	@Test
	public void voucherPullEndsOnAnError() throws Exception {
		login("13811000007", 0);
		MywalletActivity w = wallet("0.00");
		w.findViewById(R.id.screens_tab2).performClick();
		waitFor("vouchers", () -> w.findViewById(R.id.listView) != null
				&& ((ListView) w.findViewById(R.id.listView)).getCount() == 3);
		// With this user's session gone, the vouchers pull is refused. Its header must still fold
		// back to 0 after the toast.
		locked(() -> Store.sessions.values().remove("13811000007"));
		PullToRefreshView pull = w.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		toast("登录已过期，请重新登录");
		assertEquals(0, pull.getScrollY());
	}
}
