/*
 * Covers the goods-delivery flow across its screens against the stub backend, with the device
 * placed by CarpoolingTest.atZhoupu. Delivery1Activity gathers start and end addresses, time and
 * weight, and passes them as extras to Delivery2Activity. goods() rebuilds that hand-over directly
 * so the second screen can be tested alone. Rows answers contacts and media queries with one fixed
 * row. The last tests create orders through TestSupport helpers and follow them through the
 * pick-up and delivery codes, checking the OrderApi status after each step.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyranex.util.ACache;
import com.cyranex.util.Url;
import com.cyranex.util.cameraalbum.AlbumActivity;
import com.cyranex.util.cameraalbum.BigPictureActivity;
import com.cyranex.util.cameraalbum.Bimp;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

import stub.backend.OrderApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods delivery: addresses, time and weight; goods, photos, receiver and the order; the pick-up and delivery codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryTest {
	/** The sender and a certified courier of this test, and the receiver of its goods. */
	String p = newPhone(), o = newPhone(), receiver = newPhone();

	@Before
	public void setUp() {
		CarpoolingTest.atZhoupu();
		user(p, "pw", null);
		// The courier is certified up front because the later tests have it take orders.
		certified(user(o, "pw", "快递员小刘"));
	}

	/** What the contacts or the media provider of the phone holds: one row, in the asked columns. */
	static class Rows extends ContentProvider {
		final Object[] row;

		Rows(Object... row) {
			this.row = row;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(row);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void startADeliveryFromHome() throws Exception {
		// A common address is saved through the backend first, so the end address can later be
		// picked from CommonAddressActivity.
		call(p, "address/create", "address", "人民广场", "longitude", "121.4726", "latitude", "31.2317", "houseNumber", "2号楼", "localZone", "南京东路街道");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		// the owner's pending-delivery flag of a push stays what it is while an address is picked
		ACache.get(RuntimeEnvironment.getApplication()).put("delivery", "1");
		main.findViewById(R.id.sendGoods).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		ActivityController<Delivery1Activity> c = Robolectric.buildActivity(Delivery1Activity.class, start).setup();
		Delivery1Activity d = c.get();

		d.findViewById(R.id.screens_start_address).performClick();
		// Item 0 of the address dialog opens the map picker; item 1, used for the end address,
		// opens the common addresses.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SelectAddressActivity map = next(d, SelectAddressActivity.class);
		waitFor("places", () -> ((ListView) map.findViewById(R.id.listView)).getCount() > 0);
		((ListView) map.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		DeliverySelectAddressActivity house = next(map, DeliverySelectAddressActivity.class);
		((EditText) house.findViewById(R.id.houseNumber)).setText("3号门");
		house.findViewById(R.id.right).performClick();
		// The house number is read back into Delivery1Activity after a pause and resume, so the
		// controller cycles before the start text is checked.
		c.pause().resume();
		assertEquals("周浦镇沪南公路站 3号门", text(d, R.id.screens_start_address));
		assertEquals("1", ACache.get(RuntimeEnvironment.getApplication()).getAsString("delivery"));

		d.findViewById(R.id.screens_end_address).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		CommonAddressActivity common = next(d, CommonAddressActivity.class);
		// The two rows are the header and the one saved address, so position 1 is that address.
		waitFor("addresses", () -> ((ListView) common.findViewById(R.id.listView)).getCount() == 2);
		((ListView) common.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		back(common, d);
		assertEquals("人民广场 2号楼", text(d, R.id.screens_end_address));
		d.findViewById(R.id.screens_next).performClick();
		// Next without a chosen time is refused with the choose-time toast.
		assertEquals("请选择发货时间", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.screens_time).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date brings up the time dialog, which is read only after the main looper
		// idles. The 10:00 of tomorrow chosen here is compared with launchTimeStamp later.
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) d.findViewById(R.id.screens_weight)).setText("7");
		// The price shows once the distance and weight are known. The distance must fall between
		// 15 and 25 km. The shown price must equal the backend's order/price for that distance and
		// 7 kg, formatted to two decimals, so 37.754 would show as 37.75.
		waitFor("price", () -> text(d, R.id.screens_price).length() > 0);
		String km = text(d, R.id.screens_distance).replace("km", "");
		assertTrue(Double.parseDouble(km) > 15 && Double.parseDouble(km) < 25);
		double price = data(call(p, "order/price", "type", "1", "distance", km, "weight", "7")).getAsDouble();
		assertEquals(String.format("%.2f", price), text(d, R.id.screens_price));

		d.findViewById(R.id.screens_next).performClick();
		Bundle b = next(d, Delivery2Activity.class).getIntent().getExtras();
		// The extras are joined in order: addresses and house numbers, weight, timeType, reachType
		// and rangeFlag. The end location is longitude first, then latitude.
		assertEquals("周浦镇沪南公路站 3号门 人民广场 2号楼 7 1 当日达 0", b.getString("startAddress") + " " + b.getString("startHouseNumber") + " "
				+ b.getString("endAddress") + " " + b.getString("endHouseNumber") + " " + b.getString("weight") + " "
				+ b.getString("timeType") + " " + b.getString("reachType") + " " + b.getString("rangeFlag"));
		assertEquals("121.4726,31.2317", b.getString("endLocation"));
		assertEquals(price, b.getDouble("price"), 0.001);
		// launchTimeStamp must be tomorrow at exactly 10:00:00.000 local time, so the fields below
		// the minute are zeroed before comparing.
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		assertEquals(tomorrow.getTimeInMillis(), b.getLong("launchTimeStamp"));
	}

	/** Delivery2Activity as Delivery1Activity starts it: 周浦 to 人民广场, 3 kg, at `launch`. */
	Delivery2Activity goods(long launch) {
		// The cache is marked as logged in directly, since no MainActivity runs here. The bundle
		// has the same keys as the hand-over from Delivery1Activity, with a fixed 18.5 km distance
		// and a price of 37.75.
		logIn(p, "pw", null);
		ACache.get(RuntimeEnvironment.getApplication()).put("isLogin", "0");
		Bundle b = new Bundle();
		b.putLong("launchTimeStamp", launch);
		b.putString("timeType", "1");
		b.putString("weight", "3");
		b.putString("startLocation", "121.57,31.089");
		b.putString("endLocation", "121.4726,31.2317");
		b.putString("startAddress", "周浦镇沪南公路站");
		b.putString("startHouseNumber", "3号门");
		b.putString("endAddress", "人民广场");
		b.putString("reachType", "当日达");
		b.putString("distance", "18.5");
		b.putString("rangeFlag", "0");
		b.putDouble("price", 37.75);
		return open(Delivery2Activity.class, new Intent().putExtras(b));
	}

	@Test
	public void describeTheGoodsWithPhotosAndTheReceiverFromContacts() throws Exception {
		// The launch time is 3600000 ms, one hour, ahead, so the start-time check passes on
		// submit.
		Delivery2Activity d = goods(System.currentTimeMillis() + 3600000);
		d.findViewById(R.id.nextStep).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		// The contact row is an id, a name and a dashed number. The screen shows the number with
		// the dashes removed.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Rows(1, "张三", "139-1234-5678"));
		d.findViewById(R.id.who).performClick();
		ContactsActivity contacts = next(d, ContactsActivity.class);
		((ListView) contacts.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		back(contacts, d);
		assertEquals("张三 13912345678", text(d, R.id.sentWho) + " " + text(d, R.id.telephone));
		d.findViewById(R.id.nextStep).performClick();
		assertEquals("请填写完整的物品信息", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.thingName)).setText("一箱书");

		GridView grid = d.findViewById(R.id.no_scrollgv);
		String album = jpeg(null);
		// The media provider returns one row holding the JPEG path, so the album shows exactly one
		// picture to check.
		ShadowContentResolver.registerProviderInternal("media", new Rows(album));
		grid.performItemClick(null, 0, 0);
		popup(R.id.item_popupwindows_Photo);
		AlbumActivity albumScreen = next(d, AlbumActivity.class);
		GridView pictures = albumScreen.findViewById(R.id.albumGrid);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.albumCheck).performClick();
		albumScreen.findViewById(R.id.albumConfirm).performClick();
		// The grid holds the picked picture plus an add slot, so its count is 2. Tapping the slot
		// at position 1 adds the next picture.
		assertEquals(2, grid.getAdapter().getCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.performItemClick(null, 1, 1);
		popup(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(d).getNextStartedActivity();
		// The test writes a JPEG to the camera intent's EXTRA_OUTPUT file and then returns OK with
		// no data, so the screen can only take the picture from that file.
		String photo = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		// The grid is looked up again after the result. Tapping position 1, the camera picture,
		// opens it large in BigPictureActivity.
		grid = d.findViewById(R.id.no_scrollgv);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertTrue(((ImageView) next(d, BigPictureActivity.class).findViewById(R.id.bigPicture)).getDrawable() != null);

		d.findViewById(R.id.leaveMessage).performClick();
		LeaveMessageActivity m = next(d, LeaveMessageActivity.class);
		m.findViewById(R.id.message1).performClick();
		m.findViewById(R.id.right).performClick();
		back(m, d);

		d.findViewById(R.id.nextStep).performClick();
		// Submitting creates the order and opens NotifyOwnerActivity with its id. The stored order
		// must carry type 1, the goods name, weight 3, the receiver, the start house number and
		// the chosen message text.
		String orderId = next(d, NotifyOwnerActivity.class).getIntent().getStringExtra("orderId");
		OrderApi.Order order = OrderApi.orders.get(Integer.parseInt(orderId));
		assertEquals("1 一箱书 3 张三 13912345678 3号门 " + text(d, R.id.takeWords), order.orderType + " " + order.goodName + " "
				+ order.weight + " " + order.consigneeName + " " + order.consigneePhone + " " + order.consignerAddressSupplement
				+ " " + order.explainText);
		// Both pictures reach the server. The second is the camera photo, and its served bytes
		// must equal the file written above.
		String[] served = order.pictures.split(",");
		assertEquals(2, served.length);
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(photo).toPath()),
				new URL(Url.IMAGE_URL + served[1]).openStream().readAllBytes());
		assertTrue(d.isFinishing());
		// Once the order is sent, the screen finishes and the static lists Bimp.tempSelectBitmap
		// and file_list are both empty, so no picture carries over to the next order.
		assertEquals(0, Bimp.tempSelectBitmap.size() + Delivery2Activity.file_list.size());
	}

	@Test
	public void aRefusedOrderCanBeSentAgain() throws Exception {
		// The launch is one minute in the past. Submit must warn that the start time should be
		// later than now and leave the next button clickable for another try.
		Delivery2Activity d = goods(System.currentTimeMillis() - 60000);
		((EditText) d.findViewById(R.id.thingName)).setText("一箱书");
		((EditText) d.findViewById(R.id.sentWho)).setText("张三");
		((EditText) d.findViewById(R.id.telephone)).setText("13912345678");
		d.findViewById(R.id.nextStep).performClick();
		toast("出发时间应比现在晚，请再次选择");
		assertTrue(d.findViewById(R.id.nextStep).isClickable());
	}

	@Test
	public void followAndCloseTheDelivery() throws Exception {
		// The order names the receiver's phone, and takeAndPay is given the courier and the
		// sender. WaitingConfirmActivity then shows the delivery controls once the order loads.
		int id = order(p, 1, "consigneePhone", receiver);
		takeAndPay(id, o, p);
		WaitingConfirmActivity waiting = open(WaitingConfirmActivity.class, new Intent().putExtra("orderId", "" + id));
		waitFor("order", () -> waiting.findViewById(R.id.deliveryBottom).isShown());
		waiting.findViewById(R.id.deliveryConfirm).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.verificationCode)).setText(OrderApi.orders.get(id).pickupCode);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		DeliveredActivity delivered = next(waiting, DeliveredActivity.class);
		assertEquals(OrderApi.CARRYING, OrderApi.orders.get(id).status);

		waitFor("courier", () -> texts(delivered.findViewById(android.R.id.content)).contains("快递员小刘"));
		// While carrying, the screen offers to send the code and hides the delivered button.
		// Sending stores a code for the receiver's phone, and that code must equal the order's
		// deliveryCode.
		assertTrue(delivered.findViewById(R.id.sendVerificationCode).isShown() && !delivered.findViewById(R.id.delivered).isShown());
		delivered.findViewById(R.id.sendVerificationCode).performClick();
		toast("发送成功");
		String code = Store.codes.get(receiver).code;
		assertEquals(code, OrderApi.orders.get(id).deliveryCode);

		// the courier types the receiver's code at the destination
		call(o, "order/confirm", "orderId", "" + id, "validateCode", code);
		assertEquals(OrderApi.DONE, OrderApi.orders.get(id).status);
	}

	@Test
	public void aRidesPassengerSaysTheyHaveArrived() throws Exception {
		// A type 0 order is a ride. Once it is carrying, the passenger's DeliveredActivity shows
		// the delivered button. Tapping it completes the order and shows a dialog, after which the
		// courier's balance must be above zero.
		int id = order(p, 0);
		takeAndPay(id, o, p);
		call(p, "order/carry", "orderId", "" + id);
		DeliveredActivity delivered = open(DeliveredActivity.class, new Intent().putExtra("orderId", "" + id));
		waitFor("order", () -> delivered.findViewById(R.id.delivered).isShown());
		delivered.findViewById(R.id.delivered).performClick();
		waitFor("done", () -> OrderApi.orders.get(id).status == OrderApi.DONE && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Store.user(o).balance > 0);
	}
}
