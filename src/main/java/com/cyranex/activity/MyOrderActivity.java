/*
 * Two-tab order list, in progress and completed, for either the passenger or the owner role. The
 * role is written to the static whoClick before setTabs, and tab(index) supplies FragmentProcess
 * for index 0 and FragmentComplete otherwise.
 */
package com.cyranex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentComplete;
import com.cyranex.fragment.FragmentProcess;

/**
 * 我的订单：进行中 / 已完成
 */
public class MyOrderActivity extends TwoTabsActivity {

    /**
     * "passenger" 或 "owner"，FragmentProcess 和 FragmentComplete 在创建视图时读取。
     */
    public static String whoClick = "passenger";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 车主入口传 "owner"="owner"，其余为乘客
        if ("owner".equals(getIntent().getStringExtra("owner"))) {
            // Both branches assign the field, so a value left over from an earlier visit is always
            // overwritten.
            whoClick = "owner";
        } else {
            whoClick = "passenger";
        }
        setTabs(R.string.screens_my_order, R.string.screens_order_process, R.string.screens_order_complete);
    }

    @Override
    protected Fragment tab(int index) {
        return index == 0 ? new FragmentProcess() : new FragmentComplete();
    }
}
