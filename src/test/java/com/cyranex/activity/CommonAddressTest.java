/*
 * Walks the common-address list through adding, editing and deleting entries, then picks one as a
 * ride's start. The device is placed by CarpoolingTest.atZhoupu. The list is built from the intent
 * that CarpoolingActivity's start-place popup launched, and it is held in an ActivityController so
 * that pause and resume make it reload. After each change the test compares the screen with
 * AddressApi.addresses, the stub backend's stored list.
 */
package com.cyranex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyranex.bean.StartPosition;
import com.torlaza.sld.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.backend.AddressApi;

import static com.cyranex.activity.CarpoolingTest.picker;
import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Common addresses: list, add, edit, delete, and pick one as the start of a ride. */
@RunWith(RobolectricTestRunner.class)
public class CommonAddressTest {

	@Before
	public void setUp() {
		CarpoolingTest.atZhoupu();
	}

	@After
	public void tearDown() {
		// The location properties are cleared after each test so the next test starts without
		// them.
		System.clearProperty("sld.lat");
		System.clearProperty("sld.lng");
	}

	/** Adds the place at index around the map centre with a house number, from the list's header. */
	private static void add(CommonAddressActivity list, int index, String houseNumber) throws Exception {
		// The place is chosen by its position in SelectAddressActivity. The helper returns only
		// once AddAddressActivity is finishing after its save, so two calls in a row add two
		// entries in order.
		list.findViewById(R.id.addNewAddress).performClick();
		AddAddressActivity a = next(list, AddAddressActivity.class);
		a.findViewById(R.id.address).performClick();
		SelectAddressActivity s = picker(a);
		((ListView) s.findViewById(R.id.listView)).performItemClick(null, index, index);
		back(s, a);
		((EditText) a.findViewById(R.id.houseNumber)).setText(houseNumber);
		a.findViewById(R.id.right).performClick();
		waitFor("saved", a::isFinishing);
	}

	private static List<String> mine(String phone) {
		List<String> l = new ArrayList<>();
		// Formats each stored address of this phone as address(houseNumber), in store order. An
		// empty house number gives ().
		for (AddressApi.Address a : AddressApi.addresses) if (a.phone.equals(phone)) l.add(a.address + "(" + a.houseNumber + ")");
		return l;
	}

	@Test
	public void listAddEditDeleteAndPickAsStart() throws Exception {
		CarpoolingActivity c = CarpoolingTest.carpooling("13840000301");
		CarpoolingTest.place(c, R.id.from, R.id.item_popupwindows_Photo);
		Intent open = shadowOf(c).getNextStartedActivity();
		ActivityController<CommonAddressActivity> ctl = Robolectric.buildActivity(CommonAddressActivity.class, open).setup();
		CommonAddressActivity list = ctl.get();
		waitFor("empty list", () -> list.findViewById(R.id.noMessage).getVisibility() == View.VISIBLE);

		add(list, 0, "12号");
		add(list, 1, "");
		// Pause then resume makes the list reload. A count of 3 is the header row plus the two
		// addresses.
		ctl.pause().resume();
		ListView rows = list.findViewById(R.id.listView);
		waitFor("two rows", () -> rows.getCount() == 3);
		assertEquals("[周浦镇沪南公路站(12号), 周浦社区服务中心()]", mine("13840000301").toString());

		// The right button puts the rows into edit mode. Adapter position 1 is the first address,
		// because the header occupies position 0.
		list.findViewById(R.id.right).performClick();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.edit).performClick();
		AddAddressActivity edit = next(list, AddAddressActivity.class);
		assertEquals("周浦镇沪南公路站", text(edit, R.id.addressTv));
		((EditText) edit.findViewById(R.id.houseNumber)).setText("15号");
		edit.findViewById(R.id.right).performClick();
		waitFor("edited", edit::isFinishing);
		assertEquals("[周浦镇沪南公路站(15号), 周浦社区服务中心()]", mine("13840000301").toString());

		ctl.pause().resume();
		waitFor("reloaded", () -> texts(rows.getAdapter().getView(1, null, rows)).contains("(15号)"));
		// Deleting position 2, the second address, drops the count to 2 and leaves one stored
		// address.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.delete).performClick();
		waitFor("deleted", () -> rows.getCount() == 2);
		assertEquals("[周浦镇沪南公路站(15号)]", mine("13840000301").toString());

		// The header row is no address; a row tapped while a refresh is on its way is still picked.
		rows.performItemClick(null, 0, 0);
		assertFalse(list.isFinishing());
		// onHeaderRefresh starts a reload, and the click is posted so it runs while that reload is
		// pending. The list must still finish with the tapped row picked.
		list.onHeaderRefresh(null);
		rows.post(() -> rows.performItemClick(null, 1, 1));
		waitFor("picked", list::isFinishing);
		back(list, c);
		// The picked address becomes the ride's origin, and StartPosition takes its latitude.
		assertEquals("周浦镇沪南公路站", text(c, R.id.origin));
		assertEquals(31.0890, StartPosition.latitude, 1e-6);
		assertTrue(list.isFinishing());
	}
}
