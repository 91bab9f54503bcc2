/*
 * Drives the blacklist, About, banner, invite and ambassador screens end to end under Robolectric
 * against the stub backend. Each test makes its own user and reaches its screen by taps, as a user
 * would: home, then the me tab, then settings. Replies arrive on other threads, so results are
 * awaited with waitFor instead of being read at once. The web tests check the URL the shadowed
 * WebView loaded and call its JavaScript interface. The share result is read from the "plat" log
 * tag and from ShareAction's last target URL, and the backend's stored blacklist is checked after
 * a delete.
 */
package com.cyranex.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;
import com.torlaza.sld.R;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stub.backend.BlacklistApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static com.cyranex.activity.DrawTest.home;
import static com.cyranex.activity.DrawTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blacklist, About, and the web pages: banners and the invite page with its share board. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/**
	 * Logs u in on the home screen, switches to the me tab and waits for the settings entry to be
	 * inflated before tapping it, because the tab's view appears only after the click has been
	 * handled. Returns the SettingActivity that the tap started.
	 */
	private static SettingActivity setting(Store.User u) throws Exception {
		MainActivity main = home(u);
		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.setting) != null);
		main.findViewById(R.id.setting).performClick();
		return next(main, SettingActivity.class);
	}

	/**
	 * Asks the adapter for a fresh view of the row, so the name can be read whether or not the
	 * ListView has laid that row out yet.
	 */
	private static String name(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.name)).getText().toString();
	}

	/**
	 * Eleven entries against a page of ten: the first load shows 10, and the footer refresh brings
	 * the 11th, at index 10. Ticking rows 0 and 1 and deleting them leaves 11 − 2 = 9, with 黑2
	 * moved to the top.
	 */
	@Test
	public void blacklistPagesAndDeletesTheTickedRows() throws Exception {
		Store.User me = user("13612020001", "pw", null);
		for (int i = 0; i < 11; i++) {
			// Each blocked user gets a phone ending in 10 to 20 and the name 黑i, and rank i puts
			// the rows in that order. This is why row 10 is 黑10 and, after the delete, row 0 is
			// 黑2.
			String phone = user("136120201" + (10 + i), "pw", "黑" + i).phone;
			int rank = i;
			locked(() -> BlacklistApi.add(me.phone, phone, rank));
		}
		SettingActivity setting = setting(me);
		setting.findViewById(R.id.blacklist).performClick();
		BlacklistActivity blacklist = next(setting, BlacklistActivity.class);
		ListView lv = (ListView) blacklist.findViewById(R.id.listView);
		waitFor("first page", () -> lv.getAdapter().getCount() == 10);
		// Calls the footer callback directly instead of simulating a drag up; this is what loads
		// the second page.
		blacklist.onFooterRefresh((PullToRefreshView) blacklist.findViewById(R.id.pullToRefreshView));
		waitFor("second page", () -> lv.getAdapter().getCount() == 11);
		assertEquals("黑10先生", name(lv, 10));

		// Kept so that the last check can hand it back to the adapter as the recycled convertView.
		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.checkbox).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox).performClick();
		// The title's right button deletes the ticked rows. The delete completes asynchronously,
		// so the shorter count is awaited.
		blacklist.findViewById(R.id.right).performClick();
		waitFor("deleted", () -> lv.getAdapter().getCount() == 9);
		assertEquals("黑2先生", name(lv, 0));
		// The backend agrees with the list: 9 entries remain, and the first blocked phone is no
		// longer among them.
		assertEquals(9, BlacklistApi.of(me.phone).size());
		assertFalse(BlacklistApi.of(me.phone).contains("13612020110"));
		// The first row's view, recycled for 黑2, isn't ticked.
		assertFalse(((CheckBox) lv.getAdapter().getView(0, first, lv).findViewById(R.id.checkbox)).isChecked());
	}

	/**
	 * About shows the version name and answers the update check with a toast. It opens the QR code
	 * screen and starts the privacy page, whose page path is read from the started intent through
	 * DrawTest.page.
	 */
	@Test
	public void aboutChecksForUpdatesAndOpensItsPages() throws Exception {
		SettingActivity setting = setting(user("13612020002", "pw", null));
		setting.findViewById(R.id.about).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals("v1.0", text(about, R.id.versionName));
		about.findViewById(R.id.check_update).performClick();
		toast("当前是最新版本");
		about.findViewById(R.id.official_WeChat).performClick();
		next(about, QrCodeActivity.class);
		about.findViewById(R.id.privacy_that).performClick();
		assertEquals("html/yssm.html", page(shadowOf(about).getNextStartedActivity()));
	}

	@Test
	public void bannerAndInvitePagesShareTheInviteLink() throws Exception {
		MainActivity main = home(user("13612020003", "pw", null));
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		// The first banner's view is built straight from the pager's adapter and clicked; it must
		// start the web screen for banner 1.
		assertEquals("html/banner/1.html", page(shadowOf(main).getNextStartedActivity()));

		main.findViewById(R.id.sharePolite).performClick();
		WebViewActivity web = open(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// The invite page is loaded with the user's phone as a query parameter.
		assertEquals(Url.MAIN_URL + "other/invite_welcome?phone=13612020003", shadowOf(webView).getLastLoadedUrl());
		// The invite code arrives asynchronously into a private field, so it is read by
		// reflection. The share link checked at the end must carry it.
		Field code = WebViewActivity.class.getDeclaredField("encryptionPhoneNumber");
		code.setAccessible(true);
		waitFor("invite code", () -> code.get(web) != null);

		// What the page's button does: window.Share.share('2'), on the page's own thread.
		Object share = shadowOf(webView).getJavascriptInterface("Share");
		// setAccessible lets the reflective call through even when the interface's class or method
		// is not public.
		Method m = share.getClass().getDeclaredMethod("share", String.class);
		m.setAccessible(true);
		Thread js = new Thread(() -> {
			try {
				m.invoke(share, "2");
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		// join makes sure share has returned before the test looks for the board. The board itself
		// may still be posted later, so it is awaited.
		js.start();
		js.join();
		// The share board is a PopupWindow, found through the application's shadow.
		waitFor("share board", () -> shadowOf(web.getApplication()).getLatestPopupWindow() != null);
		PopupWindow board = shadowOf(web.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.weixin).performClick();
		// The first "plat" log entry names the platform picked on the board. The target URL must
		// be the invite link with type 2 and the code read above.
		waitFor("shared", () -> !ShadowLog.getLogsForTag("plat").isEmpty());
		assertEquals("platformWEIXIN", ShadowLog.getLogsForTag("plat").get(0).msg);
		assertEquals(Url.MAIN_URL + "other/invite?type=2&invitecode=" + code.get(web), ShareAction.lastTargetUrl);
	}

	/** The ambassador page gets the user's code over https. */
	@Test
	public void ambassadorPageGetsTheCodeOverHttps() throws Exception {
		MainActivity main = home(user("13612020004", "pw", null));
		main.findViewById(R.id.appearanceAmbassador).performClick();
		WebViewActivity web = open(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// The URL is loaded only after the code has come, so any loaded URL is awaited first. Then
		// its scheme is checked.
		waitFor("ambassador page", () -> shadowOf(webView).getLastLoadedUrl() != null);
		assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith("https://"));
	}

	/** The blacklist pulled down once the session has expired: the refresh ends with the message. */
	@Test
	public void blacklistPullEndsWhenTheSessionHasExpired() throws Exception {
		Store.User me = user(newPhone(), "pw", null);
		String phone = user(newPhone(), "pw", "黑").phone;
		locked(() -> BlacklistApi.add(me.phone, phone, 0));
		SettingActivity setting = setting(me);
		setting.findViewById(R.id.blacklist).performClick();
		BlacklistActivity blacklist = next(setting, BlacklistActivity.class);
		waitFor("the entry", () -> ((ListView) blacklist.findViewById(R.id.listView)).getAdapter().getCount() == 1);
		// Ends the app's session on the backend while the list stays open, so the next refresh is
		// refused.
		post("user/logout");
		PullToRefreshView pull = (PullToRefreshView) blacklist.findViewById(R.id.pullToRefreshView);
		pullDown(pull);
		toast("登录已过期，请重新登录");
		// After the expired-session toast, the header's refreshing text must be gone, which shows
		// the pull was ended rather than left running.
		assertFalse(texts(pull).contains("正在刷新…"));
	}
}
