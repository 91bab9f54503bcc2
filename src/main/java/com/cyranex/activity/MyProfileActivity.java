/*
 * Shows the signed-in user's profile and lets the user edit it. On a fresh start it fetches the
 * profile on a worker thread, parses it with Gson and fills the views. The title bar's right
 * button switches between view and edit mode; in edit mode it saves the fields and an optional new
 * portrait as a form post on another worker thread. Both threads store the raw JSON in a field and
 * post message 1 (fetch) or 2 (save) to the main-thread handler, which is where responses update
 * the views. A new portrait comes from the camera or the gallery, passes through
 * CropImageActivity, and its cropped path is kept in headimgPath until the next save.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.cyranex.util.cameraalbum.Urls;
import com.cyranex.util.headimg.CropImageActivity;
import com.cyranex.util.image.CircularImage;
import com.cyranex.util.wheelchoose.ArrayWheelAdapter;
import com.cyranex.util.wheelchoose.OnWheelChangedListener;
import com.cyranex.util.wheelchoose.OnWheelScrollListener;
import com.cyranex.util.wheelchoose.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 */
public class MyProfileActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; FINISH marks the
	 * return from the crop screen.
	 */
	public static final int SELECT_CAMERA = 1;
	public static final int SELECT_ALBUM = 2;
	public static final int FINISH = 3;
	public static final File SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * Camera captures are written into this folder under external storage, which is created on
	 * demand before each capture.
	 */
	public final static File directory = new File(SDCARD, "DCIM/Camera");
	/**
	 * Static name of the last camera capture. It is also stored in ACache under "fileName", so the
	 * photo path can be rebuilt if this field is null when the camera returns.
	 */
	public static String fileName;
	/**
	 * Set to true after a successful save; no code in this class reads it.
	 */
	public static Boolean setProfile = false;		//保存资料状态，true 个人资料已保存过
	private Context context;
	private ACache cache;
	private TextView title, rightTv, username;
	private LinearLayout back,right,myCar;
	private LinearLayout ll_popup;		//修改头像底部弹出框
	private PopupWindow pop = null;
	private CircularImage headImg;		//用户头像
	private View parent;
	/**
	 * Sent as the "gender" form value and changed only by the radio group, so a save made without
	 * touching the group sends "1".
	 */
	private String sexType="1";			//用户性别 ，1：男性，0：女性
	private TextView authorized;				//是否认证
	private EditText name, professional, hometown, signature;
	private TextView age;
	private PopupWindow popupWindowAge;
	private View popupWindowAgeView;
	private WheelView wheelAge;
	/**
	 * Index into Static.AGE_STRING of the last confirmed age; the wheel is positioned from it only
	 * once, when it is built in init.
	 */
	private int ageitem = 0;
	private TextView ageConfirm;
	/**
	 * Stays null until a crop returns a path, so a save without a new picture sends an empty file
	 * list.
	 */
	private String headimgPath = null;		//头像图片的本地路径
	private Bitmap headBitmap = null;
	private List<String>  file;				//上传头像图片使用
	private Dialog loadingDialog, dialog;	//加载动画弹窗
	private String nameStr, ageStr, professionalStr, hometownStr, signatureStr;	//用户填入各个信息
	/**
	 * Written by the worker threads and read by the handler after their message arrives, so each
	 * field is read only once its result is posted.
	 */
	private String jsonMyInformation, jsonMyProfile;					//服务器返回的json
	private RadioGroup radioGroupSex;				//性别选择组
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// headimgPath is read here before the layout exists; the block after init reads it again
		// and decodes it into headImg, which init has looked up by then.
		if(savedInstanceState != null){
			headimgPath = savedInstanceState.getString("headimgPath");
		}
		
		setContentView(R.layout.activity_my_profile);
		
		context = this;
		// A missing connection only shows a toast; the fetch below still starts.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		// init must run before Listener and before the restore block, because both use the views
		// that init looks up.
		init();
		Listener(); 
		
		if(savedInstanceState != null){
			headimgPath = savedInstanceState.getString("headimgPath");
			if(headimgPath != null && !headimgPath.equals("")){
				headBitmap = BitmapFactory.decodeFile(headimgPath);
				headImg.setImageBitmap(headBitmap);
			}
			
			jsonMyInformation = savedInstanceState.getString("jsonMyInformation");
			// The age view is a plain TextView, which by default does not keep its text when the
			// activity is recreated, so it is refilled from data.data.age in the saved JSON;
			// contains("age") is a substring test on the raw text.
			if (jsonMyInformation != null && !jsonMyInformation.equals("") && jsonMyInformation.contains("age")) {
				try {
					JSONObject jo = new JSONObject(jsonMyInformation);
					age.setText(jo.getJSONObject("data").getJSONObject("data").getString("age"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				age.setText("");
			}
			
		} else {
			//显示加载动画，获取个人信息
			loadingDialog.show();
			// The profile is fetched only on a fresh start; a recreated activity reuses the saved
			// JSON.
			new Thread(new GetMyInformation()).start();
		}
	}
	

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		myCar.setOnClickListener(this);
		radioGroupSex.setOnCheckedChangeListener(this);
	}
	
	
	
	private void init() {
		cache = ACache.get(context);
		parent = findViewById(R.id.main);
		//页面标题栏
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.my_profile);
		right = (LinearLayout) findViewById(R.id.right);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.edit);
		//页面主要信息
		headImg = (CircularImage) findViewById(R.id.headImg);
		authorized = (TextView) findViewById(R.id.authorized);
		//个人主要信息
		username = (TextView) findViewById(R.id.userName);		//用户姓名
		name = (EditText) findViewById(R.id.name);				//选填信息
		radioGroupSex = (RadioGroup) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);				//年龄
		professional = (EditText) findViewById(R.id.professional);	//职业
		hometown = (EditText) findViewById(R.id.hometown);		//家乡
		signature = (EditText) findViewById(R.id.signature);	//个性签名
		myCar = (LinearLayout) findViewById(R.id.myCar);
		
		file = new ArrayList<String>();
		initPopWindow();
		
		//年龄选择框	
		popupWindowAgeView = getLayoutInflater().inflate(R.layout.popupwindow_choose_age, null);
		createSetAge_wheel();
		
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.get_information_ing));
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.saveing));
		
	}
	
	
	/**
	 * Every field check below is a substring test on the whole response text, not a key lookup,
	 * followed by an empty check on the bean value; a field that fails is cleared, or for the
	 * portrait replaced by the default image.
	 */
	private void updateInterface(CarMessageBean.CarMessageBean1.CarMessageBean2 information) {
		/**
		 * 根据情况，更新界面
		 */
		
		//头像信息，可能没有，需要进行相应的处理
		if (jsonMyInformation.contains("portrait") && !information.portrait.equals("")) {
			// This local variable hides the field of the same name. Backslashes become forward
			// slashes before the path is appended to Url.IMAGE_URL, and the relative path is
			// cached under "headimgPath", or removed when there is no portrait.
			String headimgPath = information.portrait.replace("\\", "/");
			ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headimgPath, headImg, ImageLoaderHelper.getOptions1());
			cache.put("headimgPath", headimgPath);
		} else {
			headImg.setImageResource(R.mipmap.no_head);
			cache.remove("headimgPath");
		}
		//形象认证
		if (jsonMyInformation.contains("authenticated")) {
			// The badge is shown and styled only when the key is present; otherwise its visibility
			// stays as the layout set it.
			boolean authenticated = information.authenticated;
			authorized.setVisibility(View.VISIBLE);
			if (authenticated == false) {
				authorized.setBackgroundResource(R.drawable.shape_halfround_gray3);
				authorized.setText(R.string.unauthorized);
			} else {
				authorized.setBackgroundResource(R.drawable.shape_halfround_orangelight);
				authorized.setText(R.string.authorized);
			}
		}
		
		//用户昵称 + nickname
		if (jsonMyInformation.contains("nickname") && !information.nickname.equals("")) {
			// gender true adds 先生 to the title name and false adds 女士; the editable field gets the
			// bare nickname, and the radio group and sexType are not set from gender.
			boolean sex = information.gender;
			if (sex == true) {
				username.setText(information.nickname + "先生");
				name.setText(information.nickname);
			} else {
				username.setText(information.nickname + "女士");
				name.setText(information.nickname);
			}
		}
		//年龄
		if (jsonMyInformation.contains("age") && !information.age.equals("")) {
			age.setText(information.age);
		} else {
			age.setText("");
		}
		//职业
		if (jsonMyInformation.contains("occupation") && !information.occupation.equals("")) {
			professional.setText(information.occupation);
		} else {
			professional.setText("");
		}
		//家乡
		if (jsonMyInformation.contains("hometown") && !information.hometown.equals("")) {
			hometown.setText(information.hometown);
		} else {
			hometown.setText("");
		}
		//签名
		if (jsonMyInformation.contains("signature") && !information.signature.equals("")) {
			signature.setText(information.signature);
		} else {
			signature.setText("");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// The mode is read back from the displayed text and compared with the literals "编辑"
			// and "保存", so R.string.edit and R.string.save must show exactly these strings for the
			// toggle to work.
			String buttonText = rightTv.getText().toString();
			if (buttonText != null && buttonText.equals("编辑")) {
				rightTv.setText(R.string.save);
				// The portrait and age click handlers are attached only when edit mode is entered;
				// in view mode these views do nothing when tapped.
				headImg.setOnClickListener(this);
				age.setOnClickListener(this);
				//设置可编辑
				name.setEnabled(true);
				professional.setEnabled(true);
				hometown.setEnabled(true);
				signature.setEnabled(true);
				//设置hint
				radioGroupSex.setVisibility(View.VISIBLE);
				name.setHint(R.string.input);
				name.setHintTextColor(getResources().getColor(R.color.linecolor1));
				age.setHint(R.string.select);
				age.setHintTextColor(getResources().getColor(R.color.linecolor1));
				professional.setHint(R.string.professional_hint);
				professional.setHintTextColor(getResources().getColor(R.color.linecolor1));
				hometown.setHint(R.string.hometown_hint);
				hometown.setHintTextColor(getResources().getColor(R.color.linecolor1));
				signature.setHint(R.string.input);
				signature.setHintTextColor(getResources().getColor(R.color.linecolor1));
				
			} else if (buttonText != null && buttonText.equals("保存")) {
				nameStr = name.getText().toString();
				ageStr = age.getText().toString();
				professionalStr =  professional.getText().toString();
				hometownStr = hometown.getText().toString();
				signatureStr = signature.getText().toString();
				
				//上传服务器
				if (nameStr != null && !nameStr.equals("")) {
					dialog.show();
					// The values are copied into the runnable when the button is tapped, so later
					// edits do not change this request.
					new Thread(new SubmitMyProfile(nameStr, ageStr, professionalStr, hometownStr, signatureStr)).start();
				} else {
					ToastUtil.show(context, R.string.surname_is_empty);
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.headImg:
			// The slide-in animation runs on the popup's inner panel; the panel is cleared again
			// whenever the popup is closed.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_translate_in)); 
			View parentView = getLayoutInflater().inflate(R.layout.activity_my_profile, null);
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.age:
			initPopupWindowAge();
			break;
		case R.id.confirm:
			// Confirm copies the wheel position into ageitem and shows the matching entry, e.g.
			// position 3 shows AGE_STRING[3].
			ageitem = wheelAge.getCurrentItem();
			age.setText(Static.AGE_STRING[ageitem]);
			popupWindowAge.dismiss();
			break;
		case R.id.myCar:
			// 我的座驾
			Intent myCarIntent = new Intent(MyProfileActivity.this, MyCarActivity.class);
			startActivity(myCarIntent);
			break;
		default:
			break;
		}
	}

	
	/***
	 * 个人信息上传服务器子线程
	 */
	class SubmitMyProfile implements Runnable {
		/**
		 * A snapshot of the form taken on the main thread, so the worker thread never reads the
		 * EditTexts.
		 */
		private String name, age, professional, hometown, signature;
		
		public SubmitMyProfile(String name, String age,	String professional,	String hometown, String signature) {
			this.name = name;
			this.age = age;
			this.professional = professional;
			this.hometown = hometown;
			this.signature = signature;
		}

		@Override
		public void run() {
			// A new list is made for each run, so repeated saves do not add the same path twice.
			file = new ArrayList<String>();
			
			if (headimgPath != null) {
				file.add(headimgPath);
			}
			
			String path = Url.MAIN_URL + "user/update";
			// Names and values are paired by position; gender is read from sexType when the thread
			// runs, not when the runnable is built.
			String[] paramterName = new String[] {"nickName", "gender", "age", "occupation", "hometown", "signature"};
			String[] paramterValue = new String[] { name, sexType, age, professional, hometown, signature};
			
			// A blocking call on this worker thread that sends the portrait list under the
			// "portrait" form field; a null or empty result makes the handler show the
			// server-error toast.
			jsonMyProfile = Post.postForm(context, path, paramterName, paramterValue, "portrait", file);
			
			// The result goes to the main thread, where the dialog is closed and the views are
			// updated.
			handler.sendEmptyMessage(2);
		}
	}
	
	
	/***
	 * 获取我的个人信息子线程
	 */
	class GetMyInformation implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/get";
			// The fetch sends no form fields.
			String[] paramterName = new String[] {};
			String[] paramterValue = new String[] {};
			
			jsonMyInformation = Post.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}
	
	
	
	/**
	 * Created while the activity is built on the main thread, so its messages run there and the
	 * views can be touched safely.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取我的个人信息
				loadingDialog.dismiss();
				// A null or empty fetch response only closes the dialog and shows no message,
				// unlike a failed save.
				if (jsonMyInformation != null && !jsonMyInformation.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonMyInformation);
						final int status = jo.getInt("status");
						// Only status 0 updates the screen; any other fetch status is ignored.
						if (status == 0) { 		// 获取信息正常
							Gson gson = new Gson();
							// Gson maps the whole response onto nested beans; the profile fields
							// sit two levels down, under data.data.
							CarMessageBean carMessageBean = gson.fromJson(jsonMyInformation, CarMessageBean.class);
							CarMessageBean.CarMessageBean1.CarMessageBean2 information = carMessageBean.data.data;
							updateInterface(information);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2: //上传个人资料
				dialog.dismiss();
				if (jsonMyProfile != null && !jsonMyProfile.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonMyProfile);
						final int status = jo.getInt("status");
						
						if (status == 0) { 				//正常增加
							// A successful save leaves edit mode by undoing each step that the
							// edit button performs.
							setProfile = true;
							/**重置保存状态*/
							rightTv.setText(R.string.edit);
							// The click handlers stay attached; when edit mode is entered again,
							// setOnClickListener is called again, which makes these views
							// clickable again.
							headImg.setClickable(false);
							age.setClickable(false);
							//设置不可编辑
							name.setEnabled(false);
							professional.setEnabled(false);
							hometown.setEnabled(false);
							signature.setEnabled(false);
							//清除hint
							radioGroupSex.setVisibility(View.GONE);
							age.setHint("");
							name.setHint("");
							professional.setHint("");
							hometown.setHint("");
							signature.setHint("");
							
							ToastUtil.show(context, R.string.save_success);
						} else if (status == 1) { 		// 错误返回
							String message = jo.getString("message");
							if (message.equals("ERR_000")) {
								ToastUtil.show(context, R.string.err_000);
							} else if (message.equals("ERR_001")) {
								ToastUtil.show(context, R.string.err_001);
								cache.put("isLogin", "1");
							} else if (message.equals("ERR_002")) {
								ToastUtil.show(context, R.string.err_002);
							} else if (message.equals("ERR_003")) {
								ToastUtil.show(context, R.string.err_003);
							}  else {
								ToastUtil.show(context, message);
							}
						} else {
							// Any other status shows the server's message text.
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Wheel changes are not handled here; the chosen item is read only when confirm is tapped.
	 */
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		@Override
		public void onLayChanged(WheelView wheel, int oldValue, int newValue,
				LinearLayout layoutJump) {
		}
	};

	/**
	 * Set to true while the age wheel scrolls and back to false when it stops.
	 */
	private boolean wheelScrolled = false;
	private OnWheelScrollListener wheelScrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) { 
			wheelScrolled = false;
		}
	};
	
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the radio choice to the gender form value: male gives "1", female gives "0"; any
		// other id leaves sexType unchanged.
		if (checkedId == R.id.male) {
			sexType = "1";
		} else if (checkedId == R.id.female) {
			sexType = "0";
		}
	}
	
	
	/**
	 * Builds the age wheel once, inside the content container of the reusable popup view, with
	 * AGE_STRING as its items and no wrap-around.
	 */
	private void createSetAge_wheel() {
		LinearLayout content = (LinearLayout) popupWindowAgeView.findViewById(R.id.content);
		View wheelView = LayoutInflater.from(context).inflate(R.layout.layout_wheel_one, null);
		wheelAge = (WheelView) wheelView.findViewById(R.id.wheelAge);
		wheelAge.setTag("age");
		wheelAge.setAdapter(new ArrayWheelAdapter<String>(Static.AGE_STRING));
		// ageitem is still 0 here, so the wheel starts at the first age entry.
		wheelAge.setCurrentItem(ageitem);			// 设置当前选中项
		wheelAge.setCyclic(false);					// 不循环滚动
		wheelAge.addChangingListener(wheelChangeListener);
		wheelAge.addScrollingListener(wheelScrolledListener, null);
		content.addView(wheelView);
	}

	/** 打开年龄选择wheel页 */
	private void initPopupWindowAge() {
		// A new window wraps the same view on each tap; confirm dismisses whichever window is
		// current.
		popupWindowAge = new PopupWindow(popupWindowAgeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that an outside touch can dismiss the popup.
		popupWindowAge.setBackgroundDrawable(new BitmapDrawable());
		popupWindowAge.setFocusable(true);
		popupWindowAge.setOutsideTouchable(true);
		popupWindowAge.setAnimationStyle(R.style.popWindow_animation);
		popupWindowAge.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// Back pressed while the popup has focus closes it, and the key is reported as handled so
		// that it does not reach the activity.
		popupWindowAgeView.setOnKeyListener(new View.OnKeyListener() {
			/**退出的按键监听**/
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					popupWindowAge.dismiss(); 
					handled = true;
				}
				return handled;
			}
		});
		
		// The window is dimmed while the popup is shown. The dismiss listener restores full
		// brightness however the popup closes: by confirm, by back or by an outside touch.
		setScreenDark();
		popupWindowAge.setOnDismissListener(new PopupWindow.OnDismissListener() {   
			@Override    
			public void onDismiss() { 
				setScreenbright();
		  }   
		 });
		// The confirm button is handled by the activity's onClick under R.id.confirm.
		ageConfirm = (TextView) popupWindowAgeView
				.findViewById(R.id.confirm);
		ageConfirm.setOnClickListener(this);
	}

	/**弹出框后，设置背景为暗黑颜色*/
	private void setScreenDark() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 0.5 is applied to the whole activity window, not only to the area behind the
        // popup.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
	}
	/**取消弹出框后，设置背景为正常颜色*/
	private void setScreenbright() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the cropped portrait path and the fetched JSON are kept across recreation; the edit
		// mode is not saved.
		outState.putString("headimgPath", headimgPath);
		outState.putString("jsonMyInformation", jsonMyInformation);
	}
	
	
	
	/** 
	 * 对话框显示向用户询问获取图片的方式 
	 */
	private void initPopWindow() {
		// The photo-source popup is built once in init and shown again each time the portrait is
		// tapped in edit mode.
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

		// A tap on the popup's outer container closes it, acting as cancel.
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
				/**相机*/
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						/**记录拍照图片名称*/
						fileName = new Date().getTime() + ".jpg";
						cache.put("fileName", fileName);
						
						File path = directory;
						// The folder must exist before the camera app is asked to write into it.
						if (!path.exists()) {
							path.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File photoFile = new File(path, fileName);
						Uri photoUri = Uri.fromFile(photoFile);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the full image to this file, which
						// is why the SELECT_CAMERA result rebuilds the path instead of reading the
						// returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						// The same URI is also handed to Urls.
						Urls.setPhotoUri(photoUri);
						startActivityForResult(intent, SELECT_CAMERA);
					} catch (android.content.ActivityNotFoundException e) {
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
				/**相册*/
				Intent intent = new Intent();
				// Lets the user pick any image from an app that handles ACTION_PICK.
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	/***
	 * 处理拍照、相册选择及裁剪返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the camera, the gallery or the crop screen are ignored.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			String path;
			Intent intent;
			File photoFile;
			switch (requestCode) {
			case SELECT_CAMERA:
				// If the static name is null, it is read back from the cache, and that cache entry
				// is then removed.
				if(fileName == null){
					fileName = cache.getAsString("fileName");
					cache.remove("fileName");
				}
				photoFile = new File(directory, fileName); 		//根据文件名称和文件路径获得当前头像图片
				intent = new Intent(context, CropImageActivity.class);
				intent.putExtra("path", photoFile.getAbsolutePath()); // 保存路径
				startActivityForResult(intent, FINISH);
				break;
			case SELECT_ALBUM:
				if (data != null && data.getData() != null) {
					uri = data.getData();
				}
				/** 获取到的图片路径 */
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					
					Intent intentAlbum = new Intent(context, CropImageActivity.class);
					intentAlbum.putExtra("path", path); // 保存路径
					startActivityForResult(intentAlbum, FINISH);
				} else {
					Intent intentAlbum = new Intent(context, CropImageActivity.class);
					intentAlbum.putExtra("path", uri.getPath()); // 保存路径
					startActivityForResult(intentAlbum, FINISH);
				}
				break;
				
			// A crop result switches the screen into edit mode in the same way as the edit button,
			// so the new portrait can then be saved.
			case FINISH:
				if(data != null){
					String buttonText = rightTv.getText().toString();
					if (buttonText != null && buttonText.equals("编辑")) {
						rightTv.setText(R.string.save);
						headImg.setOnClickListener(this);
						age.setOnClickListener(this);
						//设置可编辑
						name.setEnabled(true);
						professional.setEnabled(true);
						hometown.setEnabled(true);
						signature.setEnabled(true);
						//设置hint
						radioGroupSex.setVisibility(View.VISIBLE);
						name.setHint(R.string.input);
						name.setHintTextColor(getResources().getColor(R.color.linecolor1));
						age.setHint(R.string.select);
						age.setHintTextColor(getResources().getColor(R.color.linecolor1));
						professional.setHint(R.string.professional_hint);
						professional.setHintTextColor(getResources().getColor(R.color.linecolor1));
						hometown.setHint(R.string.hometown_hint);
						hometown.setHintTextColor(getResources().getColor(R.color.linecolor1));
						signature.setHint(R.string.input);
						signature.setHintTextColor(getResources().getColor(R.color.linecolor1));
					}
					
					// This path is the one SubmitMyProfile uploads, and it is also saved with the
					// instance state.
					headimgPath = data.getStringExtra("path"); 		// 得到头像缓存路径
					headBitmap = BitmapFactory.decodeFile(headimgPath);		// 解析头像缓存图片为bitmap，记录当前修改以便保存
					// headImg is looked up again and then shows the decoded cropped bitmap.
					headImg = (CircularImage)findViewById(R.id.headImg);
					headImg.setImageBitmap(headBitmap); 						// 设置新图片
				}
				break;
			}
		}
	}
	
	
	/**
	 * These lifecycle overrides only call the superclass.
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
