/*
 * Full-screen pager over the image URIs passed in the "photos" extra, opening at the "position"
 * extra with an "n/total" counter. Each page is a bare ImageView created on demand, loaded through
 * ImageLoaderHelper and removed when the pager drops it. Tapping any image closes the activity.
 */
package com.cyranex.extra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaza.sld.R;
import com.cyranex.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 多张图片大图预览，左右滑动切换，点击图片关闭
 */
public class GalleryActivity extends Activity {

   private ArrayList<String> photos;
   private TextView indicator;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.screens_gallery);
      photos = getIntent().getStringArrayListExtra("photos");
      // Without the extra the gallery is empty and the counter reads "1/0"; the empty list keeps
      // getCount and showIndicator from hitting null.
      if (photos == null) {
         photos = new ArrayList<String>();
      }
      int position = getIntent().getIntExtra("position", 0);
      indicator = (TextView) findViewById(R.id.screens_indicator);
      ViewPager pager = (ViewPager) findViewById(R.id.screens_pager);
      pager.setAdapter(new GalleryAdapter());
      pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            showIndicator(position);
         }
      });
      // Starting on page 0 fires no onPageSelected, so the counter is also set directly; for other
      // start pages it is simply set twice with the same text.
      pager.setCurrentItem(position);
      showIndicator(position);
   }

   private void showIndicator(int position) {
      // Positions are 0-based, so position 2 with 5 photos shows "3/5".
      indicator.setText((position + 1) + "/" + photos.size());
   }

   private class GalleryAdapter extends PagerAdapter {

      @Override
      public int getCount() {
         return photos.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // instantiateItem returns the view itself as the page key, so identity comparison is
         // enough.
         return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         ImageView imageView = new ImageView(GalleryActivity.this);
         imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
         imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
         });
         container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         // The strings go to displayImage unchanged, without the IMAGE_URL prefix the adapters
         // add, so callers pass complete URIs.
         ImageLoaderHelper.getInstance(GalleryActivity.this).displayImage(photos.get(position), imageView,
                 ImageLoaderHelper.getOptions3());
         return imageView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // Balances the addView in instantiateItem so dropped pages leave the container.
         container.removeView((View) object);
      }
   }
}
