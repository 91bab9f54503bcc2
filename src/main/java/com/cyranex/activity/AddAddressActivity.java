/*
 * Adds a new address or edits an existing one, depending on which of two string extras the
 * launching intent carries. Picking a location goes through SelectAddressActivity for a result.
 * Tapping save shows a loading dialog and posts to address/create or address/update on a worker
 * thread; the raw reply goes into jsonSaveAddress before handler message 1 parses it. Coordinates
 * and area for a newly picked place are read from EndPosition's static fields, while an edit with
 * no new pick resends the values it received as extras. Two public static flags hold state beyond
 * this screen: isEditAddress marks a fresh pick, and isAddAddress is raised after a successful
 * save.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.EndPosition;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址
 */
public class AddAddressActivity extends Activity implements View.OnClickListener {

    private LinearLayout back;
    private TextView addressTv;
    private EditText houseNumber;
    private LinearLayout address;
    private FrameLayout selectAddress;
    private Context context;
    /**
     * Request code that onActivityResult matches for the SelectAddressActivity launch.
     */
    public static final int REQUEST_ADDRESS = 1;
    /**
     * Static, so it outlives the activity; init resets it to false on each creation, so every new
     * screen starts in the not-picked state.
     */
    public static Boolean isEditAddress = false;
    /**
     * Set to true on a successful save and never reset in this class; it is public static, so code
     * outside the class can read it.
     */
    public static Boolean isAddAddress = false;
    private ACache cache;
    private Dialog dialog;

    /**
     * 编辑地址所需参数
     */
    private String id;
    /**
     * Original address, coordinates and zone from the edit extras; they are sent back unchanged
     * when no new place is picked.
     */
    private String addressStr;
    private String longitude;
    private String latitude;
    private String localZone;
    private LinearLayout right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        context = this;

        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }

        init();
        Listener();
    }

    /**
     * 监听事件
     */
    private void Listener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    /**
     * 初始化部件
     */
    private void init() {
        isEditAddress = false;
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        right = (LinearLayout) findViewById(R.id.right);

        TextView save = (TextView) findViewById(R.id.rightTv);
        save.setText(R.string.save);
        save.setVisibility(View.VISIBLE);

        address = (LinearLayout) findViewById(R.id.address);
        selectAddress = (FrameLayout) findViewById(R.id.selectAddress);
        addressTv = (TextView) findViewById(R.id.addressTv);
        houseNumber = (EditText) findViewById(R.id.houseNumber);

        // The loading dialog is built once here and reused for every save; the handler dismisses
        // it before it inspects the reply.
        dialog= Static.createLoadingDialogBlack(context,getResources().getString(R.string.saveing));

        addAddress = getIntent().getStringExtra("addAddress");
        editAddress = getIntent().getStringExtra("editAddress");
        // Only the exact values "addAddress" or "editAddress" select a mode; with neither, the
        // title stays as laid out and SaveAddress posts nothing.
        if (addAddress != null && addAddress.equals("addAddress")) {
            title.setText(R.string.add);
        } else if (editAddress != null && editAddress.equals("editAddress")) {
            title.setText(R.string.edit);
            selectAddress.setVisibility(View.GONE);
            Bundle bundle = getIntent().getExtras();
            id = bundle.getString("id");
            addressStr = bundle.getString("address");
            longitude = bundle.getString("longitude");
            latitude = bundle.getString("latitude");
            String houseNumberStr = bundle.getString("houseNumber");
            // Defaults to an empty string when the extra is absent, unlike the other extras, which
            // come back null.
            localZone = bundle.getString("localZone","");
            addressTv.setText(addressStr);
            houseNumber.setText(houseNumberStr);
        }
    }

    private String addAddress;
    private String editAddress;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                String address=addressTv.getText().toString();
                // Save needs a non-empty address label; in edit mode the label is prefilled from
                // the extras, and in add mode this code fills it only from a pick result.
                if(!address.equals("")){
                    dialog.show();
                    new Thread(new SaveAddress()).start();
                }else{
                    ToastUtil.show(context,R.string.please_select_address);
                }
                break;
            case R.id.address:
                Intent addressIntent = new Intent(this, SelectAddressActivity.class);
                // Passes the "addAddress" marker extra and REQUEST_ADDRESS, so the reply is routed
                // to onActivityResult.
                addressIntent.putExtra("addAddress", "addAddress");
                startActivityForResult(addressIntent, REQUEST_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick counts; a cancelled selector leaves the label and isEditAddress
        // as they were.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            selectAddress.setVisibility(View.GONE);

            // Only the display text comes from the result intent; the coordinates and zone used on
            // save are taken from EndPosition.
            String address = data.getStringExtra("address");
            addressTv.setText(address);

            isEditAddress = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds parameter name and value arrays that pair up index by index, because
     * Post.postParameter receives them as two parallel arrays.
     */
    class SaveAddress implements Runnable {
        @Override
        public void run() {
            String houseNumberStr = houseNumber.getText().toString();

            if (addAddress != null && addAddress.equals("addAddress")) {
                String path = Url.MAIN_URL + "address/create";
                String paramterName[] = {"address", "longitude", "latitude", "houseNumber", "localZone"};
                // Longitude and latitude are turned into strings by concatenation with an empty
                // string, e.g. 116.4 becomes "116.4".
                String paramterValue[] = {EndPosition.name, EndPosition.longitude + "", EndPosition.latitude + "", houseNumberStr, EndPosition.townShip};
                jsonSaveAddress = Post.postParameter(context, path, paramterName, paramterValue);

            } else if (editAddress != null && editAddress.equals("editAddress")) {
                String path = Url.MAIN_URL + "address/update";
                String paramterName[] = {"id", "address", "longitude", "latitude", "houseNumber","localZone"};
                // A pick during this edit sends the EndPosition values; otherwise the id keeps its
                // original address, coordinates and zone, and only the house number can change.
                if (isEditAddress) {
                    String paramterValue[] = {id, EndPosition.name, EndPosition.longitude + "", EndPosition.latitude + "", houseNumberStr,EndPosition.townShip};
                    jsonSaveAddress = Post.postParameter(context, path, paramterName, paramterValue);
                } else {
                    String paramterValue[] = {id, addressStr, longitude + "", latitude + "", houseNumberStr, localZone};
                    jsonSaveAddress = Post.postParameter(context, path, paramterName, paramterValue);
                }
            }

            // Sent even when neither mode matched; jsonSaveAddress then keeps its earlier value,
            // which is null on a first save, so the handler shows the abnormalServer toast.
            handler.sendEmptyMessage(1);
        }
    }

    private String jsonSaveAddress;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    if (jsonSaveAddress != null && !jsonSaveAddress.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonSaveAddress);
                            int status = jo.getInt("status");
                            if (status == 0) {//添加地址或修改地址的内容成功,通知地址列表页面
                                // Raised before finish; the screen closes only on status 0 and
                                // stays open with a toast on errors.
                                isAddAddress = true;
                                finish();
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // ERR_001 also records "1" under "isLogin" in the shared
                                        // cache.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };
}
