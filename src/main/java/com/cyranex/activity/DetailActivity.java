/*
 * Shows a paged, filterable list of wallet entries fetched from the server's pay/walletDetail
 * endpoint. Each load runs a GetDetail on a new worker thread, which sends its raw reply back to
 * the handler on the main thread; the handler parses it with org.json and Gson, appends rows to
 * lists and refreshes the DetailAdapter. pageNumber, types and lists are shared by the click,
 * pull-to-refresh and handler code. A filter change or header pull resets pageNumber to 0 and
 * replaces lists, while a footer pull advances pageNumber and keeps appending to the same list.
 * init must run before Listener and before the first request, since both use the views and the
 * list it sets up.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.DetailAdapter;
import com.cyranex.bean.DetailBean;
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

public class DetailActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    List<String> typeNames = new ArrayList<>();
    private DetailAdapter adapters;
    private ListView listViews;
    private LinearLayout right, back;
    private TextView rightTv;
    private ImageView rightIv;
    /**
     * True while the filter popup is not shown, so the next tap on the right button opens it;
     * every path that closes the popup sets it back to true.
     */
    private boolean popupHidden = true;
    private RelativeLayout main;
    private PopupWindow mPopupWindow;
    private ArrayAdapter<String> typeAdapter;
    private Context context;
    private String jsonDetail;

    /**
     * The list being filled for the current filter. It is replaced, not cleared in place, on every
     * reset, so a request made for an older list can be told apart by identity.
     */
    private List<DetailBean.DetailBean1.DetailBean2> lists;
    private LinearLayout noMessage,loading;

    private TextView noMessageTv;
    private ACache cache;
    /**
     * Zero-based page sent as the pageNumber parameter; the worker reads it when its thread runs,
     * not when the request is created.
     */
    public int pageNumber = 0;
    private Button top;
    /**
     * Sent as the type parameter: "0" asks for all entries and "1" to "6" for the other filters;
     * it starts at "0", so the first load asks for everything.
     */
    public String types = "0";
    private PullToRefreshView pullToRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        context = this;
        // The check only warns; init and the first request still run without a connection.
        if (!Static.isConnectNetWork(this)) {
            ToastUtil.show(this, getResources().getString(R.string.network_error_info));
        }
        init();
        Listener();
        new Thread(new GetDetail()).start();
    }

    public void init() {
        back = (LinearLayout) findViewById(R.id.back);
        right = (LinearLayout) findViewById(R.id.right);
        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightTv = (TextView) findViewById(R.id.rightTv);
        // The order of these labels matters: onItemClick maps the position of the chosen entry to
        // a type value, with the last entry mapped to "0".
        typeNames.add("收入");
        typeNames.add("支出");
        typeNames.add("充值");
        typeNames.add("提现");
        typeNames.add("退款");
        typeNames.add("返现");
        typeNames.add("全部");
        // One adapter is kept and set on the ListView of each new popup.
        typeAdapter = new ArrayAdapter<>(this,R.layout.detail_text,R.id.textview_j,typeNames);
        cache=ACache.get(this);
        noMessage = (LinearLayout) findViewById(R.id.noMessage);
        noMessageTv= (TextView) findViewById(R.id.noMessageTv);
        loading = (LinearLayout) findViewById(R.id.loading);
        main = (RelativeLayout) findViewById(R.id.main);
        pullToRefreshView= (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listViews= (ListView) findViewById(R.id.listView);
        top= (Button) findViewById(R.id.top);
        // The adapter starts bound to this empty list; the handler later points it at whichever
        // list has replaced this one.
        lists = new ArrayList<>();
        adapters = new DetailAdapter(context, lists);
        listViews.setAdapter(adapters);
    }

    private void Listener() {
        top.setOnClickListener(this);
        right.setOnClickListener(this);
        back.setOnClickListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // The popup view and its PopupWindow are built anew on every tap, so mPopupWindow
                // and the listeners below always belong to this tap's window.
                View popupview = getLayoutInflater().inflate(R.layout.detail_listview, null);
                ListView listview = (ListView) popupview.findViewById(R.id.listview);
                listview.setAdapter(typeAdapter);
                if (!popupHidden){
                    rightIv.setImageResource(R.mipmap.detail_bottom);
                }
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       rightIv.setImageResource(R.mipmap.detail_right);
                       popupHidden=true;
                        // Map the chosen filter entry to the request's type parameter
                        if (position==0){
                            rightTv.setText(R.string.income);
                            types="1";
                        }else if (position==1){
                            rightTv.setText(R.string.spend);
                            types="2";
                        }else if (position==2){
                            rightTv.setText(R.string.mywallet_topup);
                            types="3";
                        }else if (position==3){
                            rightTv.setText(R.string.mywallet_withdrawdepositbutton);
                            types="4";
                        }else if (position==4){
                            rightTv.setText(R.string.refund);
                            types="5";
                        }else if (position==5){
                            rightTv.setText(R.string.cash_back);
                            types="6";
                        }else if (position==6){
                            rightTv.setText(R.string.all);
                            types="0";
                        }
                        // Reset before the request so the worker sends page 0 with the new type;
                        // the fresh list at the next steps makes the handler drop any reply still
                        // in flight for the old filter.
                        pageNumber=0;
                        loading.setVisibility(View.VISIBLE);
                        noMessage.setVisibility(View.GONE);
                        lists = new ArrayList<>();
                        new Thread(new GetDetail()).start();
                        closePopupWindow();
                    }
                });
                // Width is half the decor view's width minus 70 px; for example, a 1080 px wide
                // window gives a 470 px popup.
                mPopupWindow = new PopupWindow(popupview, getWindow().getDecorView().getWidth()/2-70, ViewGroup.LayoutParams.WRAP_CONTENT,true);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.popWindow_animation);
                // Dims the whole activity window to 0.7 alpha while the popup is up;
                // closePopupWindow sets it back to 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                popupview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        closePopupWindow();
                        return false;
                    }
                });
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        rightIv.setImageResource(R.mipmap.detail_right);
                        popupHidden=true;
                        closePopupWindow();
                    }
                });
                // popupHidden decides whether this tap opens the popup and points the arrow down,
                // or flips the state back and closes it.
                if (popupHidden) {
                    mPopupWindow.showAsDropDown(v);
                    rightIv.setImageResource(R.mipmap.detail_bottom);
                    popupHidden = false;
                } else {
                    rightIv.setImageResource(R.mipmap.detail_right);
                    popupHidden = true;
                    closePopupWindow();
                }
                break;
            case R.id.top:
                listViews.setSelectionFromTop(0,0);
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * Dismisses the popup, drops the reference and undoes the dimming; it expects mPopupWindow to
     * hold a window, as dismiss is called on it directly.
     */
    private void closePopupWindow() {
        mPopupWindow.dismiss();
        mPopupWindow=null;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Posting runs the change on the UI thread, so pageNumber is updated there before the
        // worker thread that reads it is started.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                // For example, after page 0 has loaded, the first footer pull asks for page 1 and
                // its rows are appended to the same list.
                pageNumber++;
                new Thread(new GetDetail()).start();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pageNumber=0;
                // A fresh list makes the reply of any older request fail the identity check in the
                // handler.
                lists = new ArrayList<>();
                new Thread(new GetDetail()).start();
            }
        });
    }
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each request brings its own reply. One started for a list that a later
                    // refresh or filter change has replaced is dropped, so pages and types never mix.
                    GetDetail request = (GetDetail) msg.obj;
                    if (request.into != lists) {
                        break;
                    }
                    jsonDetail = request.reply;
                    // Every reply, empty or failed too, ends a header or footer refresh. A null or
                    // empty reply is treated as a server fault.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if (jsonDetail == null || jsonDetail.equals("")) {
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(DetailActivity.this,getResources().getString(R.string.abnormalServer));
                    } else {
                        try {
                            JSONObject jo = new JSONObject(jsonDetail);
                            // Status 0 means success, 1 carries an error code in message, and any
                            // other status shows message as it is.
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                DetailBean detailBean = gson.fromJson(jsonDetail, DetailBean.class);
                                // Rows are appended, so footer pages accumulate; Gson maps the
                                // whole reply into DetailBean, with the rows under data.data.
                                lists.addAll(detailBean.data.data);
                                if (lists.size() > 0) {
                                    if (typeAdapter == null) {
                                        adapters = new DetailAdapter(context, lists);
                                        listViews.setAdapter(adapters);
                                    } else {
                                        // After a reset lists is a new object, so the adapter must
                                        // be pointed at it before notifyDataSetChanged, or it
                                        // would keep showing the old rows.
                                        adapters.list = lists;
                                    }
                                    adapters.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);
                                    // A full page suggests more data may follow
                                    if (lists.size() % 10 == 0) {
                                        pullToRefreshView.setEnableFooterView(true);
                                    }
                                } else {
                                    // lists is empty here only if no page of this list has brought
                                    // rows; a later empty page leaves earlier rows on screen.
                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                    noMessageTv.setText(getResources().getString(R.string.no_message));
                                }
                            } else if (status == 1) {

                                loading.setVisibility(View.GONE);
                                String message = jo.getString("message");
                                // Known codes map to string resources, and any other message is
                                // shown verbatim.
                                switch (message) {
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // ERR_001 also stores "1" under the isLogin key in ACache.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;

                                }
                            } else {

                                loading.setVisibility(View.GONE);
                                ToastUtil.show(DetailActivity.this, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Fetches one page on a worker thread using pageNumber and types as they are when the thread
     * runs. The reply is kept in this request, which the handler gets with message 1.
     */
    class GetDetail implements Runnable{
        // The list this page is for, as it is when the request is made on the main thread.
        private final List<DetailBean.DetailBean1.DetailBean2> into = lists;
        private String reply;

        @Override
        public void run() {
            // POST to Url.MAIN_URL plus pay/walletDetail, with parameter names and values passed
            // as two parallel arrays.
            String path = Url.MAIN_URL + "pay/walletDetail";
            String[] paramterName = {"pageNumber", "type"};
            // Values are read here on the worker thread; with pageNumber 2 and types "3" the
            // request sends pageNumber=2 and type=3.
            String[] paramterValue = {pageNumber+"",types};
            // The reply may be null or empty, which the handler reports as a server fault.
            reply = Post.postParameter(DetailActivity.this, path, paramterName, paramterValue);
            // Message 1 carries this request as obj, so the handler can read reply and compare
            // into with the current lists.
            handler.obtainMessage(1, this).sendToTarget();

        }
    }
}
