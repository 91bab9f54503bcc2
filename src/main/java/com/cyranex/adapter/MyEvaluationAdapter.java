/*
 * Binds evaluation entries to rows showing the reviewer's avatar, nickname and gender, the date, a
 * five-star rating and the text. The five star ImageViews are found once per inflated row and kept
 * as an array in the ViewHolder, so binding the rating is a loop over that array compared against
 * score. OwnerEvaluationAdapter reuses all of this unchanged.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.MyEvaluationBean;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.util.List;

/**
 * 评价列表适配器：评价人的头像、昵称、性别，评价时间、星级（score 颗亮星，共 5 颗）和评价内容
 */
public class MyEvaluationAdapter extends BaseAdapter {
    /**
     * Public and read on every getCount and getView, so replacing it must be followed by
     * notifyDataSetChanged.
     */
    public List<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2> list;
    private Context context;

    public MyEvaluationAdapter(Context context, List<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_evaluation, null);
            holder.headPortrait = (CircularImage) convertView.findViewById(R.id.headPortrait);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            // The array order star1 to star5 matters: index i is lit when i < score.
            holder.stars = new ImageView[] {
                    (ImageView) convertView.findViewById(R.id.star1),
                    (ImageView) convertView.findViewById(R.id.star2),
                    (ImageView) convertView.findViewById(R.id.star3),
                    (ImageView) convertView.findViewById(R.id.star4),
                    (ImageView) convertView.findViewById(R.id.star5) };
            holder.evaluation = (TextView) convertView.findViewById(R.id.evaluation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2 item = list.get(position);
        String headPath = item.portrait;
        if (headPath != null && !headPath.equals("")) {
            headPath = headPath.replace("\\", "/");
            ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, holder.headPortrait, ImageLoaderHelper.getOptions1());
        } else {
            // Set explicitly because a recycled row may still show another reviewer's photo.
            holder.headPortrait.setImageResource(R.mipmap.no_head);
        }
        holder.nickname.setText(item.nickname);
        if (item.gender) {
            holder.sex.setImageResource(R.mipmap.male);
        } else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        // Same TimestampToString4 format as the customer-service list uses.
        holder.time.setText(Static.TimestampToString4(item.evaluationDate));
        // Every star is set on each bind, lit or not, so reused rows never keep an old rating.
        // With score 3, indices 0 to 2 get star and 3 to 4 get star_no_choose; a score above 5
        // lights all five, and 0 or less lights none.
        for (int i = 0; i < holder.stars.length; i++) {
            if (i < item.score) {
                // The background rather than the image source is set, so the drawable stretches to
                // the view's bounds.
                holder.stars[i].setBackgroundResource(R.mipmap.star);
            } else {
                holder.stars[i].setBackgroundResource(R.mipmap.star_no_choose);
            }
        }
        holder.evaluation.setText(item.evaluation);
        return convertView;
    }

    static class ViewHolder {
        private CircularImage headPortrait;
        private TextView nickname, time, evaluation;
        private ImageView sex;
        private ImageView[] stars;
    }
}
