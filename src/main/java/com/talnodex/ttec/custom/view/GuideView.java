/*
 * setImageUrls installs a new PagerAdapter that builds one ImageView per page from the resource id
 * array, and removes a page's view when the pager destroys it. The constructor registers a
 * page-change listener that forwards each selected index to the OnPageSelected listener. That
 * listener is read at every change, so it can be set before or after the images.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Swipeable pager over the guide pictures, one full-size image per page. Each page change is
 * reported to the OnPageSelected listener.
 */
public class GuideView extends ViewPager {

	/**
	 * An empty array keeps the page count at zero until setImageUrls is called.
	 */
	private int[] imageIds = new int[0];
	private OnPageSelected onPageSelected;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With no listener set, page changes are ignored.
				if (onPageSelected != null) {
					onPageSelected.onPageSelected(position);
				}
			}
		});
	}

	/** Shows one page per drawable resource id, starting at the first. */
	public void setImageUrls(int[] imageIds) {
		this.imageIds = imageIds;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GuideView.this.imageIds.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The position indexes the id array directly, so page i shows imageIds[i].
				imageView.setImageResource(GuideView.this.imageIds[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setOnPageSelected(OnPageSelected onPageSelected) {
		this.onPageSelected = onPageSelected;
	}

	public interface OnPageSelected {
		void onPageSelected(int position);
	}
}
