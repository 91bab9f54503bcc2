/*
 * Shows one order's chat thread. Background threads fetch message pages and send text through
 * Post, and a main-thread Handler applies their JSON replies to the list, adapter and loading
 * views. Pull-down loads earlier pages into the top of the list. A successful send or a type "2"
 * push message resets paging and reloads from scratch. The worker threads and the main thread
 * share the fields list, pageNumber, phone, isRefresh and jsonSendContent; the handler reads
 * jsonSendContent only after SendContent has written it.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.ChatMessageAdapter;
import com.cyranex.bean.ChatMessageBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;

import io.yunba.android.manager.YunBaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Set to true once onCreate runs.
	 */
	public static boolean isCome = false;
	private LinearLayout back;
	private LinearLayout right;
	private LinearLayout noMessage;
	private Button top;
	private LinearLayout loading;
	private ListView listView;
	private View headview;
	private EditText content;
	private TextView send;
	private ChatMessageAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	private String jsonOrderChatMessage;
	private String jsonSendContent;
	/**
	 * Page requested from msg/get. Starts at -1, each pull-down lowers it by one (-1, -2, -3…),
	 * and a send or push reload resets it to -1.
	 */
	private int pageNumber = -1;
	private Context context;
	private Dialog dialog;
	private RelativeLayout main;
	private ACache cache;
	private String phone;
	private String portrait;
	/**
	 * True while a pull-down fetch is pending, so the handler does not jump to the last row when
	 * that page arrives.
	 */
	private boolean isRefresh = false;
	/**
	 * Backs the adapter. Index 0 is also read to work out who the other party of the chat is.
	 */
	private List<ChatMessageBean.ChatMessageBean1.ChatMessageBean2> list;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		isCome = true;
		context = this;
		if (Static.isConnectNetWork(context) == false) {
			ToastUtil.show(context,
					this.getResources().getString(R.string.network_error_info));
		}
		// Inflated before init() because init adds it as the list header.
		headview = LayoutInflater.from(context).inflate(
				R.layout.activity_message_headview, null);
		// init must run before Listener, which attaches listeners to the views init looks up. The
		// first fetch then runs on a worker thread.
		init();
		Listener();
		registerMessageReceiver();
		new Thread(new GetOrderChatMessage()).start();
	}

	private void Listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		top.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	private void init() {
		cache = ACache.get(context);
		back = (LinearLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("nickname"));
		right = (LinearLayout) findViewById(R.id.right);
		TextView rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText(R.string.complaint);
		rightTv.setVisibility(View.VISIBLE);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading = (LinearLayout) findViewById(R.id.loading);
		main = (RelativeLayout) findViewById(R.id.main);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// Resets the header and footer refresh state before any fetch starts.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		listView = (ListView) findViewById(R.id.listView);
		top = (Button) findViewById(R.id.top);
		// Added before setAdapter further down, the order older ListView versions require for
		// header views.
		listView.addHeaderView(headview);
		content = (EditText) findViewById(R.id.content);
		send = (TextView) findViewById(R.id.send);
		dialog = Static.createLoadingDialogBlack(context,
				this.getResources().getString(R.string.sending));
		// May be absent. GetOrderChatMessage then fills it from customerPhone or producerPhone.
		phone = getIntent().getStringExtra("phone");
		portrait = getIntent().getStringExtra("portrait");
		list = new ArrayList<ChatMessageBean.ChatMessageBean1.ChatMessageBean2>();
		adapter = new ChatMessageAdapter(context, list, portrait);
		listView.setAdapter(adapter);
	}

	// Converts full-width characters (and the ideographic space) to their half-width forms
	public static String ToDBC(String input) {
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// 12288 is U+3000, the ideographic space.
			if (chars[i] == 12288) {
				chars[i] = ' ';
			} else if (chars[i] > 65280 && chars[i] < 65375) {
				chars[i] = (char) (chars[i] - 65248);
			}
		}
		return new String(chars);
	}

	// Replaces full-width brackets and exclamation marks, strips corner brackets
	public static String StringFilter(String str) throws Exception {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Removes 『 and 』 and then trims, so "『hi』 " becomes "hi".
		return m.replaceAll("").trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Chooses whom to complain about. If the cached own number equals the first message's
		// phone, the target is phoneTo, and the reverse also applies. Otherwise it falls back to
		// the customerPhone extra, then producerPhone, and stays null when neither is set.
		// Example: own "A", phone "A", phoneTo "B" gives "B".
		case R.id.right:
			String customerPhone = getIntent().getStringExtra("customerPhone");
			String producerPhone = getIntent().getStringExtra("producerPhone");
			String phoneNumber = cache.getAsString("phoneNumber");
			// Local variable that shadows the phone field.
			String phone = null;
			String phoneTo = null;
			if (list.size() > 0) {
				phone = list.get(0).phone;
				phoneTo = list.get(0).phoneTo;
			}
			String complaintPhone = null;
			if (phone != null && phoneNumber != null
					&& phoneNumber.equals(phone)) {
				complaintPhone = phoneTo;
			} else if (phone != null && phoneNumber != null
					&& phoneNumber.equals(phoneTo)) {
				complaintPhone = phone;
			} else if (customerPhone != null && !customerPhone.equals("")) {
				complaintPhone = customerPhone;
			} else if (producerPhone != null && !producerPhone.equals("")) {
				complaintPhone = producerPhone;
			}

			Intent complaintIntent = new Intent(this, ComplaintActivity.class);
			complaintIntent.putExtra("complaintPhone", complaintPhone);
			startActivity(complaintIntent);
			break;
		case R.id.top:
			// Row 0 is the header view, so this scrolls to the very top.
			listView.setSelectionFromTop(0, 0);
			break;
		case R.id.back:
			String customerPhone1 = getIntent().getStringExtra("customerPhone");
			String producerPhone1 = getIntent().getStringExtra("producerPhone");
			// Which cached chat entry is dropped depends on which extra started the screen.
			// "homePageMessage" is removed in both cases.
			if (customerPhone1 != null && !customerPhone1.equals("")) {
				cache.remove("ownerChat");
			} else if (producerPhone1 != null && !producerPhone1.equals("")) {
				cache.remove("passengerChat");
			}
			cache.remove("homePageMessage");
			finish();
			break;
		case R.id.send:
			try {
				String contentBefore = content.getText().toString();
				// StringFilter runs before ToDBC. Its trim only removes characters up to U+0020.
				String contentFilter = StringFilter(contentBefore);
				String contentStr = ToDBC(contentFilter);
				if (contentStr == null || contentStr.equals("")) {
					ToastUtil.show(context,
							this.getResources().getString(R.string.content_null));
				} else {
					// Dismissed by handler message 2 once SendContent finishes.
					dialog.show();
					new Thread(new SendContent(contentStr)).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			public void run() {
				// Runs on the UI thread via post. The first pull turns -1 into -2 before the
				// fetch.
				isRefresh = true;
				pageNumber--;
				new Thread(new GetOrderChatMessage()).start();
			}
		});
	}

	/**
	 * Message 1 carries a fetch result (the JSON as its obj) and message 2 a send result (the JSON
	 * in a field), so views are touched only on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null or empty reply goes to the abnormal-server toast at the outer else.
				jsonOrderChatMessage = (String) msg.obj;
				if (jsonOrderChatMessage != null
						&& !jsonOrderChatMessage.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonOrderChatMessage);
						int status = jo.getInt("status");
						if (status == 0) {
							Gson gson = new Gson();
							ChatMessageBean chatMessageBean = gson
									.fromJson(jsonOrderChatMessage,
											ChatMessageBean.class);
							// Inserts the new page at index 0, so an earlier page lands above the
							// rows already shown.
							list.addAll(0, chatMessageBean.data.data);
							if (list.size() > 0) {
								noMessage.setVisibility(View.GONE);
								if (adapter == null) {
									adapter = new ChatMessageAdapter(context,
											list, portrait);
									listView.setAdapter(adapter);
								} else {
									// The send and push paths replace list with a new ArrayList.
									// Rebinding here makes the adapter show that new list.
									adapter.list = list;
								}
								adapter.notifyDataSetChanged();
								// Only a first load or a reload scrolls to the newest message. A
								// pull-down keeps the reader's position.
								if (isRefresh == false) {
									listView.setSelection(listView.getCount() - 1);
								}
								isRefresh = false;
								loading.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								pullToRefreshView.onHeaderRefreshComplete();
							} else {
								loading.setVisibility(View.GONE);
								noMessage.setVisibility(View.VISIBLE);
							}
						} else if (status == 1) {
							loading.setVisibility(View.GONE);
							String message = jo.getString("message");
							switch (message) {
							case "ERR_000":
								ToastUtil.show(context, R.string.err_000);
								break;
							case "ERR_001":
								ToastUtil.show(context, R.string.err_001);
								// Sets "isLogin" to "1". MessageReceiver ignores pushes unless
								// this value is "0".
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
							// Any status other than 0 or 1 shows the server's message as is.
							loading.setVisibility(View.GONE);
							ToastUtil.show(context, jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					loading.setVisibility(View.GONE);
					ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
				}
				break;
			case 2:
				// Dismissed first, whatever the reply, so the dialog never stays up.
				dialog.dismiss();
				if (jsonSendContent != null && !jsonSendContent.equals("")) {
					try {
						JSONObject jo = new JSONObject(jsonSendContent);
						int status = jo.getInt("status");
						if (status == 0) {
							// On success the input is cleared and the thread is reloaded from page
							// -1 into a fresh list, so the sent message comes back from the
							// server.
							content.setText("");
							pageNumber = -1;
							list = new ArrayList<ChatMessageBean.ChatMessageBean1.ChatMessageBean2>();
							new Thread(new GetOrderChatMessage()).start();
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver() in onCreate.
		unregisterReceiver(mMessageReceiver);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
		// Only broadcasts with the YunBa action and a category equal to this package name reach
		// the receiver.
		filter.addCategory(getPackageName());
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
				// Pushes are acted on only while the cached "isLogin" is "0".
				String isLogin = cache.getAsString("isLogin");
				if (isLogin != null && isLogin.equals("0")) {
					try {
						JSONObject json = new JSONObject(msg);
						String type = json.getString("type");
						// Type "2" triggers the same full reload as a successful send. Any other
						// type is ignored, and non-JSON payloads are logged.
						if (type.equals("2")) {
							pageNumber = -1;
							list = new ArrayList<ChatMessageBean.ChatMessageBean1.ChatMessageBean2>();
							new Thread(new GetOrderChatMessage()).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class SendContent implements Runnable {
		private String content;

		public SendContent(String content) {
			this.content = content;
		}

		public void run() {
			String customerPhone = getIntent().getStringExtra("customerPhone");
			String producerPhone = getIntent().getStringExtra("producerPhone");
			String path = Url.MAIN_URL + "order/sendmsg";
			String[] paramterName = { "orderId", "phones", "type", "content" };
			String[] paramterValue = null;
			// Default recipient comes from the intent extras. The checks below may replace it.
			if (customerPhone != null && !customerPhone.equals("")) {
				paramterValue = new String[] { "", customerPhone, "2", content };
			} else if (producerPhone != null && !producerPhone.equals("")) {
				paramterValue = new String[] { "", producerPhone, "2", content };
			}
			String phoneNumber = cache.getAsString("phoneNumber");
			// With messages loaded, the recipient is the other party of the first message, matched
			// against the cached own number as in the complaint branch. With no messages it is the
			// phone field.
			if (list.size() > 0) {
				String phone = list.get(0).phone;
				String phoneTo = list.get(0).phoneTo;
				if (phone != null && phoneNumber != null
						&& phoneNumber.equals(phone)) {
					paramterValue = new String[] { "", phoneTo, "2", content };
				} else if (phone != null && phoneNumber != null
						&& phoneNumber.equals(phoneTo)) {
					paramterValue = new String[] { "", phone, "2", content};
				}
			} else {
				paramterValue = new String[] { "", phone, "2", content};
			}
			// The order id fills the empty first slot only after the recipient is chosen.
			paramterValue[0] = getIntent().getStringExtra("orderId");
			// Blocking call on this worker thread. The reply is stored in the field that handler
			// message 2 reads.
			jsonSendContent = Post.postParameter(context, path,
					paramterName, paramterValue);
			handler.sendEmptyMessage(2);
		}
	}

	class GetOrderChatMessage implements Runnable {
		public void run() {
			String customerPhone = getIntent().getStringExtra("customerPhone");
			String producerPhone = getIntent().getStringExtra("producerPhone");
			// Filled once from the extras. Later fetches reuse the stored value.
			if (phone == null || phone.equals("")) {
				if (customerPhone != null && !customerPhone.equals("")) {
					phone = customerPhone;
				} else if (producerPhone != null && !producerPhone.equals("")) {
					phone = producerPhone;
				}
			}
			String path = Url.MAIN_URL + "msg/get";
			String[] paramterName = { "phone", "pageNumber" };
			// pageNumber is sent as text, e.g. "-2" after one pull-down.
			String[] paramterValue = { phone, pageNumber + "" };
			// Each fetch hands its own reply to the handler, so overlapping fetches don't share one.
			handler.obtainMessage(1, Post.postParameter(context, path,
					paramterName, paramterValue)).sendToTarget();
		}
	}
}
