/*
 * Shows dishes found in a circle as rows with a title and the first picture from each dish's
 * comma-separated photo list, and forwards row taps to an optional AdapterOperation. The image
 * loader comes from the caller, while the constructor reads the current user id from ConfigInfo
 * and compares it with the circle's master uid. Rows with no photo get the default image directly.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleDish;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleSearchDishListAdapter extends BaseAdapter<CircleSearchDishListAdapter.DishViewHolder, CircleDish> {
	private DisplayImageOptions options ;
	private Circle circle ;
	private ImageLoader imageLoader ;
	/**
	 * True when the stored user id equals the circle's master uid; set once in the constructor.
	 */
	private Boolean master ;
	private Long userId ;
	/**
	 * Set through the setter after construction; until then row taps are ignored.
	 */
	private AdapterOperation adapterOperation ;
	public AdapterOperation getAdapterOperation() {
		return adapterOperation;
	}

	public void setAdapterOperation(AdapterOperation adapterOperation) {
		this.adapterOperation = adapterOperation;
	}

	public CircleSearchDishListAdapter(Context context,List<CircleDish> data ,Circle circle , ImageLoader imageLoader){
		super(context,data);
		this.circle = circle ;
		this.imageLoader = imageLoader ;
		
		options  = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.default_head)
		.showImageOnFail(R.mipmap.default_head)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// equals is called on this value, so ConfigInfo must return a non-null id here.
		userId = ConfigInfo.getInstance().getUserId();
		master = userId.equals(circle.getMasterUid());
	}
	@Override
	public int getItemLayout() {
		return R.layout.layout_circle_search_dish_item;
	}

	@Override
	public DishViewHolder onCreateViewHolder(View view) {
		return new DishViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DishViewHolder holder, final int position) {
		final CircleDish circleDish = mData.get(position);
		holder.tv_name.setText(circleDish.getTitle());
		// photo holds a comma-separated list; the first one is shown
		if (!TextUtils.isEmpty(circleDish.getPhoto())) {
			// For "a.jpg,b.jpg" the split yields "a.jpg"; a value without commas is used whole.
			imageLoader.displayImage(UrlHelper.getImageUrl(circleDish.getPhoto().split(",")[0]),
					holder.iv_pic, options);
		} else {
			// Cancels a load still pending for this reused ImageView so it can't replace the
			// default image set next.
			imageLoader.cancelDisplayTask(holder.iv_pic);
			holder.iv_pic.setImageResource(R.mipmap.default_head);
		}
		// Captures this bind's position; each rebind replaces the listener.
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(adapterOperation != null){
					adapterOperation.onItemClick(position);
				}
			}
		});
	}

	public class DishViewHolder extends BaseAdapter.ViewHolder {
		public LinearLayout rl_item ;
		public ImageView iv_pic;
		public TextView tv_name ;
		
		public DishViewHolder(View itemView) {
			super(itemView);
			rl_item = (LinearLayout) itemView.findViewById(R.id.rl_item);
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
	
	/**
	 * onBindViewHolder calls only onItemClick, with the tapped row's position.
	 */
	public interface AdapterOperation{
		public void del(int position);
		public void recommend(int position);
		public void onItemClick(int position);
	}
	
	
}
