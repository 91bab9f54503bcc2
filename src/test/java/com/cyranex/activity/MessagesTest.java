/*
 * Exercises the order chat, the message lists, customer service and pushes against the stub
 * backend. Conversations are seeded straight into the Store by chat, and screens are logged in by
 * login, which sets both the backend session and the ACache keys the screens read, so screens can
 * be built on their own without MainActivity. Each test opens a screen, polls with waitFor until
 * its asynchronous load shows, then drives sends and pulls through the real views. Push tests
 * register the customer's push alias once the order screen has loaded and watch the shadow
 * NotificationManager for the expected notification.
 */
package com.cyranex.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.bean.ChatMessageBean;
import com.cyranex.bean.CustomerServiceBean;
import com.cyranex.util.ACache;
import com.cyranex.view.PullToRefreshView;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import io.yunba.android.manager.YunBaManager;
import stub.backend.OrderApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the message lists, the chat about an order, customer service, pushes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** The app's session and cache as after logging in as phone. */
	private void login(String phone) {
		// The nickname is "用户" plus the phone from index 9 on; for an 11-digit phone that is the
		// last two digits, e.g. one ending in 02 gives 用户02, which the first test looks for.
		logIn(phone, "pw", "用户" + phone.substring(9));
		// Written directly so that screens opened without MainActivity see the logged-in state.
		ACache.get(app).put("isLogin", "0");
		ACache.get(app).put("phoneNumber", phone);
	}

	private static Store.User user(String phone) {
		// Same nickname rule as login, so a user created here matches a later login of the same
		// phone.
		return TestSupport.user(phone, "pw", "用户" + phone.substring(9));
	}

	private static void chat(int orderId, String from, String to, String customer, String producer, String content) {
		// The sender is created first, then the chat is added while holding the Store lock.
		user(from);
		locked(() -> Store.addChat(orderId, from, to, customer, producer, content));
	}

	/** MainActivity on the message tab; returns the tab's view. */
	private View messageTab(MainActivity main) throws Exception {
		main.findViewById(R.id.message).performClick();
		waitFor("message tab", () -> main.getSupportFragmentManager().findFragmentByTag("message") != null);
		return main.getSupportFragmentManager().findFragmentByTag("message").getView();
	}

	private MainActivity main(String phone) {
		login(phone);
		return open(MainActivity.class, null);
	}

	private static String content(ListView list, int position) {
		// In chat lists position 0 is not a message: N messages give N + 1 rows, so message
		// positions start at 1.
		return ((ChatMessageBean.ChatMessageBean1.ChatMessageBean2) list.getItemAtPosition(position)).content;
	}

	/** Types into the screen's input (its rows have `content` views too) and sends. */
	private static void type(View screen, String text) {
		// Throws if the screen has no EditText, since input then returns null.
		input(screen).setText(text);
		screen.findViewById(R.id.send).performClick();
	}

	private static EditText input(View v) {
		if (v instanceof EditText) return (EditText) v;
		// Depth-first in child order: the first EditText found is returned, so with two inputs the
		// earlier one in the tree wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = input(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	@Test
	public void messageTabShowsEachOrdersLatestMessageAndOpensItsChat() throws Exception {
		// Order 91001 gets two messages and 91002 one, so the tab should show two conversations,
		// each with its order's latest text; the first message of 91001 must not show.
		chat(91001, "13609010001", "13609010002", "13609010001", "13609010002", "几点出发？");
		chat(91001, "13609010002", "13609010001", "13609010001", "13609010002", "八点");
		chat(91002, "13609010002", "13609010001", "13609010001", "13609010002", "已到达");
		MainActivity main = main("13609010001");
		ListView list = (ListView) messageTab(main).findViewById(R.id.listView);
		// Also waits for 91001's newest text, so a half-loaded list is not asserted on.
		waitFor("conversations", () -> list.getCount() == 2 && texts(list).contains("八点"));
		String shown = texts(list);
		assertTrue(shown, shown.contains("用户02") && shown.contains("已到达") && !shown.contains("几点出发"));

		list.performItemClick(null, 1, 1);
		MessageActivity screen = next(main, MessageActivity.class);
		assertEquals("13609010002", screen.getIntent().getStringExtra("phone"));
		ListView rows = (ListView) screen.findViewById(R.id.listView);
		// Four rows: the leading row plus the three messages between the two users across both
		// orders, the last one from 91002.
		waitFor("chat", () -> rows.getCount() == 4 && "已到达".equals(content(rows, 3)));
	}

	/** msg/my by 10; the tap passes only the other side, whose chat opens on its newest 10 messages, oldest first. */
	@Test
	public void messageListPagesByTenAndOpensTheChatWithTheOtherSide() throws Exception {
		// Ten other users each start a conversation on orders 92010 to 92019, one of which is
		// 92011.
		for (int i = 10; i <= 19; i++) {
			chat(92000 + i, "136090210" + i, "13609020001", "13609020001", "136090210" + i, "订单" + i);
		}
		// Twelve messages on 92011 with a second user are the newest, making 11 conversations: 10
		// on the first page and 1 on the second.
		for (int i = 1; i <= 12; i++) {
			chat(92011, "13609020001", "13609020002", "13609020001", "13609020002", "第" + i + "条");
		}
		login("13609020001");
		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		waitFor("first page", () -> list.getCount() == 10);
		// The footer callback is called directly, with null for the view.
		screen.onFooterRefresh(null);
		waitFor("second page", () -> list.getCount() == 11);

		// Row 0 is the conversation with the newest messages.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("92011", intent.getStringExtra("orderId"));
		assertEquals("13609020002", intent.getStringExtra("producerPhone"));
		assertNull(intent.getStringExtra("customerPhone"));
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		ListView rows = (ListView) chat.findViewById(R.id.listView);
		// The newest 10 of 12 plus the leading row make 11 rows, messages 3 to 12 at positions 1
		// to 10.
		waitFor("newest page", () -> rows.getCount() == 11);
		assertEquals("第3条", content(rows, 1));
		assertEquals("第12条", content(rows, 10));
		chat.findViewById(R.id.top).performClick(); // a pull starts at the top
		chat.onHeaderRefresh(null);
		// The older page puts messages 1 and 2 in front: 13 rows, the first message at position 1.
		waitFor("older page", () -> rows.getCount() == 13);
		assertEquals("第1条", content(rows, 1));
		// A send after the pull reloads the newest page and shows its last row.
		type(chat.getWindow().getDecorView(), "第13条");
		// Checks both that the sent text is the last row and that the list has scrolled down to
		// it.
		waitFor("sent, at the bottom", () -> "第13条".equals(content(rows, rows.getCount() - 1))
				&& rows.getLastVisiblePosition() == rows.getCount() - 1);
	}

	/** A delivery order of customer's, taken by owner and under way (what DeliveredActivity shows). */
	private int carriedOrder(String customer, String owner) {
		// The owner is certified before it takes and is paid for the order.
		certified(user(owner));
		user(customer);
		int id = order(customer, 1);
		takeAndPay(id, owner, customer);
		// The customer confirms the handover with the order's pickup code, read straight from
		// OrderApi.
		call(customer, "order/carry", "orderId", "" + id, "validateCode", OrderApi.orders.get(id).pickupCode);
		return id;
	}

	/** customer's DeliveredActivity for the order, loaded, with pushes for customer coming in. */
	private DeliveredActivity orderScreen(String customer, int orderId) throws Exception {
		login(customer);
		DeliveredActivity screen = Robolectric.buildActivity(DeliveredActivity.class,
				new Intent(app, DeliveredActivity.class).putExtra("orderId", "" + orderId)).setup().get();
		// A filled name field marks the order as loaded.
		waitFor("the order", () -> ((TextView) screen.findViewById(R.id.name)).getText().length() > 0);
		// The alias is registered only after loading; the event test sends its push before this
		// call and still expects the notification.
		YunBaManager.setAlias(app, customer, null);
		return screen;
	}

	private void notified(String title, String text) throws Exception {
		// Polls every posted notification for one whose title and text extras both match.
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor("notification " + title, () -> manager.getAllNotifications().stream().anyMatch(n ->
				title.equals(n.extras.getString(Notification.EXTRA_TITLE)) && text.equals(n.extras.getString(Notification.EXTRA_TEXT))));
	}

	/** The owner chats from the order screen (OnGoingActivity's chat button); the customer's order screen lights its red dot. */
	@Test
	public void chatReachesTheOtherSideAndLightsTheRedDotOnTheirOrderScreen() throws Exception {
		int orderId = carriedOrder("13609040001", "13609040002");
		carriedOrder("13609040001", "13609040002"); // a later order of the two: the push must name the chat's own
		login("13609040002");
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)
				.putExtra("orderId", "" + orderId).putExtra("customerPhone", "13609040001").putExtra("portrait", "")).setup().get();
		View noMessage = chat.findViewById(R.id.noMessage);
		// With no messages yet, the empty view shows.
		waitFor("empty view", () -> noMessage.getVisibility() == View.VISIBLE);
		// Text made only of spaces and those brackets is refused with a toast and not sent.
		type(chat.getWindow().getDecorView(), " 『』 ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(chat.getWindow().getDecorView(), "我到楼下了");
		ListView rows = (ListView) chat.findViewById(R.id.listView);
		// Two rows: the leading row and the new message.
		waitFor("sent", () -> rows.getCount() == 2 && "我到楼下了".equals(content(rows, 1)));
		assertEquals(View.GONE, noMessage.getVisibility());
		// The send posted exactly one push to the customer.
		assertEquals(1, pushes("13609040001").size());

		DeliveredActivity screen = orderScreen("13609040001", orderId);
		// Checked right after loading: the dot starts hidden, then lights once the push arrives.
		assertEquals(View.GONE, screen.findViewById(R.id.redDot).getVisibility());
		waitFor("red dot", () -> screen.findViewById(R.id.redDot).getVisibility() == View.VISIBLE);
		notified("新消息", "我到楼下了");
	}

	/** PushReceiver and the open order screen: the owner's "order completed" event (OnGoingActivity's push). */
	@Test
	public void orderEventPushRaisesTheNotificationAndUpdatesTheOpenScreen() throws Exception {
		int orderId = carriedOrder("13609050001", "13609050002");
		login("13609050002");
		// The owner's side posts the event push before the customer's screen even exists.
		post("order/sendmsg", "orderId", "" + orderId, "phones", "13609050001", "type", "1", "customize", "6");
		orderScreen("13609050001", orderId);
		// The open screen answers the push with a dialog holding the goTo button.
		waitFor("completion dialog", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.goTo) != null);
		notified("接单人已完成", "订单已完成，点击查看并评价");
	}

	@Test
	public void customerServiceFromMessageTab() throws Exception {
		MainActivity main = main("13609030001");
		messageTab(main).findViewById(R.id.right).performClick();
		CustomerServiceActivity screen = next(main, CustomerServiceActivity.class);
		assertTrue(texts(screen.getWindow().getDecorView()).contains("客服电话：\n4000000000\n"));
		screen.findViewById(R.id.phone).performClick();
		// Tapping the phone starts a tel: intent with the number shown on screen.
		assertEquals("tel:4000000000", shadowOf(screen).getNextStartedActivity().getDataString());
		View noMessage = screen.findViewById(R.id.noMessage);
		waitFor("empty view", () -> noMessage.getVisibility() == View.VISIBLE);

		type(screen.getWindow().getDecorView(), "怎么开发票？");
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Unlike the chat lists, this list has no leading row: one message, one row.
		waitFor("the message", () -> list.getCount() == 1);
		assertTrue(texts(list).contains("怎么开发票？"));
		assertEquals(View.GONE, noMessage.getVisibility());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendingOnAPartlyFilledLastPageAddsOneRow() throws Exception {
		login("13609030002");
		// Fifteen messages make a full first page of 10 and a last page of 5.
		for (int i = 1; i <= 15; i++) {
			post("guestbook/create", "content", "留言" + i);
		}
		CustomerServiceActivity screen = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		waitFor("first page", () -> list.getCount() == 10);
		screen.onFooterRefresh(null);
		waitFor("second page", () -> list.getCount() == 15);
		// Sending on the partly filled second page must add just the new row: 15 + 1 = 16, with no
		// rows repeated.
		type(screen.getWindow().getDecorView(), "留言16");
		waitFor("the new message", () -> "留言16".equals(((CustomerServiceBean.CustomerServiceBean1.CustomerServiceBean2)
				list.getItemAtPosition(list.getCount() - 1)).content));
		assertEquals(16, list.getCount());
	}

	/** With no messages yet, a pull down ends its refresh all the same. */
	@Test
	public void customerServicePullWithNoMessagesEnds() throws Exception {
		login(newPhone());
		CustomerServiceActivity screen = open(CustomerServiceActivity.class, null);
		waitFor("empty view", () -> screen.findViewById(R.id.noMessage).getVisibility() == View.VISIBLE);
		PullToRefreshView pull = screen.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		// The refresh must end even though the reload returns no rows.
		waitFor("refresh ended", () -> !texts(pull).contains("正在刷新…"));
	}

	/** The message tab reloads on every return: a row tapped meanwhile is the one shown; a pull that finds none empties the tab and ends. */
	@Test
	public void messageTabReloadsWithoutLosingTheShownRows() throws Exception {
		chat(93001, "13609060002", "13609060001", "13609060001", "13609060002", "到了吗");
		login("13609060001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		View tab = messageTab(main);
		ListView list = tab.findViewById(R.id.listView);
		waitFor("conversation", () -> list.getCount() == 1);
		// Pausing and resuming makes the tab reload; the tap comes at once, during that reload,
		// and must still open the conversation shown.
		controller.pause().resume();
		list.performItemClick(null, 0, 0);
		assertEquals("13609060002", started(main, MessageActivity.class).getStringExtra("phone"));

		waitFor("reloaded", () -> tab.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The chats now go to a third phone, so this user is no longer part of any conversation.
		locked(() -> Store.chats.stream().filter(c -> c.orderId == 93001).forEach(c -> c.phoneTo = "13609060003"));
		PullToRefreshView pull = tab.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		// The pull must clear the old row instead of keeping it.
		waitFor("no conversation", () -> list.getCount() == 0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noMessage).getVisibility());
		// A scroll of 0 means the pulled header has been put back, so the refresh ended.
		assertEquals(0, pull.getScrollY());
	}
}
