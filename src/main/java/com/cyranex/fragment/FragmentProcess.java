/*
 * Shows a paged list of orders fetched from the order/list endpoint, through MyOrderAdapter in a
 * PullToRefreshView, for the role held in MyOrderActivity.whoClick. onResume and a pull down
 * restart at page 0 with a new list, and a pull up asks for the next page. Each load runs Process
 * on a new thread, which posts the reply as message 1 with its load number. The handler keeps only
 * the newest load's reply, parses it, appends the rows and switches among the loading, list and
 * empty views, or toasts an error.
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

public class FragmentProcess extends Fragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private Context context;

    private RelativeLayout main;

    private ListView listView;

    private PullToRefreshView pullToRefreshView;

    /**
     * Rows of every page since the last reset; a reset puts a new list here rather than clearing,
     * and the handler later hands it to the adapter.
     */
    private List<MyOrderBean.MyOrderBean1.MyOrderBean2> list;

    private LinearLayout noMessage, loading;

    private ACache cache;

    private TextView noMessageTv;

    private View contentView;

    private Button top;

    /**
     * Role copied from MyOrderActivity.whoClick each time the view is built; it picks the role
     * value sent to the server and is passed to the adapter.
     */
    public String whoClick;

    private MyOrderAdapter adapter;

    /**
     * Zero-based page for the next load: raised by a pull up, set to 0 by a pull down and
     * onResume, lowered by one after a failed reply.
     */
    private int pageNumber = 0;

    private String jsonProcess;
    // Number of the load started last; replies of loads started before it are dropped.
    private int loads;

    /**
     * Built without a looper argument, so it handles messages on the looper of the thread that
     * builds the fragment, where it changes views; only what 1 is used.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // For example, load 5 from onResume is overtaken by load 6 from a pull down;
                    // load 5's reply finds loads at 6 and is dropped.
                    if (msg.arg1 != loads)
                        break;
                    jsonProcess = (String) msg.obj;
                    // Any reply ends the pull, so that a later pull can start.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if(jsonProcess != null && ! jsonProcess.equals(""))
                    {
                        try
                        {
                            JSONObject jo = new JSONObject(jsonProcess);
                            int status = jo.getInt("status");
                            if(status == 0)
                            {
                                Gson gson = new Gson();
                                MyOrderBean myOrderBean = gson.fromJson(jsonProcess, MyOrderBean.class);
                                // On page 0 list is new and empty, so the page becomes the whole
                                // list; a later page is added after the existing rows.
                                list.addAll(myOrderBean.data.data);
                                if(list.size() > 0)
                                {
                                    // adapter is null for the first non-empty reply after each
                                    // view is built; it is made then, with this list and the role.
                                    if(adapter == null)
                                    {
                                        adapter = new MyOrderAdapter(context, list, whoClick);
                                        listView.setAdapter(adapter);
                                    }
                                    else
                                        adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(LinearLayout.GONE);
                                    main.setVisibility(RelativeLayout.VISIBLE);
                                    noMessage.setVisibility(LinearLayout.GONE);
                                    // Pull up stays on only while the row count is a multiple of
                                    // 10: 30 rows keep it on, 23 rows turn it off.
                                    if(list.size() % 10 == 0)
                                        pullToRefreshView.setEnableFooterView(true);
                                    else
                                        pullToRefreshView.setEnableFooterView(false);
                                }
                                else
                                {
                                    loading.setVisibility(LinearLayout.GONE);
                                    noMessage.setVisibility(LinearLayout.VISIBLE);
                                    noMessageTv.setText(R.string.no_order);
                                    // The old rows go with the list, so none is left to show or tap.
                                    main.setVisibility(RelativeLayout.GONE);
                                    // If no reply since the view was built had rows, the adapter
                                    // is still null and nothing is repointed.
                                    if (adapter != null) {
                                        adapter.list = list;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            else if(status == 1)
                            {
                                loading.setVisibility(LinearLayout.GONE);
                                String message = jo.getString("message");
                                // Status 1 carries an error code in message; each of the four
                                // known codes maps to a string resource, and any other text is
                                // shown as it is.
                                if(message.equals("ERR_000"))
                                {
                                    ToastUtil.show(context, R.string.err_000);
                                }
                                else if(message.equals("ERR_001"))
                                {
                                    ToastUtil.show(context, R.string.err_001);
                                    // Besides the toast, ERR_001 stores "1" under the isLogin key
                                    // in the cache.
                                    cache.put("isLogin", "1");
                                }
                                else if(message.equals("ERR_002"))
                                {
                                    ToastUtil.show(context, R.string.err_002);
                                }
                                else if(message.equals("ERR_003"))
                                {
                                    ToastUtil.show(context, R.string.err_003);
                                }
                                else
                                    ToastUtil.show(context, message);
                            }
                            else
                            {
                                loading.setVisibility(LinearLayout.GONE);
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        }
                        catch(JSONException e)
                        {
                            // Reached when the body is not JSON, or lacks status or, on a non-zero
                            // status, message; the loading view is still hidden.
                            e.printStackTrace();
                            loading.setVisibility(LinearLayout.GONE);
                            ToastUtil.show(context, R.string.abnormalServer);
                        }
                    }
                    else
                    {
                        // A null or empty body shows a network toast; the adapter keeps its
                        // earlier rows.
                        loading.setVisibility(LinearLayout.GONE);
                        ToastUtil.show(context, "网络异常，请稍后再试");
                        // The failed page is asked for again by the next pull up.
                        if (pageNumber > 0)
                            pageNumber--;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!Static.isConnectNetWork(context))
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        contentView = inflater.inflate(R.layout.common_refresh_layout, null);
		initView();
        Listener();
		return contentView;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is ready for the network check, initView
        // and the handler.
        context = getActivity();
    }

    private void Listener()
    {
        top.setOnClickListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
    }

    private void initView()
    {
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
        // Read here, so a role changed in MyOrderActivity reaches this fragment only when its view
        // is built again.
        whoClick = MyOrderActivity.whoClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.top:
                listView.setSelectionFromTop(0, 0);
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // post runs the page change and the load start on the UI thread, the same thread where the
        // handler compares load numbers.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                ++pageNumber;
                new Thread(new Process()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber = 0;
                // A new list rather than clear(): the adapter keeps the old one, and with it the
                // old rows, until the reply is handled.
                list = new ArrayList<>();
                new Thread(new Process()).start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment shows the loading view and reloads page 0 into a new list,
        // so rows don't pile up across visits.
        loading.setVisibility(LinearLayout.VISIBLE);
        pageNumber = 0;
        list = new ArrayList<>();
        new Thread(new Process()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class Process implements Runnable
    {
        /**
         * Taken when the runnable is built on the UI thread, so the newest load always holds the
         * highest number.
         */
        private final int load = ++loads;
        public void run() {
            String path = Url.MAIN_URL + "order/list";
            String[] paramterName = null;
            String[] paramterValue = null;
            // "passenger" sends role 2 and "owner" role 1; both ask for status 2 with
            // LocationService's location text and the current page. For any other role, or none,
            // both arrays stay null and are passed as they are.
            if(whoClick != null && whoClick.equals("passenger"))
            {
                paramterName = new String[]{"role", "status", "location", "pageNumber"};
                paramterValue = new String[]{"2", "2", LocationService.locationStr, pageNumber + ""};
            }
            else if(whoClick != null && whoClick.equals("owner"))
            {
                paramterName = new String[]{"role", "status", "location", "pageNumber"};
                paramterValue = new String[]{"1", "2", LocationService.locationStr, pageNumber + ""};
            }
            // Runs on the worker thread; the handler gets the reply in message 1, with this load's number.
            String json = Post.postParameter(context, path, paramterName, paramterValue);
            handler.obtainMessage(1, load, 0, json).sendToTarget();
        }
    }
}
