/*
 * Shows the user's finished orders in a pull-to-refresh list that grows page by page. Resuming,
 * pulling down and pulling up each start a Complete runnable on a new thread. The runnable posts
 * to order/list and hands the raw reply, tagged with its load number, to the handler as message 1.
 * The handler runs on the thread that built the fragment, drops replies of older loads, appends
 * the parsed orders to list, and then shows the rows, the empty notice or a toast. pageNumber,
 * list and loads are changed on that same thread before each worker starts; the worker only reads
 * pageNumber.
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
import com.cyranex.activity.MyOrderActivity;
import com.cyranex.adapter.MyOrderAdapter;
import com.cyranex.bean.MyOrderBean;
import com.cyranex.service.LocationService;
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
 * 我的订单 已完成状态
 */
public class FragmentComplete extends Fragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private Context context;
    private View contentView;
    private RelativeLayout main;
    private LinearLayout loading;
    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    private Button top;
    private TextView noMessageTv;
    private LinearLayout noMessage;
    /**
     * Zero-based page asked for by the next load. onResume and pull down reset it to 0, each pull
     * up raises it by one, and an empty reply lowers it again.
     */
    private int pageNumber = 0;
    /**
     * The reply of the latest Complete load, set by the handler on the main thread.
     */
    private String jsonComplete;
    // Number of the load started last; replies of loads started before it are dropped.
    private int loads;
    /**
     * Role of the viewer, copied from MyOrderActivity.whoClick in initView; "passenger" and
     * "owner" choose the request parameters, and the value is also passed to the adapter.
     */
    public String whoClick;
    /**
     * Rows of every page loaded since the last reset. Each reset puts a new list here instead of
     * clearing the old one, so the adapter keeps showing its own rows until a reply hands it this
     * list.
     */
    private List<MyOrderBean.MyOrderBean1.MyOrderBean2>  list;
    /**
     * Made by the first reply that has rows, and reused after that by swapping in the current
     * list.
     */
    private MyOrderAdapter adapter;
    private ACache cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Static.isConnectNetWork(context)){
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        contentView = inflater.inflate(R.layout.common_refresh_layout, null);
        initView();
        Listener();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    private void Listener() {
        top.setOnClickListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * Finds the views of common_refresh_layout and resets list; it must run before Listener, which
     * uses top and pullToRefreshView.
     */
    private void initView() {
        cache = ACache.get(context);
        noMessage = (LinearLayout) contentView.findViewById(R.id.noMessage);
        noMessageTv = (TextView) contentView.findViewById(R.id.noMessageTv);

        loading = (LinearLayout) contentView.findViewById(R.id.loading);
        main = (RelativeLayout) contentView.findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.pullToRefreshView);
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) contentView.findViewById(R.id.listView);
        top = (Button) contentView.findViewById(R.id.top);
        list = new ArrayList<>();
        // A view built again gets its own adapter, made by the first non-empty reply.
        adapter = null;
        whoClick = MyOrderActivity.whoClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                listView.setSelectionFromTop(0,0);
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber += 1;
                new Thread(new Complete()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber = 0;
                list = new ArrayList<>();
                new Thread(new Complete()).start();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        loading.setVisibility(View.VISIBLE);
        pageNumber = 0;
        list = new ArrayList<>();
        new Thread(new Complete()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载已完成订单数据
     */
    class Complete implements Runnable {
        /**
         * Numbered when the runnable is built on the main thread. For example, onResume makes load
         * 1 and a pull down then makes load 2, so the reply of load 1 is ignored when it comes in.
         */
        private final int load = ++loads;
        @Override
        public void run() {
            // Runs on a worker thread. The response goes to the handler in message 1, and all UI
            // work is left to it.
            String path = Url.MAIN_URL + "order/list";
            String[] paramterName = null;
            String[] paramterValue = null;
            // Passengers send role 2 together with LocationService.locationStr, and owners send
            // role 1 without it; both send status 1. For any other whoClick value, both arrays
            // stay null.
            if (whoClick !=null && whoClick.equals("passenger")){
                paramterName = new String[]{"role", "status","location","pageNumber"};
                paramterValue = new String[]{"2", "1", LocationService.locationStr,  pageNumber + ""};
            }else if (whoClick !=null && whoClick.equals("owner")){
                paramterName = new String[]{"role", "status","pageNumber"};
                paramterValue = new String[]{"1", "1",  pageNumber + ""};
            }
            String json = Post.postParameter(context, path, paramterName, paramterValue);
            // arg1 carries the load number that the handler compares with loads; obj carries the
            // reply, which the handler checks for null or empty.
            handler.obtainMessage(1, load, 0, json).sendToTarget();
        }
    }
    /**
     * 拿到数据并且更新UI
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A newer load has started since this one, so these rows would belong to an
                    // older list or page.
                    if (msg.arg1 != loads)
                        break;
                    jsonComplete = (String) msg.obj;
                    // Any reply ends the pull, so that a later pull can start.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if (jsonComplete != null && !jsonComplete.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonComplete);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                MyOrderBean myOrderBean = gson.fromJson(jsonComplete, MyOrderBean.class);
                                // Rows are appended, so pages pile up until the next reset
                                // replaces list.
                                list.addAll(myOrderBean.data.data);
                                if (list.size() > 0) {
                                    if (adapter == null) {
                                        adapter = new MyOrderAdapter(context, list, whoClick);
                                        listView.setAdapter(adapter);
                                    } else {
                                        // After a reset, list is a different object from the
                                        // adapter's own list, so it is handed over here before the
                                        // refresh.
                                        adapter.list = list;
                                    }
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);
                                    noMessage.setVisibility(View.GONE);
                                    // A multiple of 10 rows keeps the footer on: with 20 rows (20
                                    // % 10 == 0) another pull up is offered, while with 23 rows
                                    // the footer is turned off.
                                    if (list.size() % 10 == 0) {
                                        pullToRefreshView.setEnableFooterView(true);
                                    } else {
                                        pullToRefreshView.setEnableFooterView(false);
                                    }
                                } else {
                                    // Reached only when no page since the last reset has brought
                                    // rows, because appends never shrink list.
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                    noMessageTv.setText(R.string.no_order);
                                    // The old rows go with the list, so none is left to show or tap.
                                    main.setVisibility(View.GONE);
                                    if (adapter != null) {
                                        adapter.list = list;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (status == 1) {
                                loading.setVisibility(View.GONE);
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
                                } else {
                                    ToastUtil.show(context, message);
                                }
                            } else {
                                loading.setVisibility(View.GONE);
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing status or message field, ends here with
                            // the generic server error.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            ToastUtil.show(context, R.string.abnormalServer);
                        }
                    } else {
                        // A null or empty reply means the post gave nothing back.
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(context, "网络异常，请稍后再试");
                        // The failed page is asked for again by the next pull up.
                        if (pageNumber > 0)
                            pageNumber--;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
