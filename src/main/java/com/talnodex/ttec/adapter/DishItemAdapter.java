/*
 * Fills dish rows with title, author name, a level badge, the dish picture and the author's
 * avatar, both images loaded asynchronously by the shared ImageLoader. Tapping an avatar opens
 * that author's user page when a session exists, otherwise the login screen. The last row hides
 * its divider.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 菜品列表item
 * 
 */
public class DishItemAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	private List<Dishes> dishesList;

	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Same settings as options but with the default head image as placeholder.
	 */
	private DisplayImageOptions headOptions;

	public DishItemAdapter(Context context, List<Dishes> dishesList) {
		this.mContext = context;
		this.dishesList = dishesList;
		inflater = LayoutInflater.from(context);
		initOptions();
	}

	private void initOptions() {
		loader = ImageLoader.getInstance();
		// The placeholder covers loading, empty and failed URLs; images are cached in memory and
		// on disk and decoded as RGB_565, two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.default_dishes)
				.showImageForEmptyUri(R.mipmap.default_dishes)
				.showImageOnFail(R.mipmap.default_dishes)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		headOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// dishesList must not be null; the constructor stores it as given.
		return dishesList.size();
	}

	@Override
	public Object getItem(int position) {
		return dishesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_dishes_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivDishes = (ImageView) convertView.findViewById(R.id.ivDishes);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvDishesName = (TextView) convertView.findViewById(R.id.tvDishesName);
			holder.ivDivide = (ImageView) convertView.findViewById(R.id.ivDivide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Dishes dishes = dishesList.get(position);
		
		holder.tvDishesName.setText(dishes.getTitle());
		holder.tvUsername.setText(dishes.getUserName());
		// groupMaster 0 hides the badge; any other value shows it.
		if (dishes.getGroupMaster() == 0) {
			holder.ivLevel.setVisibility(View.GONE);
		} else {
			holder.ivLevel.setVisibility(View.VISIBLE);
		}

		// The dish picture path is appended to a fixed prefix, while the avatar path goes through
		// UrlHelper.getImageUrl.
		loader.displayImage("http://m.dishes.example:80/image/" + dishes.getPicture(), holder.ivDishes, options);
		loader.displayImage(UrlHelper.getImageUrl(dishes.getUserIcon()), holder.ivHead, headOptions);

		// A new listener is set on each bind and captures the final dishes, so a recycled row
		// opens the author of the dish it now shows.
		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts as logged in only with a non-zero user id and a non-empty session id.
				if (ConfigInfo.getInstance().getUserId() != 0 && !"".equals(ConfigInfo.getInstance().getSessionId())) {// 登录
					Intent domainIntent = new Intent(mContext, UserDomainActivity.class);
					// The author's user id is passed under the "domainId" extra.
					domainIntent.putExtra("domainId", dishes.getUserId());
					mContext.startActivity(domainIntent);
				} else {// 未登录，跳转页面
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		// Only the last position hides the divider; others show it, resetting recycled rows.
		if (position == dishesList.size() - 1) {
			holder.ivDivide.setVisibility(View.GONE);
		} else {
			holder.ivDivide.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivHead;
		public ImageView ivDishes;
		public ImageView ivLevel;
		public TextView tvUsername;
		public TextView tvDishesName;
		public ImageView ivDivide;
	}

}
