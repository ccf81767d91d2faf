/*
 * Runs an image carousel: a ViewPager with one ImageView per URL and a row of indicator dots.
 * Callers set the URLs, and optionally display options and auto-play, then call init, which
 * rebuilds the image and dot lists and attaches the adapter. With auto-play, a single-thread
 * scheduler advances currentItem every TIME_INTERVAL seconds and posts NEXT to a Handler, which
 * moves the pager on the main thread. Manual swipes feed back through the page listener, which
 * syncs currentItem and the dots, and dispatchTouchEvent keeps parents from taking horizontal
 * drags.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.utils.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {


	//轮播图图片地址
	private  String[] imageUrls;
	private ScheduledExecutorService scheduledExecutorService;

	// 轮播条目
	private ViewPager viewPager;

	// 轮播条目指示点容器
	private LinearLayout dotLayout;
	// 焦点图片集合
	private List<ImageView> imageViewsList;

	// 指示点集合
	private List<View> dotViewsList;

	// 当前页
	private Integer currentItem = 0;

	/**
	 * Read only inside init; changing it afterwards neither starts nor stops a running timer.
	 */
	private Boolean isAutoPlay = true;// 是否自动播放，默认是

	// 定时任务
	private ScheduledFuture future;

	// 轮播间隔（秒）
	private static final int TIME_INTERVAL = 8;

	//自定义监听事件点击
	private OnItemClickListener onItemClickListener;

	private DisplayImageOptions options;

	//Handler 控制轮播图轮播
	private Handler handler = new MyHandler();

	private ImageLoader imageLoader;
	private Context context;
	private MyPagerAdapter myPagerAdapter;
	private MyPageChangeListener myPageChangeListener;

	public SlideShowView(Context context) {
		this(context,null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		myPagerAdapter = new MyPagerAdapter();
		myPageChangeListener = new MyPageChangeListener();
		imageLoader = ImageLoader.getInstance();
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public Boolean getIsAutoPlay() {
		return isAutoPlay;
	}

	public void setIsAutoPlay(Boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}

	public interface OnItemClickListener {
		void OnItemClick(int postion);
	}



	//先初始化数据，再根据是否自动播放处理轮播。
	public void init(){
		// With auto-play on, any executor left over from an earlier startPlay is shut down before a new one starts.
		initData();
		if(isAutoPlay){
			stopPlay();
			startPlay();
		}
	}


	/**
	 * 开始轮播图切换
	 */
	private void startPlay(){
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes TIME_INTERVAL (8) seconds after start, then one every 8 seconds,
		// run on the scheduler thread rather than the UI thread.
		future = scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), TIME_INTERVAL, TIME_INTERVAL, TimeUnit.SECONDS);
	}
	private void stopPlay(){
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			//需要判断线程池不为空并且不是关闭状态。
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * 图片轮播任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// The modulo wraps the index: with 3 images, 2 becomes (2 + 1) % 3 = 0. currentItem is
			// also written by onPageSelected on the main thread, and the Handler carries this
			// change to the pager.
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViewsList.size();
				Message msg = handler.obtainMessage();
				msg.what = MyHandler.NEXT;
				handler.sendMessage(msg);
			}
		}
	}


	/**
	 * 初始化相关Data
	 */
	private void initData() {
		// Fresh lists on every init, so views from a previous URL set are replaced rather than
		// appended to.
		imageViewsList = new ArrayList<>();
		dotViewsList = new ArrayList<>();

		initUI(context);
	}
	private boolean disallow;
	private int mActivePointerId;
	private float mInitialDownY,mInitialDownX;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the parent is told not to intercept, and the pointer and start position
		// are kept so later moves are measured against them.
		if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN){
			disallow = true;
			mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
			mInitialDownY = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
			mInitialDownX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
			getParent().requestDisallowInterceptTouchEvent(true);
		}else if(MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE){
			if(disallow) {
				float y = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
				float x = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
				// Under 16 dp of vertical travel the parent stays blocked; beyond it, a mostly
				// vertical gesture is handed back to the parent and disallow stops further checks
				// until the next down. Example: density 3 gives a 48 px threshold, and dy 60 with
				// dx 20 releases the parent.
				if(Math.abs(y - mInitialDownY) < 16 * getResources().getDisplayMetrics().density) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}else{
					if (Math.abs(y - mInitialDownY) > Math.abs(x - mInitialDownX)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						disallow = false;
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
		}
		// The pager still receives every event whatever was decided above.
		return super.dispatchTouchEvent(ev);
	}

	private void initUI(Context context) {
		// Without URLs nothing is built and no adapter is attached, so the pager stays empty.
		if (imageUrls == null || imageUrls.length == 0)
			return;
		viewPager.setFocusable(true);
		dotLayout.removeAllViews();
		for (int i = 0; i < imageUrls.length; i++) {
			// 轮播图片
			ImageView imageView = new ImageView(context);
			// The URL rides on the view's tag; instantiateItem loads from it outside preview mode.
			imageView.setTag(imageUrls[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViewsList.add(imageView);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 4;
			layoutParams.rightMargin = 4;
			// 添加指示点
			dotLayout.addView(dotView, layoutParams);
			dotViewsList.add(dotView);
			// Only the first dot starts focused, matching the pager's initial page 0.
			if (i == 0) {
				dotViewsList.get(i).setBackgroundResource(R.mipmap.dot_focus);
			} else {
				dotViewsList.get(i).setBackgroundResource(R.mipmap.dot_blur);
			}
		}
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(myPageChangeListener);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the auto-play counter in step with manual swipes, so the next timer tick
			// advances from the page the user chose.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					((View) dotViewsList.get(pos)).setBackgroundResource(R.mipmap.dot_focus);
				} else {
					((View) dotViewsList.get(i)).setBackgroundResource(R.mipmap.dot_blur);
				}
			}

		}

		private boolean isEdge = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			// 1 is MyHandler.NEXT: a queued auto-advance is dropped on every scroll-state change.
			handler.removeMessages(1);
			switch (state) {
				case 0:
					// State 0 is idle, 1 dragging, 2 settling. Because && binds tighter than ||,
					// reaching idle on the first or last page with no settle since the last drag
					// leaves the pager alone; otherwise the pager is set to currentItem.
					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isEdge || viewPager.getCurrentItem() == 0 && !isEdge )
						break;
					viewPager.setCurrentItem(currentItem);
					break;
				case 1:// 手势拖动中
					isEdge = false;
					break;
				case 2:// 界面切换中
					isEdge = true;
					break;
			}

		}

	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bounds check keeps a position from an earlier, longer list from throwing.
			if (imageViewsList.size() > position) {
				((ViewPager) container)
						.removeView(imageViewsList.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Each position reuses one ImageView, which is also the returned key that
			// isViewFromObject matches by identity.
			final ImageView view = imageViewsList.get(position);
			// In preview mode, the positions covered by Bimp.tempSelectBitmap are handled here.
			// URLs with the image-server prefix go through the image loader; anything else is
			// treated as a local file path and decoded at screen width.
			if (MenuDetailActivity.isPreview && position < Bimp.tempSelectBitmap.size()) {
				Bitmap bm = null;
				try {
					if(imageUrls[position].startsWith("http://m.recipes.example:80/image/")){
						imageLoader.displayImage(imageUrls[position], view, options);
					}else{
						Uri uri = Uri.fromFile(new File(imageUrls[position]));
						bm = PhotoCompressUtil.getBitmapToMemory(context, uri, context.getContentResolver(),
								getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
						view.setImageBitmap(bm);
					}
				} catch(IOException ioe){
					ioe.printStackTrace();
				}
			}else{
				imageLoader.displayImage(view.getTag()+"", view, options);
			}

			// The listener captures this page's position, so callers receive the index into
			// imageUrls.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null)
						onItemClickListener.OnItemClick(position);
				}
			});
			((ViewPager) container).addView(view);
			return imageViewsList.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}
	}

	/**
	 * 重写handleMessage 执行UI变化，这里是切换轮播图片
	 */
	private class MyHandler extends Handler {

		public static final int NEXT = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NEXT:
					// currentItem was already advanced by SlideShowTask; this applies it on the
					// thread whose looper the Handler was created with.
					viewPager.setCurrentItem(currentItem);
					break;
				default:
					break;
			}
		}
	}



	/**
	 * 设置轮播图片地址
	 */
	public void setImageUrls(String[] imageUrls){
		// Takes effect only at the next init call, which rebuilds the pages.
		this.imageUrls = imageUrls;
	}


	/** 释放Bitmap 资源 */
	private void destoryBitmaps() {
		// Detaches each drawable's callback so it no longer references its ImageView; the bitmaps
		// themselves are not recycled here.
		for (int i = 0; i < imageViewsList.size(); i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				//解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}



}
