package com.cyranex.activity;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.BlacklistApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.waitFor;
import static com.cyranex.activity.DrawTest.home;
import static com.cyranex.TestSupport.next;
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

	private static SettingActivity setting(Store.User u) throws Exception {
		MainActivity main = home(u);
		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.setting) != null);
		main.findViewById(R.id.setting).performClick();
		return next(main, SettingActivity.class);
	}

	private static String name(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void blacklistPagesAndDeletesTheTickedRows() throws Exception {
		Store.User me = Store.addUser("13612020001", "pw");
		for (int i = 0; i < 11; i++) {
			Store.addUser("136120201" + (10 + i), "pw").nickname = "黑" + i;
			BlacklistApi.add(me.phone, "136120201" + (10 + i), i);
		}
		SettingActivity setting = setting(me);
		setting.findViewById(R.id.blacklist).performClick();
		BlacklistActivity blacklist = next(setting, BlacklistActivity.class);
		ListView lv = (ListView) blacklist.findViewById(R.id.listView);
		waitFor("first page", () -> lv.getAdapter().getCount() == 10);
		blacklist.onFooterRefresh((PullToRefreshView) blacklist.findViewById(R.id.pullToRefreshView));
		waitFor("second page", () -> lv.getAdapter().getCount() == 11);
		assertEquals("黑10先生", name(lv, 10));

		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.checkbox).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox).performClick();
		blacklist.findViewById(R.id.right).performClick();
		waitFor("deleted", () -> lv.getAdapter().getCount() == 9);
		assertEquals("黑2先生", name(lv, 0));
		assertEquals(9, BlacklistApi.of(me.phone).size());
		assertFalse(BlacklistApi.of(me.phone).contains("13612020110"));
		// The first row's view, recycled for 黑2, isn't ticked.
		assertFalse(((CheckBox) lv.getAdapter().getView(0, first, lv).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void aboutChecksForUpdatesAndOpensItsPages() throws Exception {
		SettingActivity setting = setting(Store.addUser("13612020002", "pw"));
		setting.findViewById(R.id.about).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
		about.findViewById(R.id.check_update).performClick();
		waitFor("up to date", () -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		about.findViewById(R.id.official_WeChat).performClick();
		next(about, QrCodeActivity.class);
		about.findViewById(R.id.privacy_that).performClick();
		assertTrue(page(shadowOf(about).getNextStartedActivity()).contains("隐私说明"));
	}

	@Test
	public void bannerAndInvitePagesShareTheInviteLink() throws Exception {
		Store.User u = Store.addUser("13612020003", "pw");
		u.nickname = "小陈";
		MainActivity main = home(u);
		ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("新人福利"));

		main.findViewById(R.id.sharePolite).performClick();
		Intent invite = shadowOf(main).getNextStartedActivity();
		assertTrue(page(invite).contains("Share.share('2')"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, invite).setup().visible().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		assertEquals(Url.MAIN_URL + "other/invite_welcome?phone=13612020003", shadowOf(webView).getLastLoadedUrl());
		Field code = WebViewActivity.class.getDeclaredField("encryptionPhoneNumber");
		code.setAccessible(true);
		waitFor("invite code", () -> code.get(web) != null);

		// What the page's button does: window.Share.share('2').
		Object share = shadowOf(webView).getJavascriptInterface("Share");
		Method m = share.getClass().getDeclaredMethod("share", String.class);
		m.setAccessible(true);
		m.invoke(share, "2");
		PopupWindow board = shadowOf(web.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.weixin).performClick();
		waitFor("shared", () -> !ShadowLog.getLogsForTag("plat").isEmpty());
		assertEquals("platformWEIXIN", ShadowLog.getLogsForTag("plat").get(0).msg);
		assertEquals(Url.MAIN_URL + "other/invite?type=2&invitecode=" + code.get(web), ShareAction.lastTargetUrl);
		String landing = new String(new URL(ShareAction.lastTargetUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(landing, landing.contains("小陈邀请您一起拼车"));
	}
}
