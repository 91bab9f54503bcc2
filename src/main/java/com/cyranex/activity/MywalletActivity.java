/*
 * Wallet screen whose account and coupon tabs are supplied through tab(index) to TwoTabsActivity.
 * The two public methods that take a View are click handlers bound from layout XML: one opens the
 * detail screen, the other opens the wallet page.
 */
package com.cyranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentAccount;
import com.cyranex.fragment.FragmentVoucher;
import com.cyranex.util.ACache;

/**
 * 我的钱包：账户 / 优惠券
 */
public class MywalletActivity extends TwoTabsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabs(R.string.screens_my_wallet, R.string.screens_account, R.string.screens_voucher);
    }

    @Override
    protected Fragment tab(int index) {
        return index == 0 ? new FragmentAccount() : new FragmentVoucher();
    }

    //钱包明细（账户页的 android:onClick）
    public void openDetail(View v) {
        startActivity(new Intent(this, DetailActivity.class));
    }

    //钱包账户网页，WalletActivity 从 parameter 读手机号
    public void openWallet(View v) {
        // The phone number comes from the "phoneNumber" cache entry, not from this screen's
        // intent.
        startActivity(new Intent(this, WalletActivity.class).putExtra("parameter", ACache.get(this).getAsString("phoneNumber")));
    }
}
