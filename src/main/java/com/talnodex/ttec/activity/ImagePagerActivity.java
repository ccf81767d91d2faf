/*
 * Shows a full-screen pager of images whose URLs come in the "array" extra, starting at the
 * "currIndex" extra, which defaults to 0. initData must run before initViews, because the adapter
 * reads viewList and setCurrentItem reads currIndex. Every page is inflated up front with a square
 * image sized to the screen width, loaded through UrlHelper and Universal Image Loader, and
 * tapping any image closes the activity. The adapter only attaches and detaches these prebuilt
 * views.
 */
package com.talnodex.ttec.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private List<View> viewList;
	private int currIndex;
	private String[] array;
	private PagerAdapter pagerAdapter;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		initData();
		initViews();
	}
	
	private void initOptions() {
		loader = ImageLoader.getInstance();
		// The default dish image appears while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.default_dishes)
		.showImageForEmptyUri(R.mipmap.default_dishes)
		.showImageOnFail(R.mipmap.default_dishes)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currIndex);
	}

	private void initData() {
		initOptions();
		currIndex = getIntent().getIntExtra("currIndex", 0);
		array = getIntent().getStringArrayExtra("array");
		viewList = new ArrayList<View>();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		// The "array" extra must be present, or reading its length throws.
		for (int i = 0; i < array.length; i++) {
			View view = (View) inflater.inflate(R.layout.layout_viewpager_item, null);
			final ImageView ivMeal = (ImageView) view.findViewById(R.id.ivMeal);
			// Width is used for both sides, so every image fills a square the width of the
			// display.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
			ivMeal.setLayoutParams(lp);
			ivMeal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			loader.displayImage(UrlHelper.getImageUrl(array[i]), ivMeal, options);
			viewList.add(view);
		}
	}
	
	/**
	 * Each page object is the prebuilt view itself, so the pager matches pages by identity.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(viewList.get(position), 0);
			return viewList.get(position);
		}
	}
}
