/*
 * Loads the user's vouchers from the server and shows them in a pull-to-refresh list. onAttach
 * stores the context, onCreateView builds the views and starts a GetCoupons thread, and each
 * header pull clears the list and starts another. GetCoupons writes the raw reply into jsonCoupons
 * and sends message 1; the handler then parses it, appends the vouchers to the shared list and
 * switches between the loading, list and empty views, or shows an error toast. The top button
 * scrolls the list back to its first row.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.CouponsAdapter;
import com.cyranex.bean.CouponsBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券
 * */
public class FragmentVoucher extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private View contentView;
	private Context context;
	/**
	 * Written by the GetCoupons thread and read by the handler once message 1 arrives; each fetch
	 * overwrites it.
	 */
	private String jsonCoupons;
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	/**
	 * Shared with the adapter; replies are appended to it, so onHeaderRefresh empties it before
	 * each new fetch.
	 */
	private List<CouponsBean.CouponsBean1.CouponsBean2> list;
	private CouponsAdapter adapter;
	private Button top;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment
	 * and handleMessage runs there, not on the fetch thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// Any reply ends the pull, so that a later pull can start.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				// A null or empty reply is treated as a server failure, the same as unparsable
				// JSON in the catch below.
				if (jsonCoupons == null || jsonCoupons.equals("")) {
					loading.setVisibility(View.GONE);
					ToastUtil.show(context,R.string.abnormalServer);
					return;
				}
				try {
					JSONObject jo = new JSONObject(jsonCoupons);
					// Status 0 carries the vouchers, 1 carries an error code in "message", and any
					// other value shows "message" as plain text.
					int status = jo.getInt("status");
					if (status == 0) {
						// 将json字符串转换为实体类对象
						Gson gson = new Gson();
						CouponsBean couponsBean = gson.fromJson(jsonCoupons, CouponsBean.class);
						// Appends rather than replaces, so rows already in the list stay unless a
						// header pull cleared them first.
						list.addAll(couponsBean.data.data);
						if (list.size() > 0) {
							if (adapter == null) {
								adapter = new CouponsAdapter(context, list);
								listView.setAdapter(adapter);
							} else {
								adapter.list = list;
							}
							adapter.notifyDataSetChanged();
							loading.setVisibility(View.GONE);
							main.setVisibility(View.VISIBLE);
							noMessage.setVisibility(View.GONE);
						} else {
							loading.setVisibility(View.GONE);
							noMessage.setVisibility(View.VISIBLE);
							noMessageTv.setText(R.string.no_voucher);
							// The cleared list hides the old rows too.
							main.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					} else if (status == 1) {
						// status为1,错误信息，弹出消息
						loading.setVisibility(View.GONE);
						String message = jo.getString("message");
						if(message.equals("ERR_000")){
							ToastUtil.show(context, R.string.err_000);
						}else if(message.equals("ERR_001")){
							ToastUtil.show(context, R.string.err_001);
							// 修改登录状态为未登录
							cache.put("isLogin", "1");
						}else if(message.equals("ERR_002")){
							ToastUtil.show(context, R.string.err_002);
						}else if(message.equals("ERR_003")){
							ToastUtil.show(context, R.string.err_003);
						}else{
							// Codes that match none of the four above are shown as the raw message
							// text.
							ToastUtil.show(context, message);
						}
					} else {
						// 其他情况，弹出消息
						loading.setVisibility(View.GONE);
						ToastUtil.show(context, jo.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					ToastUtil.show(context, R.string.abnormalServer);
				}

				break;
			default:
				break;
			}
		}

	};
	private LinearLayout noMessage;
	private TextView noMessageTv;
	private LinearLayout loading;
	private RelativeLayout main;
	private ACache cache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only a toast: the layout is still built and the fetch still started without a network.
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context,
					getResources().getString(R.string.network_error_info));
		}

		contentView = inflater.inflate(R.layout.common_refresh_layout, container,
				false);
		initView();
		Listener();

		new Thread(new GetCoupons()).start();

		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so context is set by the time the network check and
		// initView use it.
		context = getActivity();
	}

	// 监听器
	private void Listener() {
		pullToRefreshView.setOnHeaderRefreshListener(this);
		top.setOnClickListener(this);
	}

	private void initView() {
		cache = ACache.get(context);
		noMessage = (LinearLayout) contentView.findViewById(R.id.noMessage);
		noMessageTv = (TextView) contentView.findViewById(R.id.noMessageTv);
		loading = (LinearLayout) contentView.findViewById(R.id.loading);
		main = (RelativeLayout) contentView.findViewById(R.id.main);

		pullToRefreshView = (PullToRefreshView) contentView
				.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();

		listView = (ListView) contentView.findViewById(R.id.listView);
		top = (Button) contentView.findViewById(R.id.top);

		// The list and adapter exist before any reply arrives, so the handler has an adapter to
		// notify even when the first reply is empty.
		list = new ArrayList<CouponsBean.CouponsBean1.CouponsBean2>();
		adapter = new CouponsAdapter(context, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top:
			// Jumps straight to row 0 at zero offset from the top, with no scroll animation.
			listView.setSelectionFromTop(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Posting runs the clear on the view's UI thread, so the list is emptied there before the
		// new fetch thread starts.
		pullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				list.clear();
				new Thread(new GetCoupons()).start();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class GetCoupons implements Runnable {

		@Override
		public void run() {
			String path = Url.MAIN_URL + "voucher/list";
			String[] paramterName = { "" };
			String[] paramterValue = { "" };
			jsonCoupons = Post.postParameter(context, path, paramterName,
					paramterValue);
			// Sent after jsonCoupons is assigned, so the handler reads the reply once it is
			// stored.
			handler.sendEmptyMessage(1);
		}
	}
}
