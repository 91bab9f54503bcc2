/*
 * Collects the goods name, recipient, phone number, optional message and photos for a delivery
 * order, then submits them with the route, time and price values passed in the launching Intent.
 * Tapping next step checks the cached "isLogin" flag and the form fields, shows a loading dialog
 * and runs DeliveryAppointment on a background thread. That thread posts the form and the photo
 * paths in file_list, then sends message 1 to the handler, which reads the JSON reply on the main
 * thread. Photos come from the camera through onActivityResult or from AlbumActivity, and they are
 * held in the static Bimp.tempSelectBitmap and file_list lists. On success it opens
 * NotifyOwnerActivity and closes both this screen and Delivery1Activity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.EndPosition;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.autoScrollViewPager.AutoScrollViewPager;
import com.cyranex.util.autoScrollViewPager.CycleAdapter;
import com.cyranex.util.cameraalbum.AlbumActivity;
import com.cyranex.util.cameraalbum.BigPictureActivity;
import com.cyranex.util.cameraalbum.Bimp;
import com.cyranex.util.cameraalbum.FileSave;
import com.cyranex.util.cameraalbum.ImageCompress;
import com.cyranex.util.cameraalbum.ImageItem;
import com.cyranex.util.cameraalbum.PictureGridAdapter;
import com.cyranex.util.cameraalbum.Urls;
import com.cyranex.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Delivery2Activity extends Activity implements View.OnClickListener {

	private TextView takeWords;
	public static final int REQUEST_BOOK = 1;
	public static final int REQUEST_LEAVE_MESSAGE = 3;//留言

	private LinearLayout back, who, nextStep, leaveMessage;

	private Context context;
	private EditText thingName, sentWho, telephone;
	private Dialog dialog;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Only what 1 is acted on: it ends the wait begun in onClick by dismissing the
	 * dialog and re-enabling nextStep before it reads the reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				nextStep.setClickable(true);
				// A null or empty reply from Post.postForm counts as a server failure.
				if (jsonDeliveryAppointent == null || jsonDeliveryAppointent.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jo = new JSONObject(jsonDeliveryAppointent);
						int status = jo.getInt("status");
						// Status 0 is success, and the order id sits two levels deep, e.g.
						// {"status":0,"data":{"data":{"orderId":123}}} gives orderId "123".
						if (status == 0) {
							String orderId = "" + jo.getJSONObject("data").getJSONObject("data").getLong("orderId");
							// Always 0 here; NotifyOwnerActivity receives it as a long extra.
							long timeDifference = 0;
							Intent appointmentIntent = new Intent(Delivery2Activity.this, NotifyOwnerActivity.class);
							appointmentIntent.putExtra("orderId", orderId);
							appointmentIntent.putExtra("timeDifference", timeDifference);
							// Both values were set by DeliveryAppointment.run before it sent the
							// message, so they match what was posted to the server.
							appointmentIntent.putExtra("timeStamp", launchTimeStamp);
							appointmentIntent.putExtra("timeType", launchDateSuppleMent);
							double price = getIntent().getDoubleExtra("price", 0);
							appointmentIntent.putExtra("price", price);
							startActivity(appointmentIntent);
							// Delivery1Activity may already be gone, so its static instance is
							// checked before it is finished.
							if (Delivery1Activity.instance != null) {
								Delivery1Activity.instance.finish();
							}
							finish();
							// The static photo lists are cleared after success so the next order
							// starts with an empty grid.
							Bimp.tempSelectBitmap.clear();
							file_list.clear();
							adapter.notifyDataSetChanged();
						} else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// Marks the user as logged out; the next tap on next step only
								// proceeds when "isLogin" is "0", so it opens LoginActivity
								// instead.
								cache.put("isLogin", "1");
								break;
							case "ERR_002":
								ToastUtil.show(context, R.string.err_003);
								break;
							default:
								// An unknown error code is shown to the user as the raw server
								// text.
								ToastUtil.show(context, message);
								break;
							}
						} else {
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Written by the DeliveryAppointment thread and read by the handler only after message 1
	 * arrives.
	 */
	private String jsonDeliveryAppointent;
	private long launchTimeStamp;
	private String launchDateSuppleMent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery2);
		context = this;
		// This check only warns; the screen is still built and a submit can still be tried.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		// init must run first, because Listener attaches click handlers to views that init looks
		// up.
		init();
		Listener();
	}

	private void Listener() {
		back.setOnClickListener(this);
		who.setOnClickListener(this);
		leaveMessage.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last photo, at index tempSelectBitmap.size(), is the add
				// button. A tap on an existing photo shows it large.
				if (position == Bimp.tempSelectBitmap.size()) {
					adapter.setCheck(false);
					// 选择拍照或相册
					ll_popup.startAnimation(AnimationUtils.loadAnimation(Delivery2Activity.this, R.anim.activity_translate_in));
					View parentView = getLayoutInflater().inflate(R.layout.activity_delivery1, null);
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					startActivity(new Intent(context, BigPictureActivity.class).putExtra("position", position));
				}
			}
		});
		// Shakes every visible cell and sets delete mode from each cell's delete icon, so the
		// state applied last comes from the last child. Returning true consumes the long press so
		// no item click follows it.
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake_x);
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					ImageView deleteIcon = (ImageView) child.findViewById(R.id.delete);
					ImageView image = (ImageView) child.findViewById(R.id.item_grida_image);
					image.startAnimation(shakeAnim);

					if (deleteIcon.getVisibility() == View.GONE) {
						adapter.setCheck(true);
					} else {
						adapter.setCheck(false);
					}
				}
				return true;
			}
		});

	}

	private ACache cache;
	/**
	 * These are static, so they outlive this Activity instance; file_list holds the absolute paths
	 * of the photos that will be uploaded.
	 */
	public static NoScrollGridView gv;
	private ImageView current_img;
	public static Bitmap bimap;
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * Camera shots are written under DCIM/Camera on external storage, and onActivityResult
	 * rebuilds the same path from the saved file name.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_SDCARD, "DCIM/Camera");
	public static String localTempImageFileName;
	public static ArrayList<String> file_list = new ArrayList<String>();
	public static PictureGridAdapter adapter;

	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Index of the banner dot that is currently enabled, so onPageSelected can switch it off.
	 */
	private int prePosition = 0;

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.activity_delivery_title);

		dot = (LinearLayout) findViewById(R.id.dot);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
		// Needs dot and autoScrollViewPager to be assigned, which the two lines above do.
		getAdViewPager();
		thingName = (EditText) findViewById(R.id.thingName);
		who = (LinearLayout) findViewById(R.id.who);
		sentWho = (EditText) findViewById(R.id.sentWho);
		telephone = (EditText) findViewById(R.id.telephone);
		leaveMessage = (LinearLayout) findViewById(R.id.leaveMessage);
		takeWords = (TextView) findViewById(R.id.takeWords);
		// 拍照
		bimap = BitmapFactory.decodeResource(getResources(), R.mipmap.add_picture);
		gv = (NoScrollGridView) findViewById(R.id.no_scrollgv);
		adapter = new PictureGridAdapter(context);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setAdapter(adapter);
		initpicPopWindow();

		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.appointmenting));
	}

	private List<ImageView> imageList;
	private LinearLayout dot;
	private AutoScrollViewPager autoScrollViewPager;

	private void getAdViewPager() {
		imageList = new ArrayList<ImageView>();
		// One dot is added per banner, each 20 by 20 pixels with a left margin of 15. All dots
		// start disabled and only the first is enabled after the loop.
		int[] image = { R.mipmap.send_banner1, R.mipmap.send_banner2, R.mipmap.send_banner3 };
		for (int imageRes : image) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(imageRes);
			imageList.add(iv);
			View pointView = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.leftMargin = 15;
			pointView.setLayoutParams(params);
			pointView.setBackgroundResource(R.drawable.selector_dots);
			pointView.setEnabled(false);
			dot.addView(pointView);
		}
		CycleAdapter cyclePageAdapter = new CycleAdapter(imageList);
		autoScrollViewPager.setAdapter(cyclePageAdapter);
		// Pages advance every 4000 ms and wrap around because cycling is on.
		autoScrollViewPager.setInterval(4000);
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCycle(true);
		dot.getChildAt(0).setEnabled(true);
		autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				dot.getChildAt(prePosition).setEnabled(false);
				// The position is reduced modulo the image count, e.g. position 4 with 3 banners
				// lights dot 1 and stores 1 in prePosition.
				dot.getChildAt(position % imageList.size()).setEnabled(true);
				prePosition = position % imageList.size();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initpicPopWindow() {
		// A full-width popup that holds the camera and album choices; it is focusable and
		// outside-touchable so a tap outside closes it.
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		// A tap on the popup's backdrop closes it and stops the slide-in animation started in the
		// grid click listener.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.item_freequstions_gridview, null);
				current_img = (ImageView) view.findViewById(R.id.item_grida_image);
				// If external storage is not mounted, no camera is launched, but the popup is
				// still closed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// The file name is the current time in milliseconds plus ".jpg". It is
						// also cached so onActivityResult can recover it when the static field is
						// empty on return.
						localTempImageFileName = String.valueOf((new Date()).getTime()) + ".jpg";
						cache.put("localTempImageFileName", localTempImageFileName);
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						// Saved so onActivityResult can fall back to this URI when the camera
						// returns no data URI.
						Urls.setPhotoUri(u);
						startActivityForResult(intent, FLAG_CHOOSE_PHOTO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 相册
				Intent intent = new Intent(Delivery2Activity.this, AlbumActivity.class);
				// Started without a result request, so nothing from the album comes back through
				// onActivityResult.
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Leaving the screen also drops the static photo lists so they don't carry into the
			// next order.
			finish();
			Bimp.tempSelectBitmap.clear();
			file_list.clear();
			break;
		case R.id.who:
			// 联系人
			Intent deliveryMobileBook = new Intent(this, ContactsActivity.class);
			startActivityForResult(deliveryMobileBook, REQUEST_BOOK);
			break;
		case R.id.leaveMessage:
			// 留言
			Intent leaveMessageIntent = new Intent(this, LeaveMessageActivity.class);
			leaveMessageIntent.putExtra("delivery", "delivery");
			leaveMessageIntent.putExtra("leaveMessage", leaveMessageStr);
			startActivityForResult(leaveMessageIntent, REQUEST_LEAVE_MESSAGE);
			break;
		case R.id.nextStep:
			// 下一步
			String isLogin = cache.getAsString("isLogin");
			// Only the exact value "0" counts as logged in; a missing or other value opens
			// LoginActivity.
			if (isLogin != null && isLogin.equals("0")) {
				String thingNameStr = thingName.getText().toString();
				String sentNameStr = sentWho.getText().toString();
				String telephoneStr = telephone.getText().toString();
				// The checks run in order: phone not empty, then a valid mobile number, then goods
				// name and recipient both filled, each failure showing its own toast.
				if (!telephoneStr.equals("")) {
					if (Static.isMobileNum(telephoneStr)) {
						if (!thingNameStr.equals("") && !sentNameStr.equals("")) {
							// The button stays disabled and the dialog stays up until the handler
							// gets message 1, which blocks duplicate submissions.
							nextStep.setClickable(false);
							dialog.show();
							new Thread(new DeliveryAppointment()).start();
						} else {
							ToastUtil.show(context, R.string.incomplete_information1);
						}
					} else {
						ToastUtil.show(context, R.string.phone_number_is_not_correct);
					}
				} else {
					ToastUtil.show(context, R.string.phone_number_is_empty);
				}
			} else {
				Intent noLoginIntent = new Intent(this, LoginActivity.class);
				startActivity(noLoginIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread; it reads the launching Intent's extras and the current EditText
	 * text, stores the time values for the handler and performs the blocking post.
	 */
	class DeliveryAppointment implements Runnable {
		@Override
		public void run() {
			Bundle bundle = getIntent().getExtras();
			launchTimeStamp = bundle.getLong("launchTimeStamp");
			launchDateSuppleMent = bundle.getString("timeType");
			String weightStr = bundle.getString("weight");
			String startLocation = bundle.getString("startLocation");
			String endLocation = bundle.getString("endLocation");
			String startAddress = bundle.getString("startAddress");
			// A missing house number defaults to the empty string rather than null.
			String startHouseNumber = bundle.getString("startHouseNumber","");
			String endAddress = bundle.getString("endAddress");
			String endHouseNumber = bundle.getString("endHouseNumber","");
			String reachType = bundle.getString("reachType");
			// Missing promo values become "0" for the fee and "-1" for the card id.
			String promoFee = "" + bundle.getInt("promoFee", 0);
			String promoCardId = "" + bundle.getInt("promoCardId", -1);
			String distanceStr = bundle.getString("distance");
			// The double is sent in its string form, e.g. 12.5 gives "12.5", and a missing price
			// gives "0.0".
			String price = bundle.getDouble("price") + "";
			String rangeFlag = bundle.getString("rangeFlag");
			String thingNameStr = thingName.getText().toString();
			String sentNameStr = sentWho.getText().toString();
			String telephoneStr = telephone.getText().toString();
			String localZone = "";
			// localZone stays empty unless EndPosition.townShip has been set.
			if (EndPosition.townShip != null){
				localZone = EndPosition.townShip;
			}

			// The two arrays below pair by index, with 21 entries each, so a field added to one
			// must go at the same index in the other. thankFee is always sent as "0", and the
			// message text goes as explainText.
			String path = Url.MAIN_URL + "order/create?orderType=1";
			// 参数名
			String[] paramterName = new String[] { "launchDate", "launchDateSuppleMent", "startLocation", "startAddress","startAddressSupplement",
					"endLocation", "endAddress", "endAddressSupplement", "distance", "price", "thankFee","promoFee","promoCardId", "goodName", "weight","consigneeName",
					"consigneePhone", "explainText", "rangeFlag","localZone", "reachType" };
			// 参数值
			String[] paramterValue = new String[] { launchTimeStamp + "", launchDateSuppleMent, startLocation, startAddress,startHouseNumber,
					endLocation, endAddress,endHouseNumber, distanceStr, price, "0",promoFee, promoCardId, thingNameStr, weightStr, sentNameStr,
					telephoneStr, leaveMessageStr, rangeFlag,localZone, reachType };

			// Each path in file_list is attached under the form field "picture". The reply is
			// stored before the message is sent so the handler sees it.
			jsonDeliveryAppointent = Post.postForm(context, path, paramterName, paramterValue, "picture", file_list);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The value differs from REQUEST_BOOK and REQUEST_LEAVE_MESSAGE, so onActivityResult can tell
	 * the three results apart.
	 */
	private static final int FLAG_CHOOSE_PHOTO = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拾取联系人信息
		if (requestCode == REQUEST_BOOK && resultCode == RESULT_OK) {
			String contactName = data.getStringExtra("contactName");
			sentWho.setText(contactName);
			String phoneNumber = data.getStringExtra("phoneNumber");
			telephone.setText(phoneNumber);
		}

		if (requestCode == REQUEST_LEAVE_MESSAGE && resultCode == RESULT_OK) {
			// The text is kept for two uses: it is passed back when LeaveMessageActivity is
			// reopened, and it is sent as explainText.
			leaveMessageStr = data.getStringExtra("leaveMessage");
			if (!leaveMessageStr.equals("")) {
				takeWords.setText(leaveMessageStr);
			} else if (leaveMessageStr.equals("")) {
				takeWords.setText("");
			}
		}

		if (requestCode == FLAG_CHOOSE_PHOTO && resultCode == RESULT_OK) {// 拍照返回
			Uri uri;
			// The camera's own data URI is preferred; otherwise the URI saved before launch is
			// used.
			if (data != null && data.getData() != null) {
				uri = data.getData();
			} else {
				uri = Urls.getPhotoUri();
			}
			// If the static name was cleared while the camera was open, it is read back from the
			// cache and then removed from it.
			if (localTempImageFileName == null) {
				localTempImageFileName = cache.getAsString("localTempImageFileName");
				cache.remove("localTempImageFileName");
			}
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			String path = f.getAbsolutePath();
			// The rotation is read from the saved file. The image is scaled to fit 200 by 200,
			// passed through compressBitmap with 150, and rotated only when the rotation is
			// exactly 90.
			int degree = Static.readPictureDegree(path);
			ImageCompress compress = new ImageCompress();
			ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
			options.uri = uri;
			options.maxWidth = 200;
			options.maxHeight = 200;
			Bitmap bitmaps = compress.compressFromUri(context, options);
			bitmaps = Static.compressBitmap(bitmaps, 150);
			if (degree == 90) {
				bitmaps = Static.toturn(bitmaps);
			}
			if (bitmaps != null) {
				// The compressed bitmap overwrites the camera file at the same path, and that path
				// is then uploaded.
				FileSave.saveBitmap(path, bitmaps);
			}
			current_img = (ImageView) getLayoutInflater().inflate(R.layout.item_freequstions_gridview, null).findViewById(R.id.item_grida_image);
			current_img.setImageBitmap(bitmaps);
			ImageItem takePhoto = new ImageItem();
			takePhoto.setImagePath(path);
			takePhoto.setBitmap(bitmaps);

			// The path and the ImageItem are added together, so file_list and tempSelectBitmap
			// stay the same length.
			file_list.add(path);
			Bimp.tempSelectBitmap.add(takePhoto);

			// A new adapter replaces the static one so the grid redraws with the added photo and
			// the add cell moves to the new end.
			adapter = new PictureGridAdapter(context);
			gv.setAdapter(adapter);
		}
	}

	/**
	 * Starts empty, so a first visit to LeaveMessageActivity gets "" and orders without a message
	 * send an empty explainText.
	 */
	private String leaveMessageStr = "";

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
