/*
 * Lists one person's dishes with title and photo, and passes delete and item taps to an
 * AdapterOperation callback supplied by the owning screen. The delete icon is shown only when the
 * logged-in user is the owner of the list, whose id is given together with the callback. Photos
 * load through the shared ImageLoader with the default dish image as placeholder.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonDishAdapter extends BaseAdapter<PersonDishAdapter.DishViewHolder, Dishes> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The default dish image shows while loading and on failure; no separate empty-URI image is
     * set in these options.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_dishes)
            .showImageOnFail(R.mipmap.default_dishes)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * May be null, and clicks are then ignored.
     */
    private AdapterOperation adapterOperation;
    /**
     * Owner of the listed dishes. It stays 0 until setAdapterOperation is called, so until then
     * the delete icon shows only if the logged-in id is also 0.
     */
    private long userId;

    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    /**
     * Callback and owner id are set together, since together they decide whether the delete icon
     * shows and what it does.
     */
    public void setAdapterOperation(AdapterOperation adapterOperation, long userId) {
        this.adapterOperation = adapterOperation;
        this.userId = userId;
    }

    public PersonDishAdapter(Context context, List<Dishes> data) {
        super(context, data);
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
        final Dishes dishes = mData.get(position);
        holder.tv_name.setText(dishes.getTitle());

        imageLoader.displayImage(UrlHelper.getImageUrl(dishes.getPicture()), holder.iv_pic, options);

        // The position is captured at bind time, so after items are removed the list must be
        // rebound before later taps report matching indexes.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.del(position);
                }
            }
        });

        // Anyone other than the owner gets no delete icon.
        if (ConfigInfo.getInstance().getUserId() != userId) {
            holder.iv_del.setVisibility(View.GONE);
        } else {
            holder.iv_del.setVisibility(View.VISIBLE);
        }

        holder.rl_dish_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemClick(position);
                }
            }
        });

        // The last item hides its separator: with 5 items, only position 4 hides it.
        if (position == mData.size() - 1) {
            holder.iv_split.setVisibility(View.GONE);
        } else {
            holder.iv_split.setVisibility(View.VISIBLE);
        }

    }

    public class DishViewHolder extends ViewHolder {

        public RelativeLayout rl_dish_detail;
        public ImageView iv_pic;
        public TextView tv_name;
        public ImageView iv_del;
        public ImageView iv_recommend;
        public ImageView iv_split;

        public DishViewHolder(View view) {
            super(view);
            rl_dish_detail = (RelativeLayout) view.findViewById(R.id.rl_dish_detail);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_recommend = (ImageView) view.findViewById(R.id.iv_recommend);
            // The recommend icon is hidden once, when the holder is created, and onBindViewHolder
            // never shows it again.
            iv_recommend.setVisibility(View.GONE);
            iv_split = (ImageView) view.findViewById(R.id.iv_split);
        }
    }

    /**
     * Implemented by the owning screen; both methods receive the adapter position of the tapped
     * item.
     */
    public interface AdapterOperation {

        void del(int position);

        void onItemClick(int position);
    }
}
