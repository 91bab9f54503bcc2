/*
 * Drives the certification screens end to end under Robolectric against the stub backend. A user
 * logs in through TestSupport and reaches MyCarActivity, either from the me tab or from the
 * toggle. The test then fills in the car or picks photos and submits. Photos arrive in two ways:
 * as a result handed back for the MyCameraActivity intent the popup started, or as an album Uri
 * passed through CropImageActivity. Each submit waits for its success toast. Reopening a screen
 * then shows what the backend stored and how it reviewed each picture, and some tests set fields
 * of Store.User inside locked before the app reads them.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cyranex.TestSupport;
import com.cyranex.util.ACache;
import com.cyranex.util.customCamera.MyCameraActivity;
import com.cyranex.util.headimg.CropImageActivity;
import com.cyranex.util.sortlistview.SideBar;
import com.torlaza.sld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import stub.backend.Store;

import static com.cyranex.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Certification: my car, the owner's and the courier's certification with photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

	@Before
	public void setUp() {
		// Every test needs the stub backend running, since login, saving and submitting all go
		// through it.
		TestSupport.startBackend();
	}

	/**
	 * Logs the phone in with the shared test password and opens MainActivity. It returns only
	 * after the cache holds isLogin "0" and some authenticated value, so callers can rely on the
	 * me tab and the toggle reading a logged-in state.
	 */
	private MainActivity login(String phone) throws Exception {
		logIn(phone, "secret1", null);
		MainActivity main = open(MainActivity.class, null);
		waitFor("login", () -> "0".equals(ACache.get(main).getAsString("isLogin"))
				&& ACache.get(main).getAsString("authenticated") != null);
		return main;
	}

	private MyCarActivity myCarFromMeTab(MainActivity main) throws Exception {
		// The certification entry exists only once the me tab has been shown, hence the wait
		// before clicking it.
		main.findViewById(R.id.me).performClick();
		waitFor("me tab", () -> main.findViewById(R.id.certification) != null);
		main.findViewById(R.id.certification).performClick();
		return loaded(next(main, MyCarActivity.class));
	}

	/** Taps the picture, chooses the camera and hands back the camera screen's result: path. */
	private static void photo(Activity screen, int picture, String path) throws Exception {
		screen.findViewById(picture).performClick();
		// started() looks for the MyCameraActivity intent that the popup click just launched, so
		// the picture click and the popup choice must come before receiveResult.
		popup(R.id.item_popupwindows_camera);
		shadowOf(screen).receiveResult(started(screen, MyCameraActivity.class), Activity.RESULT_OK, new Intent().putExtra("path", path));
	}

	private static void submit(Activity screen) throws Exception {
		// The title bar's right button submits. The toast shadow is reset afterwards so a later
		// toast check cannot match this success toast.
		screen.findViewById(R.id.right).performClick();
		toast("提交成功");
		ShadowToast.reset();
	}

	@Test
	public void myCarWithBrandModelColourAndPlate() throws Exception {
		// Builds a car record through every picker: the car type from the traffic tools popup,
		// brand and model from BrandActivity, colour and plate prefix from popups, then a typed
		// plate number.
		MyCarActivity car = myCarFromMeTab(login("13800008001"));
		car.findViewById(R.id.trafficTools).performClick();
		popup(R.id.carTools);
		car.findViewById(R.id.brand).performClick();
		BrandActivity brands = loaded(next(car, BrandActivity.class));
		ListView brandList = (ListView) brands.findViewById(R.id.brand);
		SideBar index = (SideBar) brands.findViewById(R.id.sidrbar);
		// "D" on the letter index goes to the first brand under D
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 3.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The touch on the letter index must scroll the brand list so that row 7 is the first
		// visible one. That row is then tapped, which loads its models.
		assertEquals(7, brandList.getFirstVisiblePosition());
		brandList.performItemClick(null, 7, 7);
		ListView models = (ListView) brands.findViewById(R.id.model);
		// The model list shows only after the brand's models arrive, so the test waits for it to
		// be visible and non-empty before tapping the first model.
		waitFor("models", () -> models.getVisibility() == View.VISIBLE && models.getCount() > 0);
		models.performItemClick(null, 0, 0);
		back(brands, car);
		car.findViewById(R.id.color).performClick();
		popup(R.id.black);
		car.findViewById(R.id.plateNumber).performClick();
		popup(R.id.confirm);
		EditText number = (EditText) car.findViewById(R.id.number);
		number.setText("123");
		// A three-digit number is refused with the incomplete-information toast. After the number
		// is changed to five digits, the same button gives the saved toast.
		car.findViewById(R.id.right).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		number.setText("12345");
		car.findViewById(R.id.right).performClick();
		toast("保存成功");

		// A fresh MyCarActivity reads the saved car back. In the expected string the plate prefix
		// and number views are joined without a space, giving 京A plus 12345, and the status reads
		// uncertified.
		MyCarActivity again = loaded(open(MyCarActivity.class, null));
		assertEquals("小轿车 大众 朗逸 黑色 京A12345 未认证", text(again, R.id.trafficToolsTv) + " " + text(again, R.id.brandTv2) + " "
				+ text(again, R.id.carModelTv2) + " " + text(again, R.id.colorTv2) + " " + text(again, R.id.plateNumberTv2)
				+ text(again, R.id.number) + " " + text(again, R.id.authorizedTv2));
	}

	@Test
	public void ownerCertificationOpensTheOwnersSide() throws Exception {
		Store.User user = user("13800008002", "secret1", null);
		// The user is made an owner with a model, colour and plate already on record before login.
		// Switching the toggle off and confirming its dialog then leads to MyCarActivity.
		locked(() -> {
			user.type = 1;
			user.extra.addProperty("subBrand", "朗逸");
			user.extra.addProperty("color", "黑色");
			user.extra.addProperty("plateNumber", "京A12345");
		});
		MainActivity main = login(user.phone);
		((ToggleButton) main.findViewById(R.id.toggle_button)).setChecked(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		MyCarActivity car = loaded(next(main, MyCarActivity.class));
		car.findViewById(R.id.certification).performClick();
		OwnerCertificationActivity cert = loaded(next(car, OwnerCertificationActivity.class));

		// the licence from the camera screen: the shadow camera's picture is empty
		cert.findViewById(R.id.vehicleLicense).performClick();
		popup(R.id.item_popupwindows_camera);
		MyCameraActivity camera = loaded(next(cert, MyCameraActivity.class));
		// The vehicle licence goes through the real camera screen's take-picture button and back.
		// The other two pictures use photo() directly.
		camera.findViewById(R.id.takePicture).performClick();
		back(camera, cert);
		photo(cert, R.id.driverLicense, jpeg(null));
		photo(cert, R.id.vehiclePhoto, jpeg(null));
		submit(cert);
		// Right after submitting, the status reads as under review.
		assertEquals("审核中", text(cert, R.id.certification));

		// Reopening with the same intent shows the backend's first review: failed overall, with
		// the vehicle licence rejected and the other two passing. Resending only the vehicle
		// licence then brings all three to passing and the status to certified.
		cert = loaded(open(OwnerCertificationActivity.class, cert.getIntent()));
		assertEquals("审核失败 不合格 合格 合格", text(cert, R.id.certification) + " " + text(cert, R.id.vehicleLicenseStatusTv) + " "
				+ text(cert, R.id.driverLicenseStatusTv) + " " + text(cert, R.id.vehiclePhotoStatusTv));
		photo(cert, R.id.vehicleLicense, jpeg(null));
		submit(cert);
		cert = loaded(open(OwnerCertificationActivity.class, cert.getIntent()));
		assertEquals("已认证 合格 合格 合格", text(cert, R.id.certification) + " " + text(cert, R.id.vehicleLicenseStatusTv) + " "
				+ text(cert, R.id.driverLicenseStatusTv) + " " + text(cert, R.id.vehiclePhotoStatusTv));

		// the certified car as others see it (the extras of PersonalInformationActivity, from user/get?phone)
		Activity info = Robolectric.buildActivity(AuthenticationInformationActivity.class, new Intent()
				.putExtra("carPicture", user.extra.get("carpicture").getAsString()).putExtra("carName", "朗逸")
				.putExtra("carColor", "黑色").putExtra("carNumber", "京A12345")).setup().get();
		// Other users see the plate masked. Of the seven characters in 京A12345, only the first two
		// and last two show, with three stars between: 京A***45. The label and number sit in
		// sibling views, so the parent's texts are read with line breaks removed.
		assertEquals("朗逸 黑色 车牌号：京A***45", text(info, R.id.carName) + " " + text(info, R.id.carColor) + " "
				+ texts((View) info.findViewById(R.id.carNumber1).getParent()).replace("\n", ""));

		main = login(user.phone);
		// The new login must bring the certified state into the cache before the toggle is
		// switched. Only then is the passenger label expected on the main screen.
		waitFor("certified", () -> "true".equals(ACache.get(RuntimeEnvironment.getApplication()).getAsString("authenticated")));
		((ToggleButton) main.findViewById(R.id.toggle_button)).setChecked(false);
		assertEquals("接乘客", text(main, R.id.sendPeopleTv));
	}

	@Test
	public void courierCertification() throws Exception {
		// Choosing other tools makes the certification button open the courier screen. That screen
		// takes a name, an ID number and three ID photos.
		MyCarActivity car = myCarFromMeTab(login("13800008003"));
		car.findViewById(R.id.trafficTools).performClick();
		popup(R.id.otherTools);
		car.findViewById(R.id.certification).performClick();
		CourierCertificationActivity cert = loaded(next(car, CourierCertificationActivity.class));
		((EditText) cert.findViewById(R.id.realName)).setText("王小明");
		((EditText) cert.findViewById(R.id.idCardNumber)).setText("11010519491231002X");
		// photo 1 from the album, through the crop screen
		cert.findViewById(R.id.idcardpictuer1).performClick();
		popup(R.id.item_popupwindows_Photo);
		// The album choice is answered with a file Uri. The screen then opens CropImageActivity,
		// and its confirm returns the test to the courier screen.
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(jpeg(null)))));
		CropImageActivity crop = loaded(next(cert, CropImageActivity.class));
		crop.findViewById(R.id.cropConfirm).performClick();
		back(crop, cert);
		photo(cert, R.id.idcardpictuer2, jpeg(null));
		photo(cert, R.id.idcardpictuer3, jpeg(null));
		submit(cert);

		cert = loaded(open(CourierCertificationActivity.class, null));
		// Reopened after submit, all three photos read as passing, and the name field is disabled.
		assertEquals("合格 合格 合格", text(cert, R.id.idcardpictuer1StatusTv) + " " + text(cert, R.id.idcardpictuer2StatusTv) + " "
				+ text(cert, R.id.idcardpictuer3StatusTv));
		assertFalse(cert.findViewById(R.id.realName).isEnabled());
	}

	/** The owner's certification screen for a car, opened as MyCarActivity opens it. */
	private static OwnerCertificationActivity ownerCertification() throws Exception {
		// Opens the screen with the extras listed here. The tests that use it set user.type to 1
		// first.
		return loaded(open(OwnerCertificationActivity.class, new Intent().putExtra("carTypeId", 1).putExtra("brand", "大众")
				.putExtra("carModel", "朗逸").putExtra("color", "黑色").putExtra("plateNumber", "京A12345")));
	}

	/** An audit mark whose picture the record no longer has: the mark shows, the screen stays. */
	@Test
	public void auditMarkWithoutItsPicture() throws Exception {
		Store.User user = logIn(newPhone(), "secret1", null);
		locked(() -> {
			user.type = 1;
			// Only the vehicle licence status is set, to false, and there is no licence picture in
			// the record. The screen must still open and show the rejected mark.
			user.extra.addProperty("vehicleLicenseStatus", false);
		});
		assertEquals("不合格", text(ownerCertification(), R.id.vehicleLicenseStatusTv));
	}

	/** Pictures picked on a screen left without submitting are not sent from the next one. */
	@Test
	public void picturesLeftUnsubmittedAreNotSentLater() throws Exception {
		Store.User user = logIn(newPhone(), "secret1", null);
		locked(() -> user.type = 1);
		OwnerCertificationActivity cert = ownerCertification();
		photo(cert, R.id.vehicleLicense, jpeg(null));
		photo(cert, R.id.driverLicense, jpeg(null));
		photo(cert, R.id.vehiclePhoto, jpeg(null));
		// The first screen is finished without submitting. The second screen's submit must find no
		// pictures and ask for complete information, and the backend user must gain no vehicle
		// licence entry.
		cert.finish();
		ownerCertification().findViewById(R.id.right).performClick();
		toast("信息不完整");
		assertFalse(user.extra.has("vehicleLicense"));
	}

	/** A gallery whose pictures have no file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Every query is answered with a single display-name column and one row, so a picked
		 * picture has a name but no file path column to read.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[]{"photo.jpg"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A picture from a gallery that gives no file path: the screen stays and asks for the pictures. */
	@Test
	public void galleryPictureWithoutAFilePath() throws Exception {
		Store.User user = logIn(newPhone(), "secret1", null);
		locked(() -> user.type = 1);
		// The provider is registered under the sld.gallery authority so the content Uri below
		// resolves here. The resolver shadow is also given a stream of a real JPEG for that Uri.
		Robolectric.setupContentProvider(Gallery.class, "sld.gallery");
		Uri picture = Uri.parse("content://sld.gallery/photo/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new FileInputStream(jpeg(null)));
		OwnerCertificationActivity cert = ownerCertification();
		cert.findViewById(R.id.vehicleLicense).performClick();
		popup(R.id.item_popupwindows_Photo);
		shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		// The screen must survive the pathless result and still answer submit with the incomplete
		// toast.
		cert.findViewById(R.id.right).performClick();
		toast("信息不完整");
	}

	/** A type 1 owner with no brand or colour, whose signature has those words, as others see him. */
	@Test
	public void ownerWithoutBrandOrColour() throws Exception {
		// The owner has a signature but no brand, colour or plate in extra. A second user logs in
		// and opens the owner's page, and each car field must read 无 rather than anything taken
		// from the signature.
		Store.User owner = user(newPhone(), "secret1", "张");
		locked(() -> {
			owner.type = 1;
			owner.signature = "brand new car, any color";
		});
		logIn(newPhone(), "secret1", null);
		OwnerInformationActivity info = open(OwnerInformationActivity.class, new Intent().putExtra("phone", owner.phone));
		// The owner's data loads asynchronously, so the test waits for the colour field before
		// reading the others.
		waitFor("owner", () -> text(info, R.id.carColorTv2).equals("无"));
		assertEquals("无 无", text(info, R.id.brandTv2) + " " + text(info, R.id.plateNumberTv));
	}
}
