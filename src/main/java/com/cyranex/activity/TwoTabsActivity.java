/*
 * Base for screens with a title bar and two tabs that swap fragments into one container. A
 * subclass calls setTabs after super.onCreate, since the tab views are only found there. setTabs
 * shows tab 0; later clicks on the headers call select, which recolors both headers and replaces
 * the content with whatever tab(index) returns.
 */
package com.cyranex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

/**
 * 两个标签的页面（我的订单、我的评价、我的钱包）：标题栏加两个标签，点哪个显示哪个 Fragment
 */
public abstract class TwoTabsActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tab1, tab2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_two_tabs);
        if (!Static.isConnectNetWork(this)) {
            ToastUtil.show(this, getResources().getString(R.string.network_error_info));
        }
        tab1 = (TextView) findViewById(R.id.screens_tab1);
        tab2 = (TextView) findViewById(R.id.screens_tab2);
        findViewById(R.id.back).setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
    }

    /** 设置标题和两个标签的文字，显示第一个标签 */
    protected void setTabs(int title, int first, int second) {
        ((TextView) findViewById(R.id.title)).setText(title);
        tab1.setText(first);
        tab2.setText(second);
        select(0);
    }

    /** 第 index 个标签的内容 */
    protected abstract Fragment tab(int index);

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
        // Exactly one header gets the highlight color: index 0 lights tab1, index 1 lights tab2.
        tab1.setTextColor(getResources().getColor(index == 0 ? R.color.buttonbackground : R.color.gray5));
        tab2.setTextColor(getResources().getColor(index == 1 ? R.color.buttonbackground : R.color.gray5));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.screens_content, tab(index));
        // commitAllowingStateLoss lets the swap go through even after the activity's state was
        // saved, accepting that such a change may not be restored.
        ft.commitAllowingStateLoss();
    }
}
