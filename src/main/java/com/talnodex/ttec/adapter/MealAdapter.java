/*
 * Renders MealShowDetail rows, each with user name, yyyy-MM-dd date, the dish name styled and
 * followed by the description, fixed address text, and a nested grid of dish pictures. For each
 * bind, a new DishImageAdapter is built from the comma-separated picture field. The inner adapter
 * shares the outer context, ImageLoader and display options. Tapping the content text opens
 * MealDetailsActivity, passing the whole item as the "msd" extra.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.model.MealShowDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线图片
 * 
 */
public class MealAdapter extends android.widget.BaseAdapter {
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private List<MealShowDetail> msdList;
	private LayoutInflater inflater;
	private SimpleDateFormat sdf;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public MealAdapter(Context context, List<MealShowDetail> msdList) {
		this.context = context;
		this.msdList = msdList;
		inflater = LayoutInflater.from(context);
		initOptions();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Only swaps the reference; the list redraws when the caller calls notifyDataSetChanged.
	 */
	public void setMsList(List<MealShowDetail> msList){
		this.msdList = msList;
	}

	/**
	 * One option set serves both the avatar and the dish pictures. default_dishes is shown while
	 * loading, for an empty URI and on failure, and results are cached in memory and on disk.
	 */
	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return msdList != null ? msdList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MealViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			holder = new MealViewHolder();
			convertView = inflater.inflate(R.layout.item_meal, null);
			holder.civHead = (CircleImageView) convertView.findViewById(R.id.civHead);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.cbFavor = (CheckBox) convertView.findViewById(R.id.cbFavor);
			// Nothing here makes the favourite box visible again, so hiding it once at creation
			// lasts for the row's lifetime.
			holder.cbFavor.setVisibility(View.INVISIBLE);
			holder.gvImages = (GridView) convertView.findViewById(R.id.gvImages);
			convertView.setTag(holder);
		}else {
			holder = (MealViewHolder) convertView.getTag();
		}
		final MealShowDetail msd = msdList.get(position);
		// The avatar request uses the bare image base path with no file name appended.
		loader.displayImage("http://m.foodapp.example:80/image/", holder.civHead, options);
		holder.tvUsername.setText(msd.getUserName());
		holder.tvDate.setText(sdf.format(msd.getCreateTime()));
		// The dish name is skipped when it is null or the literal text "null". Otherwise it is
		// styled with content_style over [0, length).
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		int start = 0;
		spannableStringBuilder.append(msd.getDishesName() != null && !"null".equals(msd.getDishesName()) ? msd.getDishesName() : "");
		int end = spannableStringBuilder.length();
		// With SPAN_INCLUSIVE_EXCLUSIVE, text appended after the span end stays unstyled. The
		// colon and description that follow therefore keep the default look: name "Soup" plus
		// description "hot" gives "Soup:hot" with only "Soup" styled.
		spannableStringBuilder.setSpan(new TextAppearanceSpan(context, R.style.content_style), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tvContent.setText(spannableStringBuilder.append(msd.getDishesName() != null && !"null".equals(msd.getDishesName()) ? ":" : "").append(msd.getDishesDescribe()));
		// Set on every bind so the click opens the item now shown, not the one the recycled row
		// first held.
		holder.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MealDetailsActivity.class);
				intent.putExtra("msd", msd);
				context.startActivity(intent);
			}
		});
		holder.tvAddress.setText("北京 海淀");
		// Each comma-separated part becomes one grid cell: "a.jpg,b.jpg" gives two cells. An empty
		// picture string still yields one empty part, which requests the base URL alone.
		String[] pic = msd.getPicture().split(",");
		int count = pic.length;
		List<String> picList = new ArrayList<>();
		for(int j=0; j<count; j++){
			picList.add(pic[j]);
		}
		// A fresh adapter is built each time the row is bound, so the grid always matches this
		// row's pictures.
		DishImageAdapter dishImageAdapter = new DishImageAdapter(picList);
		holder.gvImages.setAdapter(dishImageAdapter);
		return convertView;
	}
	
	
	/**
	 * An inner class, so it can use the outer context, loader and options.
	 */
	class DishImageAdapter extends android.widget.BaseAdapter {
		private List<String> picPathList;
		private LayoutInflater inflater;

		public DishImageAdapter(List<String> picPathList) {
			inflater = LayoutInflater.from(context);
			this.picPathList = picPathList;
		}

		@Override
		public int getCount() {
			return picPathList.size();
		}

		@Override
		public Object getItem(int position) {
			return picPathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_item_image,
						parent, false);
				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.ivImage);
				holder.ibDeleteImage = (ImageButton) convertView
						.findViewById(R.id.ibDeleteImage);
				// Pictures here are read-only, so the delete button from the shared cell layout is
				// hidden.
				holder.ibDeleteImage.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each entry is a file name appended to the image base URL.
			loader.displayImage("http://m.foodapp.example:80/image/" + picPathList.get(position), holder.ivImage,
					options);
			return convertView;
		}

		class ViewHolder {
			public ImageView ivImage;
			public ImageButton ibDeleteImage;
		}
	}

	class MealViewHolder {
		//头像
		public CircleImageView civHead;
		//登录名
		public TextView tvUsername;
		//时间
		public TextView tvDate;
		//内容
		public TextView tvContent;
		//地址
		public TextView tvAddress;
		public CheckBox cbFavor;
		public GridView gvImages;
	}

}
