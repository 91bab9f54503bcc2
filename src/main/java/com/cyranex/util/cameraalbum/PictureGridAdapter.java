/*
 * Feeds a grid of the pictures in Bimp.tempSelectBitmap plus one trailing add-picture cell, capped
 * at four cells. Each picture cell has a delete button whose visibility follows the checked flag.
 * Deleting removes entries from both tempSelectBitmap and Delivery2Activity.file_list by the same
 * index, so the two lists must stay aligned. update() runs loading(), whose background thread
 * steps Bimp.max toward the list size. That thread refreshes the grid through a handler bound to
 * the thread that built the adapter.
 */
package com.cyranex.util.cameraalbum;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlaza.sld.R;
import com.cyranex.activity.Delivery2Activity;

import java.util.ArrayList;

/**
 * 功能：图片详情GridView的适配器
 */
public class PictureGridAdapter extends BaseAdapter {
    private boolean shape;
	/**
	 * Shared by every getView call for the cell currently being bound; it holds no per-cell state.
	 */
	ViewHolder holder = null;
	private LayoutInflater inflater; // 视图容器
	private int selectedPosition = -1;// 选中的位置
	boolean checked = false;// 控制删除按钮显示与隐藏
	private Context context;

	public PictureGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public boolean isShape() {
		return shape;
	}

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public void update() {
		loading();
	}

	public void setCheck(boolean checked) {
		this.checked = checked;
		notifyDataSetChanged();
	}

	public int getCount() {
		// One cell more than the pictures, up to four: 0 pictures give 1 cell, 3 give 4, and 4 or
		// more give 4 with no add cell.
		return Bimp.tempSelectBitmap.size() < 4 ? Bimp.tempSelectBitmap.size() + 1 : 4;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * GridView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_freequstions_gridview, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cell right after the last picture is the add-picture cell, which shows no delete
		// button.
		if (position == Bimp.tempSelectBitmap.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_picture));
			holder.delete.setVisibility(View.GONE);
			if (position == 4) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			if (checked == true) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		}
		// Set again on every bind so that a recycled view deletes the position it now shows.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePic(position);
			}
		});
        return convertView;
	}

    /**
     * Stored in each cell's tag so recycled cells skip the findViewById lookups.
     */
    public class ViewHolder {
		public ImageView image;
		public ImageView delete;
	}

	/**
	 * A what of 1, sent by the loading thread, refreshes the grid on the handler's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PictureGridAdapter.this.notifyDataSetChanged();
                break;
            default:
                break;
            }
			super.handleMessage(msg);
		}
	};

	/**
	 * A background thread raises Bimp.max one step at a time until it equals
	 * tempSelectBitmap.size(). It posts a refresh for each step and one more once they match; a max
	 * above the size (pictures were deleted) is brought back to it.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max >= Bimp.tempSelectBitmap.size()) {
						Bimp.max = Bimp.tempSelectBitmap.size();
						Message message = new Message();
						message.what = 1;
						// Breaking after this final message ends the thread.
						handler.sendMessage(message);
						break;
					} else {
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 删除指定位置的相片
	 * @param position 相片的位置
	 */
	private void deletePic(int position) {
		ArrayList<ImageItem> selected = Bimp.tempSelectBitmap;
		// Entries are matched by path, so entries sharing this path are removed too, each from
		// file_list at the same index.
		String path = selected.get(position).getImagePath();
        for (int i = 0; i < selected.size(); i++) {
			String itemPath = selected.get(i).getImagePath();
			if (path.equals(itemPath)) {
				Delivery2Activity.file_list.remove(i);
				Bimp.tempSelectBitmap.remove(i);
				notifyDataSetChanged();
			}
		}
	}

}
