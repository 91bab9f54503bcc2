/*
 * Runs the car owner's flows in the app while the test makes the passenger's moves as backend
 * calls. setUp logs the app in as a certified owner, and passenger borrows the passenger's session
 * for one call, then restores the owner's cookies. Every passenger move the owner's app must
 * notice is followed by a push through order/sendmsg. dialog then waits for the dialog that push
 * brings up and taps its button. The tests check the screens started and finished, the order that
 * OrderApi stores and the pushes recorded for the passenger.
 */
package com.cyranex.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cyranex.TestSupport;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Static;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.yunba.android.manager.YunBaManager;
import stub.backend.OrderApi;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The car owner's side: grab an order from the map, wait for payment and boarding, deliver with the code. */
@RunWith(RobolectricTestRunner.class)
public class OwnerSideTest {
	Application app;
	/** The passenger and the certified owner of this test; the app is logged in as the owner. */
	String p = newPhone(), o = newPhone();
	/** Where new orders start, "lng,lat". */
	String at = "116.41,39.91";

	@Before
	public void setUp() {
		// The passenger gets 100 credit, so wallet payments for the 32.00 ride succeed. The owner
		// logs in last, which makes the app's session the owner's.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		user(p, "pw", "乘客" + p);
		credit(p, 100);
		certified(user(o, "pw", null));
		logIn(o, "pw", null);
	}

	/** Posts path as the passenger, as the passenger's app would, keeping the owner's session. */
	String passenger(String path, String... kv) {
		// The app's own cookies are set aside so that call acts with the passenger's session, not
		// the owner's. They are put back afterwards so the app's later requests are still the
		// owner's.
		ACache cache = ACache.get(app);
		String mine = cache.getAsString("cookies");
		cache.remove("cookies");
		String reply = call(p, path, kv);
		cache.put("cookies", mine);
		return reply;
	}

	/** The passenger's order in an hour across Beijing (12 km): a ride, or 3 kg of books; taken by the owner if `taken`. */
	int order(int type, boolean taken) {
		// The new order's id is parsed from the reply. When taken, order/order is posted through
		// the app's session, which means as the owner.
		int id = orderId(passenger("order/create?orderType=" + type, orderFields("startLocation", at, "endLocation", "116.46,39.98",
				"startAddress", "王府井", "endAddress", "望京")));
		if (taken) post("order/order", "orderId", "" + id);
		return id;
	}

	/** Tells the owner's app, by a push through order/sendmsg, that the passenger did `customize`. */
	void push(int id, String customize) {
		// The owner's app reacts to the customize code. The tests below use 4 after a payment, 5
		// after boarding and 3 after a cancel.
		passenger("order/sendmsg", "orderId", "" + id, "phones", o, "type", "1", "customize", customize);
	}

	/** Pushes for the owner reach the app under the owner's alias, as MainActivity sets it at login. */
	void pushesOn() {
		// Called before screens that wait for a push dialog. The grab test skips it because it
		// checks only the pushes sent to the passenger.
		YunBaManager.setAlias(app, o, null);
	}

	static Intent order(int id) {
		// Each owner screen is opened with the order id as a string extra.
		return new Intent().putExtra("orderId", "" + id);
	}

	/** Waits for the push's dialog, checks its text and taps its button. */
	static void dialog(String text, int button) throws Exception {
		// Polls because the push is handled on another thread. The latest dialog must be showing
		// and must contain text before its button is tapped.
		waitFor(text, () -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void grabAnOrderFromTheMapAtHome() throws Exception {
		// Appends the passenger's phone digits from index 7 to the latitude. For example, "39.91"
		// followed by "1234" becomes 39.911234, a start point no other order shares.
		at += p.substring(7); // no other order starts here
		int id = order(0, false);
		// and a free ride (no price) starting 80 m further, in three days
		long inThreeDays = System.currentTimeMillis() + 3 * 86400000L;
		// The free order has the same latitude but starts at longitude 116.411. It is near the
		// first order without coinciding with it.
		int free = orderId(passenger("order/create?orderType=0", orderFields("startLocation", at.replace("116.41,", "116.411,"),
				"endLocation", "116.46,39.98", "freeFlag", "1", "launchDate", "" + inThreeDays)));
		MainActivity main = open(MainActivity.class, null);
		// MainActivity logs in asynchronously. isLogin "0" together with authenticated "true" in
		// ACache mark the owner as logged in and certified.
		waitFor("login", () -> "0".equals(ACache.get(app).getAsString("isLogin")) && "true".equals(ACache.get(app).getAsString("authenticated")));
		((ToggleButton) main.findViewById(R.id.toggle_button)).setChecked(false);
		// Putting the owner exactly on the priced order's start is what places that order ahead of
		// the free one in the list.
		LocationService.locationStr = at; // the owner is at the start: the order comes first
		main.findViewById(R.id.sendPeople).performClick();
		CarpoolingOrdersActivity orders = loaded(next(main, CarpoolingOrdersActivity.class));
		waitFor("orders", () -> ((ListView) orders.findViewById(R.id.listView)).getCount() > 0);
		// CarpoolingOrdersActivity.list is static, and the map's markers index into it.
		assertEquals(id, CarpoolingOrdersActivity.list.get(0).orderId);
		orders.findViewById(R.id.right).performClick();
		EndMapActivity map = loaded(next(orders, EndMapActivity.class));
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("order markers", () -> !aMap.getMapScreenMarkers().isEmpty());
		// each order tapped shows its own day and price, whatever was tapped before
		for (int tapped : new int[]{id, free, id}) {
			// Each order marker's object is that order's index in CarpoolingOrdersActivity.list.
			// Markers without an object are passed over here.
			for (Marker m : aMap.getMapScreenMarkers()) {
				if (m.getObject() != null && CarpoolingOrdersActivity.list.get((Integer) m.getObject()).orderId == tapped) aMap.clickMarker(m);
			}
			// Exactly one polyline is expected after every tap, so the earlier order's route must
			// have been replaced.
			waitFor("route", () -> aMap.getPolylines().size() == 1);
			if (tapped == free) assertEquals(Static.TimestampToString2(inThreeDays), text(map, R.id.date));
		}
		// The loop's last tap was the priced order, so its price view is visible.
		assertEquals(View.VISIBLE, map.findViewById(R.id.money).getVisibility());
		// (?s) lets .* run across the line breaks that separate the passenger's name, the start
		// and the end.
		assertTrue(texts(map.findViewById(R.id.order)).matches("(?s).*乘客" + p + "\n.*王府井\n.*望京\n.*"));
		// the route's and the start's own markers are no orders
		for (Marker m : aMap.getMapScreenMarkers()) {
			// clickMarker must return false for the route's and start's markers, so tapping them
			// is not handled as picking an order.
			if (m.getObject() == null) assertFalse(aMap.clickMarker(m));
		}
		map.findViewById(R.id.order).performClick();
		GrabOrderActivity grab = loaded(next(map, GrabOrderActivity.class));
		assertEquals("去接他", text(grab, R.id.grabOrderTv));
		grab.findViewById(R.id.grabOrder).performClick();
		OwnerWaitingPaymentActivity waiting = loaded(next(grab, OwnerWaitingPaymentActivity.class));
		assertEquals("等待他付款", text(waiting, R.id.waitingConfirm));
		// Grabbing records the owner as the order's producer on the backend.
		assertEquals(o, OrderApi.orders.get(id).producerPhone);
		// Once the order is grabbed, the list, map and grab screens have all finished.
		assertTrue(orders.isFinishing() && map.isFinishing() && grab.isFinishing());
		// Pushes are stored as escaped JSON text, so the fields are matched with backslash-escaped
		// quotes: customize 2, this order's id and type 0.
		waitFor("the passenger told", () -> pushes(p).toString().contains("\\\"customize\\\":\\\"2\\\",\\\"orderId\\\":\\\"" + id + "\\\",\\\"orderType\\\":\\\"0\\\""));
		assertTrue(pushes(p).toString().contains("\\\"type\\\":\\\"1\\\""));
	}

	@Test
	public void waitForPaymentThenBoardingThenGo() throws Exception {
		// The order is taken before the screen opens. Each passenger step is followed by its push,
		// and the dialog is tapped only after that: payment then 4, boarding then 5.
		int id = order(0, true);
		pushesOn();
		OwnerWaitingPaymentActivity waiting = loaded(open(OwnerWaitingPaymentActivity.class, order(id)));
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		push(id, "4");
		dialog("对方已付款", R.id.confirm);
		OwnerWaitingConfirmActivity confirm = loaded(next(waiting, OwnerWaitingConfirmActivity.class));
		// 32.00 is the 12 km ride's price, split over two views and followed by the paid message.
		assertEquals("￥32.00 他已经付款", text(confirm, R.id.price1) + text(confirm, R.id.price2) + " " + text(confirm, R.id.message1));
		passenger("order/carry", "orderId", "" + id);
		push(id, "5");
		dialog("对方已确认", R.id.confirm);
		OnGoingActivity going = loaded(next(confirm, OnGoingActivity.class));
		assertEquals("他已确认上车", text(going, R.id.carpoolingMessage1));
	}

	@Test
	public void orderCancelledWhileWaitingForBoarding() throws Exception {
		int id = order(0, true);
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		pushesOn();
		OwnerWaitingConfirmActivity confirm = loaded(open(OwnerWaitingConfirmActivity.class, order(id)));
		// The cancel reaches the backend first. Push 3 then raises the dialog, and its disappoint
		// button opens my orders with the owner extra.
		passenger("order/cancel", "orderId", "" + id, "reasonId", "行程有变");
		push(id, "3");
		dialog("对方已取消订单", R.id.disappoint);
		assertEquals("owner", started(confirm, MyOrderActivity.class).getStringExtra("owner"));
	}

	@Test
	public void deliverWithThePassengersCode() throws Exception {
		// Type 1 is the parcel order. Carry needs the pickup code, and the delivery needs the
		// delivery code.
		int id = order(1, true);
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		passenger("order/carry", "orderId", "" + id, "validateCode", OrderApi.orders.get(id).pickupCode);
		OnGoingActivity going = loaded(open(OnGoingActivity.class, order(id)));
		String code = OrderApi.orders.get(id).deliveryCode;
		// The first code typed always differs from the real one: 000000, or 111111 when the real
		// code is 000000. It must toast an error and keep the screen; the real code then completes
		// the delivery.
		for (String typed : new String[]{code.equals("000000") ? "111111" : "000000", code}) {
			going.findViewById(R.id.deliveryBottom).performClick();
			Dialog codeDialog = ShadowDialog.getLatestDialog();
			((EditText) codeDialog.findViewById(R.id.verificationCode)).setText(typed);
			codeDialog.findViewById(R.id.confirm).performClick();
			if (!typed.equals(code)) toast("验证码错误");
		}
		// A correct code leads to the evaluation screen as the owner, marks the order done and
		// pushes customize 6 to the passenger.
		assertEquals("owner", started(going, WaitingEvaluationActivity.class).getStringExtra("whoClick"));
		assertEquals(OrderApi.DONE, OrderApi.orders.get(id).status);
		assertTrue(pushes(p).toString().contains("\\\"customize\\\":\\\"6\\\""));
	}
}
