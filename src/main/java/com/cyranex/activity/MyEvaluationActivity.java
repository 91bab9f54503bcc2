package com.cyranex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentFromOwner;
import com.cyranex.fragment.FragmentFromPassenger;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

/**
 * 我的评价 / 全部评价：来自车主 / 来自乘客
 */
public class MyEvaluationActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 被评价用户的手机号，FragmentFromOwner 和 FragmentFromPassenger 请求时读取。
     */
    public static String phone;

    private LinearLayout back;
    private TextView fromOwner, fromPassenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_two_tabs);
        if (!Static.isConnectNetWork(this)) {
            ToastUtil.show(this, getResources().getString(R.string.network_error_info));
        }
        phone = getIntent().getStringExtra("phone");
        String evaluation = getIntent().getStringExtra("evaluation");
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        // "myEvaluation" 来自“我的”，"allEvaluation" 来自他人资料页
        if ("allEvaluation".equals(evaluation)) {
            title.setText(R.string.screens_all_evaluation);
        } else {
            title.setText(R.string.screens_my_evaluation);
        }
        fromOwner = (TextView) findViewById(R.id.screens_tab1);
        fromPassenger = (TextView) findViewById(R.id.screens_tab2);
        fromOwner.setText(R.string.screens_from_owner);
        fromPassenger.setText(R.string.screens_from_passenger);
        back.setOnClickListener(this);
        fromOwner.setOnClickListener(this);
        fromPassenger.setOnClickListener(this);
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

    //切换标签
    private void select(int index) {
        Fragment content = index == 0 ? new FragmentFromOwner() : new FragmentFromPassenger();
        fromOwner.setTextColor(getResources().getColor(index == 0 ? R.color.buttonbackground : R.color.gray5));
        fromPassenger.setTextColor(getResources().getColor(index == 1 ? R.color.buttonbackground : R.color.gray5));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.screens_content, content);
        ft.commitAllowingStateLoss();
    }
}
