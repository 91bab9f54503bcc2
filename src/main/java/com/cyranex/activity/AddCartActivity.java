/*
 * Shows one activity item passed in through intent extras, lets the user choose a quantity and
 * creates an order for it. SetContent fills the picture, name and progress bar from the extras,
 * and the minus and plus buttons change the quantity and price labels. The cart button posts the
 * activity id and quantity to other/yydb_order on a worker thread. The handler parses the reply
 * and, on status 0, builds a confirmation dialog that forwards orderId, quantity and the goods
 * name to PaymentActivity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入购物车
 */
public class AddCartActivity extends Activity implements View.OnClickListener {

    private LinearLayout back;
    private TextView title;
    private ImageView bigPicture;
    private TextView goodsName;
    private TextView remain;
    private TextView total;
    private TextView part;
    private TextView reduction;
    private TextView number;
    private TextView add;
    private LinearLayout shoppingCart;
    private Context context;
    private TextView price;
    /**
     * Activity id from the "id" int extra, kept as a string for the order request; an absent extra
     * gives "0".
     */
    private String id;
    private ACache cache;
    /**
     * Null until showDialog builds it; each successful order reply replaces it with a new Dialog.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cart);
        context = this;

        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        // init must run before SetContent and Listener, since both use the views it looks up.
        init();

        SetContent();

        Listener();
    }

    /**
     * 传递过来的内容填充
     */
    private void SetContent() {
        Bundle bundle = getIntent().getExtras();
        id = String.valueOf(bundle.getInt("id"));
        String path = bundle.getString("bigpicture");

        // A null or empty picture path shows the bundled icon instead of loading an image from the
        // network.
        if (path == null || path.equals("")) {
            bigPicture.setImageResource(R.mipmap.icon);
        } else {
            // Backslashes become forward slashes before the path is appended to IMAGE_URL, e.g.
            // img\a.jpg becomes img/a.jpg.
            path=path.replace("\\","/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + path,
                    bigPicture, ImageLoaderHelper.getOptions2());
        }

        // Kept for the payment intent, which sends it as "goodsName".
        goodsNameStr=bundle.getString("title");
        goodsName.setText(bundle.getString("title"));

        ViewGroup.LayoutParams lp = remain.getLayoutParams();
        // Remaining share as a percentage: a surplus of 30 out of a total of 120 gives 0.25 * 100
        // = 25.0, which Static.dip2px turns into the bar width. Multiplying total by 1.0 forces
        // floating-point division; a total of 0 gives Infinity, or NaN when surplus is also 0.
        float proportion = (float) (bundle.getInt("surplus") / (bundle.getInt("total") * 1.0)) * 100;
        int width = Static.dip2px(context, proportion);
        lp.width = width;
        remain.setLayoutParams(lp);

        total.setText(String.valueOf(bundle.getInt("total")));
        part.setText(String.valueOf(bundle.getInt("surplus")));
    }

    /**
     * 事件监听
     */
    private void Listener() {
        back.setOnClickListener(this);
        reduction.setOnClickListener(this);
        add.setOnClickListener(this);
        shoppingCart.setOnClickListener(this);
    }

    /**
     * 初始化部件
     */
    private void init() {
        cache=ACache.get(context);

        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText("详情");
        bigPicture = (ImageView) findViewById(R.id.bigPicture);
        goodsName = (TextView) findViewById(R.id.goodsName);
        remain = (TextView) findViewById(R.id.remain);
        total = (TextView) findViewById(R.id.total);
        part = (TextView) findViewById(R.id.part);
        reduction = (TextView) findViewById(R.id.reduction);
        number = (TextView) findViewById(R.id.number);
        add = (TextView) findViewById(R.id.add);
        price = (TextView) findViewById(R.id.price);
        shoppingCart = (LinearLayout) findViewById(R.id.shoppingCart);
    }

    /**
     * Builds, but does not show, a two-button confirmation dialog and stores it in the dialog
     * field; the caller shows it. Cancel only dismisses it; confirm opens PaymentActivity with the
     * order data plus the "oneyuan" marker extra and then dismisses it.
     */
    private void showDialog(final String orderId, final int quantity) {
        dialog = new Dialog(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unauthorized, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("确定支付？");

        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
        cancelTv.setText("先等等");

        LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirmTv);
        confirmTv.setText("去支付");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent paymentIntent = new Intent(context, PaymentActivity.class);
                paymentIntent.putExtra("orderId", orderId);
                paymentIntent.putExtra("quantity", quantity);
                paymentIntent.putExtra("oneyuan", "oneyuan");
                paymentIntent.putExtra("goodsName", goodsNameStr);
                startActivity(paymentIntent);
                dialog.dismiss();
            }
        });
    }

    private String goodsNameStr;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reduction:
                // The quantity lives only in the number label and is parsed back on each tap; the
                // floor is 1, and at 1 the price is rewritten without change.
                int value = Integer.parseInt(number.getText().toString());
                if (value > 1) {
                    value--;
                    number.setText(String.valueOf(value));
                    // The price is the quantity in whole units, e.g. a quantity of 3 shows "￥3.0".
                    price.setText("￥" + value + ".0");
                } else {
                    price.setText("￥" + value + ".0");
                }
                break;
            case R.id.add:
                int addValue = Integer.parseInt(number.getText().toString());
                addValue++;
                number.setText(String.valueOf(addValue));
                price.setText("￥" + addValue + ".0");
                break;
            case R.id.shoppingCart:
                // There is no loading dialog or guard, so every tap starts another order request.
                new Thread(new AddShoppingCart()).start();
                break;
        }
    }

    class AddShoppingCart implements Runnable {

        @Override
        public void run() {
            // Reads the quantity label when the request runs, so it sends whatever the label shows
            // as the thread executes.
            String numberStr = number.getText().toString();
            String path = Url.MAIN_URL + "other/yydb_order";
            String paramterName[] = {"activitId", "quantity"};
            String paramterValue[] = {id, numberStr};
            jsonPayment = Post.postParameter(context, path, paramterName, paramterValue);

            handler.sendEmptyMessage(1);
        }
    }

    private String jsonPayment;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Only status 0 leads anywhere; other statuses, an empty reply or a parse
                    // failure end without any message to the user.
                    if (jsonPayment != null && !jsonPayment.equals("")) {
                        Log.e("jsonPayment", jsonPayment);
                        try {
                            JSONObject jo = new JSONObject(jsonPayment);
                            int status = jo.getInt("status");
                            if (status == 0) {
                                // The order id and confirmed quantity come from data.data; the
                                // server's quantity, not the label's, goes to PaymentActivity.
                                final String orderId = jo.getJSONObject("data").getJSONObject("data").getString("orderId");
                                final int quantity = jo.getJSONObject("data").getJSONObject("data").getInt("quantity");

                                // showDialog must run first, because it creates the dialog that
                                // the next line shows.
                                showDialog(orderId, quantity);

                                dialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
}
