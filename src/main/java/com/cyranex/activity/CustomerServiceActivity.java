/*
 * Shows a paged list of message-board entries fetched from the server, lets the user pull down to
 * reload from the first page or pull up for the next page of ten, and posts new messages typed
 * into the input box. Each request runs on a plain background thread that stores the raw JSON
 * reply in a field and then signals the handler with what 1 (list) or 2 (send). The handler parses
 * the reply on the main thread and updates the list, the adapter and the visible panel. pageNumber
 * and list are shared by the click and refresh callbacks, the workers and the handler. init must
 * run before Listener, because the listeners are attached to views that init looks up.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.CustomerServiceAdapter;
import com.cyranex.bean.CustomerServiceBean;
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
 * 客服中心
 */
public class CustomerServiceActivity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private Context context;
    private Dialog dialog;
    private ACache cache;

    private LinearLayout back,noMessage,loading;
    private RelativeLayout main;
    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    private EditText content;
    private TextView phone,send;
    private CustomerServiceAdapter adapter;
    private Button top;
    /**
     * Rows gathered across every page loaded so far, oldest page first; header refresh and the
     * send path replace this object, so the handler hands the current reference back to the
     * adapter after each load.
     */
    private List<CustomerServiceBean.CustomerServiceBean1.CustomerServiceBean2> list;
    /**
     * Raw replies written by the worker threads and read by the handler after the matching
     * message; each holds only the latest reply, so overlapping requests of one kind leave the
     * handler reading whichever finished last.
     */
    private String jsonCustomerService,jsonSendContent;

    /**
     * Zero-based page index sent as the pageNumber parameter; the handler assumes ten rows per
     * page when it decides on the footer and on the page to reload after a send.
     */
    private int pageNumber = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView( R.layout.activity_customer_service);

        context = CustomerServiceActivity.this;

        //  检查网络连接
        if(!Static.isConnectNetWork(context)){
            ToastUtil.show(context,getResources().getString( R.string.network_error_info));
        }

        // Listener dereferences back, top, phone, send and pullToRefreshView, which are null until
        // init assigns them, so this order cannot be swapped.
        init();
        Listener();
        //	网络请求
        new Thread( new CustomerService() ).start();
    }

    private void Listener(){
        back.setOnClickListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this );
        pullToRefreshView.setOnFooterRefreshListener(this);
        top.setOnClickListener(this);
        phone.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    private void init(){
        cache = ACache.get(context);

        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById( R.id.title)).setText( R.string.customerService);
        noMessage = (LinearLayout) findViewById( R.id.noMessage);
        loading = (LinearLayout) findViewById( R.id.loading);
        main = (RelativeLayout) findViewById( R.id.main);
        pullToRefreshView = (PullToRefreshView) findViewById( R.id.pullToRefreshView);
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) findViewById( R.id.listView);
        top = (Button) findViewById( R.id.top);
        phone = (TextView) findViewById(R.id.phone);
        content = (EditText) findViewById(R.id.content);
        send = (TextView) findViewById(R.id.send);

        // The adapter is given this same list object, so rows appended to it show after
        // notifyDataSetChanged until list is replaced.
        list = new ArrayList<>();

        adapter = new CustomerServiceAdapter( context , list );
        listView.setAdapter( adapter );

        // Shown while a message is being posted and dismissed when the send reply arrives.
        dialog = Static.createLoadingDialogBlack(context,getResources().getString(R.string.sending));
    }

    //  点击事件监听器
    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.top:
                //	置顶
                listView.setSelectionFromTop( 0,0 );
                break;
            case R.id.back:
                finish();
                break;
            case R.id.phone:
                //  获取号码
                String telephone = phone.getText().toString();
                //	意图对象：动作 + 数据
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
                //	执行意图
                startActivity(phoneIntent);
                break;
            case R.id.send:
                //  发送消息
                String contentStr = content.getText().toString();
                // Only the exact empty string is rejected; text made only of spaces is still sent.
                if(!contentStr.equals("")){
                    dialog.show();
                    // The text is read here on the main thread and handed to the worker, which
                    // never touches the EditText.
                    new Thread( new SendContent(contentStr)).start();
                }else{
                    //  内容为空
                    ToastUtil.show(context,getResources().getString(R.string.content_null));
                }
                break;
        }
    }

    /**
     * 上拉加载
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // View.post runs the change on the main thread, the same thread where the handler reads
        // pageNumber and list.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                //	页码+1
                pageNumber ++;
                //	网络请求
                new Thread(new CustomerService()).start();
            }
        });
    }

    /**
     * 下拉刷新
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                //	页码归零
                pageNumber = 0;
                //	清空list
                list = new ArrayList<>();
                //	网络请求
                new Thread( new CustomerService()).start();
            }
        });
    }

    //  网络请求
    class CustomerService implements Runnable{
        /**
         * pageNumber is read when the thread runs, not when this object is built.
         */
        @Override
        public void run() {
            //	post连接网络
            String path = Url.MAIN_URL+"guestbook/list";
            String[] paramterName = {"pageNumber"};
            String[] paramterValue = {pageNumber+""};
            //	返回的json数据
            jsonCustomerService = Post.postParameter(context, path, paramterName, paramterValue);
            // what 1 routes the reply to the list branch of the handler.
            handler.sendEmptyMessage(1);
        }
    }

    class SendContent implements Runnable{
        private String content;
        public SendContent(String content){
            this.content = content;
        }
        @Override
        public void run() {
            //	post连接网络
            String path = Url.MAIN_URL+"guestbook/create";
            String[] paramterName = {"content"};
            String[] paramterValue = {content};
            //	返回的json数据
            jsonSendContent = Post.postParameter(context, path, paramterName, paramterValue);
            // what 2 routes the reply to the send branch, which also dismisses the sending dialog.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so messages are handled on the main looper and may touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            switch( msg.what ){
                case 1:
                    //	请求结束，收起下拉刷新和上拉加载（空页、出错时也收起）
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    //	判空
                    if( jsonCustomerService != null && !jsonCustomerService.equals("") ){
                        try {
                            JSONObject jo = new JSONObject( jsonCustomerService );
                            // A reply without an integer status throws JSONException, which the
                            // catch below only logs, leaving the panels as they were.
                            int status = jo.getInt( "status" );
                            if( status == 0 ){
                                //	请求成功
                                Gson gson = new Gson();
                                CustomerServiceBean customerServiceBean = gson.fromJson( jsonCustomerService , CustomerServiceBean.class );
                                // The new page's rows are appended after the rows already held.
                                list.addAll( customerServiceBean.data.data );
                                if( list.size() > 0 ){
                                    // init already creates the adapter, so the else branch is the
                                    // usual one here.
                                    if( adapter == null ){
                                        adapter = new CustomerServiceAdapter( context , list );
                                        listView.setAdapter( adapter );
                                    }else{
                                        // Needed because refresh and send replace list with a new
                                        // object; without this the adapter would keep showing the
                                        // old rows.
                                        adapter.list = list;
                                    }
                                    adapter.notifyDataSetChanged();
                                    //	默认显示在最底部
                                    listView.setSelection( listView.getCount()-1 );
                                    loading.setVisibility( View.GONE );
                                    main.setVisibility( View.VISIBLE );
                                    noMessage.setVisibility( View.GONE );

                                    //	判断是否需要加载更多
                                    if( list.size() % 10 == 0 ){
                                        //	考虑是否有下一页
                                        pullToRefreshView.setEnableFooterView(true);
                                    }else{
                                        //	没有下一页
                                        pullToRefreshView.setEnableFooterView(false);
                                    }
                                }else{
                                    // Only loading and noMessage change here; main keeps whatever
                                    // visibility it had.
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                }
                            }else if( status == 1 ){
                                loading.setVisibility( View.GONE );
                                String message = jo.getString("message");
                                switch( message ){
                                    case "ERR_000"://系统出现异常
                                        ToastUtil.show(context,R.string.err_000);
                                        break;
                                    case "ERR_001"://当前账户没有登录
                                        ToastUtil.show(context,R.string.err_001);
                                        // Writes "1" under the isLogin key in the cache.
                                        cache.put("isLogin","1");
                                        break;
                                    case "ERR_002":
                                        // The ERR_002 code shows the err_003 string.
                                        ToastUtil.show(context,R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context,message);
                                        break;
                                }
                            }else{
                                loading.setVisibility( View.GONE );
                                ToastUtil.show(context,jo.getString( "message" ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        loading.setVisibility( View.GONE );
                        ToastUtil.show(context,getResources().getString( R.string.abnormalServer ));
                    }
                    break;
                case 2:
                    // Dismissed before any parsing, so it closes on every outcome, including a
                    // parse error.
                    dialog.dismiss();
                    //  发送留言
                    if( jsonSendContent != null && !jsonSendContent.equals("") ){
                        try {
                            JSONObject jo = new JSONObject( jsonSendContent );
                            int status = jo.getInt( "status" );
                            if( status == 0 ){ //  发送成功
                                content.setText("");    //  清空输入框
                                ToastUtil.show(context,getResources().getString(R.string.send_success));   //  提示发送成功

                                // Picks the page to reload so the new message appears. With
                                // pageNumber 1 and 20 rows the current page is full, so page 2 is
                                // fetched and appended. With pageNumber 1 and 15 rows the list is
                                // cut to 10 rows and page 1 is fetched again. Any other case, such
                                // as page 0 with 7 rows, restarts from page 0 with an empty list.
                                if(list.size() == 10*(pageNumber+1)){
                                    pageNumber ++;
                                    new Thread(new CustomerService()).start();
                                }else if(pageNumber > 0 && list.size() <(pageNumber+1)*10){
                                    // The partly filled last page is fetched again whole, so the rows already shown from it are dropped first.
                                    list = new ArrayList<>(list.subList(0, pageNumber*10));
                                    new Thread(new CustomerService()).start();
                                }else{
                                    // Restarting from page 0 throws away every page loaded so far,
                                    // not only the first.
                                    pageNumber = 0;
                                    list = new ArrayList<>();
                                    new Thread(new CustomerService()).start();
                                }
                            }else if( status == 1 ){
                                String message = jo.getString("message");
                                switch( message ){
                                    case "ERR_000"://系统出现异常
                                        ToastUtil.show(context,R.string.err_000);
                                        break;
                                    case "ERR_001"://当前账户没有登录
                                        ToastUtil.show(context,R.string.err_001);
                                        // Same cache write as in the list branch.
                                        cache.put("isLogin","1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context,R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context,message);
                                        break;
                                }
                            }else{
                                // Statuses other than 0 and 1 show the server's message text as
                                // is.
                                ToastUtil.show(context,jo.getString( "message" ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // A null or empty send reply is shown as a server failure, and the typed
                        // text stays in the box.
                        ToastUtil.show(context,getResources().getString( R.string.abnormalServer ));
                    }
                    break;
            }
        }
    };

    //  onResume
    @Override
    protected void onResume() {
        super.onResume();
    }

    //  onPause
    @Override
    protected void onPause() {
        super.onPause();
    }

    //  Activity 完全不可见的时候
    @Override
    protected void onStop() {
        super.onStop();
    }

    //  onDestroy
    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; request threads already started still post to the
        // handler when they finish.
        super.onDestroy();
    }
}
