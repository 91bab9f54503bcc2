/*
 * Shows every gallery image in a grid with a checkbox. Each checkbox click changes the shared
 * selection at once, so there is no separate commit step. Each row's tick is read back from
 * Bimp.tempSelectBitmap when the row is bound. The confirm label shows the running count.
 * Selection state lives in static lists, so it persists across visits to this page.
 */
package com.cyranex.util.cameraalbum;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.activity.Delivery2Activity;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机中的图片，勾选即加入 Bimp.tempSelectBitmap 和 Delivery2Activity.file_list（同一下标），
 * 取消勾选即从两者中移除。完成或返回时刷新 Delivery2Activity 的图片网格。
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

	/**
	 * 与 PictureGridAdapter 一致：最多 4 张
	 */
	private static final int MAX_PICTURE = 4;

	private Context context;
	private GridView albumGrid;
	private Button albumConfirm;
	private List<String> paths;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parts_activity_album);
		context = this;
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText(R.string.parts_album_title);
		albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumConfirm = (Button) findViewById(R.id.albumConfirm);
		back.setOnClickListener(this);
		albumConfirm.setOnClickListener(this);

		paths = queryImages();
		adapter = new AlbumAdapter();
		albumGrid.setAdapter(adapter);
		// Shows the count right away, because selections from an earlier visit are still held in
		// Bimp.
		showCount();
	}

	/**
	 * 从 MediaStore 读取所有图片的文件路径，最新的在前
	 */
	private List<String> queryImages() {
		List<String> list = new ArrayList<String>();
		// Reads only the DATA column, which holds file paths. A null cursor gives an empty grid.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				if (path != null) {
					list.add(path);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 已选图片中该路径的下标，未选返回 -1
	 */
	private int indexOfSelected(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 勾选：压缩出 200x200 以内的缩略图，和路径一起加入两个列表
	 */
	private boolean select(String path) {
		// The limit counts existing selections too, so a returning user can only add the remaining
		// slots.
		if (Bimp.tempSelectBitmap.size() >= MAX_PICTURE) {
			ToastUtil.show(context, getResources().getString(R.string.parts_album_max, MAX_PICTURE));
			return false;
		}
		ImageCompress compress = new ImageCompress();
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		options.uri = Uri.fromFile(new File(path));
		options.maxWidth = 200;
		options.maxHeight = 200;
		ImageItem item = new ImageItem();
		item.setImagePath(path);
		// The thumbnail is null if the file cannot be decoded; the path is still added.
		item.setBitmap(compress.compressFromUri(context, options));
		// Both lists are appended in the same call, so the new path and its item share an index.
		Delivery2Activity.file_list.add(path);
		Bimp.tempSelectBitmap.add(item);
		return true;
	}

	private void unselect(String path) {
		int index = indexOfSelected(path);
		if (index != -1) {
			// Removes by index, which relies on the two lists staying aligned.
			Delivery2Activity.file_list.remove(index);
			Bimp.tempSelectBitmap.remove(index);
		}
	}

	private void showCount() {
		// Fills the label with the selected count and the maximum, for example 2 of 4.
		albumConfirm.setText(getResources().getString(R.string.parts_album_confirm,
				Bimp.tempSelectBitmap.size(), MAX_PICTURE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.albumConfirm:
			// Both buttons only close the page, because selections were already applied on each
			// tick.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// 回到发货页时图片网格显示最新的选择
		if (Delivery2Activity.adapter != null) {
			// Overriding finish makes the back button, confirm and any other finish call all
			// refresh the grid the same way.
			Delivery2Activity.adapter.notifyDataSetChanged();
		}
		super.finish();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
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
				convertView = LayoutInflater.from(context).inflate(R.layout.parts_item_album, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.albumImage);
				holder.check = (CheckBox) convertView.findViewById(R.id.albumCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String path = paths.get(position);
			ImageLoaderHelper.getInstance(context).displayImage("file://" + path, holder.image, ImageLoaderHelper.getOptions1());
			// The tick is recomputed from Bimp on every bind, so a recycled row never shows a
			// stale state.
			holder.check.setChecked(indexOfSelected(path) != -1);
			// A new listener on every bind ties the recycled checkbox to this row's path.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so isChecked is the new
					// state. If select refuses at the limit, the box is unticked again.
					if (holder.check.isChecked()) {
						if (!select(path)) {
							holder.check.setChecked(false);
						}
					} else {
						unselect(path);
					}
					showCount();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		private ImageView image;
		private CheckBox check;
	}
}
