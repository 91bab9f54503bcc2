/*
 * Lets the user view and submit three images for a vehicle record: a vehicle license, a driving
 * license and a vehicle photo. onCreate reads the vehicle fields from the launching intent, shows
 * a loading dialog and fetches the stored record from vehicle/get on a worker thread. The
 * main-thread handler parses the reply, and updateInterface fills the three image slots and their
 * status badges, locking the controls while the record is under review or approved. Tapping an
 * image records the slot in whoClick and opens a camera/gallery popup; onActivityResult stores the
 * new local path for that slot and shows a preview. Submit needs all three paths and posts them
 * with the intent fields to vehicle/update, and the worker threads hand their replies to the
 * handler through the jsonGetCarMessage and jsonOwnerCertification fields.
 */
package com.cyranex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.CarMessageBean;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.customCamera.MyCameraActivity;
import com.cyranex.util.headimg.CropImageActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the submit button and the three image slots, and
 * dispatches on view id in onClick.
 */
public class OwnerCertificationActivity extends Activity implements OnClickListener {
	/**
	 * Request codes for startActivityForResult. Codes 1 to 3 go to MyCameraActivity. Codes 7 to 9
	 * serve both the gallery picker and CropImageActivity, and onActivityResult handles them the
	 * same way in both cases. Codes 4 to 6 route the result to selectAlbum.
	 */
	public static final int SELECT_CAMERA1 = 1;
	public static final int SELECT_CAMERA2 = 2;
	public static final int SELECT_CAMERA3 = 3;
	public static final int SELECT_ALBUM1 = 4;
	public static final int SELECT_ALBUM2 = 5;
	public static final int SELECT_ALBUM3 = 6;
	public static final int FINISH1 = 7;
	public static final int FINISH2 = 8;
	public static final int FINISH3 = 9;
	private Context context;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private LinearLayout back;
	private LinearLayout right;
	private TextView rightTv;
	private TextView certification;
	private TextView message1;
	private TextView plateNumberTv;
	private ImageView vehicleLicense;
	private ImageView driverLicense;
	private ImageView vehiclePhoto;
	private LinearLayout vehicleLicenseStatus;
	private LinearLayout driverLicenseStatus;
	private LinearLayout vehiclePhotoStatus;
	private ImageView vehicleLicenseStatusIv;
	private TextView vehicleLicenseStatusTv;
	private ImageView driverLicenseStatusIv;
	private TextView driverLicenseStatusTv;
	private ImageView vehiclePhotoStatusIv;
	private TextView vehiclePhotoStatusTv;
	private ACache cache;
	private String jsonGetCarMessage;
	private String jsonOwnerCertification;
	/**
	 * Comes from the intent extra, with a default of 0. It picks which name is shown and gates the
	 * vehicle/get reply: the reply is applied only when its data type equals this value. For
	 * example, with the default 0 and a reply of type 2, the screen keeps its intent values and
	 * placeholder layout.
	 */
	private int carTypeId = 0;
	private String brand;
	private String carModel;
	private String color;
	private String plateNumber;
	/**
	 * Each path holds either a server path from vehicle/get or a local file path from the camera
	 * or gallery, and submit sends whichever is present.
	 */
	private String vehicleLicensePath = null;
	private String driverLicensePath = null;
	private String vehiclePhotoPath = null;
	/**
	 * Resolved once, when the class is loaded, and shared by every instance.
	 */
	public final static File FILE_SDCARD = Environment.getExternalStorageDirectory(); // 获得SD卡根目录
	public final static File FILE_PIC_SCREENSHOT = new File(FILE_SDCARD, "DCIM/Camera");// 相机照片目录
	// 记录点击的是哪张图片
	private String whoClick = null;
	/**
	 * Shown during submit and dismissed in handler case 2. loadingDialog covers the initial fetch
	 * and is dismissed in case 1. Both are created in init, so they exist before onCreate shows
	 * one.
	 */
	private Dialog dialog;
	private Dialog loadingDialog;
	/**
	 * Created with no looper argument while the activity is being constructed on the main thread,
	 * so handleMessage runs there and can touch views. Messages carry only a what code. The reply
	 * text is read from the field that the worker thread wrote before sending.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of vehicle/get. A null or empty reply is treated as the server giving no
			// answer. Status 0 carries the record, status 1 carries an error code in "message",
			// and any other status shows its message text directly.
			case 1:
				loadingDialog.dismiss();
				if (jsonGetCarMessage == null || jsonGetCarMessage.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonGetCarMessage);
						int status = jo.getInt("status");
						if (status == 0) {
							Gson gson = new Gson();
							CarMessageBean carMessageBean = gson.fromJson(jsonGetCarMessage, CarMessageBean.class);
							// Reads the nested data.data object. The record is used only for a
							// matching vehicle type, which keeps a record stored under a different
							// type from filling this screen.
							if (carMessageBean.data.data.type == carTypeId) {
								updateInterface(carMessageBean);
							}
						} else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// Besides the toast, this code writes "1" under the "isLogin" key
								// in the ACache, where other code can read it. The same mapping is
								// repeated for the submit reply.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							String message = jo.getString("message");
							ToastUtil.show(context, message);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged. The dialog has already been dismissed,
						// so the screen keeps its current state.
						e.printStackTrace();
					}
				}
				break;
			// Result of vehicle/update. The branches for null reply, status 1 codes and other
			// statuses match case 1.
			case 2:
				dialog.dismiss();
				if (jsonOwnerCertification == null || jsonOwnerCertification.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonOwnerCertification);
						int status = jo.getInt("status");
						// On success, the screen switches to the same locked review state that
						// updateInterface sets for a record under audit. Submit is greyed and
						// unclickable, and the three images no longer open the popup.
						if (status == 0) {
							ToastUtil.show(context,
									getResources().getString(R.string.submit_success));
							certification.setText(getResources().getString(R.string.auditing));
							right.setClickable(false);
							rightTv.setTextColor(getResources().getColor(R.color.translucent));
							message1.setText(R.string.owner_certification_message2);
							vehicleLicense.setClickable(false);
							driverLicense.setClickable(false);
							vehiclePhoto.setClickable(false);
						} else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								ToastUtil.show(context, message);
								break;
							}
						} else {
							String message = jo.getString("message");
							ToastUtil.show(context, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_certification);
		context = OwnerCertificationActivity.this;
		// The connectivity check only shows a warning. The fetch below still starts and reports
		// its own failure through the empty-reply branch.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		// The order matters. init finds the views and builds both dialogs, which Listener and
		// loadingDialog.show() need. initPopWindow must run before any image tap, because
		// showPopWindow uses pop and ll_popup.
		init();
		Listener();
		initPopWindow();
		loadingDialog.show();
		new Thread(new GetCarMessage()).start();
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		vehicleLicense.setOnClickListener(this);
		driverLicense.setOnClickListener(this);
		vehiclePhoto.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.owner_certification);
		right = (LinearLayout) findViewById(R.id.right);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.submit);
		certification = (TextView) findViewById(R.id.certification);
		message1 = (TextView) findViewById(R.id.message1);
		TextView brandTv = (TextView) findViewById(R.id.brand);
		plateNumberTv = (TextView) findViewById(R.id.plateNumber);
		vehicleLicense = (ImageView) findViewById(R.id.vehicleLicense);
		driverLicense = (ImageView) findViewById(R.id.driverLicense);
		vehiclePhoto = (ImageView) findViewById(R.id.vehiclePhoto);
		vehicleLicenseStatus = (LinearLayout) findViewById(R.id.vehicleLicenseStatus);
		driverLicenseStatus = (LinearLayout) findViewById(R.id.driverLicenseStatus);
		vehiclePhotoStatus = (LinearLayout) findViewById(R.id.vehiclePhotoStatus);
		vehicleLicenseStatusIv = (ImageView) findViewById(R.id.vehicleLicenseStatusIv);
		vehicleLicenseStatusTv = (TextView) findViewById(R.id.vehicleLicenseStatusTv);
		driverLicenseStatusIv = (ImageView) findViewById(R.id.driverLicenseStatusIv);
		driverLicenseStatusTv = (TextView) findViewById(R.id.driverLicenseStatusTv);
		vehiclePhotoStatusIv = (ImageView) findViewById(R.id.vehiclePhotoStatusIv);
		vehiclePhotoStatusTv = (TextView) findViewById(R.id.vehiclePhotoStatusTv);
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.submiting));
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
		
		// The vehicle fields come only from the launching intent. submit sends these same values
		// back, so they must be set by the caller.
		carTypeId = getIntent().getIntExtra("carTypeId", 0);
		brand = getIntent().getStringExtra("brand");
		carModel = getIntent().getStringExtra("carModel");
		color = getIntent().getStringExtra("color");
		plateNumber = getIntent().getStringExtra("plateNumber");
		// Type 2 shows the brand and type 1 shows the model. Any other type leaves the brand view
		// as the layout defines it.
		if (carTypeId == 2) {
			brandTv.setText(brand);
		} else if (carTypeId == 1) {
			brandTv.setText(carModel);
		}
		plateNumberTv.setText(plateNumber);
	}

	/**
	 * Runs off the main thread. It posts one empty name/value pair, stores the raw reply in
	 * jsonGetCarMessage and then sends what 1. The field is written before the message, so the
	 * handler sees the reply.
	 */
	class GetCarMessage implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "vehicle/get";
			String[] paramterName = { "" };
			String[] paramterValue = { "" };
			jsonGetCarMessage = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Presence is decided by plain substring tests on the raw JSON text. Because "vehicleLicense"
	 * also occurs inside "vehicleLicenseStatus", a reply with only the status key still enters the
	 * first branch. The bean field is then null and the placeholder icon is shown, the same as the
	 * else branch. The same holds for "carpicture" and "carpictureStatus".
	 */
	private void updateInterface(CarMessageBean carMessageBean) {
		if (jsonGetCarMessage.contains("plateNumber")) {
			plateNumberTv.setText(carMessageBean.data.data.plateNumber);
		}
		if (jsonGetCarMessage.contains("vehicleLicense")) {
			vehicleLicensePath = carMessageBean.data.data.vehicleLicense;
			if (vehicleLicensePath == null || vehicleLicensePath.equals("")) {
				vehicleLicense.setImageResource(R.mipmap.icon);
			} else {
				// Backslashes become forward slashes before the path is appended to IMAGE_URL. The
				// normalized server path stays in the field, and submit sends it back unless the
				// user picks a new image.
				vehicleLicensePath = vehicleLicensePath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + vehicleLicensePath, vehicleLicense,
						ImageLoaderHelper.getOptions2());
			}
		} else {
			vehicleLicense.setImageResource(R.mipmap.icon);
		}
		if (jsonGetCarMessage.contains("drivingLicense")) {
			driverLicensePath = carMessageBean.data.data.drivingLicense;
			if (driverLicensePath == null || driverLicensePath.equals("")) {
				driverLicense.setImageResource(R.mipmap.icon);
			} else {
				driverLicensePath = driverLicensePath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + driverLicensePath, driverLicense,
						ImageLoaderHelper.getOptions2());
			}
		} else {
			driverLicense.setImageResource(R.mipmap.icon);
		}

		if (jsonGetCarMessage.contains("carpicture")) {
			vehiclePhotoPath = carMessageBean.data.data.carpicture;
			if (vehiclePhotoPath == null || vehiclePhotoPath.equals("")) {
				vehiclePhoto.setImageResource(R.mipmap.icon);
			} else {
				vehiclePhotoPath = vehiclePhotoPath.replace("\\", "/");
				ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + vehiclePhotoPath, vehiclePhoto,
						ImageLoaderHelper.getOptions2());
			}
		} else {
			vehiclePhoto.setImageResource(R.mipmap.icon);
		}

		// A status badge becomes visible only when its key is in the reply. true shows the ok icon
		// and the qualified text, and false shows the fail icon and the unqualified text.
		if (jsonGetCarMessage.contains("vehicleLicenseStatus")) {
			boolean status = carMessageBean.data.data.vehicleLicenseStatus;
			vehicleLicenseStatus.setVisibility(View.VISIBLE);
			if (status) {
				vehicleLicenseStatusIv.setImageResource(R.mipmap.register_ok);
				vehicleLicenseStatusTv.setText(R.string.qualified);
			} else {
				vehicleLicenseStatusIv.setImageResource(R.mipmap.register_fail);
				vehicleLicenseStatusTv.setText(R.string.unqualified);
			}

		}

		if (jsonGetCarMessage.contains("drivingLicenseStatus")) {
			boolean status = carMessageBean.data.data.drivingLicenseStatus;
			driverLicenseStatus.setVisibility(View.VISIBLE);
			if (status) {
				driverLicenseStatusIv.setImageResource(R.mipmap.register_ok);
				driverLicenseStatusTv.setText(R.string.qualified);
			} else {
				driverLicenseStatusIv.setImageResource(R.mipmap.register_fail);
				driverLicenseStatusTv.setText(R.string.unqualified);
			}

		}
		if (jsonGetCarMessage.contains("carpictureStatus")) {
			boolean status = carMessageBean.data.data.carpictureStatus;
			vehiclePhotoStatus.setVisibility(View.VISIBLE);
			if (status) {
				vehiclePhotoStatusIv.setImageResource(R.mipmap.register_ok);
				vehiclePhotoStatusTv.setText(R.string.qualified);
			} else {
				vehiclePhotoStatusIv.setImageResource(R.mipmap.register_fail);
				vehiclePhotoStatusTv.setText(R.string.unqualified);
			}
		}

		// Review state means that at least one image path is present and non-empty, and that not
		// all three status keys are present. For example, a reply with both license paths and no
		// status keys shows "auditing" and locks every control. A reply with all three status keys
		// skips this block, and the next block decides.
		if (((jsonGetCarMessage.contains("vehicleLicense") && !TextUtils.isEmpty(carMessageBean.data.data.vehicleLicense))
				|| (jsonGetCarMessage.contains("drivingLicense") && !TextUtils.isEmpty(carMessageBean.data.data.drivingLicense))
				|| (jsonGetCarMessage.contains("carpicture")) && !TextUtils.isEmpty(carMessageBean.data.data.carpicture))
				&& !(jsonGetCarMessage.contains("vehicleLicenseStatus") && jsonGetCarMessage
						.contains("drivingLicenseStatus") && jsonGetCarMessage.contains("carpictureStatus"))) {
			certification.setText(R.string.auditing);
			message1.setText(R.string.owner_certification_message2);
			rightTv.setTextColor(getResources().getColor(R.color.translucent));
			right.setClickable(false);
			vehicleLicense.setClickable(false);
			driverLicense.setClickable(false);
			vehiclePhoto.setClickable(false);
		}

		// When all three statuses are present, all true means approved and the screen is locked.
		// If any is false, it shows the failure text and leaves the controls clickable, so the
		// user can replace images and submit again.
		if (jsonGetCarMessage.contains("vehicleLicenseStatus") && jsonGetCarMessage.contains("drivingLicenseStatus")
				&& jsonGetCarMessage.contains("carpictureStatus")) {
			boolean vehicleLicenseQualified = carMessageBean.data.data.vehicleLicenseStatus;
			boolean drivingLicenseQualified = carMessageBean.data.data.drivingLicenseStatus;
			boolean carpictureQualified = carMessageBean.data.data.carpictureStatus;
			if (vehicleLicenseQualified && drivingLicenseQualified && carpictureQualified) {
				certification.setText(R.string.authorized);
				message1.setText(R.string.owner_certification_message4);
				rightTv.setTextColor(getResources().getColor(R.color.translucent));
				right.setClickable(false);
				vehicleLicense.setClickable(false);
				driverLicense.setClickable(false);
				vehiclePhoto.setClickable(false);
			} else {
				certification.setText(R.string.audit_failure);
				message1.setText(R.string.owner_certification_message3);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// All three paths must be non-empty. Each path can be a server path kept from
			// vehicle/get or a local path picked in this session, so a user with an existing
			// record can submit without replacing every image.
			if (vehicleLicensePath == null || vehicleLicensePath.equals("") || driverLicensePath == null
					|| driverLicensePath.equals("") || vehiclePhotoPath == null || vehiclePhotoPath.equals("")) {
				ToastUtil.show(context, R.string.incomplete_information);
			} else {
				dialog.show();
				new Thread(new SubmitCarMessage()).start();
			}
			break;
		case R.id.vehicleLicense:
			// The slot is recorded before the popup opens. The popup buttons and selectAlbum read
			// whoClick to choose the request code, and so the slot whose result arrives.
			whoClick = "vehicleLicense";
			showPopWindow();
			break;
		case R.id.driverLicense:
			whoClick = "driverLicense";
			showPopWindow();
			break;
		case R.id.vehiclePhoto:
			whoClick = "vehiclePhoto";
			showPopWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread and hands the reply to the handler with what 2. The vehicle fields
	 * from the intent are appended to the query string, each URL-encoded.
	 */
	class SubmitCarMessage implements Runnable {

		@Override
		public void run() {
			// The type and the four intent strings go in the query string, and the images go as
			// form fields in postForm. The reply is stored in jsonOwnerCertification before what 2
			// is sent.
			String path = Url.MAIN_URL + "vehicle/update?type=" + carTypeId + "&brand=" + Uri.encode(brand) + "&subbrand="
					+ Uri.encode(carModel) + "&color=" + Uri.encode(color) + "&plateNumber=" + Uri.encode(plateNumber);
			// These form names are sent exactly as written. The last, "carPricture", differs from the
			// "carpicture" key read in the get reply.
			String[] paramterName = { "vehicleLicense", "drivingLicense", "carPricture" };
			// The values line up by index with the names above. Each value is whatever path the
			// slot currently holds.
			String[] paramterValue = { vehicleLicensePath, driverLicensePath, vehiclePhotoPath };
			jsonOwnerCertification = Post.postForm(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * Slides the popup content in, then shows the window at the bottom with zero offsets. A
	 * freshly inflated copy of the activity layout is passed as the parent view for
	 * showAtLocation.
	 */
	private void showPopWindow() {
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		View parentView = getLayoutInflater().inflate(R.layout.activity_owner_certification, null);
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the camera/gallery popup once and reuses it for all three slots. The button handlers
	 * read whoClick at tap time.
	 */
	private void initPopWindow() {
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// With a background drawable set, together with the focusable and outside-touchable flags,
		// a touch outside the window or the back key dismisses the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		// A tap on the popup's root layout closes it and clears the slide-in animation, so the
		// next show starts it again.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera request code follows whoClick. If whoClick matches no slot, no
				// activity starts, but the popup is still dismissed.
				Intent intent = new Intent(OwnerCertificationActivity.this, MyCameraActivity.class);
				if (whoClick != null && whoClick.equals("vehicleLicense")) {
					startActivityForResult(intent, SELECT_CAMERA1);
				} else if (whoClick != null && whoClick.equals("driverLicense")) {
					startActivityForResult(intent, SELECT_CAMERA2);
				} else if (whoClick != null && whoClick.equals("vehiclePhoto")) {
					startActivityForResult(intent, SELECT_CAMERA3);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		albumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery picker uses the FINISH codes directly, so its result goes to the
				// FINISH branches of onActivityResult rather than through selectAlbum.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
				intent.setType("image/*");// 查看类型
				if (whoClick != null && whoClick.equals("vehicleLicense")) {
					startActivityForResult(intent, FINISH1);
				} else if (whoClick != null && whoClick.equals("driverLicense")) {
					startActivityForResult(intent, FINISH2);
				} else if (whoClick != null && whoClick.equals("vehiclePhoto")) {
					startActivityForResult(intent, FINISH3);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The slot keeps its previous path, image and
		// badge.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAMERA1:
				// Hides the qualified/unqualified badge, because a new image replaces the one that
				// status described.
				vehicleLicenseStatus.setVisibility(View.INVISIBLE);
				// MyCameraActivity returns the file path in the "path" extra. The full-size file
				// is decoded and rotated by Static.toturn only when readPictureDegree reports
				// exactly 90. Any other angle is shown as decoded, and no thumbnail is made,
				// unlike the gallery branches.
				vehicleLicensePath = data.getStringExtra("path");
				int vehicleLicenseDegree = Static.readPictureDegree(vehicleLicensePath);
				Bitmap vehicleLicenseBitmap = BitmapFactory.decodeFile(vehicleLicensePath);
				if (vehicleLicenseDegree == 90) {
					vehicleLicenseBitmap = Static.toturn(vehicleLicenseBitmap);
				}
				vehicleLicense.setImageBitmap(vehicleLicenseBitmap);
				break;
			case SELECT_CAMERA2:
				driverLicenseStatus.setVisibility(View.INVISIBLE);
				driverLicensePath = data.getStringExtra("path");
				int driverLicenseDegree = Static.readPictureDegree(driverLicensePath);
				Bitmap driverLicenseBitmap = BitmapFactory.decodeFile(driverLicensePath);
				if (driverLicenseDegree == 90) {
					driverLicenseBitmap = Static.toturn(driverLicenseBitmap);
				}
				driverLicense.setImageBitmap(driverLicenseBitmap);
				break;
			case SELECT_CAMERA3:
				vehiclePhotoStatus.setVisibility(View.INVISIBLE);
				vehiclePhotoPath = data.getStringExtra("path");
				int vehiclePhotoDegree = Static.readPictureDegree(vehiclePhotoPath);
				Bitmap vehiclePhotoBitmap = BitmapFactory.decodeFile(vehiclePhotoPath);
				if (vehiclePhotoDegree == 90) {
					vehiclePhotoBitmap = Static.toturn(vehiclePhotoBitmap);
				}
				vehiclePhoto.setImageBitmap(vehiclePhotoBitmap);
				break;
			case SELECT_ALBUM1:
				selectAlbum(data);
				break;
			case SELECT_ALBUM2:
				selectAlbum(data);
				break;
			case SELECT_ALBUM3:
				selectAlbum(data);
				break;
			// The preview bitmap comes from MediaStore. The stored path is then resolved through
			// the DATA column of the same URI, and that file path is what submit sends.
			case FINISH1:
				if (data != null) {
					vehicleLicenseStatus.setVisibility(View.INVISIBLE);
					ContentResolver contentResolver = getContentResolver();
					Uri uri;
					try {
						uri = data.getData();
						Bitmap vehicleLicenseBitmap1 = MediaStore.Images.Media.getBitmap(contentResolver, uri);
						String[] proj = { MediaStore.Images.Media.DATA };
						// The cursor comes from managedQuery, so the activity manages it. It is
						// closed by hand only below API 14.
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						// 获取图片路径所在列的索引
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();
						// 最后根据索引值获取图片路径
						vehicleLicensePath = cursor.getString(column_index);
						if (Build.VERSION.SDK_INT < 14) {
							cursor.close();
						}
						// The rotation check reads the resolved file path. The bitmap is turned
						// only for exactly 90 degrees.
						int pictureDegree = Static.readPictureDegree(vehicleLicensePath);
						if (pictureDegree == 90) {
							vehicleLicenseBitmap1 = Static.toturn(vehicleLicenseBitmap1);
						}
						DisplayMetrics outMetrics = new DisplayMetrics();
						this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
						// The thumbnail side is 300 density-independent pixels. At density 2.0
						// that is 600 x 600 pixels, and at 1.5 it is 450 x 450. extractThumbnail
						// scales the bitmap and center-crops it to that square.
						int thumbnailWidth = Math.round(300 * outMetrics.density);
						int thumbnailHeight = Math.round(300 * outMetrics.density);
						vehicleLicenseBitmap1 = ThumbnailUtils.extractThumbnail(vehicleLicenseBitmap1, thumbnailWidth, thumbnailHeight);
						vehicleLicense.setImageBitmap(vehicleLicenseBitmap1);
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			// Same steps as FINISH1, applied to the driving license slot.
			case FINISH2:
				if (data != null) {
					driverLicenseStatus.setVisibility(View.INVISIBLE);
					ContentResolver contentResolver = getContentResolver();
					Uri uri;
					try {
						uri = data.getData();
						Bitmap driverLicenseBitmap1 = MediaStore.Images.Media.getBitmap(contentResolver, uri);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						driverLicensePath = cursor.getString(column_index);
						if (Build.VERSION.SDK_INT < 14) {
							cursor.close();
						}
						int pictureDegree = Static.readPictureDegree(driverLicensePath);
						if (pictureDegree == 90) {
							driverLicenseBitmap1 = Static.toturn(driverLicenseBitmap1);
						}
						DisplayMetrics outMetrics = new DisplayMetrics();
						this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
						int thumbnailWidth = Math.round(300 * outMetrics.density);
						int thumbnailHeight = Math.round(300 * outMetrics.density);
						driverLicenseBitmap1 = ThumbnailUtils.extractThumbnail(driverLicenseBitmap1, thumbnailWidth, thumbnailHeight);
						driverLicense.setImageBitmap(driverLicenseBitmap1);
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			// Same steps as FINISH1, applied to the vehicle photo slot.
			case FINISH3:
				if (data != null) {
					vehiclePhotoStatus.setVisibility(View.INVISIBLE);
					ContentResolver contentResolver = getContentResolver();
					Uri uri;
					try {
						uri = data.getData();
						Bitmap vehiclePhotoBitmap1 = MediaStore.Images.Media.getBitmap(contentResolver, uri);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						vehiclePhotoPath = cursor.getString(column_index);
						if (Build.VERSION.SDK_INT < 14) {
							cursor.close();
						}
						int pictureDegree = Static.readPictureDegree(vehiclePhotoPath);
						if (pictureDegree == 90) {
							vehiclePhotoBitmap1 = Static.toturn(vehiclePhotoBitmap1);
						}
						DisplayMetrics outMetrics = new DisplayMetrics();
						this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
						int thumbnailWidth = Math.round(300 * outMetrics.density);
						int thumbnailHeight = Math.round(300 * outMetrics.density);
						vehiclePhotoBitmap1 = ThumbnailUtils.extractThumbnail(vehiclePhotoBitmap1, thumbnailWidth, thumbnailHeight);
						vehiclePhoto.setImageBitmap(vehiclePhotoBitmap1);
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * Turns a picked URI into a file path and opens CropImageActivity with it in the "path" extra.
	 * The request code is a FINISH code chosen by whoClick, so the crop result is handled by the
	 * FINISH branches, which read data.getData().
	 */
	private void selectAlbum(Intent data) {
		Uri uri = null;
		if (data != null && data.getData() != null) {
			uri = data.getData();
		}
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("path", path);
			if (whoClick != null && whoClick.equals("vehicleLicense")) {
				startActivityForResult(intent, FINISH1);
			} else if (whoClick != null && whoClick.equals("driverLicense")) {
				startActivityForResult(intent, FINISH2);
			} else if (whoClick != null && whoClick.equals("vehiclePhoto")) {
				startActivityForResult(intent, FINISH3);
			}
		} else {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("path", uri.getPath());
			if (whoClick != null && whoClick.equals("vehicleLicense")) {
				startActivityForResult(intent, FINISH1);
			} else if (whoClick != null && whoClick.equals("driverLicense")) {
				startActivityForResult(intent, FINISH2);
			} else if (whoClick != null && whoClick.equals("vehiclePhoto")) {
				startActivityForResult(intent, FINISH3);
			}
		}
	}

	/**
	 * The lifecycle overrides below only call the superclass and add no behavior.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
