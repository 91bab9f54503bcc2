/*
 * Shows the user's message list, loaded a page at a time from the "msg/my" endpoint. A worker
 * thread posts the page number, stores the raw reply in jsonMessageList and sends message 1 to the
 * handler. The handler parses that reply on the activity's thread, adds the rows to list, builds
 * or refreshes the adapter and switches between the loading, list and empty views. Resuming the
 * activity and pulling down both reset to page 0 with a fresh list, while pulling up asks for the
 * next page. Tapping a row opens MessageActivity for that row's order.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.MessageListAdapter;
import com.cyranex.bean.MyOrderBean;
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

public class MessageListActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {
    private LinearLayout back, noMessage, loading;
    private RelativeLayout main;
    private TextView noMessageTv;
    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    private Button top;
    private MessageListAdapter adapter;
    private Context context;
    /**
     * Raw text of the latest reply. The worker thread writes it, and both the handler and
     * onItemClick read it.
     */
    private String jsonMessageList;
    /**
     * Rows gathered across every page loaded since the last reset. onResume and onHeaderRefresh
     * replace it with a new list instead of clearing the old one.
     */
    private List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;
    private ACache cache;
    /**
     * Page index sent as the "pageNumber" parameter. It starts at 0, and each pull-up adds one.
     */
    private int pageNumber = 0;


    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * activity, and handleMessage can update the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Every reply, empty or failed too, ends a header or footer refresh.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    // A null or empty reply skips parsing and shows the server-error toast.
                    if (jsonMessageList != null && !jsonMessageList.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonMessageList);
                            int status = jo.getInt("status");
                            // Status 0 means success. Its rows are read from data.data of the
                            // reply mapped onto MyOrderBean.
                            if (status == 0) {
                                Gson gson = new Gson();

                                MyOrderBean myOrderBean = gson.fromJson(jsonMessageList, MyOrderBean.class);

                                list.addAll(myOrderBean.data.data);
                                if (list.size() > 0) {
                                    // The adapter is built on the first non-empty result. Later
                                    // results hand it the current list object, because a reset
                                    // makes list point to a new list the adapter does not hold.
                                    if (adapter == null) {
                                        adapter = new MessageListAdapter(context, list);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.list = list;
                                    }
                                    adapter.notifyDataSetChanged();

                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);

                                    // The footer stays on only when the total is an exact multiple
                                    // of ten. With 20 rows it stays on; with 23 it is turned off,
                                    // so pulling up cannot load another page.
                                    if (list.size() % 10 == 0) {
                                        pullToRefreshView.setEnableFooterView(true);
                                    } else {
                                        pullToRefreshView.setEnableFooterView(false);

                                    }
                                } else {
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                    noMessageTv.setText(getResources().getString(R.string.no_message));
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
                                        // Besides the toast, this code stores "1" under the
                                        // "isLogin" cache key.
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
                                loading.setVisibility(View.GONE);
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        context = this;
        // Without a network this only shows a toast. Loading still goes ahead in onResume.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }


        // init must run before Listener, because Listener sets listeners on the views that init
        // looks up.
        init();
        Listener();
    }

    private void Listener() {
        back.setOnClickListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        top.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }


    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.message);
        noMessage = (LinearLayout) findViewById(R.id.noMessage);
        noMessageTv = (TextView) findViewById(R.id.noMessageTv);
        loading = (LinearLayout) findViewById(R.id.loading);
        main = (RelativeLayout) findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        // Both refresh indicators start out finished, before any load.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) findViewById(R.id.listView);
        top = (Button) findViewById(R.id.top);
        list = new ArrayList<>();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                // Scrolls the list back to its first row.
                listView.setSelectionFromTop(0, 0);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first start and again each time the activity returns to the foreground,
        // such as coming back from MessageActivity. Each time the list is reloaded from page 0.
        pageNumber = 0;
        list = new ArrayList<>();
        new Thread(new GetMessageList()).start();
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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 获取消息列表
     */
    class GetMessageList implements Runnable {

        @Override
        public void run() {
            String path = Url.MAIN_URL + "msg/my";

            String[] paramterName = new String[]{"pageNumber"};
            String[] paramterValue = new String[]{pageNumber + ""};
            // A blocking network call, which is why it runs off the activity's thread. The reply
            // is handled only through the handler message.
            jsonMessageList = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Posted to the view, so the page change and the new fetch run on the activity's thread
        // after the current refresh callback returns.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber++;
                new Thread(new GetMessageList()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                // A pull-down drops every loaded page and starts again from the first.
                pageNumber = 0;
                list = new ArrayList<>();
                new Thread(new GetMessageList()).start();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent messageIntent = new Intent(this, MessageActivity.class);
        messageIntent.putExtra("orderId", "" + list.get(position).orderId);
        // Only the other side's number is passed: MessageActivity chats with whichever it gets.
        if (list.get(position).customerPhone.equals(cache.getAsString("phoneNumber"))) {
            messageIntent.putExtra("producerPhone", list.get(position).producerPhone);
        } else {
            messageIntent.putExtra("customerPhone", list.get(position).customerPhone);
        }
        // The test looks at the raw text of the latest reply, not at this row. If that text lacks
        // "portrait", the literal "portrait" is passed instead of the row's value.
        if (jsonMessageList != null && jsonMessageList.contains("portrait")) {
            messageIntent.putExtra("portrait", list.get(position).portrait);
        } else {
            messageIntent.putExtra("portrait", "portrait");
        }

        startActivity(messageIntent);
    }
}
