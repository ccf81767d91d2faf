/*
 * Lists MealShow items as a picture plus a styled dish-name-and-description line. Tapping a row
 * opens MealDetailsActivity with the meal id under "id". MealDateGroupAdapter uses it as the
 * nested list inside each date group.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.model.MealShow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MealDateAdapter extends android.widget.BaseAdapter {
	private List<MealShow> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public MealDateAdapter(Context context, List<MealShow> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		initOptions();
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The list must not be null; there is no null guard here.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MealViewHolder holder;
		if (convertView == null) {
			holder = new MealViewHolder();
			convertView = inflater.inflate(R.layout.layout_meal_date_item, null);
			holder.rlMeal = (RelativeLayout) convertView.findViewById(R.id.rlMeal);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		}else {
			holder = (MealViewHolder) convertView.getTag();
		}
		// The row listener is replaced on each bind so it carries the id of the meal now shown.
		final MealShow mealShow = list.get(position);
		holder.rlMeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MealDetailsActivity.class);
				intent.putExtra("id", mealShow.getId());
				context.startActivity(intent);
			}
		});
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		int start = 0;
		// The name is trimmed before it is styled.
		spannableStringBuilder.append(mealShow.getDishesName() != null && !"null".equals(mealShow.getDishesName()) ? mealShow.getDishesName().trim() : "");
		int end = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new TextAppearanceSpan(context, R.style.content_style), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The colon is added only when the trimmed name is neither "null" nor empty, so a blank
		// name leaves just the description. getDishesDescribe must be non-null because trim is
		// called on it.
		holder.tvContent.setText(spannableStringBuilder.append(mealShow.getDishesName() != null && !"null".equals(mealShow.getDishesName().trim()) && !"".equals(mealShow.getDishesName().trim()) ? ":" : "").append(mealShow.getDishesDescribe().trim()));
		// getPicture is one file name appended to the image base URL.
		loader.displayImage("http://m.foodapp.example:80/image/" + mealShow.getPicture(), holder.ivPicture, options);
		return convertView;
	}

	class MealViewHolder {
		public TextView tvDate;
		public TextView tvContent;
		public RelativeLayout rlMeal;
		public ImageView ivPicture;
	}
}
