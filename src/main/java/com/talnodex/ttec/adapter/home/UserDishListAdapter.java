/*
 * Lists a user's collected dishes (UserCollection) with a name and the first picture. Taps on the
 * row and on the delete icon go to an optional AdapterOperation with the row position. The
 * ImageLoader comes from the caller, while the display options are built in the constructor with
 * default_dishes as the loading and failure image.
 */
package com.talnodex.ttec.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.UserCollection;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserDishListAdapter extends
        com.talnodex.ttec.adapter.BaseAdapter<UserDishListAdapter.DishViewHolder, UserCollection> {

    /**
     * Null until set; the click handlers check it at click time, so clicks before a listener is
     * set do nothing.
     */
    private AdapterOperation adapterOperation;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public interface AdapterOperation {

        /**
         * Receives the position captured when the row was bound.
         */
        public void onItemClick(int position);

        public void del(int position);
    }

    public UserDishListAdapter.AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(UserDishListAdapter.AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    /**
     * The caller supplies the loader; this adapter only decides how dish images are shown.
     */
    public UserDishListAdapter(Context context, List<UserCollection> data, ImageLoader imageLoader) {
        super(context, data);
        this.imageLoader = imageLoader;
        // Memory and disk caching, with RGB_565 decoding at 2 bytes per pixel and default_dishes
        // shown during loading and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_user_dish_item;
    }

    @Override
    public UserDishListAdapter.DishViewHolder onCreateViewHolder(View view) {
        return new DishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserDishListAdapter.DishViewHolder holder, final int position) {
        // The position must be a valid index into mData.
        UserCollection dish = mData.get(position);
        holder.tv_name.setText(dish.getName());
        // Only the first comma-separated picture name is loaded. A null picture loads nothing and
        // shows the default dish image.
        if (dish.getPicture() != null) {
            String picUrlList[] = dish.getPicture().split(",");
            imageLoader.displayImage(UrlHelper.getImageUrl(picUrlList[0]), holder.iv_pic, options);
        } else {
            // Cancels any load still pending for this reused ImageView, so an earlier row's image
            // cannot arrive later and replace the default set next.
            imageLoader.cancelDisplayTask(holder.iv_pic);
            holder.iv_pic.setImageResource(R.mipmap.default_dishes);
        }
        holder.tv_name.setText(dish.getName());
        // New listeners replace those from the view's previous use, so each tap reports the
        // current row's position.
        holder.rl_dish_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != adapterOperation) {
                    adapterOperation.onItemClick(position);
                }
            }
        });
        // Deleting is left to the listener; the adapter does not remove the item or refresh
        // itself.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != adapterOperation) {
                    adapterOperation.del(position);
                }
            }
        });

    }

    /**
     * Each view is looked up once when the holder is built. rl_dish_detail must be a LinearLayout
     * in layout_user_dish_item, or the cast throws.
     */
    public class DishViewHolder extends com.talnodex.ttec.adapter.BaseAdapter.ViewHolder {
        public LinearLayout rl_dish_detail;
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_uname;
        public ImageView iv_del;

        public DishViewHolder(View view) {
            super(view);
            rl_dish_detail = (LinearLayout) view.findViewById(R.id.rl_dish_detail);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_uname = (TextView) view.findViewById(R.id.tv_uname);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
        }
    }

}
