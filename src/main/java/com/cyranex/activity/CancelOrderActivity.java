/*
 * Lets a user pick a reason for cancelling an order and sends the cancellation to the server. init
 * fills four radio labels from the orderType and which intent extras and defaults the reason to
 * the first label, and the radio listener keeps questionType in step with the checked button.
 * Confirm starts a CancelOrder worker, whose reply reaches the main-thread handler as message 1.
 * When a producerPhone extra is present, success there starts a PushCancelOrder worker whose reply
 * arrives as message 2. Only a successful final step opens MyOrderActivity and closes this screen
 * and any open NotifyOwnerActivity.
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
import android.widget.RadioButton;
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

public class CancelOrderActivity extends Activity implements View.OnClickListener {

    private Context context;

    private ACache cache;

    private Dialog dialog;

    /**
     * Raw reply of the cancel request. The CancelOrder worker writes it just before sending
     * message 1, and the handler reads it; null or empty counts as no usable reply.
     */
    private String jsonCancelOrder;

    /**
     * Raw reply of the producer notification, filled by PushCancelOrder just before it sends
     * message 2.
     */
    private String jsonPushCancelOrder;

    private RadioGroup radioGroup;

    private RadioButton question1;

    private RadioButton question2;

    private RadioButton question3;

    private RadioButton question4;

    private TextView confirm;

    private LinearLayout back;

    private String orderId;

    /**
     * Phone from the producerPhone extra. When it is null or empty the notification step is
     * skipped and a successful cancel goes straight to the order list.
     */
    private String producerPhone;

    /**
     * Value sent as reasonId. It holds the visible label text of the chosen radio button, not an
     * id, so it follows whatever labels init assigned.
     */
    private String questionType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        context = this;
        // A missing connection only shows a toast; the screen is still built and Confirm can still
        // send.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context,
                    getResources().getString(R.string.network_error_info));
        }
        init();
        Listener();
    }

    private void init() {
        cache = ACache.get(context);

        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.notify_owner_message6);

        radioGroup = (RadioGroup) findViewById(R.id.question);
        question1 = (RadioButton) findViewById(R.id.question1);
        question2 = (RadioButton) findViewById(R.id.question2);
        question3 = (RadioButton) findViewById(R.id.question3);
        question4 = (RadioButton) findViewById(R.id.question4);

        confirm = (TextView) findViewById(R.id.confirm);

        dialog = Static.createLoadingDialogBlack(context, getResources().getString(R.string.later));

        orderId = getIntent().getStringExtra("orderId");
        // orderType defaults to -1, which matches neither branch below, so in that case all four
        // labels keep the text the layout gives them.
        int orderType = getIntent().getIntExtra("orderType", -1);
        String which = getIntent().getStringExtra("which");
        producerPhone = getIntent().getStringExtra("producerPhone");

        // For orderType 0 or 1 the which extra must be non-null, because a switch on a null String
        // throws NullPointerException. An unknown which value sets only the first two labels.
        if (orderType == 0) {
            question1.setText(R.string.cancel_order_message2);
            question2.setText(R.string.cancel_order_message3);
            switch (which) {
                case "notifiyOwner":
                    question3.setText(R.string.cancel_order_message4);
                    question4.setText(R.string.cancel_order_message5);
                    break;

                case "waitingPayment":
                    question3.setText(R.string.cancel_order_message4);
                    question4.setText(R.string.cancel_order_message6);
                    break;

                case "delivered":
                    question3.setText(R.string.cancel_order_message5);
                    question4.setText(R.string.cancel_order_message6);
                    break;
            }
        } else if (orderType == 1) {
            question1.setText(R.string.cancel_order_message8);
            question2.setText(R.string.cancel_order_message3);
            switch (which) {
                case "notifiyOwner":
                    question3.setText(R.string.cancel_order_message4);
                    question4.setText(R.string.cancel_order_message6);
                    break;

                case "waitingPayment":
                    question3.setText(R.string.cancel_order_message4);
                    question4.setText(R.string.cancel_order_message5);
                    break;

                case "delivered":
                    question3.setText(R.string.cancel_order_message9);
                    question4.setText(R.string.cancel_order_message5);
                    break;

            }
        }
        // Sets the default reason after the labels are final, so tapping Confirm without touching
        // the group still sends the first option's text.
        questionType = question1.getText().toString();
    }

    private void Listener() {
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Copies the label of the newly checked button. Any other id, such as -1 when the
                // group is cleared, leaves the previous reason in place.
                if (checkedId == R.id.question1) {
                    questionType = question1.getText().toString();
                } else if (checkedId == R.id.question2) {
                    questionType = question2.getText().toString();
                } else if (checkedId == R.id.question3) {
                    questionType = question3.getText().toString();
                } else if (checkedId == R.id.question4) {
                    questionType = question4.getText().toString();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The loading dialog stays up until message 1 arrives. The request runs on a new
                // thread because Android forbids network I/O on the main thread.
                dialog.show();
                new Thread(new CancelOrder()).start();
                break;

            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Created on the main thread together with the activity, so both workers' results are handled
     * on the UI thread, where views, toasts and navigation may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismissed for every cancel reply, so the later notification step runs with
                    // no dialog showing.
                    dialog.dismiss();
                    if (jsonCancelOrder != null && !jsonCancelOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonCancelOrder);
                            int status = jo.getInt("status");
                            // Status 0 means the order was cancelled. Status 1 carries an error
                            // code, and any other status shows the server message as it is.
                            if (status == 0) {
                                // notify the producer first when there is one
                                if (producerPhone != null && !producerPhone.equals("")) {
                                    new Thread(new PushCancelOrder()).start();
                                } else {
                                    Intent myorderIntent = new Intent(
                                            CancelOrderActivity.this,
                                            MyOrderActivity.class);
                                    // Opens the order list with the passenger extra. The static
                                    // NotifyOwnerActivity instance, if one is alive, is finished
                                    // too, so neither screen stays behind the list.
                                    myorderIntent.putExtra("passenger", "passenger");
                                    startActivity(myorderIntent);
                                    if (NotifyOwnerActivity.instance != null) {
                                        NotifyOwnerActivity.instance.finish();
                                    }
                                    finish();
                                }
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context,
                                                R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context,
                                                R.string.err_001);
                                        // ERR_001 is the only code that changes state: it records
                                        // isLogin as "1" in the ACache.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        // ERR_002 is reported with the err_003 string.
                                        ToastUtil.show(context,
                                                R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or that lacks status or message, is
                            // reported as a server fault.
                            ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;

                case 2:
                    // Handles the notification reply. The order is already cancelled by this
                    // point, so on any failure the screen stays open and only the error is shown.
                    if (jsonPushCancelOrder != null && !jsonPushCancelOrder.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonPushCancelOrder);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                Intent myorderIntent = new Intent(
                                        CancelOrderActivity.this,
                                        MyOrderActivity.class);
                                myorderIntent.putExtra("passenger", "passenger");
                                startActivity(myorderIntent);
                                if (NotifyOwnerActivity.instance != null) {
                                    NotifyOwnerActivity.instance.finish();
                                }
                                finish();
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context,
                                                R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context,
                                                R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context,
                                                R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Unlike message 1, a malformed notification reply only prints the
                            // stack trace and shows no toast.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;

            }
        }
    };

    class CancelOrder implements Runnable {

        @Override
        public void run() {
            // Posts orderId and questionType to order/cancel. questionType is read when the thread
            // runs, which is after Confirm was tapped.
            String path = Url.MAIN_URL + "order/cancel";
            String[] paramterName = new String[]{"orderId", "reasonId"};
            String[] paramterValue = new String[]{orderId, questionType};
            jsonCancelOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    class PushCancelOrder implements Runnable {

        @Override
        public void run() {
            String path = Url.MAIN_URL + "order/sendmsg";
            String[] paramterName = new String[]{"orderId", "phones", "type", "customize"};
            // producerPhone is passed as the phones value, while type and customize are sent as
            // the fixed strings "1" and "3".
            String[] paramterValue = new String[]{orderId, producerPhone, "1", "3"};
            jsonPushCancelOrder = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * These lifecycle overrides add nothing beyond the Activity defaults.
     */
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
}
