/*
 * Shows the chosen image Uris in a grid, with one extra "add" cell at the end until three images
 * are present. Each cell's delete button and image click are passed to an AdapterOperation
 * callback along with the cell position. The inherited mData list holds the images, and the base
 * class builds holders through getItemLayout and onCreateViewHolder.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnodex.ttec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择图片适配器--选择一个添加一个
 * 
 */
public class ImageChoiceGridAdapter extends
		BaseAdapter<ImageChoiceGridAdapter.KeywordViewHolder, Uri> {

	/**
	 * Receiver for delete and click events; while it is null, taps on a cell do nothing.
	 */
	private AdapterOperation adapterOperation;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both loading and failure show the add-image placeholder. Nothing is cached in memory or on
	 * disk, and bitmaps decode as RGB_565 to halve their memory use.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.btn_full_add_image)
			.showImageOnFail(R.mipmap.btn_full_add_image).cacheInMemory(false)
			.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

	public AdapterOperation getAdapterOperation() {
		return adapterOperation;
	}

	public void setAdapterOperation(AdapterOperation adapterOperation) {
		this.adapterOperation = adapterOperation;
	}

	public ImageChoiceGridAdapter(Context context, List<Uri> paths) {
		super(context, paths);
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_item_image_full;
	}

	@Override
	public KeywordViewHolder onCreateViewHolder(View view) {
		return new KeywordViewHolder(view);
	}

	@Override
	public int getCount() {
		// With three or more images there is no add cell; a null list shows only the add cell.
		// Otherwise the add cell is appended: 2 images give 3 cells, and position 2 is the add
		// cell.
		if (mData != null && mData.size() >= 3) {
			return mData.size();
		} else if (mData == null) {
			return 1;
		} else {
			return mData.size() + 1;
		}
	}

	@Override
	public void onBindViewHolder(KeywordViewHolder holder, final int position) {
		// The position one past the last image is the add cell. It has no delete button because
		// there is nothing to remove.
		if (position == mData.size()) {
			imageLoader.displayImage("drawable://" + R.drawable.img_add_pic,
					holder.ivImage, options);
			holder.ibDeleteImage.setVisibility(View.GONE);
		} else {
			String uri = mData.get(position).toString();
			imageLoader.displayImage(uri, holder.ivImage, options);
			holder.ibDeleteImage.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind because holders are reused, so each listener must
		// capture the current position.
		holder.ibDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterOperation != null) {
					adapterOperation.deleteItem(position);
				}
			}
		});
		holder.ivImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For the add cell the position equals mData.size(), so the receiver can tell
				// "add" apart from "open image n".
				if (adapterOperation != null) {
					adapterOperation.onItemClick(position);
				}
			}
		});
	}

	public class KeywordViewHolder extends ViewHolder {

		public ImageView ivImage;
		public ImageButton ibDeleteImage;
		public RelativeLayout rl_item;

		public KeywordViewHolder(View itemView) {
			super(itemView);
			rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
			ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
			ibDeleteImage = (ImageButton) itemView
					.findViewById(R.id.ibDeleteImage);
		}

	}
	public interface AdapterOperation{
		
		public void deleteItem(int position);
		public void onItemClick(int position);
	}
}
