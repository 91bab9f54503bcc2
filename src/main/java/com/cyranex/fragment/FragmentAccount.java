/*
 * Shows the wallet amounts (balance, upcoming, income, withdrawn) and opens the top-up, withdrawal
 * and rules screens. Each onResume shows a loading dialog and starts a GetMoney thread. That
 * thread posts to pay/mywallet, stores the raw reply in jsonAccount and sends message 1. The
 * handler then dismisses the dialog and parses the reply on the main thread. init must run before
 * Listener, because Listener sets click handlers on views that init looks up.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.TopUpActivity;
import com.cyranex.activity.WebViewActivity;
import com.cyranex.activity.WithDrawalActivity;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONObject;

public class FragmentAccount extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach, before onCreateView runs; toasts and intents use it.
     */
    private Context context;
    private View contentView;

    /**
     * Written by the worker thread and read by the handler only after message 1 is delivered.
     */
    private String jsonAccount;
    private Dialog dialog;
    private ACache cache;
    private TextView my_rule,balance,upcoming,income,withdrawdeposit;
    private Button my_topupbutton, my_withdrawdepositbutton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_fragmentaccount, container, false);
        init();
        Listener();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    private void Listener() {
        my_topupbutton.setOnClickListener(this);
        my_withdrawdepositbutton.setOnClickListener(this);
        my_rule.setOnClickListener(this);
    }

    public void init(){
        cache=ACache.get(getActivity());
        // Created once per view; shown in onResume and dismissed by the handler.
        dialog=Static.createLoadingDialogBlack(getActivity(),getResources().getString(R.string.later));
        balance=(TextView) contentView.findViewById(R.id.balance);
        upcoming=(TextView) contentView.findViewById(R.id.upcoming);
        income=(TextView) contentView.findViewById(R.id.income);
        my_rule = (TextView) contentView.findViewById(R.id.my_rule);
        withdrawdeposit = (TextView) contentView.findViewById(R.id.withdrawdeposit);
        my_topupbutton = (Button) contentView.findViewById(R.id.my_topupbutton);
        my_withdrawdepositbutton = (Button) contentView.findViewById(R.id.my_withdrawdepositbutton);
    }


    /**
     * Created on the main thread with the fragment, so handleMessage and its view updates run
     * there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    dialog.dismiss();
                    // A null or empty reply just closes the dialog, with no message to the user.
                    if (jsonAccount!=null&&!jsonAccount.equals("")){
                        try {
                                JSONObject jo = new JSONObject(jsonAccount);
                                // Status 0 fills the amounts, status 1 maps an error code to a
                                // string resource, and any other status shows the server message
                                // as is.
                                int status = jo.getInt("status");
                                if (status == 0) {
                                    // Each amount is read from data.data; a missing key throws, so
                                    // amounts already set keep their new text and the later ones
                                    // keep their old text.
                                    double amountTotal = jo.getJSONObject("data").getJSONObject("data").getDouble("amountTotal");
                                    // Only the total is kept in the cache, as a string: 12.5 is
                                    // stored as "12.5".
                                    cache.put("amountTotal", String.valueOf(amountTotal));
                                    balance.setText(Static.retainDecimal(amountTotal));
                                    double amountSoon = jo.getJSONObject("data").getJSONObject("data").getDouble("amountSoon");
                                    upcoming.setText(Static.retainDecimal(amountSoon));
                                    double amountInCome = jo.getJSONObject("data").getJSONObject("data").getDouble("amountInCome");
                                    income.setText(Static.retainDecimal(amountInCome));
                                    double amountWithdraw = jo.getJSONObject("data").getJSONObject("data").getDouble("amountWithdraw");
                                    withdrawdeposit.setText(Static.retainDecimal(amountWithdraw));
                                }
                                else if (status==1){
                                    String errorMessage=jo.getString("message");
                                    switch (errorMessage){
                                        case"ERR_000":
                                            ToastUtil.show(context, R.string.err_000);
                                            break;
                                        case "ERR_001":
                                            ToastUtil.show(context, R.string.err_001);
                                            // Sets the cached isLogin flag to "1"; FragmentCar
                                            // treats only "0" as logged in, so its later taps go
                                            // to the login screen.
                                            cache.put("isLogin","1");
                                            break;
                                        case"ERR_002":
                                            ToastUtil.show(context, R.string.err_002);
                                            break;
                                        default:
                                            ToastUtil.show(context, errorMessage);
                                            break;
                                    }
                                }else {
                                    ToastUtil.show(context, jo.getString("message"));
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view){
        Intent intent;
        switch (view.getId()) {
            case R.id.my_topupbutton:
                intent=new Intent(context,TopUpActivity.class);
                startActivity(intent);
                break;
            case R.id.my_withdrawdepositbutton:
                intent=new Intent(context,WithDrawalActivity.class);
                startActivity(intent);
                break;
            case R.id.my_rule:
                intent = new Intent(context, WebViewActivity.class);
                // The rules page is chosen through the "parameter" extra, set to "rule".
                intent.putExtra("parameter", "rule");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown before the thread starts; only message 1 dismisses it.
        dialog.show();
        // Each resume starts a new request; overlapping requests share jsonAccount and each sends
        // its own message 1.
        new Thread(new GetMoney()).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class GetMoney implements Runnable {
        @Override
        public void run() {
            String path;
            path = Url.MAIN_URL + "pay/mywallet";
            // Empty, matching name and value arrays: the request sends no named parameters.
            String[] paramterName = {};
            String[] paramterValue = {};
            jsonAccount =  Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
