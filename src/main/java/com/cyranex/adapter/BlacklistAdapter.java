/*
 * List adapter for blacklist entries that also tracks which rows the user ticks. getView binds the
 * avatar, a name with a gender title and the formatted add date for each BlacklistBean2 entry.
 * Each row's checkbox adds or removes that entry's id in ids and its position in positions. Both
 * lists are public so the owning screen can read the selection, and the checkbox state is redrawn
 * from ids on every bind.
 */
package com.cyranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.bean.BlacklistBean;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter {
    public List<BlacklistBean.BlacklistBean1.BlacklistBean2> list ;
    private Context context;
    /**
     * Ids of the ticked entries in tick order; ids and positions grow and shrink together on each
     * click.
     */
    public  List<Integer> ids ;
    /**
     * Row positions of the ticked entries, parallel to ids; they are indexes into list as it stood
     * when each row was ticked.
     */
    public  List<Integer> positions;
    public BlacklistAdapter (Context context, List<BlacklistBean.BlacklistBean1.BlacklistBean2> list){
        this.context=context;
        this.list=list;
        ids = new ArrayList<>();
        positions=new ArrayList<>();
     }
    @Override
    public int getCount() {
        // Equals list.size(); the ternary only maps a size of zero to zero.
        return list.size()>0?list.size():0;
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
        if (convertView==null){
            holder = new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_blacklist,null);
            holder.headPortrait = (CircularImage) convertView.findViewById(R.id.headPortrait);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        String headPath=list.get(position).portrait;
        if (headPath!=null&&!headPath.equals("")) {
            // Backslashes become forward slashes so the stored path joins Url.IMAGE_URL as a URL
            // path, e.g. a\b.jpg becomes a/b.jpg.
            headPath = headPath.replace("\\", "/");
            ImageLoaderHelper.getInstance(context)
                    .displayImage(Url.IMAGE_URL+headPath,holder.headPortrait, ImageLoaderHelper.getOptions1());
        }else {
            // With no portrait, the recycled view's old image is replaced by the placeholder, so
            // no earlier avatar stays visible.
            holder.headPortrait.setImageResource(R.mipmap.no_head);
        }
        String name=list.get(position).nickname;
        boolean gender=list.get(position).gender;
        if (gender){
            //男
            holder.name.setText(name+"先生");
        }else {
            //女
            holder.name.setText(name+"女士");
        }
        holder.time.setText(Static.TimestampToString4(list.get(position).addDate));
        // A recycled row shows its own entry's tick.
        holder.checkBox.setChecked(ids.contains(list.get(position).id));
        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so position and holder here refer to the entry currently shown.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, isChecked already holds the new state, so
                // checked means the row was just ticked.
                if(holder.checkBox.isChecked()){
                    int id=list.get(position).id;
                    ids.add(id);
                    positions.add(position);
                }else{
                    // Integer.valueOf makes remove drop the matching value instead of treating the
                    // int as an index; the same holds for positions on the next line.
                    ids.remove(Integer.valueOf(list.get(position).id));
                    positions.remove(Integer.valueOf(position));
                }
            }
        });
        return  convertView;
    }
    static class ViewHolder {
        private CircularImage headPortrait;
        private TextView name, time;
        private CheckBox checkBox;
    }
}
