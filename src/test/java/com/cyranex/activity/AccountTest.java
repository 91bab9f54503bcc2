/*
 * Drives the account screens against the backend: each test builds activities with Robolectric,
 * types into fields and clicks, then waits for the app's requests before checking toasts, started
 * screens, the app's ACache keys and the users in Store. In those keys, isLogin is "0" once logged
 * in, "1" after the start-up check finds no session, and null before either. Every test uses its
 * own phone number, so users made by one test do not affect another.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cyranex.TestSupport;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register, reset and change the password, log out; push alias and location upload. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Required in every test class's @Before so the app talks to this sandbox's backend.
		TestSupport.startBackend();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	/** A logged-in user on the me tab. */
	private ActivityController<MainActivity> meTab(String phone, String password) throws Exception {
		// The user is logged in before MainActivity starts, so its start-up check finds a session;
		// the nickname is applied only if the user is new.
		logIn(phone, password, "小李");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The cached isLogin turning "0" shows the start-up check has answered.
		waitFor("login status", () -> "0".equals(ACache.get(app).getAsString("isLogin")));
		main.findViewById(R.id.me).performClick();
		// The nickname appearing shows the me tab has loaded the profile; the controller is
		// returned so a test can pause and resume it.
		waitFor("nickname", () -> "小李".equals(text(main, R.id.nickname)));
		return controller;
	}

	@Test
	public void logInFromMeTabSetsPushAlias() throws Exception {
		// The user exists but is not logged in.
		user("13603010001", "pw01", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start's own user/get answers "not logged in" first.
		waitFor("login status", () -> "1".equals(ACache.get(app).getAsString("isLogin")));
		main.findViewById(R.id.me).performClick();
		// The me tab's views appear only after the tab switch, so the test waits for headImg.
		waitFor("me tab", () -> main.findViewById(R.id.headImg) != null);
		main.findViewById(R.id.headImg).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.phoneNumber, "13603010001");
		type(login, R.id.password, "pw01");
		// Cleared so the next started service can only come from the login.
		shadowOf(app).clearStartedServices();
		login.findViewById(R.id.login).performClick();
		waitFor("login", login::isFinishing);
		ACache cache = ACache.get(app);
		assertEquals("0", cache.getAsString("isLogin"));
		assertEquals("13603010001", cache.getAsString("phoneNumber"));
		assertEquals(LocationService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());

		// The alias is the phone: the backend's push for it reaches PushReceiver.
		locked(() -> Store.queuePush("13603010001", "notice", "{\"type\":\"2\",\"content\":\"欢迎\"}"));
		// The push is seen as handled once the app writes homePageMessage to its cache.
		waitFor("push", () -> "homePageMessage".equals(cache.getAsString("homePageMessage")));
	}

	@Test
	public void logInChecksFieldsAndRefusals() throws Exception {
		user("13603010002", "pw02", null);
		LoginActivity login = loginScreen();
		// Each row holds phone, password and the expected toast, on the same screen: the first
		// four fail the local checks, the last two come back from the backend.
		String[][] cases = {{"", "", "请输入手机号和密码"}, {"", "x", "请输入手机号"},
				{"13603010002", "", "请输入密码"}, {"123", "", "手机号格式不正确"},
				{"13603010002", "bad", "密码错误"}, {"13603010099", "pw02", "该手机号未注册"}};
		for (String[] c : cases) {
			type(login, R.id.phoneNumber, c[0]);
			type(login, R.id.password, c[1]);
			login.findViewById(R.id.login).performClick();
			toast(c[2]);
		}
		// No row logs in: the screen stays open and isLogin is never written.
		assertFalse(login.isFinishing());
		assertNull(ACache.get(app).getAsString("isLogin"));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.phoneNumber, "13603010003");
		reg.findViewById(R.id.getVerificationCode).performClick();
		toast("验证码已发送");
		type(reg, R.id.verificationCode, "x");
		// A wrong code is refused and no next screen starts.
		reg.findViewById(R.id.nextStep).performClick();
		toast("验证码错误");
		assertNull(shadowOf(reg).getNextStartedActivity());

		// The code the backend issued for this phone, read from Store.codes.
		type(reg, R.id.verificationCode, Store.codes.get("13603010003").code);
		type(reg, R.id.inviteCodeTv, "ABC");
		reg.findViewById(R.id.nextStep).performClick();
		RegisterNextActivity step2 = next(reg, RegisterNextActivity.class);
		type(step2, R.id.surname, "张");
		type(step2, R.id.password, "pw03");
		type(step2, R.id.confirmPassword, "pw03");
		// female is stored as gender false.
		step2.findViewById(R.id.female).performClick();
		step2.findViewById(R.id.register).performClick();
		waitFor("registered and logged in", step2::isFinishing);
		// Registration ends both steps and starts MainActivity, logged in.
		started(step2, MainActivity.class);
		assertTrue(reg.isFinishing());
		Store.User u = Store.user("13603010003");
		assertEquals("张", u.nickname);
		assertFalse(u.gender);
		assertEquals("ABC", u.inviteCode);
		assertEquals("0", ACache.get(app).getAsString("isLogin"));
	}

	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		// Starts with the old password so the later login proves the reset.
		user("13603010004", "old04", null);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forgetPassword).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.phoneNumber, "13603010004");
		reg.findViewById(R.id.getVerificationCode).performClick();
		toast("验证码已发送");
		type(reg, R.id.verificationCode, Store.codes.get("13603010004").code);
		reg.findViewById(R.id.nextStep).performClick();
		ForgetPasswordActivity reset = next(reg, ForgetPasswordActivity.class);
		type(reset, R.id.newPassword, "new04");
		type(reset, R.id.confirmPassword, "new04");
		reset.findViewById(R.id.nextStep).performClick();
		waitFor("reset", reset::isFinishing);
		assertTrue(reg.isFinishing());

		// The login screen opened at the start is reused after the reset screens finish.
		type(login, R.id.phoneNumber, "13603010004");
		type(login, R.id.password, "new04");
		login.findViewById(R.id.login).performClick();
		waitFor("login with the new password", login::isFinishing);
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		MainActivity main = meTab("13603010005", "old05").get();
		main.findViewById(R.id.setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.changePassword).performClick();
		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		type(change, R.id.oldPassword, "bad");
		type(change, R.id.newPassword, "new05");
		type(change, R.id.confirmNewPassword, "new05");
		change.findViewById(R.id.right).performClick();
		// Only the old password is retyped below; the new ones stay as typed.
		toast("原密码错误");
		type(change, R.id.oldPassword, "old05");
		change.findViewById(R.id.right).performClick();
		waitFor("changed", change::isFinishing);
		assertEquals("new05", Store.user("13603010005").password);
	}

	@Test
	public void logOutEndsSessionAndMeTabShowsLoggedOut() throws Exception {
		ActivityController<MainActivity> controller = meTab("13603010006", "pw06");
		MainActivity main = controller.get();
		// The session id the app cached at login; the backend must know it before logout and not
		// after.
		String sid = ACache.get(app).getAsString("SID");
		assertTrue(Store.sessions.containsKey(sid));
		main.findViewById(R.id.setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.exitSign).performClick();
		waitFor("logout", setting::isFinishing);
		assertFalse(Store.sessions.containsKey(sid));
		// Logging out stops LocationService.
		assertEquals(LocationService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());

		// Pause and resume make the me tab read its state again, now logged out, so the nickname
		// is empty.
		controller.pause().resume();
		assertEquals("", text(main, R.id.nickname));
		main.findViewById(R.id.headImg).performClick();
		started(main, LoginActivity.class);
	}

	@Test
	public void locationServiceSavesTheSetPosition() throws Exception {
		Store.User u = logIn("13603010007", "pw07", null);
		// The position LocationService is to report comes from these properties, cleared in
		// finally so later tests are unaffected.
		System.setProperty("sld.lat", "31.2304");
		System.setProperty("sld.lng", "121.4737");
		try {
			// Flags 0, start id 1.
			ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
			// The backend sets latitude once location/save arrives.
			waitFor("location/save", () -> u.latitude != null);
			service.destroy();
		} finally {
			System.clearProperty("sld.lat");
			System.clearProperty("sld.lng");
		}
		assertEquals(31.2304, u.latitude, 1e-6);
		assertEquals(121.4737, u.longitude, 1e-6);
	}
}
