package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.adapter.IndianaAdapter;
import com.cyranex.bean.IndianaBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;
import com.torlaza.sld.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import stub.backend.DrawApi;
import stub.backend.Ledger;
import stub.backend.Store;

import static com.cyranex.TestSupport.next;
import static com.cyranex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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


	static void logIn(String phone) {
		Post.postParameter(RuntimeEnvironment.getApplication(), Url.MAIN_URL + "user/login", new String[]{"phone", "password"}, new String[]{phone, "pw"});
	}

	/** The app started by a logged-in user, on the home tab with its banners. */
	static MainActivity home(Store.User u) throws Exception {
		logIn(u.phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		waitFor("login status", () -> u.phone.equals(ACache.get(main).getAsString("phoneNumber")));
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		waitFor("banners", () -> banners.getAdapter() != null);
		return main;
	}

	/** The page a WebViewActivity started with this intent loads, as the backend serves it. */
	static String page(Intent intent) throws Exception {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().visible().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static ListView loaded(Activity list, int rows) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	@Test
	public void buyingTheLastEntriesDrawsAWinner() throws Exception {
		Store.User other = Store.addUser("13612010001", "pw");
		other.nickname = "老赵";
		Store.User me = Store.addUser("13612010002", "pw");
		me.nickname = "小周";
		Ledger.post(me, 10, 1, "充值");
		DrawApi.Good good;
		synchronized (Store.class) {
			good = DrawApi.addGood("保温杯", 3);
		}
		// 老赵 has one paid entry already.
		logIn(other.phone);
		String reply = Post.postParameter(RuntimeEnvironment.getApplication(), Url.MAIN_URL + "other/yydb_order",
				new String[]{"activitId", "quantity"}, new String[]{"" + good.id, "1"});
		synchronized (Store.class) {
			DrawApi.paid(new JSONObject(reply).getJSONObject("data").getJSONObject("data").getString("orderId"));
		}

		MainActivity main = home(me);
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick(); // the "yydb" banner
		OneYuanDolphinActivity goods = next(main, OneYuanDolphinActivity.class);
		ListView lv = loaded(goods, Math.min(10, DrawApi.goods.size()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("保温杯\n热门\n总需\n3\n人次\n剩余\n2\n人次\n", TestSupport.texts(row));
		row.findViewById(R.id.partent).performClick();

		AddCartActivity cart = next(goods, AddCartActivity.class);
		cart.findViewById(R.id.add).performClick();
		assertEquals("￥2.0", ((TextView) cart.findViewById(R.id.price)).getText().toString());
		cart.findViewById(R.id.shoppingCart).performClick();
		waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm).performClick();
		Intent pay = shadowOf(cart).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertNotNull(pay.getStringExtra("orderId"));
		assertEquals(2, pay.getIntExtra("quantity", 0));
		assertEquals("oneyuan", pay.getStringExtra("oneyuan"));
		assertEquals("保温杯", pay.getStringExtra("goodsName"));
		assertEquals(1, good.sold);

		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		payment.findViewById(R.id.screens_pay).performClick();
		waitFor("paid", payment::isFinishing);
		assertEquals(8.0, me.balance, 1e-9);
		assertTrue(good.persons, good.drawn() && (good.persons.equals("老赵:13612010001") || good.persons.equals("小周:13612010002")));

		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.oneYuanDolphin) != null);
		main.findViewById(R.id.oneYuanDolphin).performClick();
		OneYuanDolphinActivity mine = next(main, OneYuanDolphinActivity.class);
		lv = loaded(mine, 1);
		row = lv.getAdapter().getView(0, null, lv);
		assertTrue(TestSupport.texts(row), TestSupport.texts(row).endsWith("我已参与\n2\n人次\n已开奖\n"));
		row.findViewById(R.id.partent).performClick();
		LotteryActivity lottery = next(mine, LotteryActivity.class);
		String winner = ((TextView) lottery.findViewById(R.id.winner)).getText() + ":"
				+ ((TextView) lottery.findViewById(R.id.phoneNumber)).getText();
		assertEquals(good.persons, winner);
	}

	@Test
	public void pullingUpAddsTheNextPageOfGoodsOnce() throws Exception {
		synchronized (Store.class) {
			for (int i = 0; i < 10; i++) {
				DrawApi.addGood("奖品" + i, 5);
			}
		}
		OneYuanDolphinActivity goods = Robolectric.buildActivity(OneYuanDolphinActivity.class).setup().get();
		ListView lv = loaded(goods, 10);
		goods.onFooterRefresh((PullToRefreshView) goods.findViewById(R.id.pullToRefreshView));
		loaded(goods, DrawApi.goods.size());
		Set<Integer> ids = new HashSet<>();
		for (IndianaBean.IndianaBean1.IndianaBean2 g : ((IndianaAdapter) lv.getAdapter()).list) {
			ids.add(g.id);
		}
		assertEquals(DrawApi.goods.size(), ids.size());

		goods.findViewById(R.id.right).performClick();
		assertTrue(page(shadowOf(goods).getNextStartedActivity()).contains("一元夺宝规则"));
	}
}
