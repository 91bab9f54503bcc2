/*
 * Renders wallet transaction rows: a signed amount, a label and the date and time. The type code
 * picks the sign and, for types 3 to 6, the label. For types 1 and 2 the label also depends on
 * orderType, which defaults to 2 when missing. Withdrawals take their date from createTime and
 * every other type from payTime.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.DetailBean;
import com.cyranex.util.Static;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
    public List<DetailBean.DetailBean1.DetailBean2> list;
    private Context context;

    public DetailAdapter(Context context, List<DetailBean.DetailBean1.DetailBean2> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Same as list.size(); a null list is not handled.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail, null);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String type = list.get(position).type;
        String amount = Static.retainDecimal(list.get(position).amount);
        // type must be non-null; "1", "3", "5" and "6" get "+", "2" and "4" get "-", and any other
        // code sets no text, so a recycled row keeps its old amount.
        if (type.equals("1")) {
            holder.money.setText("+" + amount);
        } else if (type.equals("2")) {
            holder.money.setText("-" + amount);
        } else if (type.equals("3")) {
            holder.money.setText("+" + amount);
        } else if (type.equals("4")) {
            holder.money.setText("-" + amount);
        } else if (type.equals("5")) {
            holder.money.setText("+" + amount);
        } else if (type.equals("6")) {
            holder.money.setText("+" + amount);
        }

        String orderTypeStr = list.get(position).orderType;
        // 2 is the default when orderType is absent; non-numeric text makes parseInt throw
        // NumberFormatException.
        int orderType = 2;
        if (orderTypeStr != null) {
            orderType = Integer.parseInt(orderTypeStr);
        }

        // orderType and type together choose the label: orderType "1" with type "2" gives
        // express_spend and "-" amount; type "1" or "2" with an orderType outside 0 to 2 sets no
        // label.
        if (orderType == 0 && type.equals("1")) {
            holder.type.setText(R.string.carpooling_income);
        } else if (orderType == 0 && type.equals("2")) {
            holder.type.setText(R.string.carpooling_spend);
        }
        if (orderType == 1 && type.equals("1")) {
            holder.type.setText(R.string.express_income);
        } else if (orderType == 1 && type.equals("2")) {
            holder.type.setText(R.string.express_spend);
        }
        if (orderType == 2 && type.equals("1")) {
            holder.type.setText("收入");
        } else if (orderType == 2 && type.equals("2")) {
            holder.type.setText("支出");
        }
        // Types 3 to 6 are labeled whatever the orderType, and run after the orderType checks.
        if (type.equals("3")) {
            holder.type.setText(R.string.mywallet_topup);
        }
        if (type.equals("4")) {
            holder.type.setText(R.string.mywallet_withdrawdepositbutton);
        }
        if (type.equals("5")) {
            holder.type.setText(R.string.refund);
        }
        if (type.equals("6")) {
            holder.type.setText(R.string.cash_back);
        }
        if (type.equals("4")) {//如果是提现的话,显示提现时间
            holder.date.setText(Static.TimestampToString2(list.get(position).createTime));
            holder.time.setText(Static.TimestampToString3(list.get(position).createTime));
        } else {
            // Every type other than "4", including unknown codes, uses payTime.
            holder.date.setText(Static.TimestampToString2(list.get(position).payTime));
            holder.time.setText(Static.TimestampToString3(list.get(position).payTime));
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView type;
        private TextView money;
        private TextView date;
        private TextView time;
    }
}
