/*
 * Builds the personal page: head image, nickname, occupation and signature, plus rows that open
 * other screens, each sending the user to LoginActivity unless the cached isLogin is "0". The
 * profile is fetched by a GetMyInformation thread from user/get when the view is built for a
 * logged-in user and again in onResume after a profile edit or a login; the thread stores the
 * reply in jsonMyInformation and sends message 1, whose handler parses it and calls
 * updateInterface. ExitLogin posts user/logout the same way, storing jsonExitLogin and sending
 * message 2. Data passes through those shared fields, not through the messages, so each handler
 * case reads the field only after its message arrives.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.activity.LoginActivity;
import com.cyranex.activity.MyCarActivity;
import com.cyranex.activity.MyEvaluationActivity;
import com.cyranex.activity.MywalletActivity;
import com.cyranex.activity.OneYuanDolphinActivity;
import com.cyranex.activity.RegisterNextActivity;
import com.cyranex.activity.SettingActivity;
import com.cyranex.bean.CarMessageBean;
import com.cyranex.extra.OwnPersonalDetailsActivity;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMe extends Fragment implements View.OnClickListener {
	private Context context;
	private View view;
	private CircularImage headImg;
	private TextView nickname, professionalTv, signatureTv;
	private LinearLayout myWallet, myEvaluation, oneYuanDolphin, certification,
			setting;
	private Dialog exitDialog, loadingDialog;
	private String jsonExitLogin,jsonMyInformation;
	private ACache cache;
	/**
	 * Reread from the cache before each check; only "0" counts as logged in, and null or any other
	 * value leads to LoginActivity.
	 */
	private String isLogin = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_me, null);
		initView();
		Listener();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = this.getActivity();
	}

	private void initView() {
		cache = ACache.get(context);
		headImg = (CircularImage) view.findViewById(R.id.headImg);
		nickname = (TextView) view.findViewById(R.id.nickname);
		professionalTv = (TextView) view.findViewById(R.id.professionalTv);
		signatureTv = (TextView) view.findViewById(R.id.signatureTv);
		myWallet = (LinearLayout) view.findViewById(R.id.wallet);
		myEvaluation = (LinearLayout) view.findViewById(R.id.myEvaluation);
		oneYuanDolphin = (LinearLayout) view.findViewById(R.id.oneYuanDolphin);
		certification = (LinearLayout) view.findViewById(R.id.certification);
		setting = (LinearLayout) view.findViewById(R.id.setting);
		
		// Both dialogs are built once per view; the handler dismisses each when its request's
		// reply arrives.
		loadingDialog = Static.createLoadingDialogBlack(context,
				getResources().getString(R.string.get_information_ing));// 正在获取
		exitDialog = Static.createLoadingDialogBlack(context,
				getResources().getString(R.string.exiting));
		
		// A fetch runs here only for a logged-in user; onResume may start another one if its flags
		// are set.
		isLogin = cache.getAsString("isLogin");
		if (isLogin != null && isLogin.equals("0")) {
			loadingDialog.show();
			new Thread(new GetMyInformation()).start();
		}
	}

	private void Listener() {
		headImg.setOnClickListener(this);
		myWallet.setOnClickListener(this);
		myEvaluation.setOnClickListener(this);
		oneYuanDolphin.setOnClickListener(this);
		certification.setOnClickListener(this);
		setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent loginIntent;
		// Each case rereads isLogin, so a login or logout finished in another screen is seen on
		// the next tap.
		switch (view.getId()) {
		case R.id.headImg: // 头像
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent personalDetailsIntent = new Intent(context,OwnPersonalDetailsActivity.class);
				// The phone number cached under phoneNumber goes along as the phone extra.
				String phone = cache.getAsString("phoneNumber");
				personalDetailsIntent.putExtra("phone", phone);
				startActivity(personalDetailsIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.wallet: //我的钱包
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent walletIntent = new Intent(context, MywalletActivity.class);
				startActivity(walletIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.certification: // 我要认证
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent myCarIntent = new Intent(context, MyCarActivity.class);
				startActivity(myCarIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.exitSign: // 退出登录
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				exitDialog.show();
				new Thread(new ExitLogin()).start();
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
			
		case R.id.myEvaluation:
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent myEvaluationIntent = new Intent(context,MyEvaluationActivity.class);
				// Marks the screen as opened for the user's own evaluations and passes the cached
				// phone number with it.
				myEvaluationIntent.putExtra("evaluation", "myEvaluation");
				myEvaluationIntent.putExtra("phone",cache.getAsString("phoneNumber"));
				startActivity(myEvaluationIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
			
		case R.id.oneYuanDolphin:
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent oneYuanDolphinIntent = new Intent(context,OneYuanDolphinActivity.class);
				// Tells OneYuanDolphinActivity it was opened from this page.
				oneYuanDolphinIntent.putExtra("me", "me");
				startActivity(oneYuanDolphinIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
			
		case R.id.setting:
			isLogin = cache.getAsString("isLogin");
			if (isLogin != null && isLogin.equals("0")) {
				Intent settingIntent = new Intent(context, SettingActivity.class);
				startActivity(settingIntent);
			} else {
				loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 获取个人信息
	 */
	class GetMyInformation implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/get";
			String[] paramterName = {};
			String[] paramterValue = {};
			// The reply goes through the shared field rather than the message, so when two fetches
			// overlap the handler reads whichever reply was stored last.
			jsonMyInformation = Post.postParameter(context, path, paramterName,paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 退出
	 */
	class ExitLogin implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "user/logout";
			String[] paramterName = {};
			String[] paramterValue = {};
			jsonExitLogin = Post.postParameter(context, path, paramterName,paramterValue);
			handler.sendEmptyMessage(2);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Dismissed first, so the dialog closes whatever the reply holds.
				loadingDialog.dismiss();
				if (jsonMyInformation != null && !jsonMyInformation.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonMyInformation);
						final int status = jo.getInt("status");
						// Any other status, an empty reply or a parse error leaves the shown
						// profile as it was, with no message to the user.
						if (status == 0) {
							Gson gson = new Gson();
							CarMessageBean carMessageBean = gson.fromJson(
									jsonMyInformation, CarMessageBean.class);
							CarMessageBean.CarMessageBean1.CarMessageBean2 information = carMessageBean.data.data;
							updateInterface(information);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 2:
				exitDialog.dismiss();
				if (jsonExitLogin != null && !jsonExitLogin.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonExitLogin);
						int status = jo.getInt("status");
						if (status == 0) {
							// Marks the user logged out and drops SID; the text fields are cleared
							// by the next onResume, which then finds isLogin not "0".
							cache.put("isLogin", "1");
							cache.remove("SID");
							headImg.setImageResource(R.mipmap.no_head);
							// LocationService is stopped along with the session.
							context.stopService(new Intent(context,LocationService.class));
						} else if (status == 1) {
							String message = jo.getString("message");
							if (message.equals("ERR_000")) {
								ToastUtil.show(context, R.string.err_000);
							} else if (message.equals("ERR_001")) {
								ToastUtil.show(context, R.string.err_001);
								// ERR_001 also marks the user logged out, as the evaluation list
								// does.
								cache.put("isLogin", "1");
							} else if (message.equals("ERR_002")) {
								ToastUtil.show(context, R.string.err_002);
							} else if (message.equals("ERR_003")) {
								ToastUtil.show(context, R.string.err_003);
							} else {
								ToastUtil.show(context, message);
							}
						} else {
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A null or empty logout reply shows the server error toast.
					ToastUtil.show(context, R.string.abnormalServer);
				}
				break;

			default:
				break;
			}
		}
	};



	private void updateInterface(CarMessageBean.CarMessageBean1.CarMessageBean2 information) {
		// The raw reply is searched for the key first, so equals is called only when the field
		// name appears with a value. An absent, null or empty portrait falls back to the default head.
		if(jsonMyInformation.contains("portrait")==true&&information.portrait!=null&&(!information.portrait.equals("")))
		{	
			// Backslashes become forward slashes before the path is joined to Url.IMAGE_URL, so
			// "a\b.jpg" becomes "a/b.jpg"; the converted path is also cached as headimgPath.
			String headimgPath=information.portrait.replace("\\","/");
			ImageLoaderHelper.getInstance(context).displayImage(
					Url.IMAGE_URL + headimgPath, headImg,
					ImageLoaderHelper.getOptions1());
			cache.put("headimgPath", headimgPath);
		}else 
		{	
			// Without a portrait the default head is shown and any cached path is removed, so no
			// stale image path stays behind.
			headImg.setImageResource(R.mipmap.no_head);
			cache.remove("headimgPath");
		}
		// A missing, null or empty nickname, occupation or signature leaves the previous text in place.
		// Only nickname is cached, as username.
		if(jsonMyInformation.contains("nickname")==true&&information.nickname!=null&&(!information.nickname.equals("")))
		{	
			nickname.setText(information.nickname);
			cache.put("username", information.nickname);
		}
		if(jsonMyInformation.contains("occupation")==true&&information.occupation!=null&&(!information.occupation.equals("")))
		{
			professionalTv.setText(information.occupation);
		}
		if(jsonMyInformation.contains("signature")==true&&information.signature!=null&&(!information.signature.equals("")))
		{
			signatureTv.setText(information.signature);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so a login or logout done in another activity changes what
		// this page shows.
		isLogin = cache.getAsString("isLogin");
		if (isLogin != null && isLogin.equals("0"))
		{	
			// These flags are only read here, never reset, so while one stays true every resume
			// fetches again; when both conditions hold, two fetches start and two messages arrive.
			if (OwnPersonalDetailsActivity.setProfile == true) 
			{
				loadingDialog.show();
				new Thread(new GetMyInformation()).start();
			}
			if(LoginActivity.loginsuccess||RegisterNextActivity.loginsuccess)
			{
				loadingDialog.show();
				new Thread(new GetMyInformation()).start();
			}
		}
		// Any state but logged in clears the text and restores the default head, which also covers
		// a logout done elsewhere.
		if (isLogin == null || !isLogin.equals("0"))
		{	
			nickname.setText("");
			professionalTv.setText("");
			signatureTv.setText("");
			headImg.setImageResource(R.mipmap.no_head);
		}
	}
}
