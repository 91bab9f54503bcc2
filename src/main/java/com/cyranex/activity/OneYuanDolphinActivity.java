/*
 * Shows a paged list for the one-yuan activity, in either a "me" mode or a "banner" mode chosen
 * from the launching intent. onResume and the pull-to-refresh callbacks set the page and the list,
 * then start an Indiana runnable on a new thread. That runnable posts the page number to one of
 * two server paths, stores the reply in jsonIndiana and sends message 1 to handler. handler runs
 * on the UI thread, parses the reply with Gson, appends the items to list and hands them to a
 * single IndianaAdapter, so page, list, parameter and jsonIndiana are shared across these steps.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.IndianaAdapter;
import com.cyranex.bean.IndianaBean;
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
 * 一元抢宝活动界面
 *
 */
public class OneYuanDolphinActivity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ListView listView;
    private TextView rule;
    private IndianaAdapter adapter;
    private LinearLayout back, right, noMessage, loading;
    private RelativeLayout main;
    private PullToRefreshView pullToRefreshView;
    private Context context;
    /**
     * Zero-based page index sent to the server; it is reset to 0 on resume and on header refresh,
     * and raised by one on each footer refresh.
     */
    private int page = 0;
    /**
     * jsonIndiana holds the raw reply, written by the worker thread and read by handler; parameter
     * is "me" or "banner" once onResume has run.
     */
    private String jsonIndiana, parameter;
    /**
     * Holds the items gathered across pages; it is replaced by a new empty list whenever loading
     * restarts from page 0.
     */
    private List<IndianaBean.IndianaBean1.IndianaBean2> list;
    private ACache cache;
    private Button top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        context = OneYuanDolphinActivity.this;
        // The toast only warns: init and the load started in onResume still go ahead without a
        // network.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        // init must run first, because Listener attaches to views that init looks up.
        init();
        Listener();
    }

    private void Listener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
    }

    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.one_yuan_dolphin));
        right = (LinearLayout) findViewById(R.id.right);
        rule = (TextView) findViewById(R.id.rightTv);
        rule.setText(R.string.rule);
        noMessage = (LinearLayout) findViewById(R.id.noMessage);
        loading = (LinearLayout) findViewById(R.id.loading);
        main = (RelativeLayout) findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) findViewById(R.id.listView);
        top = (Button) findViewById(R.id.top);
        // The top button from the shared layout is hidden on this screen.
        top.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                // Tapping the right container opens the web page with "oneYuan" as its parameter.
                Intent webViewIntent = new Intent(context, WebViewActivity.class);
                webViewIntent.putExtra("parameter", "oneYuan");
                startActivity(webViewIntent);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page is changed inside a posted runnable, so the change happens on the UI thread before
        // the worker thread reads it.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                // Replies to footer requests are appended to the existing list, so page 1 lands
                // after the first page's items.
                page += 1;
                new Thread(new Indiana()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                page = 0;
                // A fresh list is made so the handler appends page 0 into an empty list rather
                // than after the old items.
                list = new ArrayList<IndianaBean.IndianaBean1.IndianaBean2>();
                new Thread(new Indiana()).start();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取parameter，可能为null，在我的界面点击进入时为me
        parameter = getIntent().getStringExtra("me");
        // Any value other than "me", including a missing extra, falls back to banner mode, and
        // only banner mode shows the rule link.
        if (parameter == null || !parameter.equals("me")) {
            parameter = "banner";
            rule.setVisibility(View.VISIBLE);
        } else {
            parameter = "me";
            rule.setVisibility(View.GONE);
        }
        // Each return to the screen reloads from page 0 with an empty list, so items are not
        // doubled after coming back from the rule page.
        page = 0;
        list = new ArrayList<IndianaBean.IndianaBean1.IndianaBean2>();
        loading.setVisibility(View.VISIBLE);
        new Thread(new Indiana()).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 线程，连接服务器获取Indiana数据
     */
    class Indiana implements Runnable {
        @Override
        public void run() {
            // onResume sets parameter to "me" or "banner" before any Indiana thread starts, so one
            // branch below always fills path and the arrays.
            String path = null, paramterName[] = null, paramterValue[] = null;
            // Both requests send the page number, so a pull-up asks for the next page.
            if (parameter.equals("me")) {
                path = Url.MAIN_URL + "other/yydb_mylist";
                paramterName = new String[]{"page"};
                paramterValue = new String[]{"" + page};
            } else if (parameter.equals("banner")) {
                path = Url.MAIN_URL + "other/yydb";
                paramterName = new String[]{"page"};
                paramterValue = new String[]{"" + page};
            }
            // This is a blocking network call, hence the worker thread; the reply goes through the
            // shared field because the message itself carries no data.
            jsonIndiana = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 更新界面，处理服务器返回状态status
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Every reply, empty or failed too, ends a header or footer refresh.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    // A null or empty reply counts as a server failure and leaves list as it was.
                    if (jsonIndiana == null || jsonIndiana.equals("")) {
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    } else {
                        Log.e("jsonIndiana", jsonIndiana);
                        try {
                            JSONObject jo = new JSONObject(jsonIndiana);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                IndianaBean indianaBean = gson.fromJson(jsonIndiana, IndianaBean.class);
                                // Gson maps the nested data.data array to the bean items, which
                                // are added after the current contents.
                                list.addAll(indianaBean.data.data);
                                if (list != null) {
                                    // The adapter is built once, with the parameter in force at
                                    // that moment; later replies only point it at the current
                                    // list, which onResume and header refresh replace.
                                    if (adapter == null) {
                                        adapter = new IndianaAdapter(context, list, parameter);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.list = list;
                                    }
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);
                                    // A full page is taken to mean more may follow: with 20 items
                                    // the footer stays on, and with 23 it is turned off. An empty
                                    // list gives 0 and also keeps the footer on.
                                    if (list.size() % 10 == 0) {
                                        pullToRefreshView.setEnableFooterView(true);
                                    } else {
                                        pullToRefreshView.setEnableFooterView(false);
                                    }
                                } else {
                                    //更换View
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
                                        // For this code the cache key "isLogin" is also set to
                                        // "1".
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
                        }
                    }
                    break;
            }
        }
    };
}
