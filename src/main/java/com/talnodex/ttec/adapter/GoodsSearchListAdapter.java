/*
 * Binds goods search results to rows showing the item name and its picture, loaded through the
 * shared ImageLoader from the URL UrlHelper.getImageUrl builds. Row creation and the data list
 * come from the base adapter in this package.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Goods;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsSearchListAdapter extends BaseAdapter<GoodsSearchListAdapter.CircleViewHolder, Goods> {

	/**
	 * Shows the default dish image while loading and on failure, caches in memory and on disk, and
	 * decodes as RGB_565 to halve memory per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_dishes).showImageOnFail(R.mipmap.default_dishes)
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GoodsSearchListAdapter(Context context, List<Goods> data) {
		super(context, data);
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_goods_search_listitem;
	}

	@Override
	public CircleViewHolder onCreateViewHolder(View view) {
		return new CircleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CircleViewHolder holder, int position) {
		Goods item = mData.get(position);
		holder.tv_title.setText(item.getName());
		imageLoader.displayImage(UrlHelper.getImageUrl(item.getPic()), holder.iv_circle_header, options);
		// The divider is hidden only on the last row and shown elsewhere, so recycled rows are
		// reset either way.
		if (position == mData.size() - 1) {
			holder.iv_diver_line.setVisibility(View.GONE);
		} else {
			holder.iv_diver_line.setVisibility(View.VISIBLE);
		}
	}

	public class CircleViewHolder extends ViewHolder {
		public ImageView iv_circle_header;
		public TextView tv_title;
		public ImageView iv_diver_line;

		public CircleViewHolder(View view) {
			super(view);
			iv_circle_header = (ImageView) view.findViewById(R.id.iv_circle_header);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			iv_diver_line = (ImageView) view.findViewById(R.id.iv_diver_line);
		}
	}
}
