/*
 * Shows recipe steps full screen as a swipeable pager, with one page per step holding a square
 * image and its description. initData builds every page up front from intent extras. The
 * "isDetail" extra (default true) chooses the arrayDesc/arrayPic source or the array/pathArray
 * source. ImagePagerAdapter then serves that prebuilt list. Each image comes from a local file
 * under MenuAddActivity.PIC_PATH when one exists; otherwise it is loaded by URL through Universal
 * Image Loader with the default_dishes placeholder. initData must run before initViews because the
 * adapter reads viewList and the pager opens at currIndex.
 */
package com.talnodex.ttec.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.Bimp;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class StepActivity.
 * 步骤放大页
 */
public class StepActivity extends BaseActivity implements View.OnClickListener {
	
	/** 返回按钮. */
	private ImageButton ibBack;
	
	/** 步骤图片. */
	private ImageView ivStep;
	
	/** 步骤描述. */
	private TextView tvStepDesc;
	
	/** 页面标题. */
	private TextView tvTitle;
	
	/** 数据. */
	private String[] array,arrayDesc,arrayPic,pathArray;
	
	/** 是否查询详情. */
	private boolean isDetail;
	
	/** 地址. */
	private String address;
	
	/** 描述. */
	private String describe;
	
	/** 索引. */
	private int i;
	
	private PagerAdapter pagerAdapter;
	
	private ViewPager viewPager;
	
	/**
	 * One inflated page per step, built once and indexed by pager position.
	 */
	private List<View> viewList;
	/**
	 * The page to open first, from the "currIndex" extra, default 0.
	 */
	private int currIndex;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step);
		initData();
		initViews();
	}
	
	/**
	 * 初始化数据.
	 */
	private void initData(){
		
		// The loader and options must exist before the loops below use them.
		initOptions();
		
		currIndex = getIntent().getIntExtra("currIndex", 0);
		
		if (getIntent().getBooleanExtra("isDetail", true)) {
			arrayDesc = getIntent().getStringArrayExtra("arrayDesc");
			arrayPic = getIntent().getStringArrayExtra("arrayPic");

			viewList = new ArrayList<View>();
			// Images are square at the display width, for example 1080×1080 on a screen 1080
			// pixels wide.
			int w = getWindowManager().getDefaultDisplay().getWidth();
			for (int i = 0; i < arrayDesc.length; i++) {
				// 步骤预览图和描述列表
				View view = inflater.inflate(
						R.layout.layout_viewpager_step_item, null);
				ImageView ivMeal = (ImageView) view.findViewById(R.id.ivStep);
				TextView tvStepDesc = (TextView) view
						.findViewById(R.id.tvStepDesc);
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						w, w);
				ivMeal.setLayoutParams(lp);

				// The static preview flag prefers a local file and falls back to the server image
				// path. Outside preview, the URL always comes from UrlHelper.
				if (MenuDetailActivity.isPreview) {
					try {
						Bitmap bm;
						if (new File(MenuAddActivity.PIC_PATH
								+ arrayPic[i]).exists()) {
							Uri uri = Uri.fromFile(new File(
									MenuAddActivity.PIC_PATH + arrayPic[i]));
							// The file is decoded with w passed as both target dimensions.
							bm = PhotoCompressUtil.getBitmapToMemory(this, uri,
									getContentResolver(), w, w);
							ivMeal.setImageBitmap(bm);
						} else {
							loader.displayImage("http://m.appserver.example:80/image/" + arrayPic[i], ivMeal, options);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					loader.displayImage(
							UrlHelper.getImageUrl(arrayPic[i]),
							ivMeal,
							options);
				}

				// A null description shows as empty text.
				tvStepDesc.setText(arrayDesc[i] == null ? "" : arrayDesc[i]);

				viewList.add(view);
			}
		} else {
			array = getIntent().getStringArrayExtra("array");
			pathArray = getIntent().getStringArrayExtra("pathArray");

			viewList = new ArrayList<View>();
			int w = getWindowManager().getDefaultDisplay().getWidth();
			for (int i = 0; i < array.length; i++) {
				// 步骤预览图和描述列表
				View view = inflater.inflate(
						R.layout.layout_viewpager_step_item, null);
				ImageView ivMeal = (ImageView) view.findViewById(R.id.ivStep);
				TextView tvStepDesc = (TextView) view
						.findViewById(R.id.tvStepDesc);
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						w, w);
				ivMeal.setLayoutParams(lp);

				// An image is attempted only when Bimp.stepBitmap holds a non-null bitmap at this
				// index. For example, with 3 steps and 2 stored bitmaps, the third page gets the
				// default picture.
				if (Bimp.stepBitmap != null && Bimp.stepBitmap.size() > i
						&& Bimp.stepBitmap.get(i) != null
						&& Bimp.stepBitmap.get(i).getBitmap() != null) {
					try {
						Bitmap bm;
						if (new File(MenuAddActivity.PIC_PATH
								+ pathArray[i]).exists()) {
							Uri uri = Uri.fromFile(new File(
									MenuAddActivity.PIC_PATH + pathArray[i]));
							bm = PhotoCompressUtil.getBitmapToMemory(this, uri,
									getContentResolver(), w, w);
							ivMeal.setImageBitmap(bm);
						} else {
							loader.displayImage("http://m.appserver.example:80/image/" + pathArray[i], ivMeal, options);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Set as the background rather than the image content.
					ivMeal.setBackgroundResource(R.mipmap.default_dishes);
				}

				tvStepDesc.setText(array[i] == null ? "" : array[i]);

				viewList.add(view);
			}
		}
	}
	
	private void initOptions(){
		loader = ImageLoader.getInstance();
		// The same placeholder is used while loading, for an empty URI and on failure. RGB_565
		// uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)		
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * 初始化控件.
	 */
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.GONE);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Must follow setAdapter so the pager has pages to move to.
		viewPager.setCurrentItem(currIndex);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves the prebuilt views. instantiateItem returns the view itself as the page key, which is
	 * why isViewFromObject compares by identity.
	 */
	class ImagePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Removes the stored view without discarding it, so the same view is added again when the
		 * page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position), 0);
			return viewList.get(position);
		}
		
	}
}
