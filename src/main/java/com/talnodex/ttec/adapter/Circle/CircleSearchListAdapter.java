/*
 * Binds circle search results, one row per Circle with its group name, its picture and a divider
 * between rows. It takes the shared ImageLoader singleton itself instead of receiving one from the
 * caller, and sets no click listeners on rows.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleSearchListAdapter extends BaseAdapter<CircleSearchListAdapter.CircleViewHolder, Circle> {

	/**
	 * Shared by all rows: default_head shows while a picture loads and when it fails, and RGB_565
	 * keeps cached bitmaps at two bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.default_head)
	.showImageOnFail(R.mipmap.default_head)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * getInstance returns the library's single shared loader, which must be initialized before the
	 * first displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public CircleSearchListAdapter(Context context , List<Circle> data){
		super(context , data);
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.layout_circle_search_listitem;
	}

	@Override
	public CircleViewHolder onCreateViewHolder(View view) {
		return new CircleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CircleViewHolder holder, int position) {
		Circle item = mData.get(position);
		holder.tv_title.setText(item.getGroupName());
		// Each bind issues a new request for the holder's view, which takes the place of an
		// earlier one still running for that view.
		imageLoader.displayImage(UrlHelper.getImageUrl(item.getPicture()), holder.iv_circle_header,options);
		// With a single circle, position 0 is also the last, so no divider shows.
		if(position == mData.size()-1){
			holder.iv_diver_line.setVisibility(View.GONE);
		}else{
			holder.iv_diver_line.setVisibility(View.VISIBLE);
		}
	}
	
	public class CircleViewHolder extends BaseAdapter.ViewHolder{
		public RoundedImageView iv_circle_header;
		public TextView tv_title;
		public ImageView iv_diver_line;
		public CircleViewHolder(View itemView) {
			super(itemView);
			iv_circle_header = (RoundedImageView) itemView.findViewById(R.id.iv_circle_header);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			iv_diver_line = (ImageView) itemView.findViewById(R.id.iv_diver_line);
		}
	}
}
