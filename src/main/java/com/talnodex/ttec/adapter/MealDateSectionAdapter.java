/*
 * Supplies a sectioned list for SectionAdapter: section i shows dateList[i] as a year-month header
 * over the meals in mealsList[i]. Rows use the same layout, text styling, picture URL and
 * detail-opening click as MealDateAdapter. The two lists are read by the same section index, so
 * they must stay the same length and in the same order.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.custom.view.SectionAdapter;
import com.talnodex.ttec.model.MealShow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class MealDateSectionAdapter extends SectionAdapter {
	/**
	 * Millisecond timestamps, one per section, at the same index as that section's meals.
	 */
	private List<Long> dateList;
	private List<List<MealShow>> mealsList;
	private LayoutInflater inflater;
	private Context mContext;
	private SimpleDateFormat sdf;
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
	private ImageLoader loader;

	public MealDateSectionAdapter(Context context, List<List<MealShow>> mealsList, List<Long> dateList) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.mealsList = mealsList;
		this.dateList = dateList;
		sdf = new SimpleDateFormat("yyyy年M月");
		initOptions();
	}
	
	/**
	 * Replace meals and dates together, then notify, so headers and rows stay paired.
	 */
	public void setMealsList(List<List<MealShow>> mealsList){
		this.mealsList = mealsList;
	}
	
	public void setDateList(List<Long> dateList){
		this.dateList = dateList;
	}
	
	private void initOptions() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.default_head)
		.showImageForEmptyUri(R.mipmap.default_head)
		.showImageOnFail(R.mipmap.default_head).cacheInMemory()
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int numberOfSections() {
		// A null meals list means no sections at all.
		return (null == mealsList) ? 0 : mealsList.size();
	}

	@Override
	public int numberOfRows(final int section) {
		// A section of -1 is read as section 0, so it returns the first section's row count.
		// mealsList must then be non-empty.
		int i = (section == -1) ? 0 : section;
		return mealsList.get(i).size();
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		// Every section gets a date header.
		return true;
	}

	@Override
	public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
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
		// Rows are addressed by section, then row within that section.
		final MealShow mealShow = mealsList.get(section).get(row);
		holder.rlMeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MealDetailsActivity.class);
				intent.putExtra("id", mealShow.getId());
				mContext.startActivity(intent);
			}
		});
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		int start = 0;
		// The name is trimmed and styled. The colon is added only when the trimmed name is neither
		// "null" nor empty, and the description must be non-null because it is trimmed.
		spannableStringBuilder.append(mealShow.getDishesName() != null && !"null".equals(mealShow.getDishesName()) ? mealShow.getDishesName().trim() : "");
		int end = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.content_style), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tvContent.setText(spannableStringBuilder.append(mealShow.getDishesName() != null && !"null".equals(mealShow.getDishesName().trim()) && !"".equals(mealShow.getDishesName().trim()) ? ":" : "").append(mealShow.getDishesDescribe().trim()));
		// The picture field is one file name appended to the image base URL.
		loader.displayImage("http://m.foodapp.example:80/image/" + mealShow.getPicture(), holder.ivPicture, options);
		return convertView;
	}

	@Override
	public Object getRowItem(int section, int row) {
		return mealsList.get(section).get(row);
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		// All headers share one view type.
		return 1;
	}

	@Override
	public int getSectionHeaderItemViewType(int section) {
		// Any int modulo 1 is 0, which matches the single header type.
		return section % 1;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		// A new header is inflated on every call and convertView is ignored, so header views are
		// never recycled.
		View view = inflater.inflate(R.layout.layout_header_single, null);
		TextView tvDateView = (TextView) view.findViewById(R.id.tvDateView);
		// DateFormat.format accepts a Number as epoch milliseconds, so each Long timestamp shows
		// as its year and month.
		tvDateView.setText(sdf.format(dateList.get(section)));
		return view;
	}

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);
	}
	class MealViewHolder {
		public TextView tvDate;
		public TextView tvContent;
		public RelativeLayout rlMeal;
		public ImageView ivPicture;
	}
}
