/*
 * Tests the passenger carpool flow against the backend with the map centre and location fix both
 * set to 周浦. The first test fills CarpoolingActivity field by field, checking the refusal toasts
 * in turn and the price replies, then submits and reads the stored order from OrderApi. The other
 * two create the order through backend calls and open NotifyOwnerActivity or CancelOrderActivity
 * directly with the extras those screens take. atZhoupu, carpooling, place and picker are static
 * and package-visible, callable from other tests in the package.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.cyranex.TestSupport;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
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

import java.util.Calendar;

import stub.backend.OrderApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passenger carpooling: places, time, seats, message, coupon and price; the order, its owners, thank fee and cancel. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolingTest {

	@Before
	public void setUp() {
		// Every test starts from the same backend and position.
		atZhoupu();
	}

	/** The backend, and a map centre and location fix that agree: 周浦, Shanghai. */
	static void atZhoupu() {
		TestSupport.startBackend();
		System.setProperty("sld.lat", "31.088797");
		System.setProperty("sld.lng", "121.567908");
		// locationStr puts longitude first, then latitude, unlike the separate properties above.
		LocationService.locationStr = "121.567908,31.088797";
		LocationService.city = "上海";
	}

	@After
	public void tearDown() {
		// Only the properties are cleared; the LocationService fields stay until the next
		// startBackend.
		System.clearProperty("sld.lat");
		System.clearProperty("sld.lng");
	}

	/** Logs phone in and opens CarpoolingActivity from the home tab. */
	static CarpoolingActivity carpooling(String phone) throws Exception {
		logIn(phone, "pw", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until MainActivity has seen the session before the home tab is used.
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		main.findViewById(R.id.sendPeople).performClick();
		return next(main, CarpoolingActivity.class);
	}

	/** The start or destination popup's choice: bt1 the map picker, bt2 the common addresses. */
	static void place(CarpoolingActivity c, int field, int choice) {
		// A tap on the field opens a popup, and choice is clicked inside it.
		c.findViewById(field).performClick();
		popup(choice);
	}

	/** The map picker opened from c, once it lists the places around the centre. */
	static SelectAddressActivity picker(Activity c) throws Exception {
		SelectAddressActivity s = next(c, SelectAddressActivity.class);
		ListView list = s.findViewById(R.id.listView);
		// Waits for the places around the centre, so a row can be tapped at once.
		waitFor("places", () -> list.getCount() > 0);
		return s;
	}

	/** Start 周浦 (the first place around) and destination 人民广场 (searched), the day after tomorrow at 08:30, 3 seats. */
	@Test
	public void placesTimeSeatsMessageAndCouponGiveThePrice() throws Exception {
		CarpoolingActivity c = carpooling("13840000001");
		c.findViewById(R.id.appointment).performClick();
		// The first required field checked is the time, and the toast shows synchronously.
		assertEquals("出发时间不能为空", ShadowToast.getTextOfLatestToast());

		c.findViewById(R.id.time).performClick();
		View time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) time.findViewById(R.id.wheelDay)).setCurrentItem(2);
		((WheelView) time.findViewById(R.id.wheelHour)).setCurrentItem(8);
		((WheelView) time.findViewById(R.id.wheelMinute)).setCurrentItem(3);
		time.findViewById(R.id.confirm).performClick();
		assertEquals("后天  08:30", text(c, R.id.timeTv));

		// Wheel items 2, 8 and 3 read as the day after tomorrow at 08:30.
		c.findViewById(R.id.number).performClick();
		Dialog seats = ShadowDialog.getLatestDialog();
		seats.findViewById(R.id.add).performClick();
		seats.findViewById(R.id.add).performClick();
		seats.findViewById(R.id.confirm).performClick();
		// The count starts at 1, so two taps on add give 3.
		assertEquals("3人", text(c, R.id.numberTv));
		// A count stepped and then cancelled changes nothing.
		c.findViewById(R.id.number).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
		ShadowDialog.getLatestDialog().cancel();
		c.findViewById(R.id.appointment).performClick();
		// The seats stay at 3 and the order is still refused, now over a later missing field.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// A search left without a pick does not change what a tap on the places around picks.
		place(c, R.id.from, R.id.item_popupwindows_camera);
		// item_popupwindows_camera opens the map picker, bt1 in place's terms.
		SelectAddressActivity s = picker(c);
		s.findViewById(R.id.search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_et)).setText("陆家嘴");
		// The search lists exactly one place before it is closed without a pick.
		waitFor("found", () -> ((ListView) search.findViewById(R.id.listView)).getCount() == 1);
		search.findViewById(R.id.button).performClick();
		// Nor does a move of the map to where nothing is around: the places shown stay pickable.
		((MapView) s.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));
		// With the map moved to 0,0 the no-places notice shows, yet the earlier rows stay in the
		// list.
		View none = s.findViewById(R.id.noMessage);
		waitFor("nothing around", () -> none.getVisibility() == View.VISIBLE);
		((ListView) s.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// Tapping row 0 still picks the first place found around 周浦.
		back(s, c);
		assertEquals("周浦镇沪南公路站", text(c, R.id.origin));

		place(c, R.id.sent, R.id.item_popupwindows_camera);
		s = picker(c);
		s.findViewById(R.id.search).performClick();
		Dialog search2 = ShadowDialog.getLatestDialog();
		((EditText) search2.findViewById(R.id.search_et)).setText("人民广场");
		// The destination comes from a search hit this time, not from the places around.
		ListView found = search2.findViewById(R.id.listView);
		waitFor("found", () -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		back(s, c);
		assertEquals("人民广场", text(c, R.id.destination));

		// The price appears only once both places are set.
		waitFor("price", () -> text(c, R.id.price).length() > 0);
		double shared = Double.parseDouble(text(c, R.id.price));
		// 拼 off: the price is asked again, without sharing.
		c.findViewById(R.id.spell).performClick();
		// Tapping spell turns sharing off, and the price asked for again must exceed the shared
		// one.
		waitFor("price alone", () -> Double.parseDouble(text(c, R.id.price)) > shared);
		double price = Double.parseDouble(text(c, R.id.price));
		double km = Double.parseDouble(text(c, R.id.distance));
		// 周浦 to 人民广场 must come out between 15 and 25 km.
		assertTrue(km > 15 && km < 25);

		c.findViewById(R.id.leaveMessage).performClick();
		LeaveMessageActivity m = next(c, LeaveMessageActivity.class);
		// Tapping a preset message picks it, and its text must become the carpool note.
		m.findViewById(R.id.message1).performClick();
		String note = text(m, R.id.message1);
		m.findViewById(R.id.right).performClick();
		back(m, c);
		assertEquals(note, text(c, R.id.takeWords));

		c.findViewById(R.id.coupons).performClick();
		CouponsActivity v = next(c, CouponsActivity.class);
		// The coupon list must show three rows; row 0 is the 10 yuan coupon shown afterwards.
		list(v, 3).performItemClick(null, 0, 0);
		back(v, c);
		assertEquals("优惠券：\n10元\n", texts(c.findViewById(R.id.coupons)));

		// A refused order leaves the button usable for another try.
		locked(() -> Store.sessions.values().remove("13840000001"));
		// The phone's session has been removed, so the backend refuses the order.
		c.findViewById(R.id.appointment).performClick();
		toast("登录已过期，请重新登录");
		assertTrue(c.findViewById(R.id.appointment).isEnabled());
		logIn("13840000001", "pw", null);
		// Logs in again and sets the cached flag the way the app does after login.
		ACache.get(c).put("isLogin", "0");
		c.findViewById(R.id.appointment).performClick();
		waitFor("order", c::isFinishing);
		// The orderId extra on the started NotifyOwnerActivity finds the stored order.
		OrderApi.Order o = OrderApi.orders.get(Integer.parseInt(started(c, NotifyOwnerActivity.class).getStringExtra("orderId")));
		assertEquals(o.price, price, 0.001);
		assertEquals(note, o.supplementInfo);
		assertEquals(10, o.promoFee);
		assertEquals(3, o.personCount);
		// Sharing was turned off above, so the order is not a carpool.
		assertFalse(o.carpoolFlag);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(o.launchDatetime);
		Calendar afterTomorrow = Calendar.getInstance();
		afterTomorrow.add(Calendar.DAY_OF_YEAR, 2);
		// The order must fall on the day after tomorrow at hour 8, as picked on the wheels.
		assertEquals(afterTomorrow.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
		assertEquals(8, day.get(Calendar.HOUR_OF_DAY));
	}

	/** As My orders opens an order from 周浦 that no owner has taken yet. */
	@Test
	public void orderNotifiesNearbyOwnersRaisesThankFeeAndCancels() throws Exception {
		// Two certified owners: one about 1 km from the start, one far away; only the near one
		// should get a push.
		Store.User owner = certified(user("13840000102", "pw", null));
		Store.User far = certified(user("13840000103", "pw", null));
		locked(() -> {
			owner.latitude = 31.095;
			owner.longitude = 121.57;
			far.latitude = 39.9;
			far.longitude = 116.4;
		});
		// Type 0 is a ride, starting at 周浦.
		int id = order("13840000101", 0, "startLocation", "121.567908,31.088797");
		OrderApi.Order o = OrderApi.orders.get(id);
		ACache.get(RuntimeEnvironment.getApplication()).put("phoneNumber", "13840000101"); // as MainActivity keeps it at login
		NotifyOwnerActivity n = open(NotifyOwnerActivity.class, new Intent().putExtra("orderId", "" + id).putExtra("orderType", "0")
				.putExtra("startLatitude", 31.088797).putExtra("startLongitude", 121.567908)
				.putExtra("endLatitude", 31.20).putExtra("endLongitude", 121.60));
		waitFor("owners told", () -> pushes(owner.phone).size() == 1);
		// The push's msg field is itself a JSON string and is parsed a second time.
		JsonObject push = JsonParser.parseString(pushes(owner.phone).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals("1", push.get("type").getAsString());
		assertEquals("1", push.get("customize").getAsString());
		assertEquals("0", push.get("orderType").getAsString());
		assertEquals(String.valueOf(id), push.get("orderId").getAsString());
		// The far owner gets no push.
		assertTrue(pushes(far.phone).isEmpty());

		TextView total = n.findViewById(R.id.totalPrice1);
		waitFor("order shown", () -> total.getText().length() > 0);
		// A raise the server refuses is not counted into the next one.
		locked(() -> Store.sessions.values().remove("13840000101"));
		// The session is already gone here, so this first raise is refused.
		n.findViewById(R.id.thankFee).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		((WheelHorizontalView) refused.findViewById(R.id.money)).setCurrentItem(1);
		// Wheel item 1 is a raise of 10, as the wait below shows.
		refused.findViewById(R.id.confirm).performClick();
		toast("登录已过期，请重新登录");
		logIn("13840000101", "pw", null);
		n.findViewById(R.id.thankFee).performClick();
		Dialog fee = ShadowDialog.getLatestDialog();
		((WheelHorizontalView) fee.findViewById(R.id.money)).setCurrentItem(1);
		fee.findViewById(R.id.confirm).performClick();
		// The earlier refused raise did not count, so one accepted raise of item 1 makes the fee
		// exactly 10, not 20.
		waitFor("thank fee", () -> o.thankFee == 10);
		// The screen shows the total rounded down to a whole number.
		String raised = String.valueOf((int) Math.floor(o.total()));
		waitFor("new total", () -> raised.equals(total.getText().toString()));

		n.findViewById(R.id.right).performClick();
		// right opens a confirm dialog, and its confirm cancels the order, then MainActivity
		// starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("cancelled", () -> o.status == OrderApi.CANCELLED);
		started(n, MainActivity.class);
	}

	/** As the order screens start it once an owner has taken the order: the reason is kept and the owner told. */
	@Test
	public void cancelWithReason() throws Exception {
		String owner = certified(user("13840000202", "pw", null)).phone;
		int id = order("13840000201", 0);
		// call logs in as the owner, so the customer logs in again below before the screen uses
		// the session.
		call(owner, "order/order", "orderId", "" + id);
		logIn("13840000201", "pw", null);

		// orderType is passed as an int here, while NotifyOwnerActivity above was given a String.
		Intent cancel = new Intent().putExtra("orderId", id + "")
				.putExtra("orderType", 0).putExtra("which", "waitingPayment").putExtra("producerPhone", owner);
		CancelOrderActivity a = Robolectric.buildActivity(CancelOrderActivity.class, cancel).setup().get();
		a.findViewById(R.id.question2).performClick();
		// The tapped option's text is the reason that must be stored with the order.
		String reason = text(a, R.id.question2);
		a.findViewById(R.id.confirm).performClick();
		waitFor("cancelled", a::isFinishing);
		OrderApi.Order o = OrderApi.orders.get(id);
		assertEquals(OrderApi.CANCELLED, o.status);
		assertEquals(reason, o.cancelReason);
		started(a, MyOrderActivity.class);
		// The owner's first queued push is the cancel notice, with customize "3".
		JsonObject push = JsonParser.parseString(pushes(owner).get(0).get("msg").getAsString()).getAsJsonObject();
		assertEquals("3", push.get("customize").getAsString());
		assertFalse(push.get("orderType").getAsString().isEmpty());
	}
}
