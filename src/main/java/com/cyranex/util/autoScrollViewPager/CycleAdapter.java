/*
 * Gives a ViewPager an effectively endless page count by mapping each position onto the ImageView
 * list with position % size. As a result, one view object backs many positions. An empty list
 * gives zero pages.
 */
package com.cyranex.util.autoScrollViewPager;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 循环的图片适配器：页数不限，第 position 页显示第 position % size 张图片
 */
public class CycleAdapter extends PagerAdapter {
	private final List<ImageView> imageList;

	public CycleAdapter(List<ImageView> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, positions 0, 3 and 6 all get the first view.
		ImageView view = imageList.get(position % imageList.size());
		// 图片少时同一个视图会被重复使用，先从原来的位置移走
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图可能已被另一页重新使用，此时不再移除
		View view = (View) object;
		// With three or fewer images, views are never removed here, because pages kept near the
		// current one can share view objects.
		if (imageList.size() > 3 && view.getParent() == container) {
			container.removeView(view);
		}
	}
}
