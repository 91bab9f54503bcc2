/*
 * Settings screen that opens the change-password, about and blacklist pages and signs the user
 * out. Sign-out shows a loading dialog and posts to user/logout on a worker thread with no
 * parameters. The worker stores the raw reply in jsonExitLogin and sends message 1 to a
 * main-thread Handler. The Handler closes the dialog and reads the JSON status: 0 clears the
 * cached session, closes the page and stops LocationService; 1 maps error codes to messages; any
 * other status shows the server message.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.service.LocationService;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 *
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private Context context;
    private LinearLayout back;
    private LinearLayout changePassword;
    private LinearLayout about;

    private ACache cache;
    private Dialog dialog;
    private LinearLayout exitSign;
    /**
     * Raw logout reply. It is written by the worker thread and read only after that thread sends
     * message 1, so the Handler sees the finished value.
     */
    private String jsonExitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        // Only a toast; the page still opens offline.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        init();
        Listener();
    }

    private void Listener() {
        back.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        about.setOnClickListener(this);
        findViewById(R.id.blacklist).setOnClickListener(this);
        exitSign.setOnClickListener(this);
    }

    private void init() {
        // ACache holds the session keys this page changes: isLogin, SID and cookies.
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.setting);
        changePassword = (LinearLayout) findViewById(R.id.changePassword);
        about = (LinearLayout) findViewById(R.id.about);
        exitSign = (LinearLayout) findViewById(R.id.exitSign);
        // The dialog is built once here and reused for every sign-out attempt.
        dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.exiting));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.changePassword:
                Intent resetPasswordIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(resetPasswordIntent);
                break;
            case R.id.about:
                Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
                aboutUsIntent.putExtra("parameter", "about");
                startActivity(aboutUsIntent);
                break;
            case R.id.blacklist:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            case R.id.exitSign:
                // The dialog is shown before the thread starts, so it covers the whole request;
                // only Handler case 1 dismisses it.
                dialog.show();
                new Thread(new ExitLogin()).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class ExitLogin implements Runnable {
        public ExitLogin() {
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "user/logout";
            String[] paramterName = {};
            String[] paramterValue = {};
            // Blocks this worker thread; the Handler treats a null or empty reply as a server
            // failure.
            jsonExitLogin = Post.postParameter(context, path, paramterName, paramterValue);

            // Message 1 is sent whether or not the request succeeded, so the dialog always gets
            // dismissed.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created without a Looper in a field initializer, so it binds to the thread that builds the
     * activity, the main thread, and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed before parsing, so neither a parse error nor any
                    // status leaves it open.
                    dialog.dismiss();

                    if (jsonExitLogin == null || jsonExitLogin.equals("")) {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    } else {
                        try {
                            JSONObject jo = new JSONObject(jsonExitLogin);

                            int status = jo.getInt("status");

                            if (status == 0) {
                                // Success sets isLogin to "1", the same value written on ERR_001,
                                // and drops SID and cookies before leaving the page.
                                cache.put("isLogin", "1");
                                cache.remove("SID");
                                cache.remove("cookies");
                                finish();
                                stopService(new Intent(context, LocationService.class));
                            } else if (status == 1) {
                                String message = jo.getString("message");

                                // Known codes show local strings; any other message text is shown
                                // as sent.
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // 登录失效
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_002);
                                        break;

                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing "status" or non-JSON reply is only logged, with no toast.
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
