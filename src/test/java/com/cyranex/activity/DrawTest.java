/*
 * Drives the one-yuan draw screens end to end under Robolectric against the stub backend that
 * setUp starts before each test. Backend state such as users, credit, goods and entries is seeded
 * through TestSupport helpers and DrawApi, with direct Store changes made under the Store lock.
 * The tests then click through the real activities and follow each started intent into the next
 * screen. home logs in and waits for both the cached phone number and the banner adapter, so
 * callers can click banners at once; page turns a web screen's intent into the backend-relative
 * path it loaded.
 */
package com.cyranex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyranex.TestSupport;
import com.cyranex.adapter.IndianaAdapter;
import com.cyranex.bean.IndianaBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import stub.backend.DrawApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-yuan draw: goods from the home banner, buying entries, paying, the draw, my entries. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {
	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** The app started by a logged-in user, on the home tab with its banners. */
	static MainActivity home(Store.User u) throws Exception {
		logIn(u.phone, "pw", null);
		MainActivity main = open(MainActivity.class, null);
		waitFor("login status", () -> u.phone.equals(ACache.get(main).getAsString("phoneNumber")));
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		// Callers click banner items right away, so the adapter must be set before this returns.
		waitFor("banners", () -> banners.getAdapter() != null);
		return main;
	}

	/** The page a WebViewActivity started with this intent loads, its path on the backend. */
	static String page(Intent intent) {
		WebViewActivity web = open(WebViewActivity.class, intent);
		// The loaded URL is absolute; cutting off Url.MAIN_URL's length leaves the relative path,
		// e.g. MAIN_URL + "html/rules/onebuy.html" gives "html/rules/onebuy.html". This assumes
		// the URL starts with MAIN_URL.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().substring(Url.MAIN_URL.length());
	}

	@Test
	public void buyingTheLastEntriesDrawsAWinner() throws Exception {
		Store.User me = user("13612010002", "pw", "小周");
		// Entries cost one each, as the ￥2.0 price for two shows below, so a credit of 10 leaves
		// 8.0 after paying.
		credit(me.phone, 10);
		DrawApi.Good good;
		// The good is added while holding the Store class lock; 3 is the number of entries it
		// needs in total.
		synchronized (Store.class) {
			good = DrawApi.addGood("保温杯", 3);
		}
		// 老赵 has one paid entry already.
		user("13612010001", "pw", "老赵");
		// The other user orders one entry and pays for it, so 3 - 1 leaves the 2 shown as
		// remaining in the first row.
		String entry = data(call("13612010001", "other/yydb_order", "activitId", "" + good.id, "quantity", "1"))
				.getAsJsonObject().get("orderId").getAsString();
		locked(() -> DrawApi.paid(entry));

		MainActivity main = home(me);
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick(); // the "yydb" banner
		OneYuanDolphinActivity goods = next(main, OneYuanDolphinActivity.class);
		// The list shows at most 10 goods per page, fewer if the store holds fewer.
		ListView lv = list(goods, Math.min(10, DrawApi.goods.size()));
		View row = lv.getAdapter().getView(0, null, lv);
		// texts joins the row's texts, each followed by a newline: the name, a tag, total 3,
		// remaining 2.
		assertEquals("保温杯\n热门\n总需\n3\n人次\n剩余\n2\n人次\n", texts(row));
		row.findViewById(R.id.partent).performClick();

		AddCartActivity cart = next(goods, AddCartActivity.class);
		// One click on add raises the quantity from 1 to 2, so the price reads ￥2.0.
		cart.findViewById(R.id.add).performClick();
		assertEquals("￥2.0", text(cart, R.id.price));
		cart.findViewById(R.id.shoppingCart).performClick();
		waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm).performClick();
		Intent pay = started(cart, PaymentActivity.class);
		assertNotNull(pay.getStringExtra("orderId"));
		assertEquals(2, pay.getIntExtra("quantity", 0));
		assertEquals("oneyuan", pay.getStringExtra("oneyuan"));
		assertEquals("保温杯", pay.getStringExtra("goodsName"));
		// Only the other user's paid entry counts so far; this order is unpaid until the payment
		// screen confirms it.
		assertEquals(1, good.sold);

		// Robolectric only records the started intent, so the payment screen is built from it by
		// hand.
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		payment.findViewById(R.id.screens_pay).performClick();
		waitFor("paid", payment::isFinishing);
		assertEquals(8.0, me.balance, 1e-9);
		// Two more entries make 3 of 3 sold, so the good is drawn; the winner, stored as
		// name:phone, may be either buyer.
		assertTrue(good.persons, good.drawn() && (good.persons.equals("老赵:13612010001") || good.persons.equals("小周:13612010002")));

		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.oneYuanDolphin) != null);
		main.findViewById(R.id.oneYuanDolphin).performClick();
		OneYuanDolphinActivity mine = next(main, OneYuanDolphinActivity.class);
		// Opened from the me tab, the list holds only this user's entries: one good, with 2
		// entries.
		lv = list(mine, 1);
		row = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(row), texts(row).endsWith("我已参与\n2\n人次\n已开奖\n"));
		row.findViewById(R.id.partent).performClick();
		LotteryActivity lottery = next(mine, LotteryActivity.class);
		assertEquals(good.persons, text(lottery, R.id.winner) + ":" + text(lottery, R.id.phoneNumber));
	}

	@Test
	public void pullingUpAddsTheNextPageOfGoodsOnce() throws Exception {
		// Ten new goods guarantee a full first page of 10, whatever else the store holds.
		locked(() -> {
			for (int i = 0; i < 10; i++) {
				DrawApi.addGood("奖品" + i, 5);
			}
		});
		OneYuanDolphinActivity goods = Robolectric.buildActivity(OneYuanDolphinActivity.class).setup().get();
		ListView lv = list(goods, 10);
		// The pull-up callback is called directly instead of performing the gesture.
		goods.onFooterRefresh((PullToRefreshView) goods.findViewById(R.id.pullToRefreshView));
		// Two pages hold up to 20 rows; e.g. 12 goods in the store give 12.
		int twoPages = Math.min(20, DrawApi.goods.size());
		list(goods, twoPages);
		// Distinct ids must equal the row count; a page appended twice would repeat ids and leave
		// fewer unique ones.
		Set<Integer> ids = new HashSet<>();
		for (IndianaBean.IndianaBean1.IndianaBean2 g : ((IndianaAdapter) lv.getAdapter()).list) {
			ids.add(g.id);
		}
		assertEquals(twoPages, ids.size());

		goods.findViewById(R.id.right).performClick();
		assertEquals("html/rules/onebuy.html", page(shadowOf(goods).getNextStartedActivity()));
	}

	/** My entries pulled down once the session has expired: the refresh ends with the message. */
	@Test
	public void myEntriesPullEndsWhenTheSessionHasExpired() throws Exception {
		logIn(newPhone(), "pw", null);
		OneYuanDolphinActivity mine = open(OneYuanDolphinActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OneYuanDolphinActivity.class).putExtra("me", "me"));
		waitFor("loaded", () -> mine.findViewById(R.id.loading).getVisibility() == View.GONE);
		// This ends the session on the backend only; the app's cache still reports the user as
		// logged in.
		post("user/logout");
		PullToRefreshView pull = mine.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		toast("登录已过期，请重新登录");
		// The refreshing text must be gone, so the refresh ended instead of spinning on.
		assertFalse(texts(pull).contains("正在刷新…"));
	}
}
