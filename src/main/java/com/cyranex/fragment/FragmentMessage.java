/*
 * Shows a paged list of messages fetched from the msg/my endpoint, through MessageListAdapter
 * inside a PullToRefreshView. onResume and a pull down start again at page 0 with a new list, and
 * a pull up asks for the next page. Each load runs GetMessageList on a new thread, which posts the
 * raw reply to the handler as message 1, tagged with its load number. The handler keeps only the
 * newest load's reply, parses it, appends the rows and switches among the loading, list and empty
 * views, or toasts an error status. Tapping a row opens MessageActivity with that row's phone,
 * nickname and portrait.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.activity.CustomerServiceActivity;
import com.cyranex.activity.MessageActivity;
import com.cyranex.adapter.MessageListAdapter;
import com.cyranex.bean.MessageListBean;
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
 * Acts as its own listener for pulls, row taps and clicks; Listener binds these only after
 * initView has found the views.
 */
public class FragmentMessage extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private Context context;

    private RelativeLayout main;

    private ListView listView;

    private PullToRefreshView pullToRefreshView;

    /**
     * Rows of every page loaded since the last reset. A reset puts a new empty list here instead
     * of clearing the old one, so the adapter keeps the old rows until the handler hands it this
     * list.
     */
    private List<MessageListBean.MessageListBean1.MessageListBean2> list;

    private LinearLayout back, noMessage, loading;

    private ACache cache;

    private TextView title, noMessageTv;

    private View rootView;


    private Button top;

    private MessageListAdapter adapter;

    /**
     * Zero-based page sent by the next load: a pull up raises it, a pull down and onResume set it
     * to 0, and a failed reply takes it back by one.
     */
    private int pageNumber = 0;

    /**
     * Body of the last reply the handler accepted; onItemClick searches it for a portrait field.
     */
    private String jsonMessageList;
    // Number of the load started last; replies of loads started before it are dropped.
    private int loads;

    /**
     * Built without a looper argument, so messages are handled on the looper of the thread that
     * builds the fragment, and from there it changes views. Only what 1 is acted on.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // For example, onResume starts load 3 and a pull down then starts load 4; the
                    // reply of load 3 finds loads at 4, so it is dropped and the pull stays open
                    // for load 4.
                    if (msg.arg1 != loads)
                        break;
                    jsonMessageList = (String) msg.obj;
                    // Any reply ends the pull, so that a later pull can start.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if(jsonMessageList != null && ! jsonMessageList.equals(""))
                    {
                        try
                        {
                            JSONObject jo = new JSONObject(jsonMessageList);
                            int status = jo.getInt("status");
                            if(status == 0)
                            {
                                Gson gson = new Gson();
                                MessageListBean messageListBean = gson.fromJson(jsonMessageList, MessageListBean.class);
                                // After a reset list is new and empty, so page 0 becomes the whole
                                // list; after a pull up the page is added after the rows already
                                // there.
                                list.addAll(messageListBean.data.data);
                                if(list.size() > 0)
                                {
                                    if(adapter == null)
                                    {
                                        adapter = new MessageListAdapter(context, list);
                                        listView.setAdapter(adapter);
                                    }
                                    else
                                        adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(LinearLayout.GONE);
                                    main.setVisibility(RelativeLayout.VISIBLE);
                                    noMessage.setVisibility(LinearLayout.GONE);
                                    // The footer stays on only while the row count is a multiple
                                    // of 10, taken as a sign that the last page was full: 20 rows
                                    // keep pull up on, 17 rows turn it off.
                                    if(list.size() % 10 == 0)
                                        pullToRefreshView.setEnableFooterView(true);
                                    else
                                        pullToRefreshView.setEnableFooterView(false);
                                }
                                else
                                {
                                    loading.setVisibility(LinearLayout.GONE);
                                    noMessage.setVisibility(LinearLayout.VISIBLE);
                                    noMessageTv.setText("暂无消息");
                                    // The old rows go with the list, so none is left to show or tap.
                                    main.setVisibility(RelativeLayout.GONE);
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
                                // Status 1 carries an error code in message: each of the four
                                // known codes shows its own string resource, and any other text is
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
                            // status, message; the loading view is hidden so it doesn't stay up.
                            e.printStackTrace();
                            loading.setVisibility(LinearLayout.GONE);
                            ToastUtil.show(context, R.string.abnormalServer);
                        }
                    }
                    else
                    {
                        // A null or empty body gets the server-error toast; the adapter keeps the
                        // rows it already had.
                        loading.setVisibility(LinearLayout.GONE);
                        ToastUtil.show(context, context.getResources().getString(R.string.abnormalServer));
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
        // Without a network only a toast is shown; the view is still built and onResume still
        // starts a load.
        if(!Static.isConnectNetWork(context))
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        rootView = inflater.inflate(R.layout.fragment_message, null);
        initView();
        Listener();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is set by the time the network check,
        // initView and the handler use it.
        context = getActivity();
    }

    private void Listener()
    {
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        top.setOnClickListener(this);
        rootView.findViewById(R.id.right).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initView()
    {
        cache = ACache.get(context);
        back = (LinearLayout) rootView.findViewById(R.id.back);
        back.setVisibility(LinearLayout.GONE);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText(R.string.message);
        noMessage = (LinearLayout) rootView.findViewById(R.id.noMessage);
        noMessageTv = (TextView) rootView.findViewById(R.id.noMessageTv);
        loading = (LinearLayout) rootView.findViewById(R.id.loading);
        main = (RelativeLayout) rootView.findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) rootView.findViewById(R.id.listView);
        top = (Button) rootView.findViewById(R.id.top);
        list = new ArrayList<>();
        // An adapter over the empty list is set at once, so the list view has one before the first
        // reply; later replies only repoint its list.
        adapter = new MessageListAdapter(context, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // post moves the page change and the load start onto the UI thread's queue, where the
        // handler also reads loads and pageNumber; building GetMessageList there takes the new
        // load number.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                ++pageNumber;
                new Thread(new GetMessageList()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber = 0;
                // A new list rather than clear(): the adapter still holds the old one, so the old
                // rows stay until the reply is handled.
                list = new ArrayList<>();
                new Thread(new GetMessageList()).start();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent messageIntent = new Intent(context, MessageActivity.class);
        // The row is read through the adapter, from the rows on screen: a reload replaces list
        // before its reply comes.
        MessageListBean.MessageListBean1.MessageListBean2 row = (MessageListBean.MessageListBean1.MessageListBean2) parent.getItemAtPosition(position);
        messageIntent.putExtra("phone", row.phone);
        messageIntent.putExtra("nickname", row.nickname);
        // The test is whether the text "portrait" appears anywhere in the last accepted reply; if
        // not, the extra is the literal "portrait" instead of the row's field.
        if(jsonMessageList.contains("portrait"))
            messageIntent.putExtra("portrait", row.portrait);
        else
            messageIntent.putExtra("portrait", "portrait");
        startActivity(messageIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.top:
                listView.setSelectionFromTop(0, 0);
                break;
            case R.id.right:
                startActivity(new Intent(context, CustomerServiceActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment, the first showing included, shows the loading view and
        // reloads from page 0 into a new list, so rows don't pile up across visits.
        loading.setVisibility(LinearLayout.VISIBLE);
        pageNumber = 0;
        list = new ArrayList<>();
        new Thread(new GetMessageList()).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class GetMessageList implements Runnable
    {
        /**
         * Taken when the runnable is built, which each caller does on the UI thread, so loads
         * changes only there and the newest load holds the highest number.
         */
        private final int load = ++loads;
        public void run() {
            String path = Url.MAIN_URL + "msg/my";
            String[] paramterName = new String[]{"pageNumber"};
            // pageNumber is read when run starts on the worker thread, not when the runnable is
            // built.
            String[] paramterValue = new String[]{pageNumber + ""};
            // The request runs on this worker thread. The handler gets the result in message 1,
            // with this load's number.
            String json = Post.postParameter(context, path, paramterName, paramterValue);
            handler.obtainMessage(1, load, 0, json).sendToTarget();
        }
    }
}
