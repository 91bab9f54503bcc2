package com.cyranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentAccount;
import com.cyranex.fragment.FragmentVoucher;
import com.cyranex.util.ACache;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

/**
 * 我的钱包：账户 / 优惠券
 */
public class MywalletActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView account, voucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_two_tabs);
        if (!Static.isConnectNetWork(this)) {
            ToastUtil.show(this, getResources().getString(R.string.network_error_info));
        }
        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_my_wallet);
        account = (TextView) findViewById(R.id.screens_tab1);
        voucher = (TextView) findViewById(R.id.screens_tab2);
        account.setText(R.string.screens_account);
        voucher.setText(R.string.screens_voucher);
        back.setOnClickListener(this);
        account.setOnClickListener(this);
        voucher.setOnClickListener(this);
        select(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.screens_tab1:
                select(0);
                break;
            case R.id.screens_tab2:
                select(1);
                break;
            default:
                break;
        }
    }

    //钱包明细（账户页的 android:onClick）
    public void openDetail(View v) {
        startActivity(new Intent(this, DetailActivity.class));
    }

    //钱包账户网页，WalletActivity 从 parameter 读手机号
    public void openWallet(View v) {
        startActivity(new Intent(this, WalletActivity.class).putExtra("parameter", ACache.get(this).getAsString("phoneNumber")));
    }

    //切换标签
    private void select(int index) {
        Fragment content = index == 0 ? new FragmentAccount() : new FragmentVoucher();
        account.setTextColor(getResources().getColor(index == 0 ? R.color.buttonbackground : R.color.gray5));
        voucher.setTextColor(getResources().getColor(index == 1 ? R.color.buttonbackground : R.color.gray5));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.screens_content, content);
        ft.commitAllowingStateLoss();
    }
}
