/*
 * Shows the about screen: it fills the version label from the installed package info and sends
 * taps on its rows either to other screens or to a background update check. The update check posts
 * the current version on a worker thread, stores the raw reply in a field and sends message 1 to
 * the handler. The handler parses the JSON on the thread that built the activity and shows a toast
 * for each outcome. getProjectVersion runs in onCreate before any listener is attached, so
 * versionNameStr is already set before a check can be sent.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    private Context context;
    private TextView title;
    private LinearLayout back;
    private TextView versionName;
    private LinearLayout weChat;
    private LinearLayout update;
    private LinearLayout privacy;
    private LinearLayout introduced;
    private LinearLayout guide;
    /**
     * Shared app cache; the handler writes "1" under "isLogin" into it when the server answers
     * ERR_001.
     */
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        context = this;

        // A missing connection only produces a toast; setup still continues, so the screen renders
        // offline.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        // init must come first, because getProjectVersion writes into versionName and Listener
        // attaches to views that init looks up.
        init();
        getProjectVersion();
        Listener();
    }

    private void Listener() {
        back.setOnClickListener(this);
        weChat.setOnClickListener(this);
        update.setOnClickListener(this);
        privacy.setOnClickListener(this);
        introduced.setOnClickListener(this);
        guide.setOnClickListener(this);
    }

    /**
     * 初始化部件
     */
    private void init() {
        cache=ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.about);

        versionName = (TextView) findViewById(R.id.versionName);

        weChat = (LinearLayout) findViewById(R.id.official_WeChat);
        update = (LinearLayout) findViewById(R.id.check_update);
        privacy = (LinearLayout) findViewById(R.id.privacy_that);
        introduced = (LinearLayout) findViewById(R.id.function_introduced);
        guide = (LinearLayout) findViewById(R.id.newbie_guide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.official_WeChat:
                Intent qrCodeIntent = new Intent(this, QrCodeActivity.class);
                startActivity(qrCodeIntent);
                break;
            case R.id.check_update:
                // Each tap starts a new thread, so repeated taps send repeated requests, and each
                // reply produces its own toast.
                new Thread(new CheckUpdate()).start();
                break;
            // The three web rows open the same WebViewActivity and differ only in the "parameter"
            // extra each one passes.
            case R.id.privacy_that:
                Intent privacyIntent = new Intent(this, WebViewActivity.class);
                privacyIntent.putExtra("parameter", "yssm");
                startActivity(privacyIntent);
                break;
            case R.id.function_introduced:
                Intent introducedIntent = new Intent(this, WebViewActivity.class);
                introducedIntent.putExtra("parameter", "gnjs");
                startActivity(introducedIntent);
                break;
            case R.id.newbie_guide:
                Intent guideIntent = new Intent(this, WebViewActivity.class);
                guideIntent.putExtra("parameter", "xszn");
                startActivity(guideIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the installed version name, e.g. "1.4.2", which CheckUpdate later sends as the
     * "version" parameter; it stays null if the package lookup fails.
     */
    private String versionNameStr;

    /**
     * 获取项目版本号
     */
    private void getProjectVersion() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionNameStr = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the lookup failed, versionNameStr is still null and string concatenation shows
        // "vnull"; otherwise "1.4.2" becomes "v1.4.2".
        versionName.setText("v" + versionNameStr);
    }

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
    }

    /**
     * Posts version=versionNameStr to admin/checkupdate through Post.postParameter and then hands
     * off to the handler; it parses nothing itself.
     */
    class CheckUpdate implements Runnable {

        @Override
        public void run() {
            String path = Url.MAIN_URL + "admin/checkupdate";
            String paramterName[] = {"version"};
            String paramterValue[] = {versionNameStr};
            jsonCheckUpdate = Post.postParameter(context, path, paramterName, paramterValue);

            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Written by the CheckUpdate thread and read by the handler only after message 1 arrives, so
     * the send must come after the assignment.
     */
    private String jsonCheckUpdate;
    /**
     * Built with the no-argument constructor during construction of the activity, so it binds to
     * the constructing thread's looper and its toasts run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty reply falls through to the abnormalServer toast; malformed
                    // JSON or a missing key throws JSONException, which is only printed, and no
                    // message is shown.
                    if (jsonCheckUpdate != null && !jsonCheckUpdate.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonCheckUpdate);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                // The flag is data.data.result, as MainActivity reads it. False means
                                // no newer version and gets a toast; true is not acted on here.
                                boolean isUpdate = jo.getJSONObject("data").getJSONObject("data").getBoolean("result");
                                if (!isUpdate) {
                                    ToastUtil.show(context, "当前是最新版本");
                                }
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin","1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                // Any status other than 0 or 1 shows the server's message text
                                // unchanged.
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, context.getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };
}
