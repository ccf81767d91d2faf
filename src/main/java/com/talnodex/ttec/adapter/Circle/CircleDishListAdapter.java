/*
 * Binds circle dish records to list rows with a title, the first photo, a recommend icon, a delete
 * icon and a divider. Images load through the Universal Image Loader instance passed in. They use
 * options built once in the constructor, which show a default dish picture while loading or on
 * failure and cache in memory and on disk. A master flag, computed once from the configured user
 * id and the circle's master id, decides whether the recommend and delete icons are shown. Taps on
 * the row body, delete and recommend are each passed, with the bound position, to an optional
 * AdapterOperation.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class CircleDishListAdapter extends BaseAdapter<CircleDishListAdapter.DishViewHolder, CircleDish> {
    private Circle circle;
    private Long userId;
    private Boolean master;
    /**
     * Supplied by the caller, so caches and configuration are shared with whoever else uses that
     * loader.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AdapterOperation adapterOperation;
    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    public CircleDishListAdapter(Context context, List<CircleDish> data, Circle circle, ImageLoader imageLoader) {
        super(context, data);
        this.circle = circle;
        this.imageLoader = imageLoader;
        // RGB_565 uses half the memory per pixel of ARGB_8888, at the cost of transparency.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.userId = ConfigInfo.getInstance().getUserId();
        // Throws NullPointerException if the circle or the configured user id is null. The flag is
        // not updated if either changes later.
        master = userId.equals(circle.getMasterUid());
    }


    @Override
    public int getItemLayout() {
        return R.layout.layout_circle_dish_item;
    }

    @Override
    public DishViewHolder onCreateViewHolder(View view) {
        return new DishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DishViewHolder holder, final int position) {
        CircleDish circleDish = mData.get(position);
        holder.tv_name.setText(circleDish.getTitle());
        // The photo field is a comma-separated list and only the first entry is shown, e.g.
        // "a.jpg,b.jpg" -> a.jpg. When it is empty any pending load is cancelled and the placeholder
        // is shown.
        if (!TextUtils.isEmpty(circleDish.getPhoto())) {
            String[] path = circleDish.getPhoto().split(",");
            imageLoader.displayImage(UrlHelper.getImageUrl(path[0]), holder.iv_pic, options);
        } else {
            imageLoader.cancelDisplayTask(holder.iv_pic);
            holder.iv_pic.setImageResource(R.mipmap.default_dishes);
        }
        // The icon reflects the item's flag only as of this bind. Tapping it changes nothing here,
        // so the data must be updated and the row rebound for the icon to change.
        if (circleDish.getIsRecommend()) {
            holder.iv_recommend.setImageResource(R.mipmap.tuijian_ic_dianji);
        } else {
            holder.iv_recommend.setImageResource(R.mipmap.tujian_ic);
        }
        // Non-masters see neither control. Both states are set on every bind so a recycled row
        // does not keep icons from an earlier binding.
        if (master) {
            holder.iv_recommend.setVisibility(View.VISIBLE);
            holder.iv_del.setVisibility(View.VISIBLE);
        } else {
            holder.iv_recommend.setVisibility(View.GONE);
            holder.iv_del.setVisibility(View.GONE);
        }
        // Each listener reads adapterOperation at tap time, so a callback set after binding still
        // receives taps. Positions are the ones captured during this bind.
        holder.rl_dish_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterOperation!=null){
                    adapterOperation.onItemClick(position);
                }
            }
        });

        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterOperation!=null){
                    adapterOperation.del(position);
                }
            }
        });
        holder.iv_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterOperation!=null){
                    adapterOperation.recommend(position);
                }
            }
        });

        // The last row hides its divider; for example, with three dishes only position 2 loses it.
        // Notifying only a newly appended item leaves the previous last row without a divider
        // until that row is rebound.
        if (position == mData.size() - 1) {
            holder.iv_split.setVisibility(View.GONE);
        } else {
            holder.iv_split.setVisibility(View.VISIBLE);
        }
    }



    public class DishViewHolder extends BaseAdapter.ViewHolder {
        public RelativeLayout rl_dish_detail;
        public ImageView iv_pic;
        public TextView tv_name;
        public ImageView iv_del;
        public ImageView iv_recommend;
        public ImageView iv_split;

        public DishViewHolder(View itemView) {
            super(itemView);
            rl_dish_detail = (RelativeLayout) itemView.findViewById(R.id.rl_dish_detail);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv_recommend = (ImageView) itemView.findViewById(R.id.iv_recommend);
            iv_split = (ImageView) itemView.findViewById(R.id.iv_split);
        }
    }

    /**
     * The adapter only reports taps. Any change to the data behind them, and the rebind that shows
     * it, happens outside this class.
     */
    public interface  AdapterOperation{
        public void onItemClick(int position);
        public void del(int position);
        public void recommend(int position);
    }
}
