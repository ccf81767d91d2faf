/*
 * Backs a plain ListView of search results, with each row showing a dish title and its first
 * picture loaded through the shared ImageLoader. Rows reuse their views through a ViewHolder kept
 * in the view tag, and setSimpleList swaps the data.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultAdapter extends android.widget.BaseAdapter {
	private Context context;
	private List<Dishes> simpleList;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public SearchResultAdapter(Context context, List<Dishes> simpleList) {
		this.context = context;
		this.simpleList = simpleList;
		inflater = LayoutInflater.from(context);
		initOptions();
	}

	/**
	 * The default dish image covers loading, an empty URI and failure; images are cached in memory
	 * and on disk and decoded as RGB_565.
	 */
	private void initOptions() {

		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must still be called for the list to redraw.
	 */
	public void setSimpleList(List<Dishes> simpleList) {
		this.simpleList = simpleList;
	}

	@Override
	public int getCount() {

		// simpleList must not be null, since there is no null check here.
		return simpleList.size();
	}

	@Override
	public Object getItem(int position) {

		return simpleList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position rather than a dish id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// The view lookups run only for a newly inflated row; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_dishes_result,
					null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPicture);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Dishes simple = simpleList.get(position);
		viewHolder.tvName.setText(simple.getTitle());
		// With no picture, the row shows the default dish image.
		if (simple.getPicture() != null) {
			// only the first of the comma-separated pictures is shown
			String[] pics = simple.getPicture().split(",");

			// For example, a picture value of "a.jpg,b.jpg" passes only "a.jpg" to UrlHelper.
			loader.displayImage(UrlHelper.getImageUrl(pics[0]),
					viewHolder.ivPicture, options);

		} else {
			// A null URI makes the options show the empty-URI image, which also replaces any photo
			// left over from a recycled row.
			loader.displayImage(null, viewHolder.ivPicture, options);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvName;

		private ImageView ivPicture;

	}

}
