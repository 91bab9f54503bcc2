/*
 * Drives the profile and evaluation screens under Robolectric against the stub backend: each test
 * registers a user in Store, opens screens, taps views and dialogs, then waits until the backend's
 * copy of the user changes. The helpers chain: own() opens and waits for a loaded profile, a row
 * tap starts a screen for a result, answer() builds that screen from the recorded request, and
 * edit() or back() return to the caller. Dialogs are fetched through the FragmentManager after
 * flushing pending transactions. Store users are read under the Store class lock because the
 * backend updates them from another thread.
 */
package com.cyranex.extra;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranex.TestSupport;
import com.cyranex.activity.MainActivity;
import com.cyranex.activity.MyEvaluationActivity;
import com.cyranex.extra.wheel.widget.WheelView;
import com.cyranex.util.ACache;
import com.cyranex.util.Url;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.backend.ProfileApi;
import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own profile, photo wall and gallery, another user's profile, evaluations. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts with the stub backend running.
		TestSupport.startBackend();
	}

	/**
	 * Returns only once the title has text, so later taps act on a screen whose profile reply has
	 * already been applied.
	 */
	private static OwnPersonalDetailsActivity own(Intent intent) throws Exception {
		OwnPersonalDetailsActivity a = open(OwnPersonalDetailsActivity.class, intent);
		TextView title = a.findViewById(R.id.title);
		waitFor("profile", () -> title.getText().length() > 0);
		return a;
	}

	/** Opens the screen the caller started for a result. */
	private static <T extends Activity> T answer(Activity caller, Class<T> type) {
		// Pops the next request recorded by the caller's shadow; if nothing was started for a
		// result this is null and the test fails here. The component check catches a tap that
		// opened a different screen.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		// Building from the recorded request gives the new screen the same extras the caller sent.
		return Robolectric.buildActivity(type, request).setup().get();
	}

	private static void edit(Activity caller, int row, String value) {
		caller.findViewById(row).performClick();
		EditActivity edit = answer(caller, EditActivity.class);
		// The caller's extra decides which of the two text fields is shown; it defaults to
		// single-line when absent.
		boolean multiline = edit.getIntent().getBooleanExtra(EditActivity.PARAM_MULTILINE, false);
		((EditText) edit.findViewById(multiline ? R.id.multiline_text : R.id.single_line_text)).setText(value);
		edit.findViewById(R.id.back).performClick();
		back(edit, caller);
	}

	private static Dialog dialog(Activity a) {
		// DialogFragment.show commits asynchronously, so without this flush findFragmentByTag
		// would still return null right after the tap.
		a.getFragmentManager().executePendingTransactions();
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag("")).getDialog();
	}

	private static String stored(Store.User u, String key) {
		synchronized (Store.class) {
			// Returns null when the key was never stored.
			return u.extra.has(key) ? u.extra.get(key).getAsString() : null;
		}
	}

	@Test
	public void meTabOpensOwnProfileAndSavesEditedTexts() throws Exception {
		Store.User me = logIn("13810000001", "pw", "老张");
		MainActivity main = open(MainActivity.class, null);
		// Waits for the login flag that MainActivity writes to ACache before the me tab is used.
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.headImg) != null);
		main.findViewById(R.id.headImg).performClick();
		OwnPersonalDetailsActivity a = own(shadowOf(main).getNextStartedActivity());
		assertEquals("老张", text(a, R.id.text_view_nickname));

		edit(a, R.id.ll_nickname, "小张");
		edit(a, R.id.ll_signature, "顺路就好");
		a.findViewById(R.id.ll_occupation).performClick();
		OccupationSelectorActivity s = answer(a, OccupationSelectorActivity.class);
		ListView industries = s.findViewById(R.id.list_view_industry), jobs = s.findViewById(R.id.list_view_occupation);
		// Six industries are listed, and the occupations of the first industry (four) are shown by
		// default.
		waitFor("industries", () -> industries.getCount() == 6 && jobs.getCount() == 4);
		// Picking the industry at position 2 replaces the right-hand list with its three
		// occupations, the first of which is saved as 教师.
		industries.performItemClick(null, 2, 2);
		waitFor("occupations", () -> jobs.getCount() == 3);
		jobs.performItemClick(null, 0, 0);
		back(s, a);

		// Checks the backend's record rather than the screen, so each edit must have reached the
		// server.
		waitFor("saved", () -> "教师".equals(me.occupation) && "小张".equals(me.nickname) && "顺路就好".equals(me.signature));
		assertEquals("教师", text(a, R.id.text_view_occupation));
	}

	@Test
	public void dialogsSaveStateBirthdayAndHometown() throws Exception {
		Store.User me = logIn("13810000002", "pw", "小陈");
		// Set before the screen opens, so the loaded profile shows this hometown.
		locked(() -> me.hometown = "杭州市");
		OwnPersonalDetailsActivity a = own(new Intent().putExtra("phone", me.phone));

		a.findViewById(R.id.ll_state).performClick();
		// The married choice is stored as emotionalState "3", as checked below.
		dialog(a).findViewById(R.id.button_married).performClick();

		// Closed before its wheels report a city: the hometown stays.
		a.findViewById(R.id.ll_hometown).performClick();
		dialog(a).dismiss();
		// Runs the dismissal's pending main-thread work before the hometown label is read.
		ShadowLooper.idleMainLooper();
		assertEquals("杭州市", text(a, R.id.text_view_hometown));

		a.findViewById(R.id.ll_hometown).performClick();
		Dialog city = dialog(a);
		// Lets the wheels fill before a selection is set.
		ShadowLooper.idleMainLooper();
		((WheelView<?>) city.findViewById(R.id.province)).setSelection(10); // 江苏省
		ShadowLooper.idleMainLooper();
		((WheelView<?>) city.findViewById(R.id.city)).setSelection(4);
		ShadowLooper.idleMainLooper();
		// Tapping this view confirms the wheels' current values.
		city.findViewById(R.id.view).performClick();

		a.findViewById(R.id.ll_birthday).performClick();
		Dialog birthday = dialog(a);
		// Lets the date wheels fill before they are set.
		ShadowLooper.idleMainLooper();
		((WheelView<?>) birthday.findViewById(R.id.year)).setSelection(35);
		((WheelView<?>) birthday.findViewById(R.id.month)).setSelection(4);
		((WheelView<?>) birthday.findViewById(R.id.day)).setSelection(16);
		// Indexes are zero-based: month 4 gives 05 and day 16 gives 17; year index 35 gives 1990,
		// so the year wheel starts at 1955.
		ShadowLooper.idleMainLooper();
		birthday.findViewById(R.id.view).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("1990-05-17", text(a, R.id.text_view_birthday));
		// May 17 falls in 金牛座, so the constellation is derived from the birthday and saved
		// alongside it.
		waitFor("saved", () -> "苏州市".equals(me.hometown) && "3".equals(stored(me, "emotionalState"))
				&& "金牛座".equals(stored(me, "constellation")));
		assertEquals("已婚", text(a, R.id.text_view_state));
	}

	private static int photos(Store.User u) {
		synchronized (Store.class) {
			// A user with no wall yet counts as zero photos.
			return u.extra.has("userPortraits") ? u.extra.getAsJsonArray("userPortraits").size() : 0;
		}
	}

	/** Taps a photo wall cell (long: the replace/delete dialog) and answers the dialog's choice. */
	private static void photo(OwnPersonalDetailsActivity a, int cell, boolean longPress, int choice) {
		RecyclerView wall = a.findViewById(R.id.recycler_view);
		// Lays out the wall first; the cell index is a child index, which matches the adapter
		// position only while the wall is not scrolled.
		ShadowLooper.idleMainLooper();
		if (longPress) wall.getChildAt(cell).findViewById(R.id.image).performLongClick();
		else wall.getChildAt(cell).findViewById(R.id.image).performClick();
		dialog(a).findViewById(choice).performClick();
		if (choice == R.id.screens_capture) {
			Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// A capture intent with no output URI returns its bitmap in the "data" extra, so a
			// 64x48 bitmap is fed back the same way.
			shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		}
	}

	@Test
	public void photoWallAddReplaceDeleteAndGallery() throws Exception {
		Store.User me = logIn("13810000003", "pw", "小李");
		Intent intent = new Intent().putExtra("phone", me.phone);
		OwnPersonalDetailsActivity a = own(intent);
		photo(a, 0, false, R.id.screens_capture);
		waitFor("first photo", () -> photos(me) == 1);
		// After one photo the add cell has moved to index 1.
		photo(a, 1, false, R.id.screens_capture);
		waitFor("second photo", () -> photos(me) == 2);
		String first = me.portrait;
		photo(a, 0, true, R.id.screens_capture);
		// The portrait follows the first photo, so replacing cell 0 changes it.
		waitFor("replaced", () -> !first.equals(me.portrait));

		// Reopening reloads the wall from the backend instead of relying on the first screen's
		// local list.
		a = own(intent);
		RecyclerView wall = a.findViewById(R.id.recycler_view);
		// Two photos plus the add cell.
		waitFor("thumbnails", () -> wall.getAdapter().getItemCount() == 3);
		ShadowLooper.idleMainLooper();
		wall.getChildAt(1).findViewById(R.id.image).performClick();
		Intent show = started(a, GalleryActivity.class);
		GalleryActivity g = open(GalleryActivity.class, show);
		// Cell 1 is the second of two photos, hence 2/2.
		assertEquals("2/2", text(g, R.id.screens_indicator));
		photo(a, 0, true, R.id.screens_delete);
		// The gallery intent lists Url.IMAGE_URL plus each path; stripping the prefix from the
		// second entry shows that, once the first photo is deleted, the remaining one becomes the
		// portrait.
		waitFor("deleted", () -> photos(me) == 1 && me.portrait.equals(show.getStringArrayListExtra("photos").get(1).substring(Url.IMAGE_URL.length())));
	}

	@Test
	public void otherUsersProfileAndAllTheirEvaluations() throws Exception {
		Store.User me = logIn("13810000004", "pw", "乘客甲");
		Store.User owner = user("13810000005", "pw", "王师傅");
		locked(() -> {
			owner.type = 1;
			JsonArray wall = new JsonArray();
			for (int i = 0; i < 2; i++) {
				JsonObject p = new JsonObject();
				p.addProperty("picture", Store.putFile("upload/portrait/w" + i + ".png", Store.png(8, 8, 0xff0000)));
				wall.add(p);
			}
			owner.extra.add("userPortraits", wall);
			ProfileApi.addEvaluation(owner.phone, me.phone, 4, "准时到达", false);
			// The evaluation with the true flag is the one found under the first tab below, and
			// the one with false under the second.
			ProfileApi.addEvaluation(owner.phone, "13810000006", 5, "车很干净", true);
		});

		// As an order screen opens it from the owner's picture.
		Intent intent = new Intent().putExtra("phone", owner.phone).putExtra("id", "car");
		PersonalInformationActivity a = open(PersonalInformationActivity.class, intent);
		waitFor("profile", () -> "王师傅".equals(text(a, R.id.title)));
		// The count covers both evaluations, whichever tab they belong to.
		assertEquals("全部评价（2）", text(a, R.id.text_view_comment));
		// Only the two wall photos: another user's profile shows no add cell.
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		assertFalse(a.findViewById(R.id.right).isShown()); // not certified: no certification button

		a.findViewById(R.id.ll_comment).performClick();
		MyEvaluationActivity e = next(a, MyEvaluationActivity.class);
		assertEquals("全部评价", text(e, R.id.title));
		waitFor("from owners", () -> texts(e.getWindow().getDecorView()).contains("车很干净"));
		e.findViewById(R.id.screens_tab2).performClick();
		waitFor("from passengers", () -> texts(e.getWindow().getDecorView()).contains("乘客甲\n"));
		assertTrue(texts(e.getWindow().getDecorView()).contains("准时到达"));
	}

	@Test
	public void meTabMyEvaluations() throws Exception {
		Store.User me = logIn("13810000007", "pw", "小赵");
		locked(() -> {
			// Eleven evaluations, all with the false flag, so all land under the second tab and
			// the first tab stays empty.
			for (int i = 0; i < 11; i++) ProfileApi.addEvaluation(me.phone, "13810000004", 5, "好评" + i, false);
		});
		MainActivity main = open(MainActivity.class, null);
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin")));
		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.myEvaluation) != null);
		main.findViewById(R.id.myEvaluation).performClick();
		MyEvaluationActivity e = next(main, MyEvaluationActivity.class);
		assertEquals("我的评价", text(e, R.id.title));
		waitFor("none from owners", () -> "暂无消息".equals(text(e, R.id.noMessageTv)));

		e.findViewById(R.id.screens_tab2).performClick();
		// The list shows a first page of ten while the count shows all eleven.
		waitFor("first page", () -> e.findViewById(R.id.listView) != null && ((ListView) e.findViewById(R.id.listView)).getCount() == 10);
		assertEquals("11", text(e, R.id.count));
	}

	/** Taps made while the backend is held, before either profile has arrived. */
	@Test
	public void tapsBeforeTheProfileArrivesAndRepliesDoNotHoldTheScreen() throws Exception {
		Store.User me = logIn(newPhone(), "pw", "小吴");
		Intent intent = new Intent().putExtra("phone", me.phone);
		// An array because the lambda cannot assign local variables.
		Activity[] screens = new Activity[2];
		// Opening both screens and tapping birthday inside locked makes every tap happen before
		// either profile reply is delivered.
		locked(() -> {
			screens[0] = open(OwnPersonalDetailsActivity.class, intent);
			screens[0].findViewById(R.id.ll_birthday).performClick();
			screens[1] = open(PersonalInformationActivity.class, intent);
		});
		// The birthday dialog opens even though no profile has arrived yet.
		assertTrue(dialog(screens[0]).isShowing());
		long start = System.nanoTime();
		// The timer covers both replies reaching their screens, including waitFor's polling.
		waitFor("profiles", () -> "小吴".equals(text(screens[0], R.id.title)) && "小吴".equals(text(screens[1], R.id.title)));
		// each reply used to keep the main thread asleep for a second: two replies took at least 2 s
		assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(1900));
	}

	private static View cell(OwnPersonalDetailsActivity a, int position) {
		// Lays out the wall first; findViewHolderForAdapterPosition returns null for a position
		// that is not laid out, which would throw here.
		ShadowLooper.idleMainLooper();
		RecyclerView wall = a.findViewById(R.id.recycler_view);
		return wall.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
	}

	@Test
	public void fullPhotoWallDeleteAndGalleryFollowTheWall() throws Exception {
		Store.User me = logIn(newPhone(), "pw", "小周");
		OwnPersonalDetailsActivity a = own(new Intent().putExtra("phone", me.phone));
		// Each new photo is added through cell i, which is the add cell at that moment; waiting
		// for each upload keeps the next add cell in place.
		for (int i = 0; i < 8; i++) {
			int n = i + 1;
			photo(a, i, false, R.id.screens_capture);
			waitFor(n + " photos", () -> photos(me) == n);
		}
		// Drains the camera requests so the next started activity read is the gallery.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the camera requests
		}
		Intent[] show = new Intent[1];
		// The click is retried because the gallery list lags until the wall's reload lands; each
		// attempt pops the intent it started.
		waitFor("gallery of the added photos", () -> {
			cell(a, 7).performClick();
			show[0] = shadowOf(a).getNextStartedActivity();
			return show[0].getStringArrayListExtra("photos").size() == 8;
		});
		// The eighth photo is opened at position 7, the gallery's index matching the cell's.
		assertEquals(7, show[0].getIntExtra("position", -1));
		// the address reloads that the last uploads started have all answered
		for (int i = 0; i < 3; i++) {
			CountDownLatch queued = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only after
			// every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			assertTrue(queued.await(10, TimeUnit.SECONDS));
			// Delivers the finished tasks' main-thread results to the screen.
			ShadowLooper.idleMainLooper();
		}

		// a long press by touch opens the dialog only
		View first = cell(a, 0);
		// Down and up share a down time, so the two events form one gesture.
		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 4, 0));
		// Advances the main looper by one second, past the long-press timeout, so the long press
		// fires while the finger is still down.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		first.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 4, 4, 0));
		ShadowLooper.idleMainLooper();
		// The release after the long press must not also count as a tap and open the gallery.
		assertNull(shadowOf(a).getNextStartedActivity());
		dialog(a).findViewById(R.id.screens_delete).performClick();
		waitFor("deleted", () -> photos(me) == 7);
		RecyclerView wall = a.findViewById(R.id.recycler_view);
		ShadowLooper.idleMainLooper();
		// Deleting from a full wall of eight brings the add cell back.
		assertEquals(8, wall.getChildCount()); // seven photos and the add cell
		cell(a, 0).performClick();
		Intent shown = started(a, GalleryActivity.class);
		// After the delete, cell 0 opens the gallery on the photo that is now the portrait, so the
		// gallery list and position follow the shrunken wall.
		assertEquals(Url.IMAGE_URL + me.portrait, shown.getStringArrayListExtra("photos").get(shown.getIntExtra("position", -1)));

		cell(a, 0).performLongClick();
		dialog(a).findViewById(R.id.screens_delete).performClick();
		// A second delete must also leave cell 0, the gallery and the portrait in agreement.
		waitFor("deleted again", () -> photos(me) == 6);
		cell(a, 0).performClick();
		shown = started(a, GalleryActivity.class);
		assertEquals(Url.IMAGE_URL + me.portrait, shown.getStringArrayListExtra("photos").get(shown.getIntExtra("position", -1)));
	}

	@Test
	public void occupationSelectorOpensOnTheFirstIndustryAgain() throws Exception {
		OccupationSelectorActivity s = open(OccupationSelectorActivity.class, null);
		ListView industries = s.findViewById(R.id.list_view_industry), jobs = s.findViewById(R.id.list_view_occupation);
		waitFor("industries", () -> industries.getCount() == 6 && jobs.getCount() == 4);
		industries.performItemClick(null, 2, 2);
		waitFor("occupations", () -> jobs.getCount() == 3);
		s.findViewById(R.id.back).performClick();

		OccupationSelectorActivity again = open(OccupationSelectorActivity.class, null);
		ListView rows = again.findViewById(R.id.list_view_industry), first = again.findViewById(R.id.list_view_occupation);
		// Waits for six laid-out rows, not just six items, because the row backgrounds are read
		// through getChildAt.
		waitFor("first industry", () -> rows.getChildCount() == 6 && first.getCount() == 4);
		int highlight = again.getResources().getColor(R.color.background);
		assertEquals(highlight, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
		// The industry picked in the earlier instance is not highlighted again; only the first row
		// is.
		assertNotEquals(highlight, ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());
	}

	/** My evaluations from passengers: none, then one on the next return; the empty panel goes. */
	@Test
	public void evaluationsFromPassengersAfterNone() throws Exception {
		Store.User me = logIn("13810000008", "pw", "小钱");
		// Built through a controller so the same screen can be paused and resumed later.
		ActivityController<MyEvaluationActivity> c = Robolectric.buildActivity(MyEvaluationActivity.class,
				new Intent().putExtra("evaluation", "myEvaluation").putExtra("phone", me.phone)).setup();
		MyEvaluationActivity e = c.get();
		e.findViewById(R.id.screens_tab2).performClick();
		waitFor("none from passengers", () -> "暂无消息".equals(text(e, R.id.noMessageTv)));
		locked(() -> ProfileApi.addEvaluation(me.phone, "13810000004", 5, "很准时", false));
		// The resume must reload the list; the evaluation was added after the first load.
		c.pause().resume();
		waitFor("one from passengers", () -> ((ListView) e.findViewById(R.id.listView)).getCount() == 1);
		// Once a row exists, the empty panel is hidden.
		assertFalse(e.findViewById(R.id.noMessage).isShown());
	}
}
