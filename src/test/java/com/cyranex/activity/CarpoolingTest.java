package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Url;
import com.cyranex.util.horizontalwheel.WheelHorizontalView;
import com.cyranex.util.wheelchoose.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlaza.sld.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.backend.OrderApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.next;
import static com.cyranex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passenger carpooling: places, time, seats, message, coupon and price; the order, its owners, thank fee and cancel. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolingTest {

	@Before
	public void setUp() {
		atZhoupu();
	}

	/** The backend, and a map centre and location fix that agree: 周浦, Shanghai. */
	static void atZhoupu() {
		TestSupport.startBackend();
		System.setProperty("sld.lat", "31.088797");
		System.setProperty("sld.lng", "121.567908");
		LocationService.locationStr = "121.567908,31.088797";
		LocationService.city = "上海";
	}

	@After
	public void tearDown() {
		System.clearProperty("sld.lat");
		System.clearProperty("sld.lng");
	}

	/** Logs phone in and opens CarpoolingActivity from the home tab. */
	static CarpoolingActivity carpooling(String phone) throws Exception {
		Store.addUser(phone, "pw");
		Post.postParameter(RuntimeEnvironment.getApplication(), Url.MAIN_URL + "user/login",
				new String[]{"phone", "password"}, new String[]{phone, "pw"});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		main.findViewById(R.id.sendPeople).performClick();
		return next(main, CarpoolingActivity.class);
	}


	/** Hands the finished screen's result to the screen that started it. */
	static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The start or destination popup's choice: bt1 the map picker, bt2 the common addresses. */
	static void place(CarpoolingActivity c, int field, int choice) {
		c.findViewById(field).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
	}

	/** The map picker opened from c, once it lists the places around the centre. */
	static SelectAddressActivity picker(Activity c) throws Exception {
		SelectAddressActivity s = next(c, SelectAddressActivity.class);
		ListView list = s.findViewById(R.id.listView);
		waitFor("places", () -> list.getCount() > 0);
		return s;
	}

	/** Start 周浦 (the first place around) and destination 人民广场 (searched), the day after tomorrow at 08:30, 3 seats. */
	static CarpoolingActivity filledForm(String phone) throws Exception {
		CarpoolingActivity c = carpooling(phone);
		c.findViewById(R.id.appointment).performClick();
		assertEquals("出发时间不能为空", ShadowToast.getTextOfLatestToast());

		c.findViewById(R.id.time).performClick();
		View time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) time.findViewById(R.id.wheelDay)).setCurrentItem(2);
		((WheelView) time.findViewById(R.id.wheelHour)).setCurrentItem(8);
		((WheelView) time.findViewById(R.id.wheelMinute)).setCurrentItem(3);
		time.findViewById(R.id.confirm).performClick();
		assertEquals("后天  08:30", ((TextView) c.findViewById(R.id.timeTv)).getText().toString());

		c.findViewById(R.id.number).performClick();
		Dialog seats = ShadowDialog.getLatestDialog();
		seats.findViewById(R.id.add).performClick();
		seats.findViewById(R.id.add).performClick();
		seats.findViewById(R.id.confirm).performClick();
		assertEquals("3人", ((TextView) c.findViewById(R.id.numberTv)).getText().toString());
		c.findViewById(R.id.appointment).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// A search left without a pick does not change what a tap on the places around picks.
		place(c, R.id.from, R.id.item_popupwindows_camera);
		SelectAddressActivity s = picker(c);
		s.findViewById(R.id.search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_et)).setText("陆家嘴");
		waitFor("found", () -> ((ListView) search.findViewById(R.id.listView)).getCount() == 1);
		search.findViewById(R.id.button).performClick();
		((ListView) s.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		back(s, c);
		assertEquals("周浦镇沪南公路站", ((TextView) c.findViewById(R.id.origin)).getText().toString());

		place(c, R.id.sent, R.id.item_popupwindows_camera);
		s = picker(c);
		s.findViewById(R.id.search).performClick();
		Dialog search2 = ShadowDialog.getLatestDialog();
		((EditText) search2.findViewById(R.id.search_et)).setText("人民广场");
		ListView found = search2.findViewById(R.id.listView);
		waitFor("found", () -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		back(s, c);
		assertEquals("人民广场", ((TextView) c.findViewById(R.id.destination)).getText().toString());
		return c;
	}

	/** Creates the order of the filled form; its NotifyOwnerActivity intent is the next started. */
	static OrderApi.Order order(CarpoolingActivity c) throws Exception {
		c.findViewById(R.id.appointment).performClick();
		waitFor("order", () -> c.isFinishing());
		return OrderApi.orders.get(Integer.parseInt(shadowOf(c).peekNextStartedActivity().getStringExtra("orderId")));
	}

	private static double shownPrice(CarpoolingActivity c) throws Exception {
		TextView price = c.findViewById(R.id.price);
		waitFor("price", () -> price.getText().length() > 0);
		return Double.parseDouble(price.getText().toString());
	}

	@Test
	public void placesTimeSeatsMessageAndCouponGiveThePrice() throws Exception {
		CarpoolingActivity c = filledForm("13840000001");
		double price = shownPrice(c);
		double km = Double.parseDouble(((TextView) c.findViewById(R.id.distance)).getText().toString());
		assertTrue(km > 15 && km < 25);
		// 8 yuan and 2 a km for each of 3 persons, 20% less as the ride may be shared.
		assertEquals(Math.round((8 + 2 * km) * 3 * 0.8 * 100) / 100.0, price, 0.001);

		c.findViewById(R.id.leaveMessage).performClick();
		LeaveMessageActivity m = next(c, LeaveMessageActivity.class);
		m.findViewById(R.id.message1).performClick();
		String note = ((TextView) m.findViewById(R.id.message1)).getText().toString();
		m.findViewById(R.id.right).performClick();
		back(m, c);
		assertEquals(note, ((TextView) c.findViewById(R.id.takeWords)).getText().toString());

		c.findViewById(R.id.coupons).performClick();
		CouponsActivity v = next(c, CouponsActivity.class);
		ListView vouchers = v.findViewById(R.id.listView);
		waitFor("vouchers", () -> vouchers.getCount() == 3);
		vouchers.performItemClick(null, 0, 0);
		back(v, c);
		assertEquals("10元", ((TextView) c.findViewById(R.id.voucher)).getText().toString());

		OrderApi.Order o = order(c);
		assertEquals(note, o.supplementInfo);
		assertEquals(10, o.promoFee);
		assertEquals(3, o.personCount);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(o.launchDatetime);
		Calendar afterTomorrow = Calendar.getInstance();
		afterTomorrow.add(Calendar.DAY_OF_YEAR, 2);
		assertEquals(afterTomorrow.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
		assertEquals(8, day.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void orderNotifiesNearbyOwnersRaisesThankFeeAndCancels() throws Exception {
		Store.User owner = Store.addUser("13840000102", "pw");
		owner.authenticated = true;
		owner.latitude = 31.095;
		owner.longitude = 121.57;
		Store.User far = Store.addUser("13840000103", "pw");
		far.authenticated = true;
		far.latitude = 39.9;
		far.longitude = 116.4;
		CarpoolingActivity c = filledForm("13840000101");
		shownPrice(c);

		// A refused order leaves the button usable for another try.
		Store.sessions.values().remove("13840000101");
		c.findViewById(R.id.appointment).performClick();
		waitFor("refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(c.findViewById(R.id.appointment).isEnabled());
		Post.postParameter(c, Url.MAIN_URL + "user/login", new String[]{"phone", "password"}, new String[]{"13840000101", "pw"});
		ACache.get(c).put("isLogin", "0");
		OrderApi.Order o = order(c);
		NotifyOwnerActivity n = next(c, NotifyOwnerActivity.class);
		assertEquals("13840000101", o.customerPhone);
		assertEquals(OrderApi.OPEN, o.status);
		waitFor("owners told", () -> pushes(owner.phone).size() == 1);
		JsonObject push = JsonParser.parseString(pushes(owner.phone).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals("1", push.get("type").getAsString());
		assertEquals("1", push.get("customize").getAsString());
		assertEquals("0", push.get("orderType").getAsString());
		assertEquals(String.valueOf(o.orderId), push.get("orderId").getAsString());
		assertTrue(pushes(far.phone).isEmpty());

		TextView total = n.findViewById(R.id.totalPrice1);
		waitFor("order shown", () -> total.getText().length() > 0);
		n.findViewById(R.id.thankFee).performClick();
		Dialog fee = ShadowDialog.getLatestDialog();
		((WheelHorizontalView) fee.findViewById(R.id.money)).setCurrentItem(1);
		fee.findViewById(R.id.confirm).performClick();
		waitFor("thank fee", () -> o.thankFee == 10);
		String raised = String.valueOf((int) Math.floor(o.total()));
		waitFor("new total", () -> raised.equals(total.getText().toString()));

		n.findViewById(R.id.right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("cancelled", () -> o.status == OrderApi.CANCELLED);
		waitFor("home", () -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
	}

	/** As the order screens start it once an owner has taken the order: the reason is kept and the owner told. */
	@Test
	public void cancelWithReason() throws Exception {
		Store.User owner = Store.addUser("13840000202", "pw");
		owner.authenticated = true;
		CarpoolingActivity c = filledForm("13840000201");
		shownPrice(c);
		OrderApi.Order o = order(c);
		o.status = OrderApi.TAKEN;
		o.producerPhone = owner.phone;

		Intent cancel = new Intent(c, CancelOrderActivity.class).putExtra("orderId", o.orderId + "")
				.putExtra("orderType", 0).putExtra("which", "waitingPayment").putExtra("producerPhone", owner.phone);
		CancelOrderActivity a = Robolectric.buildActivity(CancelOrderActivity.class, cancel).setup().get();
		a.findViewById(R.id.question2).performClick();
		String reason = ((TextView) a.findViewById(R.id.question2)).getText().toString();
		a.findViewById(R.id.confirm).performClick();
		waitFor("cancelled", () -> a.isFinishing());
		assertEquals(OrderApi.CANCELLED, o.status);
		assertEquals(reason, o.cancelReason);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JsonObject push = JsonParser.parseString(pushes(owner.phone).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals("3", push.get("customize").getAsString());
		assertFalse(push.get("orderType").getAsString().isEmpty());
	}

	private static List<JsonObject> pushes(String phone) {
		synchronized (Store.class) {
			return new ArrayList<>(Store.pushes.getOrDefault(phone, new ArrayList<>()));
		}
	}
}
