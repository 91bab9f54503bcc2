/*
 * Lets the user pick a car brand and then one of its models, and returns both names to the caller.
 * onCreate shows a loading dialog and fetches the brands on a worker thread, and handler message 1
 * fills the brand list. Tapping a brand remembers its name, starts a fresh model list and fetches
 * that brand's models, which message 2 shows in the second list. Tapping a model puts the
 * remembered brand and the model name in a result Intent with RESULT_OK and finishes. The side bar
 * jumps the brand list to a letter's section.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.BrandAdapter;
import com.cyranex.adapter.ModelAdapter;
import com.cyranex.bean.BrandBean;
import com.cyranex.bean.ModelBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择汽车品牌以及型号
 */
public class BrandActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private ListView brand;
	private ListView model;
	private Context context;
	private List<BrandBean.BrandBean1.BrandBean2> brandlist;
	/**
	 * Replaced on each brand tap; the model adapter is pointed at the new list when message 2
	 * brings a success.
	 */
	private List<ModelBean.ModelBean1.ModelBean2> modellist;
	private BrandAdapter brandAdapter;
	private ModelAdapter modelAdapter;
	private Dialog loadingDialog;
	private ACache cache;
	/**
	 * Raw replies from the two worker threads, read by the handler after messages 1 and 2.
	 */
	private String jsonBrand;
	private String jsonModel;
	/**
	 * Name of the last tapped brand, read when a model is picked so the result pairs it with that
	 * model.
	 */
	private String brandName;
	private SideBar sideBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources()
					.getString(R.string.network_error_info));
		}
		init();
		Listener();
		loadingDialog.show();
		new Thread(new CarBrand()).start();
	}

	// 按钮事件监听
	private void Listener() {
		back.setOnClickListener(this);
		brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes brandlist, the same list the brand adapter shows.
				brandName = brandlist.get(position).name;
				int brandId = brandlist.get(position).id;
				// A new list makes the coming reply replace the previous brand's models instead of
				// adding to them.
				modellist = new ArrayList<ModelBean.ModelBean1.ModelBean2>();
				loadingDialog.show();
				new Thread(new CarModel(brandId)).start();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 品牌列表尚未加载
				if (brandAdapter == null) {
					return;
				}
				// The adapter maps the touched letter to the first row of its section. A result of
				// -1 is taken as no such row and leaves the list where it is.
				int position = brandAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					brand.setSelection(position);
				}
			}
		});
		model.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("brand", brandName);
				intent.putExtra("model", modellist.get(position).name);
				// RESULT_OK with the two extras goes back to the activity that started this one
				// for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.car_brand);
		brand = (ListView) findViewById(R.id.brand);
		model = (ListView) findViewById(R.id.model);
		brandlist = new ArrayList<BrandBean.BrandBean1.BrandBean2>();
		loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this text view.
		sideBar.setTextView(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	class CarBrand implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "vehicle/getBrand";
			// A single pair with an empty name and value is posted. CarModel posts parentId to the
			// same path to get models.
			String[] paramterName = { "" };
			String[] paramterValue = { "" };
			jsonBrand = Post.postParameter(context, path, paramterName,
					paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	class CarModel implements Runnable {
		private int brandId;

		public CarModel(int brandId) {
			super();
			this.brandId = brandId;
		}

		@Override
		public void run() {
			String path = Url.MAIN_URL + "vehicle/getBrand";
			String[] paramterName = { "parentId" };
			String[] paramterValue = { brandId + "" };
			jsonModel = Post.postParameter(context, path, paramterName,
					paramterValue);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Both replies share the status rules. Status 0 fills a list. Status 1 maps ERR_000, ERR_001
	 * and ERR_002 to strings; ERR_001 also stores "1" under isLogin in the cache, and ERR_002
	 * shows the err_003 text. Any other status shows the server's message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status;
			String message;
			switch (msg.what) {
			case 1:
				// The dialog is dismissed before parsing, so it closes on failed replies and JSON
				// errors too.
				loadingDialog.dismiss();
				if (null != jsonBrand && !jsonBrand.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonBrand);
						status = jo.getInt("status");
						switch (status) {
						case 0:
							Gson gson = new Gson();
							BrandBean brandBean = gson.fromJson(jsonBrand,
									BrandBean.class);
							// Brands are appended to the list built in init, and they are loaded
							// once, from onCreate.
							brandlist.addAll(brandBean.data.data);
							if (brandAdapter == null) {
								brandAdapter = new BrandAdapter(context,
										brandlist);
								brand.setAdapter(brandAdapter);
							} else {
								brandAdapter.brandlist = brandlist;
							}
							brandAdapter.notifyDataSetChanged();
							break;
						case 1:
							message = jo.getString("message");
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
							break;
						default:
							ToastUtil.show(context, jo.getString("message"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null or empty reply only shows the server-error toast.
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}
				break;
			case 2:
				loadingDialog.dismiss();
				if (null != jsonModel && !jsonModel.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonModel);
						status = jo.getInt("status");
						switch (status) {
						case 0:
							// The model list is made visible only when a model reply succeeds.
							model.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							ModelBean modelBean = gson.fromJson(jsonModel,
									ModelBean.class);
							modellist.addAll(modelBean.data.data);
							if (modelAdapter == null) {
								modelAdapter = new ModelAdapter(context,
										modellist);
								model.setAdapter(modelAdapter);
							} else {
								modelAdapter.modellist = modellist;
							}
							modelAdapter.notifyDataSetChanged();
							break;
						case 1:
							message = jo.getString("message");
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
							break;
						default:
							ToastUtil.show(context, jo.getString("message"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
