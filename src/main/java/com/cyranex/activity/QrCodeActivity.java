/*
 * Shows the official WeChat QR code screen: it only sets the layout and title, and the back
 * button, its only handled click, finishes the activity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlaza.sld.R;

/**
 * 官方微信二维码
 */
public class QrCodeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_qr_code);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_official_wechat);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
