/*
 * Lists the user's blacklist page by page in a pull-to-refresh list and deletes the rows ticked in
 * the adapter. Each network call runs on a plain thread that stores the raw reply in a field, then
 * sends a message number to the handler: 1 for a list page, 2 for a delete. The handler parses the
 * reply on the thread that created the activity. Pulling the footer fetches the next page and
 * appends it, while pulling the header restarts at page 0 with a fresh list. A successful delete
 * removes the ticked rows locally instead of reloading.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.BlacklistAdapter;
import com.cyranex.bean.BlacklistBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单
 */
public class BlacklistActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private LinearLayout back;
	private LinearLayout right;
	private PullToRefreshView pullToRefreshView;
	private RelativeLayout main;
	private ListView listView;
	private Button top;
	private LinearLayout noMessage;
	private LinearLayout loading;
	/**
	 * Page sent to the server: 0 at start and after a header pull, plus one for each footer pull.
	 */
	private int pageNumber = 0;
	private Context context;
	/**
	 * Rows gathered so far. A header pull swaps in a new empty list, and the adapter is pointed at
	 * that list only once a later reply brings rows.
	 */
	private List<BlacklistBean.BlacklistBean1.BlacklistBean2> list;
	private BlacklistAdapter adapter;
	private ACache cache;
	private Dialog dialog;
	/**
	 * Raw replies written by the worker threads and read by the handler after message 1 or 2. Each
	 * field holds only the latest reply.
	 */
	private String jsonBlacklist;
	private String jsonDeleteBlacklist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		context = this;
		if (!Static.isConnectNetWork(context)) {
			ToastUtil.show(context, getResources()
					.getString(R.string.network_error_info));
		}
		init();
		Listener();
		// The first page is fetched at once. The loading view stays up until the handler's message
		// 1 hides it.
		new Thread(new Blacklist()).start();
	}

	// 按钮事件监听
	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		top.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.black_list);
		right = (LinearLayout) findViewById(R.id.right);
		TextView rightTV = (TextView) findViewById(R.id.rightTv);
		rightTV.setText(R.string.delete);
		rightTV.setVisibility(View.VISIBLE);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading = (LinearLayout) findViewById(R.id.loading);
		main = (RelativeLayout) findViewById(R.id.main);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		listView = (ListView) findViewById(R.id.listView);
		top = (Button) findViewById(R.id.top);
		list = new ArrayList<BlacklistBean.BlacklistBean1.BlacklistBean2>();
		adapter = new BlacklistAdapter(context, list);
		listView.setAdapter(adapter);
		dialog = Static.createLoadingDialogBlack(context, getString(R.string.deleting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The delete sends whatever ids the adapter has ticked, and the dialog stays shown until
		// message 2 dismisses it.
		case R.id.right:
			dialog.show();
			new Thread(new DeleteBlacklist()).start();
			break;
		case R.id.top:
			listView.setSelectionFromTop(0, 0);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting to the view's queue runs the page bump on the UI thread, and message 1 appends
		// the new page to the current list.
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				pageNumber++;
				new Thread(new Blacklist()).start();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			public void run() {
				// Resetting the page and starting a new list makes the reply replace the rows
				// instead of adding to them.
				pageNumber = 0;
				list = new ArrayList<BlacklistBean.BlacklistBean1.BlacklistBean2>();
				new Thread(new Blacklist()).start();
			}
		});
	}

	// 列出黑名单
	class Blacklist implements Runnable {
		@Override
		public void run() {
			String path = Url.MAIN_URL + "blacklist/list";
			String[] paramterName = { "pageNumber" };
			String[] paramterValue = { pageNumber + "" };
			// The reply, null or empty if the request gave nothing, is parked in the field, and
			// message 1 hands it to the handler.
			jsonBlacklist = Post
					.postParameter(context, path, paramterName, paramterValue);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the thread that may touch the views.
	 * Both message kinds share the status rules: 0 is success, 1 carries an error code, and any
	 * other status shows the server's message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Every reply, empty or failed too, ends a header or footer refresh.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				if (null != jsonBlacklist && !jsonBlacklist.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonBlacklist);
						int status = jo.getInt("status");
						switch (status) {
						case 0:
							Gson gson = new Gson();
							BlacklistBean blacklistBean = gson.fromJson(
									jsonBlacklist, BlacklistBean.class);
							list.addAll(blacklistBean.data.data);
							// The check is on the whole accumulated list, so an empty later page
							// keeps the rows already shown.
							if (list.size() > 0) {
								if (adapter == null) {
									adapter = new BlacklistAdapter(context,
											list);
									listView.setAdapter(adapter);
								} else {
									adapter.list = list;
								}
								adapter.notifyDataSetChanged();
								loading.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								// The footer stays enabled only while the total row count is a
								// multiple of ten. For example, 20 rows keep it on and 23 rows
								// turn it off.
								if (list.size() % 10 == 0) {
									pullToRefreshView
											.setEnableFooterView(true);
								} else {
									pullToRefreshView
											.setEnableFooterView(false);
								}
							} else {
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							loading.setVisibility(View.GONE);
							String message = jo.getString("message");
							// ERR_001 also stores "1" under isLogin in the cache, and ERR_002 is
							// shown with the err_003 text.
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
							loading.setVisibility(View.GONE);
							ToastUtil.show(context, jo.getString("message"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null or empty reply counts as a server fault; the loading view is hidden
					// and a toast is shown.
					loading.setVisibility(View.GONE);
					ToastUtil.show(context,
							getResources().getString(R.string.abnormalServer));
				}
				break;
			case 2:
				dialog.dismiss();
				if (null != jsonDeleteBlacklist && !jsonDeleteBlacklist.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonDeleteBlacklist);
						int status = jo.getInt("status");
						switch (status) {
						// Only a status of 0 touches the rows. Any other reply leaves the ticked
						// positions and ids in place.
						case 0:
							List<Integer> positions = adapter.positions;
							// Each remove shifts later entries down by one, so the highest
							// positions go first. They are positions in the list the adapter shows,
							// which a header pull that brought no rows has not replaced.
							Collections.sort(positions, Collections.reverseOrder());
							// Example: ticked positions 1, 4 and 2 are sorted to 4, 2, 1. Removing
							// index 4 first leaves indexes 2 and 1 still pointing at the ticked
							// rows.
							for (int i = 0; i < positions.size(); i++) {
								int position = positions.get(i);
								adapter.list.remove(position);
							}
							// Clearing both selections means the next delete starts with nothing
							// ticked.
							positions.clear();
							adapter.ids.clear();
							adapter.notifyDataSetChanged();
							break;
						case 1:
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
							context.getString(R.string.abnormalServer));
				}
				break;
			}
		}
	};

	class DeleteBlacklist implements Runnable {
		@Override
		public void run() {
			String ids = "";
			// The ids of the rows ticked in the adapter.
			List<Integer> selectedIds = adapter.ids;
			// Joins the ids with commas and no trailing comma, so 3, 7 and 9 become "3,7,9". With
			// nothing ticked, the parameter is the empty string.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (i != selectedIds.size() - 1) {
					ids += selectedIds.get(i) + ",";
				} else {
					ids += selectedIds.get(i);
				}
			}
			String path = Url.MAIN_URL + "blacklist/delete";
			String[] paramterName = { "ids" };
			String[] paramterValue = { ids };
			jsonDeleteBlacklist = Post
					.postParameter(context, path, paramterName, paramterValue);
			// Message 2 lets the handler dismiss the delete dialog and apply the result on the
			// main thread.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * The lifecycle overrides only defer to the superclass.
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
