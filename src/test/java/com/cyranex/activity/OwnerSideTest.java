package com.cyranex.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Url;
import com.torlaza.sld.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.yunba.android.manager.YunBaManager;
import stub.backend.OrderApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.texts;
import static com.cyranex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car owner's side: grab an order from the map, wait for payment and boarding, deliver with the code. */
@RunWith(RobolectricTestRunner.class)
public class OwnerSideTest {
	static int n;
	Application app;
	/** The passenger and the certified owner of this test; the app is logged in as the owner. */
	String p, o;

	@Before
	public void setUp() {
		com.cyranex.TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		n++;
		p = "1396" + n + "00001";
		o = "1396" + n + "00002";
		Store.addUser(p, "pw").nickname = "乘客" + n;
		Store.addUser(o, "pw").authenticated = true;
		Store.user(p).balance = 100;
		Post.postParameter(app, Url.MAIN_URL + "user/login", new String[]{"phone", "password"}, new String[]{o, "pw"});
	}

	/** Posts path as the passenger, as the passenger's app would, keeping the owner's session. */
	String passenger(String path, String... kv) {
		ACache cache = ACache.get(app);
		String mine = cache.getAsString("cookies");
		cache.remove("cookies");
		Post.postParameter(app, Url.MAIN_URL + "user/login", new String[]{"phone", "password"}, new String[]{p, "pw"});
		String[] names = new String[kv.length / 2], values = new String[kv.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = kv[2 * i];
			values[i] = kv[2 * i + 1];
		}
		String reply = Post.postParameter(app, Url.MAIN_URL + path, names, values);
		cache.put("cookies", mine);
		return reply;
	}

	/** The passenger's order in an hour across Beijing (12 km): a ride, or 3 kg of books; taken by the owner if `taken`. */
	int order(int type, boolean taken) throws Exception {
		String reply = passenger("order/create?orderType=" + type, "launchDate", "" + (System.currentTimeMillis() + 3600000),
				"startLocation", "116.41,39.91", "endLocation", "116.46,39.98", "startAddress", "王府井", "endAddress", "望京",
				"distance", "12", "personCount", "1", "weight", "3", "goodName", "书", "consigneeName", "王五", "consigneePhone", "13900000000");
		String id = "" + new JSONObject(reply).getJSONObject("data").getJSONObject("data").getInt("orderId");
		if (taken) Post.postParameter(app, Url.MAIN_URL + "order/order", new String[]{"orderId"}, new String[]{id});
		return Integer.parseInt(id);
	}

	/** Tells the owner's app, by a push through order/sendmsg, that the passenger did `customize`. */
	void push(int id, String customize) {
		passenger("order/sendmsg", "orderId", "" + id, "phones", o, "type", "1", "customize", customize);
	}

	/** Pushes for the owner reach the app under the owner's alias, as MainActivity sets it at login. */
	void pushesOn() {
		YunBaManager.setAlias(app, o, null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
		waitFor("loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** The intent of the screen `from` starts next, once the app's requests have run. */
	static Intent started(Activity from, Class<?> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		return start(type, started(from, type));
	}

	static Intent order(int id) {
		return new Intent().putExtra("orderId", "" + id);
	}

	/** Waits for the push's dialog, checks its text and taps its button. */
	static void dialog(String text, int button) throws Exception {
		waitFor(text, () -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	String pushesTo(String phone) {
		synchronized (Store.class) {
			return String.valueOf(Store.pushes.get(phone));
		}
	}

	@Test
	public void grabAnOrderFromTheMapAtHome() throws Exception {
		int id = order(0, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		waitFor("login", () -> "0".equals(ACache.get(app).getAsString("isLogin")) && "true".equals(ACache.get(app).getAsString("authenticated")));
		((ToggleButton) main.findViewById(R.id.toggle_button)).setChecked(false);
		LocationService.locationStr = "116.41,39.91";// the owner is at the start: the order comes first
		main.findViewById(R.id.sendPeople).performClick();
		CarpoolingOrdersActivity orders = next(main, CarpoolingOrdersActivity.class);
		waitFor("orders", () -> ((ListView) orders.findViewById(R.id.listView)).getCount() > 0);
		assertEquals(id, CarpoolingOrdersActivity.list.get(0).orderId);
		orders.findViewById(R.id.right).performClick();
		EndMapActivity map = next(orders, EndMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("order markers", () -> !aMap.getMapScreenMarkers().isEmpty());
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		waitFor("route", () -> aMap.getPolylines().size() == 1);
		assertTrue(texts(map.findViewById(R.id.order)).matches("(?s).*乘客" + n + "\n.*王府井\n.*望京\n.*"));
		// the route's and the start's own markers are no orders
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (m.getObject() == null) assertFalse(aMap.clickMarker(m));
		}
		map.findViewById(R.id.order).performClick();
		GrabOrderActivity grab = next(map, GrabOrderActivity.class);
		assertEquals("去接他", ((TextView) grab.findViewById(R.id.grabOrderTv)).getText().toString());
		grab.findViewById(R.id.grabOrder).performClick();
		OwnerWaitingPaymentActivity waiting = next(grab, OwnerWaitingPaymentActivity.class);
		assertEquals("等待他付款", ((TextView) waiting.findViewById(R.id.waitingConfirm)).getText().toString());
		assertEquals(o, OrderApi.orders.get(id).producerPhone);
		assertTrue(orders.isFinishing() && map.isFinishing() && grab.isFinishing());
		waitFor("the passenger told", () -> pushesTo(p).contains("\\\"customize\\\":\\\"2\\\",\\\"orderId\\\":\\\"" + id + "\\\",\\\"orderType\\\":\\\"0\\\""));
		assertTrue(pushesTo(p).contains("\\\"type\\\":\\\"1\\\""));
	}

	@Test
	public void waitForPaymentThenBoardingThenGo() throws Exception {
		int id = order(0, true);
		pushesOn();
		OwnerWaitingPaymentActivity waiting = start(OwnerWaitingPaymentActivity.class, order(id));
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		push(id, "4");
		dialog("对方已付款", R.id.confirm);
		OwnerWaitingConfirmActivity confirm = next(waiting, OwnerWaitingConfirmActivity.class);
		assertEquals("￥32.00 他已经付款", ((TextView) confirm.findViewById(R.id.price1)).getText() + ""
				+ ((TextView) confirm.findViewById(R.id.price2)).getText() + " " + ((TextView) confirm.findViewById(R.id.message1)).getText());
		passenger("order/carry", "orderId", "" + id);
		push(id, "5");
		dialog("对方已确认", R.id.confirm);
		OnGoingActivity going = next(confirm, OnGoingActivity.class);
		assertEquals("他已确认上车", ((TextView) going.findViewById(R.id.carpoolingMessage1)).getText().toString());
	}

	@Test
	public void orderCancelledWhileWaitingForBoarding() throws Exception {
		int id = order(0, true);
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		pushesOn();
		OwnerWaitingConfirmActivity confirm = start(OwnerWaitingConfirmActivity.class, order(id));
		passenger("order/cancel", "orderId", "" + id, "reasonId", "行程有变");
		push(id, "3");
		dialog("对方已取消订单", R.id.disappoint);
		assertEquals("owner", started(confirm, MyOrderActivity.class).getStringExtra("owner"));
	}

	@Test
	public void deliverWithThePassengersCode() throws Exception {
		int id = order(1, true);
		passenger("pay/payByWallet", "orderId", "" + id, "type", "0");
		passenger("order/carry", "orderId", "" + id, "validateCode", OrderApi.orders.get(id).pickupCode);
		OnGoingActivity going = start(OnGoingActivity.class, order(id));
		String code = OrderApi.orders.get(id).deliveryCode;
		for (String typed : new String[]{code.equals("000000") ? "111111" : "000000", code}) {
			going.findViewById(R.id.deliveryBottom).performClick();
			Dialog codeDialog = ShadowDialog.getLatestDialog();
			((EditText) codeDialog.findViewById(R.id.verificationCode)).setText(typed);
			codeDialog.findViewById(R.id.confirm).performClick();
			if (!typed.equals(code)) waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("owner", started(going, WaitingEvaluationActivity.class).getStringExtra("whoClick"));
		assertEquals(OrderApi.DONE, OrderApi.orders.get(id).status);
		assertTrue(pushesTo(p).contains("\\\"customize\\\":\\\"6\\\""));
	}
}
