/*
 * Lets the user enter an amount and start a WeChat payment to top up a balance. onCreate wires the
 * views, a loading dialog and a WeChat API instance registered with PaymentActivity.APP_ID.
 * Tapping pay validates the amount, sets cache flags and runs WeChatToken on a background thread.
 * That thread posts the amount to the server, stores the reply in jsonToken and signals handler,
 * which on the main thread dismisses the dialog and either starts the payment or shows an error.
 * When the page comes back to the front with the "weixintopupsuccess" flag set, onResume clears it
 * and closes the page.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值（微信支付）
 */
public class TopUpActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout back;
    private EditText amount;
    private Button topUp;
    private Dialog loadingDialog;
    private ACache cache;
    private IWXAPI api;
    /**
     * Written by the WeChatToken worker thread and read by handler only after the message is sent;
     * it holds the raw server reply, which may be null or empty.
     */
    private String jsonToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_top_up);
        context = this;
        // The network check only warns; the screen still loads and the pay button still works.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_top_up);
        amount = (EditText) findViewById(R.id.screens_amount);
        topUp = (Button) findViewById(R.id.screens_pay);
        back.setOnClickListener(this);
        topUp.setOnClickListener(this);
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.loading));
        // Registration with the same APP_ID that PaymentActivity uses happens here, before
        // weChatPay is ever called with this api in the handler.
        api = WXAPIFactory.createWXAPI(context, PaymentActivity.APP_ID);
        api.registerApp(PaymentActivity.APP_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.screens_pay:
                String amountStr = amount.getText().toString();
                // The regex accepts digits with an optional fraction or a leading dot: "12",
                // "12.", "12.5" and ".5" pass, while "", "-3" and "1e2" fail. "0" or "0.00" match
                // but are rejected by the > 0 test. Because || short-circuits, parseDouble only
                // sees strings the regex accepted. The original string, not the parsed double, is
                // what gets sent.
                if (!amountStr.matches("\\d+(\\.\\d*)?|\\.\\d+") || Double.parseDouble(amountStr) <= 0) {
                    ToastUtil.show(context, R.string.screens_top_up_hint);
                } else {
                    // WXPayEntryActivity 据此显示“充值成功”并写入 weixintopupsuccess
                    cache.put("topup", "topup");
                    // Clearing a leftover success flag first means onResume can only close the
                    // page for this top-up, not an earlier one.
                    cache.remove("weixintopupsuccess");
                    loadingDialog.show();
                    // The request runs off the main thread; the dialog stays up until handler
                    // receives message 1.
                    new Thread(new WeChatToken(amountStr)).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 充值成功，返回钱包（FragmentAccount 在 onResume 中刷新余额）
        if (cache.getAsString("weixintopupsuccess") != null) {
            cache.remove("weixintopupsuccess");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The "topup" marker lives only as long as this page and is removed whatever the payment
        // outcome.
        cache.remove("topup");
    }

    /**
     * Captures the validated amount string at click time, so later edits to the field don't change
     * what is sent.
     */
    class WeChatToken implements Runnable {
        private String amountStr;

        public WeChatToken(String amountStr) {
            this.amountStr = amountStr;
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "pay/getToken";
            String[] paramterName = {"amount", "type"};
            String[] paramterValue = {amountStr, "2"};
            jsonToken = Post.postParameter(context, path, paramterName, paramterValue);
            // Sent even when the post returned null, so the dialog is always dismissed and the
            // handler decides what to show.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views and the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    if (jsonToken != null && !jsonToken.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonToken);
                            int status = jo.getInt("status");
                            // Status 0 passes the whole reply string to weChatPay, 1 hands the
                            // parsed object to showError, and any other value toasts its "message"
                            // field. A missing status or message throws JSONException, which is
                            // only printed, so no toast appears.
                            if (status == 0) {
                                PaymentActivity.weChatPay(api, jsonToken);
                            } else if (status == 1) {
                                PaymentActivity.showError(context, jo);
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };
}
