/*
 * Hosts the app's main screen: a three-tab bottom menu that swaps a fragment into the content
 * container, plus some startup work. onCreate starts three worker threads that post to the server
 * for the version check, the login status and the ambassador ad. Each thread stores the raw
 * response string in a field and sends a message (2, 1 or 3) to handler, which parses the JSON on
 * the main thread and writes the results into the ACache store. Tab highlighting is drawn by
 * changeMenuHandler from a mode string ("homePage", "message" or "me"), and the same string is
 * used as the fragment tag. A push broadcast receiver and the cached "homePageMessage" flag
 * together control the red dot on the message tab.
 */
package com.cyranex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.SLDApplication;
import com.cyranex.fragment.FragmentHomePage;
import com.cyranex.fragment.FragmentMe;
import com.cyranex.fragment.FragmentMessage;
import com.cyranex.service.LoadImageService;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import io.yunba.android.manager.YunBaManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Key-value store shared with other screens; keys written or read here are isLogin, username,
     * phoneNumber, sexType, authenticated, homePageMessage and ambassadorPicture.
     */
    private ACache cache;
    /**
     * Written by the LoginStatus worker thread, then read by handler case 1 after message 1 is
     * sent.
     */
    private String jsonLoginStatus;
    private String jsonAppearanceAmbassador;    //天使形象大使
    private String jsonCheckVersion;
    /**
     * Filled from the version-check response just before showDialog puts it into the updateLog
     * view.
     */
    private String updateDescription;   //更新内容

    /**
     * Set to this activity in onCreate and used as the Context by handlers, dialogs and toasts.
     */
    public static Context context;
    private LinearLayout homePage,message,me;
    private ImageView homePageIv,messageIv,meIv,redDot;
    private TextView homePageTv,messageTv,meTv;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Fragment currently placed in R.id.content.
     */
    private Fragment content;

    private Dialog updateDialog;    //更新对话框
    public static String phoneNumber;
    /**
     * Key of the selected tab; it doubles as the fragment tag and as the obj of changeMenuHandler
     * message 200.
     */
    public String menuMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // A missing network only produces a warning toast; the request threads below still start.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        // Results come back through handler on the main thread, so they are processed only after
        // onCreate returns, by which time init has set cache and the views.
        new Thread(new CheckVersion()).start();
        init();
        Listener();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerMessageReceiver();
        new Thread(new LoginStatus()).start();
        new Thread(new GetAppearanceAmbassador()).start();//天使形象大使

        //默认显示首页
        if (content == null) {
            // The home page is the default tab unless the launching intent asks for messages.
            menuMode = "homePage";
            content = new FragmentHomePage();
        }

        // The extra must equal the literal "chatmessage" to open the message tab; this path does
        // not read the cached isLogin flag that onClick checks.
        String chatmessage = getIntent().getStringExtra("chatmessage");
        if (chatmessage != null && chatmessage.equals("chatmessage")) {
            menuMode = "message";
            content = new FragmentMessage();
        }

        // Posting message 200 highlights the tab that matches menuMode; the handler runs it after
        // onCreate returns.
        changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();  //更新底部菜单状态
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tagging with menuMode lets onClick find this fragment again with findFragmentByTag.
        ft.replace(R.id.content, content, menuMode);
        ft.commitAllowingStateLoss();
    }

    private void init() {
        // Must run before any handler message or onResume, because all of them read or write
        // cache.
        cache = ACache.get(context);

        homePage = (LinearLayout) findViewById(R.id.homePage);
        homePageIv = (ImageView) findViewById(R.id.homePageIv);
        homePageTv = (TextView) findViewById(R.id.homePageTv);
        message = (LinearLayout) findViewById(R.id.message);
        messageIv = (ImageView) findViewById(R.id.messageIv);
        messageTv = (TextView) findViewById(R.id.messageTv);
        me = (LinearLayout) findViewById(R.id.me);
        meIv = (ImageView) findViewById(R.id.meIv);
        meTv = (TextView) findViewById(R.id.meTv);
        redDot = (ImageView) findViewById(R.id.redDot);
    }

    private void Listener() {
        homePage.setOnClickListener(this);
        message.setOnClickListener(this);
        me.setOnClickListener(this);
    }

    /**
     * "0" marks a valid login. Handler case 1 writes it, and ERR_001 sets it to "1".
     */
    private String isLogin = null;  //是否登录

    @Override
    public void onClick(View v) {
        // A transaction is opened on every click, but it is committed only when a tab is actually
        // switched.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.homePage:
                menuMode = "homePage";
                changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
                // replace removes the previous fragment from the container, so the lookup usually
                // succeeds only when the same tab is tapped again; otherwise a new fragment is
                // created.
                content = getSupportFragmentManager().findFragmentByTag("homePage");
                if (content == null) {
                    content = new FragmentHomePage();
                }
                ft.replace(R.id.content, content, "homePage");
                ft.commitAllowingStateLoss();
                break;
            case R.id.message:
                //根据isLogin判断是否是登录
                isLogin = cache.getAsString("isLogin");
                // The flag is read from the cache on every tap, so a login stored by another
                // screen applies at once. A null flag (never set) or "1" sends the user to
                // LoginActivity.
                if (isLogin != null && isLogin.equals("0")) {
                    menuMode = "message";
                    changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
                    content = getSupportFragmentManager().findFragmentByTag("message");
                    if (content == null) {
                        content = new FragmentMessage();
                    }
                    ft.replace(R.id.content, content, "message");
                    ft.commitAllowingStateLoss();
                    // Opening the messages hides the red dot and removes the homePageMessage flag,
                    // so onResume will not show the dot again. It also resets
                    // MessageActivity.isCome.
                    redDot.setVisibility(View.GONE);
                    cache.remove("homePageMessage");
                    MessageActivity.isCome = false;
                } else {
                    //跳转到登录界面
                    Intent noLoginIntent = new Intent(this, LoginActivity.class);
                    // The current tab and its content stay unchanged while the login screen is
                    // shown.
                    startActivity(noLoginIntent);
                }
                break;
            case R.id.me:
                menuMode = "me";
                changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
                content = getSupportFragmentManager().findFragmentByTag("me");
                if (content == null) {
                    content = new FragmentMe();
                }
                ft.replace(R.id.content, content, "me");
                ft.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    //点击改变menu状态
    private Handler changeMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 200 with a String obj is handled. Each mode highlights its own icon and
            // text and resets the other two; an unknown mode changes nothing.
            if (msg.what == 200) {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String mode = (String) obj;
                    switch (mode) {
                        case "homePage":
                            homePageIv.setImageResource(R.mipmap.home_page_press);
                            homePageTv.setTextColor(getResources().getColor(R.color.buttonbackground));

                            messageIv.setImageResource(R.mipmap.message_normal);
                            messageTv.setTextColor(getResources().getColor(R.color.gray5));
                            meIv.setImageResource(R.mipmap.my_normal);
                            meTv.setTextColor(getResources().getColor(R.color.gray5));
                            break;
                        case "message":
                            messageIv.setImageResource(R.mipmap.message_press);
                            messageTv.setTextColor(getResources().getColor(R.color.buttonbackground));

                            homePageIv.setImageResource(R.mipmap.home_page_normal);
                            homePageTv.setTextColor(getResources().getColor(R.color.gray5));
                            meIv.setImageResource(R.mipmap.my_normal);
                            meTv.setTextColor(getResources().getColor(R.color.gray5));
                            break;
                        case "me":
                            meIv.setImageResource(R.mipmap.my_press);
                            meTv.setTextColor(getResources().getColor(R.color.buttonbackground));

                            homePageIv.setImageResource(R.mipmap.home_page_normal);
                            homePageTv.setTextColor(getResources().getColor(R.color.gray5));
                            messageIv.setImageResource(R.mipmap.message_normal);
                            messageTv.setTextColor(getResources().getColor(R.color.gray5));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    //检查版本更新
    class CheckVersion implements Runnable {
        @Override
        public void run() {
            try {
                PackageManager packageManager = getPackageManager();
                // The installed versionName is sent as the "version" parameter. If the package
                // lookup fails, message 2 is never sent and no dialog appears.
                PackageInfo info = packageManager.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
                String versionName = info.versionName;
                //请求入参
                String path = Url.MAIN_URL + "admin/checkupdate";
                String[] paramterName = {"version"};
                String[] paramterValue = {versionName};
                //请求返回值
                jsonCheckVersion = Post.postParameter(getApplicationContext(),path, paramterName, paramterValue);
                // Message 2 is sent whatever the response; handler case 2 ignores a null or empty
                // string.
                handler.sendEmptyMessage(2);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    //处理服务器返回的数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message codes match the sending runnables: 1 from LoginStatus, 2 from
            // CheckVersion and 3 from GetAppearanceAmbassador.
            switch (msg.what) {
                case 1: //登录状态
                    // Only the login check shows a server error toast for a null or empty
                    // response; cases 2 and 3 ignore it silently.
                    if (jsonLoginStatus == null || jsonLoginStatus.equals("")) {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    } else {
                        try {
                            JSONObject jo = new JSONObject(jsonLoginStatus);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                //登录状态有效
                                cache.put("isLogin", "0");
                                isLogin = cache.getAsString("isLogin");
                                if (isLogin != null && isLogin.equals("0")) {
                                    /**
                                     * 登录成功且没有过期，开启定位服务
                                     */
                                    Intent locationIntent = new Intent(MainActivity.this, LocationService.class);
                                    // The location service is started only after a valid login,
                                    // and onKeyDown stops it when the app exits.
                                    startService(locationIntent);

                                    // All four fields are read from data.data. A missing key
                                    // throws JSONException, caught below, which skips the
                                    // remaining cache writes; isLogin is already "0" and the
                                    // location service has already been started by then.
                                    String name = jo.getJSONObject("data").getJSONObject("data").getString("nickname");
                                    String phoneNumber = jo.getJSONObject("data").getJSONObject("data").getString("phone");
                                    boolean gender = jo.getJSONObject("data").getJSONObject("data").getBoolean("gender");
                                    boolean authenticated = jo.getJSONObject("data").getJSONObject("data").getBoolean("authenticated");

                                    //用户名
                                    cache.put("username", name);
                                    //手机号
                                    cache.put("phoneNumber", phoneNumber);
                                    //性别
                                    if (gender) {
                                        // Gender is stored as a string: true becomes "1" and false
                                        // becomes "0".
                                        cache.put("sexType", "1");
                                    } else {
                                        cache.put("sexType", "0");
                                    }

                                    //是否实名认证
                                    if (authenticated) {
                                        cache.put("authenticated", "true");
                                    } else {
                                        cache.put("authenticated", "false");
                                    }

                                    //使用云巴推送
                                    if (phoneNumber != null) {
                                        // Starts YunBa push and registers the user's phone number
                                        // as the alias; success and failure are only logged.
                                        YunBaManager.start(context);
                                        YunBaManager.setAlias(MainActivity.this, phoneNumber, new IMqttActionListener() {
                                            @Override
                                            public void onSuccess(IMqttToken asyncActionToken) {
                                                Log.e(TAG, "success");
                                            }

                                            @Override
                                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                // Failures are logged only when the exception is an
                                                // MqttException; any other failure is dropped.
                                                if (exception instanceof MqttException) {
                                                    Log.e(TAG, "fail");
                                                }
                                            }
                                        });
                                    }
                                }

                            } else if (status == 1) {
                                // Status 1 carries an error code. Only ERR_001 also sets isLogin
                                // to "1", so later taps on the message tab open the login screen.
                                // Unknown codes are shown as raw text.
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");  //修改登录状态
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_002);
                                        break;
                                    case "ERR_003":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                // Any status other than 0 or 1 just shows the server's message.
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2: //检查新版本
                    if (jsonCheckVersion != null && !jsonCheckVersion.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonCheckVersion);
                            int status = jo.getInt("status");
                            // The dialog appears only when status is 0 and data.data.result is
                            // true; any other response is ignored without a message.
                            if (status == 0) {
                                boolean isUpdate = jo.getJSONObject("data").getJSONObject("data").getBoolean("result");
                                if (isUpdate) {
                                    updateDescription = jo.getJSONObject("data").getJSONObject("data").getString("updateDescription");
                                    // showDialog builds a new Dialog on each call and assigns it
                                    // to updateDialog, which is shown right after.
                                    showDialog();
                                    updateDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3: //天使形象大使
                    if (jsonAppearanceAmbassador != null && !jsonAppearanceAmbassador.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonAppearanceAmbassador);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                // Only the first entry of the data.data array is examined. An
                                // empty array makes getJSONObject(0) throw JSONException, which is
                                // caught and leaves the cache unchanged.
                                if (jo.getJSONObject("data").getJSONArray("data").getJSONObject(0).has("picture")) {
                                    String ambassadorPicture = jo.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("picture");
                                    if (ambassadorPicture!=null) {
                                        // LoadImageService is started before the picture value is
                                        // written to the cache under ambassadorPicture.
                                        Intent intent = new Intent(MainActivity.this, LoadImageService.class);
                                        startService(intent);
                                        cache.put("ambassadorPicture", ambassadorPicture);
                                    }else{
                                        cache.remove("ambassadorPicture");
                                    }
                                }else{
                                    // A first entry without a picture key clears any ambassador
                                    // picture cached earlier.
                                    cache.remove("ambassadorPicture");
                                }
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
     * 版本更新弹出框
     */
    private void showDialog() {
        // The dialog can be dismissed with the back key or by touching outside it, as well as with
        // the cancel button.
        updateDialog = new Dialog(context,R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.setCancelable(true);
        updateDialog.setContentView(view);

        TextView updateLog = (TextView) view.findViewById(R.id.updateLog);
        //更新内容
        updateLog.setText(updateDescription);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);

        //取消更新
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        //立即更新
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens WebViewActivity with parameter "version_update", then dismisses
                // the dialog.
                Intent webViewIntent = new Intent(context, WebViewActivity.class);
                webViewIntent.putExtra("parameter", "version_update");
                startActivity(webViewIntent);
                updateDialog.dismiss();
            }
        });
    }

    /**
     * 重写生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        //判断是否有消息
        String homePageMessage = cache.getAsString("homePageMessage");
        // The dot is shown only when the flag is stored and MessageActivity.isCome is false. If
        // the flag is absent, the dot keeps its current visibility.
        if (homePageMessage != null && homePageMessage.equals("homePageMessage")) {
            if (MessageActivity.isCome) {
                redDot.setVisibility(View.GONE);
            } else {
                redDot.setVisibility(View.VISIBLE);
            }
        }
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
        // Matches registerMessageReceiver, which was called in onCreate.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 两次按返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Example: with exitTime 0, a press at 10000 ms gives 10000 > 2000, so the toast shows and
        // exitTime becomes 10000. A press at 11500 gives 1500, so the app exits. Only back
        // ACTION_DOWN events are consumed, returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.show(context, R.string.exit);
                exitTime = System.currentTimeMillis();
            } else {
                // Exits through the application object first, then stops the background location
                // service.
                SLDApplication.getInstance().exit();
                stopService(new Intent(this,LocationService.class));    //停止后台定位服务
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    // 实现自定义接收器
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A registered receiver runs on the main thread, so it can change redDot directly.
            // Only payloads with type "2" affect the dot; other types are ignored and non-JSON
            // payloads are caught.
            if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                final String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
                try {
                    JSONObject jo = new JSONObject(msg);
                    String type = jo.getString("type");
                    if (type.equals("2")) {
                        // Unlike onResume, this branch does not read or write the homePageMessage
                        // cache flag.
                        if (MessageActivity.isCome) {
                            redDot.setVisibility(View.GONE);
                        } else {
                            redDot.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerMessageReceiver() {
        // Keeps the instance in mMessageReceiver so onDestroy can unregister the same object.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens only for YunBa's message-received broadcast action.
        filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(getPackageName());
        registerReceiver(mMessageReceiver, filter);
    }

    private MessageReceiver mMessageReceiver;

    //登录状态
    class LoginStatus implements Runnable {
        @Override
        public void run() {
            //请求入参
            String path = Url.MAIN_URL + "user/get";
            // The profile request sends no parameters; its response fills the login state, profile
            // cache and push alias in handler case 1.
            String[] paramterName = {};
            String[] paramterValue = {};

            //请求返回值
            jsonLoginStatus = Post.postParameter(context, path, paramterName, paramterValue);
            // Message 1 is sent even if the response is null or empty; handler then shows the
            // server error toast.
            handler.sendEmptyMessage(1);
        }
    }

    //天使（形象大使的广告）
    class GetAppearanceAmbassador implements Runnable{
        @Override
        public void run() {
            //请求入参
            String path = Url.MAIN_URL + "other/getads";
            // The ad request also sends no parameters; handler case 3 reads only the first
            // returned entry.
            String[] paramterName = {};
            String[] paramterValue = {};

            //请求返回值
            jsonAppearanceAmbassador = Post.postParameter(context, path, paramterName, paramterValue);
            // Message 3 is sent whatever the response; a null or empty string leaves the cached
            // picture untouched.
            handler.sendEmptyMessage(3);
        }
    }

}
