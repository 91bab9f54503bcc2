/*
 * Lets the user fill in a real name, an ID card number and three ID photos, shows any record the
 * server already holds, and submits the form. onCreate builds the views and the bottom popup, then
 * starts GetMessage on a worker thread; its reply reaches the main-thread handler as what=1, which
 * fills the form through updateInterface. Tapping a photo records the slot in whoClick and opens
 * the popup. Camera or gallery results come back through onActivityResult, with gallery picks
 * going through a crop screen first, and end up in the matching idcardpictuerNPath field. Submit
 * checks the form, SubmitMessage posts it, and the handler's what=2 branch locks the form on
 * success.
 */
package com.cyranex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.customCamera.MyCameraActivity;
import com.cyranex.util.headimg.CropImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for back, the three photo views and the right-hand
 * title-bar area; onClick dispatches on the view id.
 */
public class CourierCertificationActivity extends Activity implements OnClickListener {
	private EditText realName, idCardNumber;
	private Context context;
	private Dialog dialog, loadingDialog;
	private TextView submit;
	private LinearLayout back, right;
	private ImageView idcardpictuer1, idcardpictuer2, idcardpictuer3;
	private LinearLayout idcardpictuer1Status, idcardpictuer2Status, idcardpictuer3Status;
	private ImageView idcardpictuer1StatusIv, idcardpictuer2StatusIv, idcardpictuer3StatusIv;
	private TextView idcardpictuer1StatusTv, idcardpictuer2StatusTv, idcardpictuer3StatusTv;
	/**
	 * Raw response bodies from the two background requests. Each is assigned on a worker thread
	 * just before that thread sends its handler message, so the handler reads it after the request
	 * has returned.
	 */
	private String jsonCourierCerification, jsonGetMessage;
	/**
	 * Used only to store isLogin = "1" when the server answers ERR_001.
	 */
	private ACache cache;

	/**
	 * init must run before Listener, because Listener attaches to views found in init and
	 * loadingDialog is created there before it is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier_certification);
		context = this;
		// Only warns; the fetch below is started whether or not a network is present.
		if (!Static.isConnectNetWork(context)) {
			// 无网络
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		init();
		Listener();
		// Stays up until handler case 1 dismisses it after GetMessage finishes.
		loadingDialog.show();
		new Thread(new GetMessage()).start();
	}

	private void Listener() {
		back.setOnClickListener(this);
		idcardpictuer1.setOnClickListener(this);
		idcardpictuer2.setOnClickListener(this);
		idcardpictuer3.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.courier_certification);
		// The whole right-hand area, not the submit text, receives the submit click, so making it
		// unclickable is how the form is locked.
		right = (LinearLayout) findViewById(R.id.right);
		submit = (TextView) findViewById(R.id.rightTv);
		submit.setText(R.string.submit);
		submit.setVisibility(View.VISIBLE);
		realName = (EditText) findViewById(R.id.realName);
		idCardNumber = (EditText) findViewById(R.id.idCardNumber);
		idcardpictuer1 = (ImageView) findViewById(R.id.idcardpictuer1);
		idcardpictuer2 = (ImageView) findViewById(R.id.idcardpictuer2);
		idcardpictuer3 = (ImageView) findViewById(R.id.idcardpictuer3);
		idcardpictuer1Status = (LinearLayout) findViewById(R.id.idcardpictuer1Status);
		idcardpictuer1StatusIv = (ImageView) findViewById(R.id.idcardpictuer1StatusIv);
		idcardpictuer1StatusTv = (TextView) findViewById(R.id.idcardpictuer1StatusTv);
		idcardpictuer2Status = (LinearLayout) findViewById(R.id.idcardpictuer2Status);
		idcardpictuer2StatusIv = (ImageView) findViewById(R.id.idcardpictuer2StatusIv);
		idcardpictuer2StatusTv = (TextView) findViewById(R.id.idcardpictuer2StatusTv);
		idcardpictuer3Status = (LinearLayout) findViewById(R.id.idcardpictuer3Status);
		idcardpictuer3StatusIv = (ImageView) findViewById(R.id.idcardpictuer3StatusIv);
		idcardpictuer3StatusTv = (TextView) findViewById(R.id.idcardpictuer3StatusTv);
		initPopWindow();
		// dialog covers submission (what=2) and loadingDialog covers the initial fetch (what=1).
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.submiting));
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 后退
			finish();
			break;
		case R.id.idcardpictuer1:
			// whoClick tells the popup buttons which request code to use: 1-3 for the camera or
			// 4-6 for the gallery, matching the slot number.
			whoClick = "idcardpictuer1";
			showPopWindow();
			break;
		case R.id.idcardpictuer2:
			whoClick = "idcardpictuer2";
			showPopWindow();
			break;
		case R.id.idcardpictuer3:
			whoClick = "idcardpictuer3";
			showPopWindow();
			break;
		case R.id.right:
			// 提交
			String idcardNumberStr = idCardNumber.getText().toString();
			String name = realName.getText().toString();
			// All five values are required. A photo counts as present if its path holds either a
			// local file path from camera or crop, or the server-relative path filled in by
			// updateInterface.
			if (idcardNumberStr.equals("") || name.equals("") || idcardpictuer1Path == null || idcardpictuer1Path.equals("")
					|| idcardpictuer2Path == null || idcardpictuer2Path.equals("") || idcardpictuer3Path == null
					|| idcardpictuer3Path.equals("")) {
				// 信息不完整
				ToastUtil.show(context, R.string.incomplete_information);
			} else {
				// The worker gets the ID number read here but reads the name from realName itself
				// when it runs.
				if (Static.isidCard(idcardNumberStr)) {
					// 上传资料
					dialog.show();
					new Thread(new SubmitMessage(idcardNumberStr)).start();
				} else {
					// 身份证验证失败
					ToastUtil.show(context, R.string.idcard_error);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Key presence is tested with substring checks on the raw text, then values are read from the
	 * nested data.data object. A key name that appears anywhere in the text counts as present. A
	 * JSONException from any read skips every update after it.
	 */
	private void updateInterface(String jsonGetMessage) {
		try {
			JSONObject jo = new JSONObject(jsonGetMessage);
			// 身份证姓名
			if (jsonGetMessage.contains("idname")) {
				String idname = jo.getJSONObject("data").getJSONObject("data").getString("idname");
				realName.setText(idname);
			}
			// 身份证号码
			if (jsonGetMessage.contains("idcardNumber")) {
				String idcardNumberStr = jo.getJSONObject("data").getJSONObject("data").getString("idcardNumber");
				idCardNumber.setText(idcardNumberStr);
			}
			// 身份证照片1
			if (jsonGetMessage.contains("idcardpictuer1")) {
				idcardpictuer1Path = jo.getJSONObject("data").getJSONObject("data").getString("idcardpictuer1");
				if (idcardpictuer1Path != null && !idcardpictuer1Path.equals("")) {
					// Backslashes become forward slashes before the path is appended to
					// Url.IMAGE_URL; for example "up\x.jpg" becomes "up/x.jpg". The path is stored
					// in this form, and submit resends it that way.
					idcardpictuer1Path = idcardpictuer1Path.replace("\\", "/");
					String idcardpictuer1URL = Url.IMAGE_URL + idcardpictuer1Path;
					ImageLoaderHelper.getInstance(context).displayImage(idcardpictuer1URL, idcardpictuer1,
							ImageLoaderHelper.getOptions2());
				} else {
					// An empty value shows the placeholder, and the path stays "", so the submit
					// check treats this slot as missing.
					idcardpictuer1.setImageResource(R.mipmap.idcardpictuer1);
				}
			}
			// 身份证照片2
			if (jsonGetMessage.contains("idcardpictuer2")) {
				idcardpictuer2Path = jo.getJSONObject("data").getJSONObject("data").getString("idcardpictuer2");
				if (idcardpictuer2Path != null && !idcardpictuer2Path.equals("")) {
					idcardpictuer2Path = idcardpictuer2Path.replace("\\", "/");
					String idcardpictuer2URL = Url.IMAGE_URL + idcardpictuer2Path;
					ImageLoaderHelper.getInstance(context).displayImage(idcardpictuer2URL, idcardpictuer2,
							ImageLoaderHelper.getOptions2());
				} else {
					idcardpictuer2.setImageResource(R.mipmap.idcardpictuer2);
				}
			}
			// 身份证照片3
			if (jsonGetMessage.contains("idcardpictuer3")) {
				idcardpictuer3Path = jo.getJSONObject("data").getJSONObject("data").getString("idcardpictuer3");
				if (idcardpictuer3Path != null && !idcardpictuer3Path.equals("")) {
					idcardpictuer3Path = idcardpictuer3Path.replace("\\", "/");
					String idcardpictuer3URL = Url.IMAGE_URL + idcardpictuer3Path;
					ImageLoaderHelper.getInstance(context).displayImage(idcardpictuer3URL, idcardpictuer3,
							ImageLoaderHelper.getOptions2());
				} else {
					idcardpictuer3.setImageResource(R.mipmap.idcardpictuer3);
				}
			}
			// 身份证审核状态
			if (jsonGetMessage.contains("idcardStatus")) {
				// One boolean drives all three badges; the photos share a single review result.
				boolean idcardStatus = jo.getJSONObject("data").getJSONObject("data").getBoolean("idcardStatus");
				// 身份证照片1
				idcardpictuer1Status.setVisibility(View.VISIBLE);
				if (!idcardStatus) {
					idcardpictuer1StatusIv.setImageResource(R.mipmap.register_fail);
					idcardpictuer1StatusTv.setText(R.string.unqualified);
				} else {
					idcardpictuer1StatusIv.setImageResource(R.mipmap.register_ok);
					idcardpictuer1StatusTv.setText(R.string.qualified);
				}
				idcardpictuer2Status.setVisibility(View.VISIBLE);
				// 身份证照片2
				if (!idcardStatus) {
					idcardpictuer2StatusIv.setImageResource(R.mipmap.register_fail);
					idcardpictuer2StatusTv.setText(R.string.unqualified);
				} else {
					idcardpictuer2StatusIv.setImageResource(R.mipmap.register_ok);
					idcardpictuer2StatusTv.setText(R.string.qualified);
				}
				idcardpictuer3Status.setVisibility(View.VISIBLE);
				// 身份证照片3
				if (!idcardStatus) {
					idcardpictuer3StatusIv.setImageResource(R.mipmap.register_fail);
					idcardpictuer3StatusTv.setText(R.string.unqualified);
				} else {
					idcardpictuer3StatusIv.setImageResource(R.mipmap.register_ok);
					idcardpictuer3StatusTv.setText(R.string.qualified);
				}
				// 如果审核合格
				if (idcardStatus) {
					realName.setEnabled(false);
					idCardNumber.setEnabled(false);
					idcardpictuer1.setClickable(false);
					idcardpictuer2.setClickable(false);
					idcardpictuer3.setClickable(false);
					submit.setTextColor(getResources().getColor(R.color.graydark));
					right.setClickable(false);
				}
			}
			// 如果没有审核状态，但是身份证照片任一不为空，就禁用提交
			if (!jsonGetMessage.contains("idcardStatus")) {
				if ((jsonGetMessage.contains("idcardpictuer1") && !idcardpictuer1Path.equals(""))
						|| (jsonGetMessage.contains("idcardpictuer2") && !idcardpictuer2Path.equals(""))
						|| (jsonGetMessage.contains("idcardpictuer3") && !idcardpictuer3Path.equals(""))) {
					submit.setTextColor(getResources().getColor(R.color.graydark));
					right.setClickable(false);
					realName.setEnabled(false);
					idCardNumber.setEnabled(false);
					idcardpictuer1.setClickable(false);
					idcardpictuer2.setClickable(false);
					idcardpictuer3.setClickable(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread. what=1 carries the fetch result and what=2 the submit result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingDialog.dismiss();
				if (jsonGetMessage != null && !jsonGetMessage.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonGetMessage);
						// Status 0 is success. Status 1 carries an error code in message, mapped
						// to a local string where known. Any other status shows the message text
						// as it stands.
						int status = jo.getInt("status");
						if (status == 0) {
							// 更新界面
							updateInterface(jsonGetMessage);
						} else if (status == 1) {
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// Besides the toast, ERR_001 records isLogin = "1" in the cache.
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
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			case 2:
				dialog.dismiss();
				// Same status scheme as case 1, except a status other than 0 or 1 only dismisses
				// the dialog. Success applies the same lock as an approved record.
				if (jsonCourierCerification != null && !jsonCourierCerification.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonCourierCerification);
						int status = jo.getInt("status");
						if (status == 0) {
							// 提交成功
							ToastUtil.show(context, getResources().getString(R.string.submit_success));
							submit.setTextColor(getResources().getColor(R.color.graydark));
							right.setClickable(false);
							realName.setEnabled(false);
							idCardNumber.setEnabled(false);
							idcardpictuer1.setClickable(false);
							idcardpictuer2.setClickable(false);
							idcardpictuer3.setClickable(false);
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
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread, reads the fields, posts them, then signals the handler with what=2.
	 */
	class SubmitMessage implements Runnable {
		private String idcardNumberStr;

		public SubmitMessage(String idcardNumberStr) {
			super();
			this.idcardNumberStr = idcardNumberStr;
		}

		@Override
		public void run() {
			String name = realName.getText().toString();
			// type=3 is part of the update URL. The five names pair by index with the five values,
			// and the picture values are sent exactly as held in the path fields.
			String path = Url.MAIN_URL + "vehicle/update?type=3";
			String[] paramterName = { "idname", "idcardNumber", "idcardpictuer1", "idcardpictuer2", "idcardpictuer3" };
			String[] paramterValue = { name, idcardNumberStr, idcardpictuer1Path, idcardpictuer2Path, idcardpictuer3Path };
			jsonCourierCerification = Post.postForm(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Fetches the stored record using a single empty name/value pair, then signals the handler
	 * with what=1.
	 */
	class GetMessage implements Runnable {
		public void run() {
			String path = Url.MAIN_URL + "vehicle/get";
			String[] paramterName = { "" };
			String[] paramterValue = { "" };
			jsonGetMessage = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	// 创建一个PopupWindow
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * One of "idcardpictuer1" to "idcardpictuer3", or null before any photo tap; the popup buttons
	 * and selectAlbum compare it to choose request codes.
	 */
	private String whoClick = null;

	// 弹出pop
	private void showPopWindow() {
		// The slide-in animation is replayed on each show. The popup is anchored to the bottom of
		// a freshly inflated copy of the screen layout.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		View parentView = getLayoutInflater().inflate(R.layout.activity_courier_certification, null);
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	private void initPopWindow() {
		// 初始化PopupWindow
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

		Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);

		// Tapping the popup's backdrop closes it without choosing a source.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The camera screen returns the saved file path in the "path" extra, read in
				// onActivityResult.
				Intent intent = new Intent(CourierCertificationActivity.this, MyCameraActivity.class);
				if (whoClick != null && whoClick.equals("idcardpictuer1")) {
					startActivityForResult(intent, SELECT_CAMERA1);
				} else if (whoClick != null && whoClick.equals("idcardpictuer2")) {
					startActivityForResult(intent, SELECT_CAMERA2);
				} else if (whoClick != null && whoClick.equals("idcardpictuer3")) {
					startActivityForResult(intent, SELECT_CAMERA3);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		albumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				if (whoClick != null && whoClick.equals("idcardpictuer1")) {
					startActivityForResult(intent, SELECT_ALBUM1);
				} else if (whoClick != null && whoClick.equals("idcardpictuer2")) {
					startActivityForResult(intent, SELECT_ALBUM2);
				} else if (whoClick != null && whoClick.equals("idcardpictuer3")) {
					startActivityForResult(intent, SELECT_ALBUM3);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	// 请求码
	public static final int SELECT_CAMERA1 = 1;
	public static final int SELECT_CAMERA2 = 2;
	public static final int SELECT_CAMERA3 = 3;
	/**
	 * Codes 1-3 tag camera results, 4-6 gallery picks and 7-9 crop results, and the last digit of
	 * each constant names the photo slot.
	 */
	public static final int SELECT_ALBUM1 = 4;
	public static final int SELECT_ALBUM2 = 5;
	public static final int SELECT_ALBUM3 = 6;
	public static final int FINISH1 = 7;
	public static final int FINISH2 = 8;
	public static final int FINISH3 = 9;
	// 身份证照片路径
	private String idcardpictuer1Path = null;
	private String idcardpictuer2Path = null;
	private String idcardpictuer3Path = null;

	/**
	 * Only RESULT_OK is handled, so a cancelled capture, pick or crop leaves the slot unchanged.
	 * Example: tapping photo 2 and choosing the gallery sends request 5, then selectAlbum starts
	 * the crop with 8, and FINISH2 stores the cropped path in idcardpictuer2Path.
	 */
	@TargetApi(16)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case SELECT_CAMERA1:
				idcardpictuer1Path = data.getStringExtra("path");
				bitmap = BitmapFactory.decodeFile(idcardpictuer1Path);
				// decodeFile returns null for an unreadable file; the view then keeps its old
				// image, but the path is still replaced.
				if (bitmap != null) {
					idcardpictuer1.setImageBitmap(bitmap);
				}
				break;
			case SELECT_CAMERA2:
				idcardpictuer2Path = data.getStringExtra("path");
				bitmap = BitmapFactory.decodeFile(idcardpictuer2Path);
				idcardpictuer2.setImageBitmap(bitmap);
				break;
			case SELECT_CAMERA3:
				idcardpictuer3Path = data.getStringExtra("path");
				bitmap = BitmapFactory.decodeFile(idcardpictuer3Path);
				idcardpictuer3.setImageBitmap(bitmap);
				break;
			case SELECT_ALBUM1:
				// Setting whoClick from the request code ties the crop request to the slot that
				// began the pick, regardless of later taps.
				whoClick = "idcardpictuer1";
				selectAlbum(data);
				break;
			case SELECT_ALBUM2:
				whoClick = "idcardpictuer2";
				selectAlbum(data);
				break;
			case SELECT_ALBUM3:
				whoClick = "idcardpictuer3";
				selectAlbum(data);
				break;
			case FINISH1:
				if (data != null) {
					idcardpictuer1Path = data.getStringExtra("path");
					bitmap = BitmapFactory.decodeFile(idcardpictuer1Path);
					if (bitmap != null) {
						idcardpictuer1.setImageBitmap(bitmap);
					}
				}
				break;
			case FINISH2:
				if (data != null) {
					idcardpictuer2Path = data.getStringExtra("path");
					bitmap = BitmapFactory.decodeFile(idcardpictuer2Path);
					idcardpictuer2.setImageBitmap(bitmap);
				}
				break;
			case FINISH3:
				if (data != null) {
					idcardpictuer3Path = data.getStringExtra("path");
					bitmap = BitmapFactory.decodeFile(idcardpictuer3Path);
					idcardpictuer3.setImageBitmap(bitmap);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns a picked image URI into a file path and opens CropImageActivity with it, using FINISH1
	 * to FINISH3 as chosen by whoClick.
	 */
	private void selectAlbum(Intent data) {
		String path = null;
		Intent intent = null;
		Uri uri = null;

		if (data != null) {
			if (data.getData() != null) {
				uri = data.getData();
			}
		}
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			// Only the first row is read, since one URI names one image.
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("path", path);
			if (whoClick != null && whoClick.equals("idcardpictuer1")) {
				startActivityForResult(intent, FINISH1);
			} else if (whoClick != null && whoClick.equals("idcardpictuer2")) {
				startActivityForResult(intent, FINISH2);
			} else if (whoClick != null && whoClick.equals("idcardpictuer3")) {
				startActivityForResult(intent, FINISH3);
			}
		} else {
			intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("path", uri.getPath());
			if (whoClick != null && whoClick.equals("idcardpictuer1")) {
				startActivityForResult(intent, FINISH1);
			} else if (whoClick != null && whoClick.equals("idcardpictuer2")) {
				startActivityForResult(intent, FINISH2);
			} else if (whoClick != null && whoClick.equals("idcardpictuer3")) {
				startActivityForResult(intent, FINISH3);
			}
		}
	}
}
