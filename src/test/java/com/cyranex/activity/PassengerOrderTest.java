/*
 * Runs the passenger's order screens against the stub backend, with the owner's side made as
 * backend calls. order() builds each order through call and then logs the app in as the passenger.
 * Screens are opened with the extras that MyOrderAdapter gives them, or reached by taps. The tests
 * check what a screen shows, which screens it starts, and the order's status, the balance and the
 * pushes stored in the backend. The countdown tests drive TimeService, TimeService2 and
 * TimeService3 through ACache's minute and second keys and listen for their broadcasts, whose
 * action is the service's class name.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cyranex.TestSupport;
import com.cyranex.fragment.FragmentProcess;
import com.cyranex.service.LocationService;
import com.cyranex.service.TimeService;
import com.cyranex.service.TimeService2;
import com.cyranex.service.TimeService3;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.ComplaintApi;
import stub.backend.OrderApi;
import stub.backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passenger's orders: my orders, paying, waiting to board, evaluating, complaining, cancelled orders. */
@RunWith(RobolectricTestRunner.class)
public class PassengerOrderTest {
	Application app;
	/** The passenger and a certified car owner of this test. */
	String p = newPhone(), o = newPhone();
	/** Where new orders start, "lng,lat". */
	String start = "121.47,31.23";

	@Before
	public void setUp() {
		// The passenger starts with no credit here. Tests that pay from the wallet add it
		// themselves.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		user(p, "pw", "乘客" + p);
		certified(user(o, "pw", "车主" + o));
	}

	/** A ride order of the passenger, in an hour from 人民广场 to 张江 (12 km); the owner takes it if `taken`. */
	int order(boolean taken) {
		// Built through call as the passenger, and taken through call as the owner. logIn
		// afterwards leaves the app as the passenger in both cases.
		int id = TestSupport.order(p, 0, "startLocation", start, "rangeFlag", "1");
		if (taken) call(o, "order/order", "orderId", "" + id);
		logIn(p, "pw", null);
		return id;
	}

	/** The extras MyOrderAdapter starts an order's screen with. */
	static Intent intent(int id) {
		// The id travels as a string, and whoClick marks the passenger's side.
		return new Intent().putExtra("orderId", "" + id).putExtra("whoClick", "passenger");
	}

	/**
	 * Waits on the text of the whole content view, because details such as the owner's name come
	 * after the screen opens.
	 */
	static void shows(Activity a, String text) throws Exception {
		waitFor(text, () -> texts(a.findViewById(android.R.id.content)).contains(text));
	}

	@Test
	public void myOrdersInProgressAndDonePagedOpenTheScreenOfTheirState() throws Exception {
		// Twelve orders: one cancelled, ten open and one taken. In progress holds 11, shown 10 at
		// a time; the taken order comes first, showing pending payment and the owner. Done holds
		// only the cancelled one.
		int cancelled = order(false);
		for (int i = 0; i < 10; i++) order(false);
		int taken = order(true);
		call(p, "order/cancel", "orderId", "" + cancelled, "reasonId", "行程有变");
		MyOrderActivity my = open(MyOrderActivity.class, new Intent().putExtra("passenger", "passenger"));
		list(my, 10);
		((FragmentProcess) my.getSupportFragmentManager().findFragmentById(R.id.screens_content)).onFooterRefresh(null);
		// The fragment on screen is asked for the next page directly, with null for the view.
		// After that, 11 rows must show.
		ListView process = list(my, 11);
		View row = process.getAdapter().getView(0, null, process);
		assertTrue(texts(row).contains("待付款\n车主" + o));
		row.findViewById(R.id.order).performClick();
		WaitingPaymentActivity pay = next(my, WaitingPaymentActivity.class);
		assertEquals("" + taken, pay.getIntent().getStringExtra("orderId"));
		// The payment screen also gets the order's time, which the thirty-minute test uses to
		// start its countdown already at zero.
		assertEquals((long) OrderApi.orders.get(taken).orderDatetime, pay.getIntent().getLongExtra("orderDatetime", 0));

		my.findViewById(R.id.screens_tab2).performClick();
		ListView done = list(my, 1);
		done.getAdapter().getView(0, null, done).findViewById(R.id.order).performClick();
		// The done tab's row opens the cancelled screen for the cancelled order.
		assertEquals("" + cancelled, next(my, OrderCancelledActivity.class).getIntent().getStringExtra("orderId"));
	}

	@Test
	public void ownerSeesTheOpenOrdersFromHomePaged() throws Exception {
		// The start point, unique to this passenger, is also the reported location, so the owner's
		// list holds just these 11 orders.
		LocationService.locationStr = start = "100.0,25.0" + p.substring(7);
		int first = order(false);
		for (int i = 0; i < 10; i++) order(false);
		// From here the app acts as the owner. The orders were made while it was the passenger.
		logIn(o, "pw", null);
		// Built through a controller so the test can pause and resume the screen later.
		ActivityController<CarpoolingOrdersActivity> c = Robolectric.buildActivity(CarpoolingOrdersActivity.class,
				new Intent().putExtra("carpooling", "carpooling")).setup();
		CarpoolingOrdersActivity orders = c.get();
		waitFor("city orders", () -> orders.findViewById(R.id.loading).getVisibility() == View.GONE);
		((ToggleButton) orders.findViewById(R.id.toggle_button)).setChecked(false);
		ListView l = list(orders, 10);
		((PullToRefreshView.OnFooterRefreshListener) orders).onFooterRefresh(null);
		waitFor("page 2", () -> l.getAdapter().getCount() > 10);
		// Pausing and resuming reloads the first page, so the list goes back from 11 rows to 10.
		c.pause().resume();
		list(orders, 10);
		View row = l.getAdapter().getView(0, null, l);
		assertTrue(texts(row).contains("乘客" + p + "\n起\n人民广场"));
		row.findViewById(R.id.order).performClick();
		assertEquals("" + first, next(orders, GrabOrderActivity.class).getIntent().getStringExtra("orderId"));

		// A pull down that the server refuses still folds the header away.
		locked(() -> Store.sessions.values().remove(o));
		// With the owner's session gone, the pull below is refused with the expired-session toast.
		PullToRefreshView pull = orders.findViewById(R.id.pullToRefreshView);
		// One down event at y 100, then moves to y 500 before lifting: a 400 px drag that pulls
		// the header into view with a negative scroll.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 100 : 500, 0));
		}
		// The header is still out while the request runs. After the toast it must fold back to 0.
		assertTrue(pull.getScrollY() < 0);
		toast("登录已过期，请重新登录");
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void payFromTheWalletRefusedWhenShortThenPaid() throws Exception {
		// The 32.00 price against an empty wallet is refused, and the order stays taken. After 50
		// is credited, 50 − 32 = 18 remains, the order is paid, the waiting screen finishes and
		// the owner is pushed customize 4.
		int id = order(true);
		WaitingPaymentActivity waiting = open(WaitingPaymentActivity.class,
				intent(id).putExtra("orderDatetime", System.currentTimeMillis()));
		shows(waiting, "车主" + o);
		waiting.findViewById(R.id.payment).performClick();
		PaymentActivity pay = next(waiting, PaymentActivity.class);
		waitFor("amount", () -> "￥32.00".equals(text(pay, R.id.screens_amount)));
		pay.findViewById(R.id.screens_pay).performClick();
		toast("账户余额不足");
		assertEquals(OrderApi.TAKEN, OrderApi.orders.get(id).status);

		credit(p, 50);
		pay.findViewById(R.id.screens_pay).performClick();
		next(pay, WaitingConfirmActivity.class);
		assertEquals(OrderApi.PAID, OrderApi.orders.get(id).status);
		assertEquals(18.0, Store.user(p).balance, 0.001);
		assertTrue(waiting.isFinishing());
		assertTrue(pushes(o).toString().contains("customize\\\":\\\"4"));
	}

	@Test
	public void payByWeChatStaysUnpaid() throws Exception {
		int id = order(true);
		// WeChat payment goes through WXPayEntryActivity, whose failure toast leaves the order
		// taken and unpaid.
		PaymentActivity pay = open(PaymentActivity.class, new Intent().putExtra("orderId", "" + id));
		pay.findViewById(R.id.screens_wechat).performClick();
		pay.findViewById(R.id.screens_pay).performClick();
		next(pay, WXPayEntryActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(OrderApi.TAKEN, OrderApi.orders.get(id).status);
	}

	@Test
	public void unpaidOrderIsCancelledAfterThirtyMinutes() throws Exception {
		int id = order(true);
		// Dated 30 minutes and 5 seconds ago, the payment window is already over when the screen
		// opens, and it stores 0 as the minutes left.
		WaitingPaymentActivity waiting = open(WaitingPaymentActivity.class,
				intent(id).putExtra("orderDatetime", System.currentTimeMillis() - 30 * 60000 - 5000));
		waitFor("countdown", () -> ACache.get(app).getAsString("min2") != null);
		assertEquals("0", ACache.get(app).getAsString("min2"));
		// TimeService2, started with zero left, has the order cancelled. The backend records
		// reason 91, and the screen shows 00 minutes.
		Robolectric.buildService(TimeService2.class).create();
		waitFor("cancel", () -> OrderApi.orders.get(id).status == OrderApi.CANCELLED);
		assertEquals("91", OrderApi.orders.get(id).cancelReason);
		assertEquals("00", text(waiting, R.id.minute));
	}

	@Test
	public void countdownSendsZeroOnce() throws Exception {
		// With 0:01 left, one tick reaches 0:00, which must be broadcast exactly once.
		ACache.get(app).put("min2", "0");
		ACache.get(app).put("sec2", "1");
		int[] zeros = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts at exactly 0 minutes and 0 seconds are counted. The -1 defaults
				// keep out broadcasts that lack the extras.
				if (intent.getIntExtra("min", -1) == 0 && intent.getIntExtra("sec", -1) == 0) zeros[0]++;
			}
		}, new IntentFilter("com.cyranex.service.TimeService2"));
		Robolectric.buildService(TimeService2.class).create();
		waitFor("0:00", () -> zeros[0] == 1);
		// 60 × 25 ms gives about 1.5 s of main-looper runs, which is time for at least one more
		// tick if the countdown went on past 0:00.
		for (int i = 0; i < 60; i++) { // the countdown ticks each second
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, zeros[0]);
	}

	/** A refused fetch starts no countdown, so leaving unbinds nothing. */
	@Test
	public void leavingAfterARefusedFetchUnbindsNothing() throws Exception {
		int id = order(true);
		// Without cookies the screen's fetch is refused, and the app stores isLogin "1".
		ACache.get(app).remove("cookies");
		ActivityController<WaitingPaymentActivity> c = Robolectric.buildActivity(WaitingPaymentActivity.class, intent(id)).setup();
		toast("登录已过期，请重新登录");
		assertEquals("1", ACache.get(app).getAsString("isLogin"));
		// From here any unbindService makes the shadow throw. destroy therefore passes only if the
		// screen never bound the countdown.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		c.destroy();
	}

	/** A taken order, paid from the wallet. */
	int paid() {
		int id = order(false);
		takeAndPay(id, o, p);
		return id;
	}

	/** A paid order, carried and then confirmed by the owner at the destination. */
	int done() {
		int id = paid();
		// The passenger's carry and the owner's confirm finish the trip. The app is then logged in
		// as the passenger again, as order() leaves it.
		call(p, "order/carry", "orderId", "" + id);
		call(o, "order/confirm", "orderId", "" + id);
		logIn(p, "pw", null);
		return id;
	}

	@Test
	public void confirmBoardingAfterPaying() throws Exception {
		// Confirming boarding moves the order to carrying, opens the delivered screen and pushes
		// customize 5 to the owner.
		int id = paid();
		WaitingConfirmActivity confirm = open(WaitingConfirmActivity.class, intent(id));
		shows(confirm, "车主" + o);
		confirm.findViewById(R.id.carpoolingConfirm).performClick();
		next(confirm, DeliveredActivity.class);
		assertEquals(OrderApi.CARRYING, OrderApi.orders.get(id).status);
		assertTrue(pushes(o).toString().contains("customize\\\":\\\"5"));
	}

	@Test
	public void evaluateTheTrip() throws Exception {
		// Four stars and a text are submitted, and the order stores score 4. Opened again, the
		// screen shows them instead of the evaluate button, with star 4 shown and star 5 hidden.
		int id = done();
		WaitingEvaluationActivity waiting = open(WaitingEvaluationActivity.class, intent(id));
		shows(waiting, "车主" + o);
		waiting.findViewById(R.id.evaluation).performClick();
		EvaluationActivity evaluation = next(waiting, EvaluationActivity.class);
		evaluation.findViewById(R.id.star4).performClick();
		((EditText) evaluation.findViewById(R.id.content)).setText("准时，车很干净");
		evaluation.findViewById(R.id.submit).performClick();
		waitFor("evaluation sent", evaluation::isFinishing);
		assertEquals(4, (int) OrderApi.orders.get(id).score1);

		WaitingEvaluationActivity again = open(WaitingEvaluationActivity.class, intent(id));
		waitFor("my evaluation", () -> "准时，车很干净".equals(text(again, R.id.myEvaluationContent)));
		assertFalse(again.findViewById(R.id.evaluation).isShown());
		assertTrue(again.findViewById(R.id.myStar4).isShown() && !again.findViewById(R.id.myStar5).isShown());
	}

	@Test
	public void complainAboutTheOwner() throws Exception {
		int id = done();
		WaitingEvaluationActivity waiting = open(WaitingEvaluationActivity.class, intent(id));
		shows(waiting, "车主" + o);
		// The title's right button opens the complaint screen. The stored complaint names
		// passenger and owner, and its reason is the picked question's text.
		waiting.findViewById(R.id.right).performClick();
		ComplaintActivity complaint = next(waiting, ComplaintActivity.class);
		complaint.findViewById(R.id.question2).performClick();
		complaint.findViewById(R.id.confirm).performClick();
		waitFor("complaint sent", complaint::isFinishing);
		ComplaintApi.Complaint c = ComplaintApi.complaints.get(ComplaintApi.complaints.size() - 1);
		assertEquals(p + " " + o, c.phone + " " + c.phoneAppealed);
		assertEquals(text(complaint, R.id.question2), c.reason);
	}

	@Test
	public void cancelledOrderAndItsStartAndEndOnAMap() throws Exception {
		int id = order(false);
		call(p, "order/cancel", "orderId", "" + id, "reasonId", "行程有变");
		OrderCancelledActivity cancelled = open(OrderCancelledActivity.class, intent(id));
		// The reason stored at cancel is shown in parentheses.
		waitFor("reason", () -> "(行程有变)".equals(text(cancelled, R.id.reason)));
		cancelled.findViewById(R.id.startEnd).performClick();
		ShowStartEndMapActivity map = next(cancelled, ShowStartEndMapActivity.class);
		assertTrue(texts(map.findViewById(android.R.id.content)).contains("人民广场\n"));
		com.amap.api.maps.AMap aMap = ((com.amap.api.maps.MapView) map.findViewById(R.id.map)).getMap();
		// Two markers, for the start and the end. The second one's latitude is the end's 31.20,
		// compared within 1e-9.
		assertEquals(2, aMap.getMapScreenMarkers().size());
		assertEquals(31.20, aMap.getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);
	}

	/** Started again mid-countdown they still tick once a second; started again after 0:00 they count again. */
	@Test
	public void countdownsStartedAgain() throws Exception {
		for (Class<? extends Service> type : Arrays.asList(TimeService.class, TimeService3.class)) {
			// TimeService uses the plain min and sec keys, and TimeService3 the keys ending in 3.
			// Each broadcasts under its own class name, so each pass's receiver hears only its own
			// service.
			String suffix = type == TimeService.class ? "" : "3";
			ACache.get(app).put("min" + suffix, "0");
			ACache.get(app).put("sec" + suffix, "2");
			List<Integer> secs = new ArrayList<>();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					secs.add(intent.getIntExtra("sec", -1));
				}
			}, new IntentFilter(type.getName()));
			// Starts from 0:02, so the first tick broadcasts second 1.
			ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1);
			waitFor("first tick", () -> secs.contains(1));
			Thread.sleep(500);
			// Restarted 500 ms into a second. If the ticks kept one second apart, 0:00 comes later
			// than 750 ms after the restart; a timer left on the old phase would send it after
			// about 500 ms.
			service.startCommand(0, 2); // back to 0:02 halfway through a second
			long start = System.nanoTime();
			waitFor("0:00", () -> secs.contains(0));
			assertTrue(System.nanoTime() - start > TimeUnit.MILLISECONDS.toNanos(750));
			// The run counts as over once second 0 has been broadcast twice.
			waitFor("finished", () -> Collections.frequency(secs, 0) == 2);
			// Started after the run ended, the service must count down again, and its latest
			// broadcast becomes second 1.
			service.startCommand(0, 3);
			waitFor("counting again", () -> secs.get(secs.size() - 1) == 1);
			// Destroyed before the next pass, so only one countdown runs during that pass.
			service.destroy();
		}
	}

	/** My orders: a pull that finds none left in progress empties the tab and ends; a refused pull on the done tab ends. */
	@Test
	public void myOrdersPullsEndWithTheirReply() throws Exception {
		int id = order(false);
		MyOrderActivity my = open(MyOrderActivity.class, new Intent().putExtra("passenger", "passenger"));
		ListView process = list(my, 1);
		// Cancelled on the backend while the screen stays open, so the next pull finds nothing
		// left in progress.
		call(p, "order/cancel", "orderId", "" + id, "reasonId", "行程有变");
		PullToRefreshView pull = my.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		waitFor("none in progress", () -> process.getAdapter().getCount() == 0);
		// The empty view shows, and the header is folded back at 0.
		assertEquals(View.VISIBLE, my.findViewById(R.id.noMessage).getVisibility());
		assertEquals(0, pull.getScrollY());

		my.findViewById(R.id.screens_tab2).performClick();
		list(my, 1);
		// With the passenger's session gone, the done tab's pull is refused, yet its header still
		// returns to 0.
		locked(() -> Store.sessions.values().remove(p));
		PullToRefreshView donePull = my.findViewById(R.id.pullToRefreshView);
		pullDown(donePull);
		toast("登录已过期，请重新登录");
		assertEquals(0, donePull.getScrollY());
	}
}
