/*
 * Lets the user pick an occupation in two steps: a list of industries, then a list of the
 * occupations in the chosen industry. On start it requests the industry list, fills industryList,
 * and at once requests the occupations for the first industry. Tapping an industry requests that
 * industry's occupations instead. Both responses are parsed from a nested data.data JSON array
 * into the shared lists that the two adapters read. Each list is refilled before its adapter is
 * notified. Choosing an occupation returns its name in the "data" extra with RESULT_OK.
 */
package com.cyranex.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torlaza.sld.R;
import com.cyranex.extra.api.APIService;
import com.cyranex.extra.api.Industry;
import com.cyranex.extra.api.Occupation;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * 职业选择页面
 */
public class OccupationSelectorActivity extends Activity {

	/** 表示行业选择区域的列表 */
	private List<Industry> industryList = new ArrayList<>();

	/** 表示职位选择区域的列表 */
	private List<Occupation> occupationList = new ArrayList<>();

	/**
	 * This is kept as a field so the click listener can reattach the adapter and redraw the row
	 * highlights.
	 */
	private ListView industryListView;
	private OccupationAdapter occupationAdapter;

	/**
	 * currentItem is the index of the highlighted industry row and starts at the first row.
	 * isClick records that the user has tapped an industry at least once.
	 */
	private int currentItem = 0;
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_occupation_selector);

		final IndustryAdapter industryAdapter = new IndustryAdapter();
		industryListView = (ListView) findViewById(R.id.list_view_industry);

		assert industryListView != null;
		industryListView.setAdapter(industryAdapter);
		industryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// 获取职位列表数据
						isClick = true;
						currentItem = position;
						// Setting the same adapter again rebuilds every row, so getView repaints
						// each background for the new currentItem.
						industryListView.setAdapter(industryAdapter);
						// The industry id is sent as a string. The occupation list is replaced
						// later, when the response arrives, not here.
						getOccupation(String.valueOf(industryList.get(position).getIndustryId()));
					}
				});

		occupationAdapter = new OccupationAdapter();
		ListView occupationListView = (ListView) findViewById(R.id.list_view_occupation);
		assert occupationListView != null;
		occupationListView.setAdapter(occupationAdapter);
		occupationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent data = new Intent();
						// position indexes occupationList directly, and this matches the rows
						// because the adapter reads the same list.
						data.putExtra("data", occupationList.get(position).getName());
						setResult(RESULT_OK, data);
						finish();
					}
				});

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		assert back != null;
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		assert title != null;
		title.setText(R.string.occupation);

		// 获取数据
		APIService.getIndustry(new APIService.OnRequestRespondListener() {
			@Override
			public void onRespond(String content) {
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(content);

				// The industry array sits two levels deep, as in {"data":{"data":[...]}}. The
				// occupation response is read with the same shape.
				JsonElement data = jsonElement.getAsJsonObject().get("data")
						.getAsJsonObject().get("data");
				Gson gson = new Gson();

				// 解析Json数据
				List<Industry> list = gson.fromJson(data,
						new TypeToken<ArrayList<Industry>>() {
						}.getType());

				// 初始化行业选择区域
				industryList.clear();
				// Clearing and then adding keeps the same list object that IndustryAdapter reads,
				// rather than swapping in a new one.
				industryList.addAll(list);

				// 获取职位列表数据
				if (!industryList.isEmpty()) {
					// This loads the first industry's occupations up front, which matches row 0
					// being highlighted before any tap.
					getOccupation(String.valueOf(industryList.get(0).getIndustryId()));
				}

				// 更新列表
				industryAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 获取职位列表 */
	private void getOccupation(String industryId) {
		APIService.getOccupation(industryId, new APIService.OnRequestRespondListener() {
			@Override
			public void onRespond(String content) {
				Log.d("Occupation", content);
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(content);

				JsonElement data = jsonElement.getAsJsonObject().get("data")
						.getAsJsonObject().get("data");
				Gson gson = new Gson();

				// 解析Json数据
				List<Occupation> list = gson.fromJson(data,
						new TypeToken<ArrayList<Occupation>>() {
						}.getType());
				// 初始化职位选择区域
				occupationList.clear();
				// Each response replaces the whole occupation list rather than appending to it.
				occupationList.addAll(list);
				// 更新列表
				occupationAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Holds the views of a row so that recycled rows can skip findViewById. The holder is stored
	 * in the row's tag.
	 */
	private class IndustryViewHolder {
		// 表示行业图片的ImageView
		ImageView imageView;
		// 表示行业的TextView
		TextView textView;
	}

	private class OccupationViewHolder {
		// 表示职位的TextView
		TextView textView;
	}

	private class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return industryList.size();
		}

		@Override
		public Object getItem(int position) {
			return industryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndustryViewHolder viewHolder;

			// A null convertView means a new row must be inflated. Otherwise the holder saved in
			// the row's tag is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_industry, parent, false);
				viewHolder = new IndustryViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.text_view);
			} else {
				viewHolder = (IndustryViewHolder) convertView.getTag();
			}
			if (!isClick && position == 0) {
				convertView.setBackgroundResource(R.color.background);
			}
			// The row at currentItem gets the background colour and every other row gets white.
			// For example, after a tap on row 2, rows 0, 1 and 3 are white.
			if (currentItem == position) {
				convertView.setBackgroundResource(R.color.background);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}
			// 加载并展示图片
			String pic = industryList.get(position).getIndustryPic()
					.replace("\\", "/");

			// Backslashes in pic have already been turned into forward slashes, so a\b.png becomes
			// a/b.png before it is appended to the image base URL.
			ImageLoaderHelper.getInstance(OccupationSelectorActivity.this)
					.displayImage(Url.IMAGE_URL + pic, viewHolder.imageView, ImageLoaderHelper.getOptions2());
			viewHolder.textView.setText(industryList.get(position).getName());
			// The tag is set on every call, so a newly inflated row carries its holder for later
			// reuse.
			convertView.setTag(viewHolder);

			return convertView;
		}
	}

	private class OccupationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return occupationList.size();
		}

		@Override
		public Object getItem(int position) {
			return occupationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OccupationViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new OccupationViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_occupation, parent, false);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.text_view);
			} else {
				viewHolder = (OccupationViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(occupationList.get(position).getName());
			convertView.setTag(viewHolder);

			return convertView;
		}
	}
}
