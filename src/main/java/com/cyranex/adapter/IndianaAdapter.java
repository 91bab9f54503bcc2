/*
 * Binds rows for a list of draw items, each with an image, a title, a bar sized by remaining
 * stock, and counts. The mode string passed to the constructor picks one of two layouts. In "me"
 * mode the row shows the user's quantity and a draw status, and a tap opens LotteryActivity only
 * after the draw. In "banner" mode the row shows the hot marker and hides the status before a
 * draw. A tap opens LotteryActivity after the draw or AddCartActivity before it, passing item
 * fields through a Bundle.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.AddCartActivity;
import com.cyranex.activity.LotteryActivity;
import com.cyranex.bean.IndianaBean;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;

import java.util.List;

public class IndianaAdapter extends BaseAdapter {
    public List<IndianaBean.IndianaBean1.IndianaBean2> list;
    public Context context;
    /**
     * Only "me" and "banner" are handled; any other value skips the mode setup, so a recycled row
     * keeps its old visibility and click listener.
     */
    public String parameter;

    public IndianaAdapter(Context context, List<IndianaBean.IndianaBean1.IndianaBean2> list, String parameter) {
        this.context = context;
        this.list = list;
        this.parameter = parameter;
    }

    @Override
    public int getCount() {
        // There is no null check here, so list must not be null.
        return list.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_indiana, null);
            holder.partent = (LinearLayout) convertView.findViewById(R.id.partent);
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.remain = (TextView) convertView.findViewById(R.id.remain);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.numberLL = (LinearLayout) convertView.findViewById(R.id.numberLL);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.part = (TextView) convertView.findViewById(R.id.part);
            holder.hot = (LinearLayout) convertView.findViewById(R.id.hot);
            holder.status = (TextView) convertView.findViewById(R.id.isLottery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty path shows the icon2 placeholder instead of loading an image.
        String picturePath = list.get(position).picture;
        if (picturePath != null && !picturePath.equals("")) {
            // Backslashes become forward slashes so the path joins Url.IMAGE_URL as a URL path.
            picturePath = picturePath.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + picturePath, holder.picture, ImageLoaderHelper.getOptions4());
        } else {
            holder.picture.setImageResource(R.mipmap.icon2);
        }
        holder.title.setText(list.get(position).title);
        ViewGroup.LayoutParams lp = holder.remain.getLayoutParams();
        // Multiplying by 1.0 makes the division floating point: surplus 30 of total 120 gives 0.25
        // × 100 = 25, while integer division would give 0; a total of 0 gives a non-finite value.
        float width = ((float) (list.get(position).surplus / (list.get(position).total * 1.0))) * 100;
        // The 0–100 value goes through Static.dip2px, and the result is used as
        // LayoutParams.width, which is in pixels.
        lp.width = Static.dip2px(context, width);
        holder.remain.setLayoutParams(lp);
        holder.total.setText(String.valueOf(list.get(position).total));
        // part shows the remaining count, and the bar above shows it as a share of total.
        holder.part.setText(String.valueOf(list.get(position).surplus));
        // Uses String.equals on the receiver, so parameter must be non-null.
        if (parameter.equals("me")) {
            holder.numberLL.setVisibility(View.VISIBLE);
            holder.number.setText(String.valueOf(list.get(position).quantity));
            holder.hot.setVisibility(View.GONE);

            // Status values other than 0 or 1 leave the recycled row's previous text.
            if (list.get(position).status == 0) {
                holder.status.setText(R.string.not_lottery);
            } else if (list.get(position).status == 1) {
                holder.status.setText(R.string.lottery);
            }
            holder.partent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the draw (status 0) a tap does nothing in this mode.
                    if (list.get(position).status != 0) {
                        Intent intent = new Intent(context, LotteryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", list.get(position).id);
                        bundle.putString("bigpicture", list.get(position).bigpicture);
                        bundle.putString("title", list.get(position).title);
                        bundle.putInt("surplus", list.get(position).surplus);
                        bundle.putInt("total", list.get(position).total);
                        // persons is sent only to LotteryActivity; the AddCartActivity path below
                        // leaves it out.
                        bundle.putString("persons", list.get(position).persons);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (parameter.equals("banner")) {
            // Banner mode hides the user's quantity and shows the hot marker instead.
            holder.numberLL.setVisibility(View.GONE);
            holder.hot.setVisibility(View.VISIBLE);

            if (list.get(position).status == 0) {
                // Before the draw the status label is hidden rather than given text.
                holder.status.setVisibility(View.GONE);
            } else if (list.get(position).status == 1) {
                // a recycled row may have hidden the label
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.lottery);
            }
            holder.partent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the draw a tap shows results; before it the item goes to
                    // AddCartActivity.
                    if (list.get(position).status != 0) {
                        Intent intent = new Intent(context, LotteryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", list.get(position).id);
                        bundle.putString("bigpicture", list.get(position).bigpicture);
                        bundle.putString("title", list.get(position).title);
                        bundle.putInt("surplus", list.get(position).surplus);
                        bundle.putInt("total", list.get(position).total);
                        bundle.putString("persons", list.get(position).persons);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AddCartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", list.get(position).id);
                        bundle.putString("bigpicture", list.get(position).bigpicture);
                        bundle.putString("title", list.get(position).title);
                        bundle.putInt("surplus", list.get(position).surplus);
                        bundle.putInt("total", list.get(position).total);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Cached in the row's tag so each inflated view is looked up only once.
     */
    static class ViewHolder {
        private LinearLayout partent;
        private ImageView picture;
        private TextView title;
        private TextView remain;
        private TextView total;
        private LinearLayout numberLL;
        private TextView number;
        private TextView part;
        private TextView status;
        private LinearLayout hot;
    }
}
