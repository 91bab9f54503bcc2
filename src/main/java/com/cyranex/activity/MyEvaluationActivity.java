/*
 * Two-tab list of ratings for one user, split into ratings from owners and ratings from
 * passengers. TwoTabsActivity builds the tabs and asks tab(index) for each fragment.
 */
package com.cyranex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torlaza.sld.R;
import com.cyranex.fragment.FragmentFromOwner;
import com.cyranex.fragment.FragmentFromPassenger;

/**
 * 我的评价 / 全部评价：来自车主 / 来自乘客
 */
public class MyEvaluationActivity extends TwoTabsActivity {

    /**
     * 被评价用户的手机号，FragmentFromOwner 和 FragmentFromPassenger 请求时读取。
     */
    public static String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setTabs so the tab fragments can find it. A missing extra leaves it null.
        phone = getIntent().getStringExtra("phone");
        // "myEvaluation" 来自“我的”，"allEvaluation" 来自他人资料页
        int title = "allEvaluation".equals(getIntent().getStringExtra("evaluation"))
                ? R.string.screens_all_evaluation : R.string.screens_my_evaluation;
        setTabs(title, R.string.screens_from_owner, R.string.screens_from_passenger);
    }

    @Override
    protected Fragment tab(int index) {
        return index == 0 ? new FragmentFromOwner() : new FragmentFromPassenger();
    }
}
