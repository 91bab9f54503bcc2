/*
 * Lets a user view and edit the vehicle tied to their account. The vehicle can be a car, a truck
 * or another kind of transport, with brand, model and colour, or truck model, size and load, plus
 * a plate. onCreate builds the views, locks the form rows and starts a worker thread that fetches
 * the saved vehicle. That thread stores the raw reply in a field and signals handler, which parses
 * it on the main thread and fills the form through updateInterface. Bottom popups pick the
 * transport type, colour, truck model and plate prefix, and BrandActivity returns brand and model
 * through onActivityResult. Saving validates in onClick, a second worker posts the form, and
 * handler case 2 reports the result and updates ACache; carTypeId decides the layout, the checks
 * and the values sent.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.bean.CarMessageBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.wheelchoose.ArrayWheelAdapter;
import com.cyranex.util.wheelchoose.OnWheelChangedListener;
import com.cyranex.util.wheelchoose.OnWheelScrollListener;
import com.cyranex.util.wheelchoose.WheelView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends Activity implements android.view.View.OnClickListener {
	
	/**
	 * Root view of the layout, passed to showAtLocation as the anchor each time a popup is shown
	 * at the bottom of the window.
	 */
	private View parent;
	private TextView trafficToolsTv; //交通工具
	private TextView brandTv1, carModelTv1, colorTv1, plateNumberTv1, authorizedTv1; //交通工具提示
	private TextView brandTv2, carModelTv2, colorTv2, plateNumberTv2, authorizedTv2; //交通工具内容
	/**
	 * Holds the part of the plate after the two-character prefix shown in plateNumberTv2. The
	 * plate that is saved or sent is always the prefix text followed by this field's text.
	 */
	private EditText number;
	private LinearLayout car, goodsCar; //小汽车与货车的布局
	private LinearLayout back, right, trafficTools, brand, color, goodsModel, plateNumber, certification;
	private TextView goodsModelTv1, sizeTv1, loadTv1, goodsModelTv2, sizeTv2, loadTv2;
	/**
	 * Stays 0 until the server reply or the transport popup sets it. With 0, neither the Save
	 * branch nor the certification branch in onClick starts anything.
	 */
	private int carTypeId = 0; //车辆类型，1小汽车，2货车，3其它
	/**
	 * Brand and plate last read for saving. Handler case 2 writes them to the cache only after the
	 * server accepts the update.
	 */
	private String brandStr;
	private String plateNumberStr;
	private PopupWindow popupWindowTrafficTools;
	private PopupWindow popupWindowColor;
	private PopupWindow popupWindowGoodsModel;
	private PopupWindow popupWindowPlateNumber;
	private View popupWindowPlateNumberView;
	/**
	 * Written by the GetCarMessage worker thread, then read on the main thread by handler case 1
	 * and by updateInterface. Null or empty is reported as a server fault.
	 */
	private String jsonGetCarMessage; //获取车的信息
	private Dialog loadingDialog; //请稍候对话框
	private Dialog dialog;
	/**
	 * Written by the UpdateCarMessage worker and read by handler case 2; null or empty is treated
	 * the same way as for the fetch.
	 */
	private String jsonUpdateCarMessage; //更改车的信息
	/**
	 * Request code for BrandActivity; onActivityResult accepts a result only when this code comes
	 * back together with RESULT_OK.
	 */
	public static final int REQUEST_BRAND = 1;
	private Context context;
	private ACache cache;
	/**
	 * Wheel indices of the last confirmed plate prefix. They are static, so the wheels reopen at
	 * that choice while the process lives, even in a new instance of this screen.
	 */
	private static int province = 0;
	private static int letter = 0;
	//省
	private String PROVINCE_STRING[] = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", 
		"琼", "台", "香港", "澳门"};
	//字母
	private String LETTER_STRING[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private WheelView wheelProvince, wheelLetter; //车牌，第一个省的简称，第二个字母
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * thread. Worker threads hand results over by message: what 1 follows the fetch and what 2
	 * follows the save. Both cases share one scheme. Status 0 is success, status 1 carries an
	 * error code mapped to a string resource, and any other status shows the server's message text
	 * as it is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1: //获取车的信息
				// Closed first so the loading dialog goes away whatever the reply holds, including
				// an empty reply or one that fails to parse below.
				loadingDialog.dismiss();
				if(jsonGetCarMessage == null || jsonGetCarMessage.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						// The reply is parsed twice. Here it yields status and message, and Gson
						// maps it into CarMessageBean only when status is 0.
						JSONObject jo = new JSONObject(jsonGetCarMessage);
						int status = jo.getInt("status");
						if (status == 0) { //0服务器产生数据
							Gson gson = new Gson();
							CarMessageBean carMessageBean = gson.fromJson(jsonGetCarMessage, CarMessageBean.class); //解析车的信息
							updateInterface(carMessageBean);
						} else if (status == 1) { //1服务器返回错误代码
							String message = jo.getString("message");
							switch (message) {
								case "ERR_000":
									ToastUtil.show(context, R.string.err_000);
									break;
								case "ERR_001":
									ToastUtil.show(context, R.string.err_001);
									// Besides the toast, ERR_001 stores "1" under the isLogin key
									// in ACache.
									cache.put("isLogin", "1");
									break;
								case "ERR_002":
									ToastUtil.show(context, R.string.err_003);
									break;
								default:
									// Codes not listed above are shown to the user as the raw
									// message string.
									ToastUtil.show(context, message);
							}
						} else {
							String errorInfo = jo.getString("message");
							ToastUtil.show(context, errorInfo);
						}
					} catch (JSONException e) {
						// A malformed body, or a missing status or message key, ends here. It is
						// only logged, so no toast appears and the form stays as it was.
						e.printStackTrace();
					}
				}
				break;
			case 2: //更新车的信息
				// The saving dialog is closed before the reply is checked, mirroring case 1.
				dialog.dismiss();
				if(jsonUpdateCarMessage == null || jsonUpdateCarMessage.equals("")) {
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				} else {
					try {
						JSONObject jsonObject = new JSONObject(jsonUpdateCarMessage);
						int status = jsonObject.getInt("status");
						if (status == 0) { //0服务器产生数据
							// Only non-empty values are cached, so a blank brand or plate never
							// replaces an earlier cached one.
							if (brandStr != null && !brandStr.equals("")) {
								cache.put("brand", brandStr);
							}
							if (plateNumberStr != null && !plateNumberStr.equals("")) {
								cache.put("plateNumber", plateNumberStr);
							}
							// The success toast follows the cache writes, and the screen stays
							// open after saving.
							ToastUtil.show(context, getResources().getString(R.string.save_success));
						} else if (status == 1) { //1服务器返回错误代码
							String message = jsonObject.getString("message");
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
							}
						} else {
							String errorInfo = jsonObject.getString("message");
							ToastUtil.show(context, errorInfo);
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
		setContentView(R.layout.activity_my_car);
		context = MyCarActivity.this;
		// The network check only warns; init, the listeners and the fetch below still run, and an
		// empty reply is then reported by handler case 1.
		if (Static.isConnectNetWork(context) == false) {
			ToastUtil.show(context, getResources().getString(R.string.network_error_info));
		}
		// init must come before Listener and before loadingDialog.show(), because both use the
		// views and dialogs that init creates.
		init();
		Listener();
		loadingDialog.show();
		// The fetch runs off the main thread; its result reaches the screen only through handler
		// message 1.
		new Thread(new GetCarMessage()).start();
	}

	/**
	 * Registers this activity as the click handler for the header and every form row. It then
	 * locks the brand, colour, plate and certification rows and the number field until a transport
	 * type is known.
	 */
	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		trafficTools.setOnClickListener(this);
		brand.setOnClickListener(this);
		color.setOnClickListener(this);
		goodsModel.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
		certification.setOnClickListener(this);
		settingNotClick();
	}


	/**
	 * Looks up every view this screen uses and turns the header's right text into the Save button.
	 * It builds two loading dialogs: dialog for saving and loadingDialog for the first fetch.
	 */
	private void init() {
		cache = ACache.get(context);
		parent = findViewById(R.id.main);
		back = (LinearLayout)findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.certification);
		right = (LinearLayout)findViewById(R.id.right);
		TextView tvRight = (TextView)findViewById(R.id.rightTv);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.save);
		
		trafficTools = (LinearLayout)findViewById(R.id.trafficTools);
		trafficToolsTv = (TextView)findViewById(R.id.trafficToolsTv);
		car = (LinearLayout)findViewById(R.id.car);
		brand = (LinearLayout)findViewById(R.id.brand);
		color = (LinearLayout)findViewById(R.id.color);
		brandTv1 = (TextView)findViewById(R.id.brandTv1);
		brandTv2 = (TextView)findViewById(R.id.brandTv2);
		carModelTv1 = (TextView)findViewById(R.id.carModelTv1);
		carModelTv2 = (TextView)findViewById(R.id.carModelTv2);
		colorTv1 = (TextView)findViewById(R.id.colorTv1);
		colorTv2 = (TextView)findViewById(R.id.colorTv2);
		
		goodsCar = (LinearLayout)findViewById(R.id.goodsCar);
		goodsModel = (LinearLayout)findViewById(R.id.goodsModel);
		goodsModelTv1 = (TextView)findViewById(R.id.goodsModelTv1);
		goodsModelTv2 = (TextView)findViewById(R.id.goodsModelTv2);
		sizeTv1 = (TextView)findViewById(R.id.sizeTv1);
		sizeTv2 = (TextView)findViewById(R.id.sizeTv2);
		loadTv1 = (TextView)findViewById(R.id.loadTv1);
		loadTv2 = (TextView)findViewById(R.id.loadTv2);
		
		plateNumber = (LinearLayout)findViewById(R.id.plateNumber);
		certification = (LinearLayout)findViewById(R.id.certification);
		plateNumberTv1 = (TextView)findViewById(R.id.plateNumberTv1);
		plateNumberTv2 = (TextView)findViewById(R.id.plateNumberTv2);
		number = (EditText)findViewById(R.id.number);
		authorizedTv1 = (TextView)findViewById(R.id.authorizedTv1);
		authorizedTv2 = (TextView)findViewById(R.id.authorizedTv2);
		dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.saveing));
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// Type 3 is saved without any field check, because the "other" layout keeps its form
			// rows locked.
			if (carTypeId == 3) {
				dialog.show();
				new Thread(new UpdateCarMessage()).start();
			} else if (carTypeId == 1) {
				brandStr = brandTv2.getText().toString();
				String carModelStr = carModelTv2.getText().toString();
				String color = colorTv2.getText().toString();
				plateNumberStr = plateNumberTv2.getText().toString() + number.getText().toString();
				// The full plate must be exactly 7 characters. Picking 京 and A gives the prefix
				// "京A", so number needs 5 more characters, as in "京A12345"; "京A1234" fails with
				// the incomplete-information toast.
				if (brandStr.equals("") || carModelStr.equals("") || color.equals("") || plateNumberStr.length() != 7) {
					ToastUtil.show(context, getResources().getString(R.string.incomplete_information));
				} else {
					dialog.show();
					new Thread(new UpdateCarMessage()).start();
				}
			} else if (carTypeId == 2) {
				String goodsModelStr = goodsModelTv2.getText().toString();
				String sizeStr = sizeTv2.getText().toString();
				String loadStr = loadTv2.getText().toString();
				plateNumberStr = plateNumberTv2.getText().toString() + number.getText().toString();
				// Same plate rule as for cars; the truck model, size and load are filled together
				// by the truck popup, so each one is checked for being empty.
				if (goodsModelStr.equals("") || sizeStr.equals("") || loadStr.equals("") || plateNumberStr.length() != 7) {
					ToastUtil.show(context, getResources().getString(R.string.incomplete_information));
				} else {
					dialog.show();
					new Thread(new UpdateCarMessage()).start();
				}
			}
			break;
		case R.id.trafficTools: //交通工具的选择
			initPopupWindowTrafficTools();
			break;
		case R.id.brand:
			Intent brandIntent = new Intent(MyCarActivity.this, BrandActivity.class);
			// The chosen brand and model come back in onActivityResult under REQUEST_BRAND.
			startActivityForResult(brandIntent, REQUEST_BRAND);
			break;
		case R.id.color: //颜色的选择
			initPopupWindowColor();
			break;
		case R.id.goodsModel: //货车类型的选择
			initPopupWindowGoodsModel();
			break;
		case R.id.plateNumber:
			initPopupWindowPlateNumber();
			break;
		// This confirm view belongs to the plate popup, which registers this activity as its click
		// listener in initPopupWindowPlateNumber.
		case R.id.confirm:
			setPlateNumber();
			break;
		case R.id.certification: //认证界面
			// Trucks reuse the same extra keys as cars: goods model goes under "brand", size under
			// "carModel" and load under "color", in the places the update request sends them. Type 0
			// starts nothing.
			switch (carTypeId) {
			case 1:
				Intent certificationIntent = new Intent(MyCarActivity.this, OwnerCertificationActivity.class);
				certificationIntent.putExtra("carTypeId", carTypeId);
				certificationIntent.putExtra("brand", brandTv2.getText().toString());
				certificationIntent.putExtra("carModel", carModelTv2.getText().toString());
				certificationIntent.putExtra("color", colorTv2.getText().toString());
				// The plate is rebuilt from the prefix and number exactly as the save path builds
				// it, so the certification screen receives the same string.
				certificationIntent.putExtra("plateNumber", plateNumberTv2.getText().toString() + number.getText().toString());
				startActivity(certificationIntent);
				break;
			case 2:
				certificationIntent = new Intent(MyCarActivity.this, OwnerCertificationActivity.class);
				certificationIntent.putExtra("carTypeId", carTypeId);
				certificationIntent.putExtra("brand", goodsModelTv2.getText().toString());
				certificationIntent.putExtra("carModel", sizeTv2.getText().toString());
				certificationIntent.putExtra("color", loadTv2.getText().toString());
				certificationIntent.putExtra("plateNumber", plateNumberTv2.getText().toString() + number.getText().toString());
				startActivity(certificationIntent);
				break;
			case 3:
				// Type 3 opens a different certification screen and passes no extras.
				certificationIntent = new Intent(MyCarActivity.this, CourierCertificationActivity.class);
				startActivity(certificationIntent);
				break;
			}
			break;
		}
	}
	
	/**
	 * Fetches the saved vehicle off the main thread by posting to the vehicle/get path with a
	 * single empty parameter name and value.
	 */
	class GetCarMessage implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "vehicle/get";
			String paramterName[] = {""};
			String paramterValue[] = {""};
			// The reply is stored in a field, not passed in the message, so handler case 1 reads
			// it from jsonGetCarMessage.
			jsonGetCarMessage = Post.postParameter(MyCarActivity.this, path, paramterName, paramterValue);
			// Sent whatever the reply holds, so handler case 1 can close the loading dialog and
			// report an empty result.
			handler.sendEmptyMessage(1);
		}
		
	}

	/**
	 * Gson leaves absent fields at their defaults, so each value is copied from the bean only
	 * after the raw JSON shows its key under data.data. If type is absent, carTypeId keeps its
	 * value, which is 0 on first load, and none of the layout branches below runs. If data or
	 * data.data is missing, getJSONObject throws and every later step is skipped.
	 */
	private void updateInterface(CarMessageBean carMessageBean) {
		try {
			JSONObject jsonObject = new JSONObject(jsonGetCarMessage);
			if(jsonObject.getJSONObject("data").getJSONObject("data").has("type")) {
				carTypeId = carMessageBean.data.data.type;
				if (carTypeId == 1) {
					trafficToolsTv.setText(getResources().getText(R.string.car));
				} else if (carTypeId == 2) {
					trafficToolsTv.setText(getResources().getText(R.string.goodsCar));
				} else if (carTypeId == 3) {
					trafficToolsTv.setText(getResources().getText(R.string.otherCar));
				}
			}
			// Type 3 only unlocks the certification row; the visible layout and the label colours
			// are left as they are.
			if (carTypeId == 3) {
				settingNotClick();
				certification.setClickable(true);
			} else if (carTypeId == 1) {
				car.setVisibility(View.VISIBLE);
				goodsCar.setVisibility(View.GONE);
				settingClick();
				settingFontColor();
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("brand")) {
					brandTv2.setText(carMessageBean.data.data.brand);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("subBrand")) {
					carModelTv2.setText(carMessageBean.data.data.subBrand);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("color")) {
					colorTv2.setText(carMessageBean.data.data.color);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("plateNumber")) {
					String plateNumber = carMessageBean.data.data.plateNumber;
					if (plateNumber != null && !plateNumber.equals("")) {
						// The stored plate is split after its first two characters to refill the
						// prefix and the number field: "京A12345" becomes "京A" and "12345".
						plateNumberTv2.setText(plateNumber.substring(0, 2));
						number.setText(plateNumber.substring(2));
					}
				}
			} else if (carTypeId == 2) {
				car.setVisibility(View.GONE);
				goodsCar.setVisibility(View.VISIBLE);
				settingClick();
				settingFontColor();
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("brand")) {
					// Truck values come back under the same brand, subBrand and color keys that
					// UpdateCarMessage sends them in, so model, size and load map onto them in
					// that order.
					goodsModelTv2.setText(carMessageBean.data.data.brand);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("subBrand")) {
					sizeTv2.setText(carMessageBean.data.data.subBrand);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("color")) {
					loadTv2.setText(carMessageBean.data.data.color);
				}
				if (jsonObject.getJSONObject("data").getJSONObject("data").has("plateNumber")) {
					String plateNumber = carMessageBean.data.data.plateNumber;
					if (plateNumber != null && !plateNumber.equals("")) {
						plateNumberTv2.setText(plateNumber.substring(0, 2));
						number.setText(plateNumber.substring(2));
					}
				}
			}
			// Authentication is shown in two colours and cached as the string "true" or "false"
			// under the authenticated key.
			if(jsonObject.getJSONObject("data").getJSONObject("data").has("authenticated")) {
				boolean authenticated = carMessageBean.data.data.authenticated;
				if (authenticated == true) {
					authorizedTv2.setText(R.string.authorized);
					authorizedTv2.setTextColor(getResources().getColor(R.color.fontcolor));
				} else {
					authorizedTv2.setText(R.string.unauthorized);
					authorizedTv2.setTextColor(getResources().getColor(R.color.graydark));
				}
				if (authenticated == true) {
					cache.put("authenticated", "true");
				} else {
					cache.put("authenticated", "false");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates a new view and a new popup on each opening. The window dims to half opacity when
	 * the popup shows, and the dismiss listener restores it. A choice, an outside tap or the back
	 * key all close the popup through dismiss, so each one brightens the screen again.
	 */
	private void initPopupWindowTrafficTools() {
		View popupWindowTrafficToolsView = getLayoutInflater().inflate(R.layout.popupwindow_choose_traffic_tools, null);
		popupWindowTrafficTools = new PopupWindow(popupWindowTrafficToolsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowTrafficTools.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindowTrafficTools.setFocusable(true);
		popupWindowTrafficTools.setOutsideTouchable(true);
		popupWindowTrafficTools.setAnimationStyle(R.style.popWindow_animation);
		popupWindowTrafficTools.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindowTrafficToolsView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes only the popup and consumes the event, so the screen itself stays
				// open.
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindowTrafficTools.dismiss();
					return true;
				}
				return false;
			}
			  
		});
		setScreenDark();
		popupWindowTrafficTools.setOnDismissListener(new OnDismissListener() {
			   
			@Override
			public void onDismiss() {
				setScreenbright();
			}
		});
		LinearLayout carTools = (LinearLayout)popupWindowTrafficToolsView.findViewById(R.id.carTools);
		LinearLayout goodsTools = (LinearLayout)popupWindowTrafficToolsView.findViewById(R.id.goodsTools);
		LinearLayout otherTools = (LinearLayout)popupWindowTrafficToolsView.findViewById(R.id.otherTools);
		// Choosing car shows the car layout, unlocks and recolours the rows, and clears every car
		// value, the plate and the authorization text. No value picked under another type survives
		// the switch.
		carTools.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowTrafficTools.dismiss();
				trafficToolsTv.setText(R.string.car);
				carTypeId = 1;
				car.setVisibility(View.VISIBLE);
				goodsCar.setVisibility(View.GONE);
				settingClick();
				settingFontColor();
				brandTv2.setText("");
				carModelTv2.setText("");
				colorTv2.setText("");
				plateNumberTv2.setText("");
				number.setText("");
				authorizedTv2.setText(R.string.unauthorized);
				authorizedTv2.setTextColor(getResources().getColor(R.color.graydark));
			}
		});
		// Choosing truck does the same for the truck layout, clearing model, size, load and plate
		// before any new choice is made.
		goodsTools.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowTrafficTools.dismiss();
				trafficToolsTv.setText(R.string.goodsCar);
				carTypeId = 2;
				goodsCar.setVisibility(View.VISIBLE);
				car.setVisibility(View.GONE);
				settingClick();
				settingFontColor();
				goodsModelTv2.setText("");
				sizeTv2.setText("");
				loadTv2.setText("");
				plateNumberTv2.setText("");
				number.setText("");
				authorizedTv2.setText(R.string.unauthorized);
				authorizedTv2.setTextColor(getResources().getColor(R.color.graydark));
			}
		});
		otherTools.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowTrafficTools.dismiss();
				trafficToolsTv.setText(R.string.otherCar);
				carTypeId = 3;
				// "Other" shows the car layout but locks every field except the certification
				// entry. authorizedTv1 is recoloured after settingGrayDark() greys it, so that row
				// still looks active.
				car.setVisibility(View.VISIBLE);
				goodsCar.setVisibility(View.GONE);
				settingNotClick();
				certification.setClickable(true);
				settingGrayDark();
				authorizedTv1.setTextColor(getResources().getColor(R.color.fontcolor));
				brandTv2.setText("");
				carModelTv2.setText("");
				colorTv2.setText("");
				plateNumberTv2.setText("");
				number.setText("");
				authorizedTv2.setText(R.string.unauthorized);
				authorizedTv2.setTextColor(getResources().getColor(R.color.graydark));
			}
		});
	}
	
	/**
	 * Opens and dims like the transport popup. Each colour view closes it and writes its string
	 * resource into colorTv2, the text that validation checks and UpdateCarMessage sends.
	 */
	private void initPopupWindowColor() {
		View popupWindowColorView = getLayoutInflater().inflate(R.layout.popupwindow_choose_color, null);
		popupWindowColor = new PopupWindow(popupWindowColorView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowColor.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindowColor.setFocusable(true);
		popupWindowColor.setOutsideTouchable(true);
		popupWindowColor.setAnimationStyle(R.style.popWindow_animation);
		popupWindowColor.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindowColorView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindowColor.dismiss();
					return true;
				}
				return false;
			}
			  
		});
		setScreenDark();
		popupWindowColor.setOnDismissListener(new OnDismissListener() {
			   
			@Override
			public void onDismiss() {
				setScreenbright();
			}
		});
		ImageView black = (ImageView)popupWindowColorView.findViewById(R.id.black);
		ImageView white = (ImageView)popupWindowColorView.findViewById(R.id.white);
		ImageView gray = (ImageView)popupWindowColorView.findViewById(R.id.gray);
		ImageView red = (ImageView)popupWindowColorView.findViewById(R.id.red);
		ImageView yellow = (ImageView)popupWindowColorView.findViewById(R.id.yellow);
		ImageView blue = (ImageView)popupWindowColorView.findViewById(R.id.blue);
		ImageView green = (ImageView)popupWindowColorView.findViewById(R.id.green);
		ImageView orange = (ImageView)popupWindowColorView.findViewById(R.id.orange);
		black.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.black);
			}
		});
		white.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.white);
			}
		});
		gray.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.gray);
			}
		});
		red.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.red);
			}
		});
		yellow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.yellow);
			}
		});
		blue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.blue);
			}
		});
		green.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.green);
			}
		});
		orange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowColor.dismiss();
				colorTv2.setText(R.string.brown);
			}
		});
	}
	
	/**
	 * Each truck model fills model, size and load together from its own three string resources, so
	 * one tap sets every truck field that the Save check requires.
	 */
	private void initPopupWindowGoodsModel() {
		View popupWindowGoodsModelView = getLayoutInflater().inflate(R.layout.popupwindow_choose_model, null);
		popupWindowGoodsModel = new PopupWindow(popupWindowGoodsModelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowGoodsModel.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindowGoodsModel.setFocusable(true);
		popupWindowGoodsModel.setOutsideTouchable(true);
		popupWindowGoodsModel.setAnimationStyle(R.style.popWindow_animation);
		popupWindowGoodsModel.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindowGoodsModelView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindowGoodsModel.dismiss();
					return true;
				}
				return false;
			}
			  
		});
		setScreenDark();
		popupWindowGoodsModel.setOnDismissListener(new OnDismissListener() {
			   
			@Override
			public void onDismiss() {
				setScreenbright();
			}
		});
		LinearLayout smallVan = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.smallVan);
		LinearLayout smallTruck = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.smallTruck);
		LinearLayout smallCar = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.smallCar);
		LinearLayout largeVan = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.largeVan);
		LinearLayout middleTruck = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.middleTruck);
		LinearLayout middleCar = (LinearLayout)popupWindowGoodsModelView.findViewById(R.id.middleCar);
		smallVan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.small_van);
				sizeTv2.setText(R.string.small_van_size);
				loadTv2.setText(R.string.small_van_load);
			}
		});
		smallTruck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.small_truck);
				sizeTv2.setText(R.string.small_truck_size);
				loadTv2.setText(R.string.small_truck_load);
			}
		});
		smallCar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.small_car);
				sizeTv2.setText(R.string.small_car_size);
				loadTv2.setText(R.string.small_car_load);
			}
		});
		largeVan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.large_van);
				sizeTv2.setText(R.string.large_van_size);
				loadTv2.setText(R.string.large_van_load);
			}
		});
		middleTruck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.middle_truck);
				sizeTv2.setText(R.string.middle_truck_size);
				loadTv2.setText(R.string.middle_truck_load);
			}
		});
		middleCar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindowGoodsModel.dismiss();
				goodsModelTv2.setText(R.string.middle_car);
				sizeTv2.setText(R.string.middle_car_size);
				loadTv2.setText(R.string.middle_car_load);
			}
		});
	}
	
	//初始化popupWindow
	private void initPopupWindowPlateNumber() {
		// The view is kept in a field because createSetPlateNumber_wheel looks up its content
		// container, so it must be assigned before that call.
		popupWindowPlateNumberView = getLayoutInflater().inflate(R.layout.popupwindow_choose_time, null);
		popupWindowPlateNumber = new PopupWindow(popupWindowPlateNumberView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowPlateNumber.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindowPlateNumber.setFocusable(true);
		popupWindowPlateNumber.setOutsideTouchable(true);
		popupWindowPlateNumber.setAnimationStyle(R.style.popWindow_animation);
		popupWindowPlateNumber.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindowPlateNumberView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindowPlateNumber.dismiss();
					return true;
				}
				return false;
			}
			  
		});
		setScreenDark();
		popupWindowPlateNumber.setOnDismissListener(new OnDismissListener() {
			   
			@Override
			public void onDismiss() {
				setScreenbright();
			}
		});
		// Reuses the time-picker popup layout: it is retitled, its time RadioGroup is hidden, and
		// the plate wheels go into its content area.
		TextView title = (TextView) popupWindowPlateNumberView.findViewById(R.id.titleName);
		title.setText(R.string.plate_number);
		RadioGroup time = (RadioGroup) popupWindowPlateNumberView.findViewById(R.id.time);
		time.setVisibility(View.GONE);
		TextView confirm = (TextView) popupWindowPlateNumberView.findViewById(R.id.confirm);
		createSetPlateNumber_wheel();
		// Routes confirm to onClick, which calls setPlateNumber.
		confirm.setOnClickListener(this);
	}
	
	//创建wheel
	private void createSetPlateNumber_wheel() {
		// A fresh pair of wheels is inflated on each opening and added to the content container of
		// the newly inflated popup view.
		LinearLayout content = (LinearLayout) popupWindowPlateNumberView.findViewById(R.id.content);
		View wheelView = LayoutInflater.from(context).inflate(R.layout.layout_wheel_two, null);
		wheelProvince = (WheelView) wheelView.findViewById(R.id.wheelProvince);
		wheelProvince.setTag("province");
		wheelProvince.setAdapter(new ArrayWheelAdapter<String>(PROVINCE_STRING)); //创建省
		// Starts at the index saved by the last confirm, or 0 the first time; cyclic scrolling
		// wraps from the last entry back to the first, such as Z to A.
		wheelProvince.setCurrentItem(province);
		wheelProvince.setCyclic(true);
		wheelProvince.addChangingListener(wheelChangeListener);
		wheelProvince.addScrollingListener(wheelScrolledListener, null);
		wheelLetter = (WheelView) wheelView.findViewById(R.id.wheelLetter);
		wheelLetter.setTag("letter");
		wheelLetter.setAdapter(new ArrayWheelAdapter<String>(LETTER_STRING)); //创建字母
		wheelLetter.setCurrentItem(letter);
		wheelLetter.setCyclic(true);
		wheelLetter.addChangingListener(wheelChangeListener);
		wheelLetter.addScrollingListener(wheelScrolledListener, null);
		content.addView(wheelView);
	}
	
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		
		@Override
		public void onLayChanged(WheelView wheel, int oldValue, int newValue, LinearLayout layout) {
			
		}
	};
	
	private boolean wheelScrolled = false;
	private OnWheelScrollListener wheelScrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};
	
	//设置车牌
	private void setPlateNumber() {
		// The indices are saved first so the wheels reopen at this choice. The prefix is the
		// province entry followed by the letter; indices 0 and 0 give "京A".
		province = wheelProvince.getCurrentItem();
		letter = wheelLetter.getCurrentItem();
		String plateNumber = PROVINCE_STRING[wheelProvince.getCurrentItem()] + LETTER_STRING[wheelLetter.getCurrentItem()];
		plateNumberTv2.setText(plateNumber);
		popupWindowPlateNumber.dismiss();
		// Makes number focusable by touch and focuses it, so the user can type the rest of the
		// plate straight after confirming.
		number.setFocusable(true);
		number.setFocusableInTouchMode(true);
		number.requestFocus();
		// The keyboard is requested 100 ms later from a Timer thread, after the popup has been
		// dismissed and focus requested, rather than at once.
		Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {	
            public void run() 
            {
                InputMethodManager inputManager = (InputMethodManager) number.getContext().
                		getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(number, 0);
            }
        }, 100);
	}
	
	//设置各控件不能点击
	private void settingNotClick() {
		// Used while the type is unknown or is "other"; the EditText is disabled rather than made
		// unclickable, so it takes no input at all.
		brand.setClickable(false);
		color.setClickable(false);
		plateNumber.setClickable(false);
		certification.setClickable(false);
		number.setEnabled(false);
	}
	
	/**
	 * Unlocks every form row, goodsModel included, and enables number; used once the type is car
	 * or truck.
	 */
	private void settingClick() {
		brand.setClickable(true);
		color.setClickable(true);
		goodsModel.setClickable(true);
		plateNumber.setClickable(true);
		certification.setClickable(true);
		number.setEnabled(true);
	}
	
	private void settingFontColor() {
		// Labels of both layouts get the active colour here; settingGrayDark sets the same eight
		// labels to grey.
		brandTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		carModelTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		colorTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		plateNumberTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		authorizedTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		goodsModelTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		sizeTv1.setTextColor(getResources().getColor(R.color.fontcolor));
		loadTv1.setTextColor(getResources().getColor(R.color.fontcolor));
	}
	
	private void settingGrayDark() {
		brandTv1.setTextColor(getResources().getColor(R.color.graydark));
		carModelTv1.setTextColor(getResources().getColor(R.color.graydark));
		colorTv1.setTextColor(getResources().getColor(R.color.graydark));
		plateNumberTv1.setTextColor(getResources().getColor(R.color.graydark));
		authorizedTv1.setTextColor(getResources().getColor(R.color.graydark));
		goodsModelTv1.setTextColor(getResources().getColor(R.color.graydark));
		sizeTv1.setTextColor(getResources().getColor(R.color.graydark));
		loadTv1.setTextColor(getResources().getColor(R.color.graydark));
	}
	
	private void setScreenDark() {
		WindowManager.LayoutParams params=getWindow().getAttributes();
		// Halving the window alpha dims the whole activity behind an open popup; setScreenbright
		// restores 1 from each popup's dismiss listener.
		params.alpha=0.5f;
		getWindow().setAttributes(params);
	}
	
	private void setScreenbright() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha=1f;
		getWindow().setAttributes(params);
	}

	/**
	 * Builds the update form from the current view text for the chosen type and posts it off the
	 * main thread, then signals handler case 2. onClick starts it only when carTypeId is 1, 2 or
	 * 3, so one branch below fills both arrays.
	 */
	class UpdateCarMessage implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "vehicle/update";
			String paramterName[] = null;
			String paramterValue[] = null;
			// Type 3 sends whatever the car fields hold; choosing "other" in the popup clears
			// them, so they may all be empty.
			if (carTypeId == 3) {
				brandStr = brandTv2.getText().toString();
				String carModelStr = carModelTv2.getText().toString();
				String color = colorTv2.getText().toString();
				plateNumberStr = plateNumberTv2.getText().toString() + number.getText().toString();
				paramterName = new String[] {"type", "brand", "subbrand", "color", "plateNumber"};
				// type is sent as decimal text, so a car sends "1"; brandStr and plateNumberStr
				// are refreshed here so the handler can cache them.
				paramterValue = new String[] {carTypeId + "", brandStr, carModelStr, color, plateNumberStr};
			} else if (carTypeId == 1) {
				brandStr = brandTv2.getText().toString();
				String carModelStr = carModelTv2.getText().toString();
				String color = colorTv2.getText().toString();
				plateNumberStr = plateNumberTv2.getText().toString() + number.getText().toString();
				paramterName = new String[] {"type", "brand", "subbrand", "color", "plateNumber"};
				paramterValue = new String[] {carTypeId + "", brandStr, carModelStr, color, plateNumberStr};
			} else if (carTypeId == 2) {
				String goodsModelStr = goodsModelTv2.getText().toString();
				String sizeStr = sizeTv2.getText().toString();
				String loadStr = loadTv2.getText().toString();
				plateNumberStr = plateNumberTv2.getText().toString() + number.getText().toString();
				// Every type uses the same five parameter names; a truck's model, size and load
				// fill the brand, subbrand and color slots.
				paramterName = new String[] {"type", "brand", "subbrand", "color", "plateNumber"};
				paramterValue = new String[] {carTypeId + "", goodsModelStr, sizeStr, loadStr, plateNumberStr};
			}
			// The reply goes to jsonUpdateCarMessage before message 2 is sent, so the handler
			// always reads the value from this request.
			jsonUpdateCarMessage = Post.postForm(context, path, paramterName, paramterValue, "", null);
			handler.sendEmptyMessage(2);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from BrandActivity is applied; a cancelled pick leaves brand and
		// model as they were.
		if(requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {
			String brand = data.getStringExtra("brand");
			String model = data.getStringExtra("model");
			// Brand and model are set together from the returned extras, so they always come from
			// the same pick.
			brandTv2.setText(brand);
			carModelTv2.setText(model);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
