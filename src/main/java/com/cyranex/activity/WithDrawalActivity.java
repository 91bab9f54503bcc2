/*
 * Withdrawal screen: onCreate wires the views and enables the confirm button only when
 * Static.getWeekOfTimestamp of the current time returns 3, and a radio group sets payType to "2"
 * or "3". On confirm, onClick checks the typed amount against the cached balance minus 300, and if
 * the amount fits it shows the loading dialog and starts a WithDrawal thread. That thread posts
 * type, amount and account to pay/withdraw, stores the reply in jsonWithDrawal and sends message 1
 * to handler. handler closes the dialog and turns the reply's status and message into a toast,
 * clearing both fields on success.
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
import android.widget.RadioGroup;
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
 * 提现
 */
public class WithDrawalActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout back;
    private Dialog loadingDialog;
    private RadioGroup radioGroup;
    private ACache cache;
    private EditText amount, account;
    /**
     * Starts at the same value the listener sets for R.id.alipay, so "2" is sent if the group is
     * never changed; the WithDrawal thread reads it when it builds the request.
     */
    private String payType = "2";
    private Button confirm;
    /**
     * Written by the WithDrawal thread before it sends message 1, and read by handler only after
     * that message arrives, so the write always comes first.
     */
    private String jsonWithDrawal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawal);
        context = this;
        // This only warns when there is no network; setup still continues and the screen opens as
        // usual.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        init();
        Listener();
        //仅在特定的星期几开放提现按钮
        long currentTimeStamp = System.currentTimeMillis();
        // The button's enabled state is set only here; for any other return value it keeps
        // whatever the layout gives it.
        if (Static.getWeekOfTimestamp(currentTimeStamp) == 3) {
            confirm.setBackgroundResource(R.color.buttonbackground);
            confirm.setEnabled(true);
        }
    }

    private void Listener() {
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alipay) {
                    payType = "2";
                } else if (checkedId == R.id.wechat) {
                    payType = "3";
                }
            }
        });
    }

    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.mywallet_withdrawdepositbutton);
        radioGroup = (RadioGroup) findViewById(R.id.payment);
        amount = (EditText) findViewById(R.id.amount);
        account = (EditText) findViewById(R.id.account);
        confirm = (Button) findViewById(R.id.confirm);
        loadingDialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.with_drawal_ing));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                String amountStr = amount.getText().toString();
                String accountStr = account.getText().toString();
                // amountTotal is cached as a numeric string once the wallet has shown the balance.
                // A lone decimal point is all the decimal input allows that is no number.
                String amountTotal = cache.getAsString("amountTotal");
                if (amountStr.equals("") || amountStr.equals(".") || accountStr.equals("")) {
                    ToastUtil.show(context, R.string.incomplete_information);
                } else if (amountTotal == null) {
                    // 余额还没取到
                    ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                } else {
                    //判断提现金额是否小于账户余额
                    if ((Double.parseDouble(amountTotal) - 300) >= Double.parseDouble(amountStr)) {
                        // Example: a cached balance of 1000 leaves 700 withdrawable, so an amount
                        // of 700 or less takes this branch.
                        loadingDialog.show();
                        // The network call runs off the main thread; its reply comes back through
                        // handler.
                        new Thread(new WithDrawal()).start();
                    } else if ((Double.parseDouble(amountTotal) - 300) > 0 && (Double.parseDouble(amountTotal) - 300) < Double.parseDouble(amountStr)) {
                        // Example: a balance of 1000 and an amount of 800 give 700, which is
                        // positive but below 800, so the toast offers 700.0; the double is joined
                        // into the text, so it shows a decimal part.
                        ToastUtil.show(context, "最多能提现" + (Double.parseDouble(amountTotal) - 300));
                    } else {
                        // Reached when the balance is 300 or less, e.g. 250 gives -50, so this
                        // toast appears whatever amount is typed.
                        ToastUtil.show(context, "账户余额不足");
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    //提现
    class WithDrawal implements Runnable {

        @Override
        public void run() {
            // The fields are read again rather than reusing onClick's values, so the request sends
            // the text present when the thread runs.
            String amountStr = amount.getText().toString();
            String accountStr = account.getText().toString();
            String path = Url.MAIN_URL + "pay/withdraw";
            String[] paramterName = {"type", "amount", "accountNumber"};
            String[] paramterValue = {payType, amountStr, accountStr};
            // Whatever Post.postParameter returns is stored, null included; handler treats null
            // and empty alike and shows the server-error toast.
            jsonWithDrawal = Post.postParameter(context, path, paramterName, paramterValue);
            // Message 1 is the only case handler acts on.
            handler.sendEmptyMessage(1);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed before any parsing, so it closes on every path,
                    // including a JSON parse failure.
                    loadingDialog.dismiss();
                    if (jsonWithDrawal != null && !jsonWithDrawal.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonWithDrawal);
                            // getInt throws JSONException if status is missing, which lands in the
                            // catch, where only a stack trace is printed and no toast appears.
                            final int status = jo.getInt("status");
                            if (status == 0) {
                                ToastUtil.show(context, R.string.with_drawal_success);
                                amount.setText("");
                                account.setText("");
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // Besides the toast, ERR_001 writes "1" under the isLogin
                                        // key of the shared cache.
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
                                // Any status other than 0 or 1 shows the server's message text
                                // directly.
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
