package com.cyranex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentComplete;
import com.cyranex.fragment.FragmentProcess;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

/**
 * 我的订单：进行中 / 已完成
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * "passenger" 或 "owner"，FragmentProcess 和 FragmentComplete 在创建视图时读取。
     */
    public static String whoClick = "passenger";

    private LinearLayout back;
    private TextView process, complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_two_tabs);
        if (!Static.isConnectNetWork(this)) {
            ToastUtil.show(this, getResources().getString(R.string.network_error_info));
        }
        // 车主入口传 "owner"="owner"，其余为乘客
        if ("owner".equals(getIntent().getStringExtra("owner"))) {
            whoClick = "owner";
        } else {
            whoClick = "passenger";
        }
        init();
        select(0);
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_my_order);
        process = (TextView) findViewById(R.id.screens_tab1);
        complete = (TextView) findViewById(R.id.screens_tab2);
        process.setText(R.string.screens_order_process);
        complete.setText(R.string.screens_order_complete);
        back.setOnClickListener(this);
        process.setOnClickListener(this);
        complete.setOnClickListener(this);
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

    //切换标签
    private void select(int index) {
        Fragment content = index == 0 ? new FragmentProcess() : new FragmentComplete();
        process.setTextColor(getResources().getColor(index == 0 ? R.color.buttonbackground : R.color.gray5));
        complete.setTextColor(getResources().getColor(index == 1 ? R.color.buttonbackground : R.color.gray5));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.screens_content, content);
        ft.commitAllowingStateLoss();
    }
}
