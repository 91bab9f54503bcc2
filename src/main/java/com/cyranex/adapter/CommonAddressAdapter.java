/*
 * Shows a list of saved addresses, each with an edit button and a delete button, and deletes an
 * entry on the server. getView binds each row through a ViewHolder and sets new click listeners on
 * it. Edit packs the row's fields into a Bundle and starts AddAddressActivity. Delete writes the
 * id and position into shared fields, shows a loading dialog and starts a DeleteAddress thread.
 * That thread posts the id, stores the reply and signals the handler, which dismisses the dialog,
 * parses the JSON and either removes the row or shows an error toast.
 */
package com.cyranex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.AddAddressActivity;
import com.cyranex.bean.CommonAddressBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地址适配器
 */
public class CommonAddressAdapter extends BaseAdapter {
    /**
     * Public and held by reference, so the caller's list is the one a successful delete shrinks.
     */
    public List<CommonAddressBean.CommonAddressBean1.CommonAddressBean2> list;
    private Context context;
    /**
     * Replaced on every getView call; the delete click shows, and the handler dismisses, whichever
     * instance the field holds at that moment.
     */
    private Dialog dialog;
    /**
     * jsonDeleteAddress, id and mPosition carry one delete's state from the click, to the
     * DeleteAddress thread, to the handler; each holds one value at a time.
     */
    private String jsonDeleteAddress;
    private String id;
    private int mPosition;
    /**
     * "2" shows the edit and delete buttons, "1" hides them, and null (first constructor) leaves
     * the layout's own visibility.
     */
    private String status;
    private ACache cache;

    public CommonAddressAdapter(Context context, List<CommonAddressBean.CommonAddressBean1.CommonAddressBean2> list) {
        this.context = context;
        this.list = list;
        cache = ACache.get(context);
    }

    public CommonAddressAdapter(Context context, List<CommonAddressBean.CommonAddressBean1.CommonAddressBean2> list, String status) {
        this.context = context;
        this.list = list;
        cache = ACache.get(context);
        this.status = status;
    }

    @Override
    public int getCount() {
        // Same as list.size(); an empty list gives 0 and a null list is not handled.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        dialog = Static.createLoadingDialogBlack(context, "正在删除...");
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_address, null);
            holder.snippet = (TextView) convertView.findViewById(R.id.snippet);
            holder.edit = (LinearLayout) convertView.findViewById(R.id.edit);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // INVISIBLE keeps the buttons' space in the row; any status other than "1" or "2" leaves a
        // recycled row's previous visibility.
        if (status != null && status.equals("2")) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
        } else if (status != null && status.equals("1")) {
            holder.edit.setVisibility(View.INVISIBLE);
            holder.delete.setVisibility(View.INVISIBLE);
        }

        // houseNumber must be non-null; address "A" with houseNumber "3" shows "A(3)", and an
        // empty houseNumber shows just "A".
        if (list.get(position).houseNumber.equals("")) {
            holder.snippet.setText(list.get(position).address);
        } else {
            holder.snippet.setText(list.get(position).address + "(" + list.get(position).houseNumber + ")");
        }

        // Listeners are set again on every bind, so a recycled row acts on its current position,
        // not the one it was built for.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editAddressIntent = new Intent(context, AddAddressActivity.class);
                editAddressIntent.putExtra("editAddress", "editAddress");
                Bundle bundle = new Bundle();
                // Prefixing "" turns each field into a String, so a null field arrives as the text
                // "null".
                bundle.putString("id", "" + list.get(position).id);
                bundle.putString("address", "" + list.get(position).address);
                bundle.putString("longitude", "" + list.get(position).longitude);
                bundle.putString("latitude", "" + list.get(position).latitude);
                bundle.putString("houseNumber", "" + list.get(position).houseNumber);
                bundle.putString("localZone", "" + list.get(position).localZone);
                editAddressIntent.putExtras(bundle);
                context.startActivity(editAddressIntent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in fields because the worker thread and the handler read them later; the
                // dialog is shown before the thread starts.
                id = list.get(position).id + "";
                mPosition = position;
                dialog.show();
                new Thread(new DeleteAddress()).start();
            }
        });

        return convertView;
    }

    class DeleteAddress implements Runnable {
        @Override
        public void run() {
            String path = Url.MAIN_URL + "address/delete";
            String paramterName[] = {"id"};
            String paramterValue[] = {id};
            // Runs off the main thread; the reply, which may be null or empty, is stored and
            // message 1 is sent whether or not the request succeeded.
            jsonDeleteAddress = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be created on the main thread for these view updates.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    if (jsonDeleteAddress != null && !jsonDeleteAddress.equals("")) {
                        try {
                            JSONObject jo = new JSONObject(jsonDeleteAddress);
                            // 0 removes the row, 1 maps known error codes to resources, and any
                            // other value shows the server's message.
                            int status = jo.getInt("status");//1失败，0成功
                            if (status == 1) {
                                String message = jo.getString("message");
                                // After any matching resource toast, the raw message is also shown
                                // at the end of this branch.
                                if (message.equals("ERR_000")) {
                                    ToastUtil.show(context, R.string.err_000);
                                } else if (message.equals("ERR_001")) {
                                    ToastUtil.show(context, R.string.err_001);
                                    // ERR_001 additionally writes "1" under the "isLogin" key in
                                    // the cache.
                                    cache.put("isLogin", "1");
                                } else if (message.equals("ERR_002")) {
                                    ToastUtil.show(context, R.string.err_002);
                                } else if (message.equals("ERR_003")) {
                                    ToastUtil.show(context, R.string.err_003);
                                }
                                ToastUtil.show(context, message);
                            } else if (status == 0) {
                                // Uses the position saved when delete was clicked, then redraws
                                // the list.
                                list.remove(mPosition);
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged; the dialog is already
                            // dismissed.
                            e.printStackTrace();
                        }
                    } else {
                        // A null or empty reply means the request produced no response body.
                        ToastUtil.show(context, context.getString(R.string.abnormalServer));
                    }
            }
        }
    };

    /**
     * Stored as the row's tag so findViewById runs once per inflated view.
     */
    static class ViewHolder {
        TextView snippet;
        LinearLayout edit;
        LinearLayout delete;
    }
}
