/*
 * Lists collected goods with picture, name and price, and switches all rows together between a
 * shopping mode and an edit mode through one flag. In shopping mode the cart icon is active and
 * the delete icon hidden. In edit mode the cart is greyed and disabled, and the delete icon shows.
 * toggleOperation sets the flag and rebinds every row. Taps on the row, cart and delete icon reach
 * an optional AdapterOperation with the row position.
 */
package com.talnodex.ttec.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class UserGoodsListAdapter extends BaseAdapter<UserGoodsListAdapter.GoodsViewHolder, UserCollection> {

    private AdapterOperation adapterOperation;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * One flag for the whole list, read on every bind; true means edit mode.
     */
    private boolean deleted = false;

    public interface AdapterOperation {

        public void onItemClick(int position);

        public void del(int position);

        public void buy(int position);
    }

    public UserGoodsListAdapter(Context context, List<UserCollection> data, ImageLoader imageLoader) {
        super(context, data);
        this.imageLoader = imageLoader;
        // Options are built once per adapter, with default_dishes while loading and on failure,
        // memory and disk caching, and RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Only stores the flag, and rows already on screen keep their look until they are bound again.
     * toggleOperation also refreshes them.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperationertOperation) {
        // The click handlers read this field when clicked, so it can be set after rows are bound.
        this.adapterOperation = adapterOperationertOperation;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_user_goods_item;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(View view) {
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, final int position) {
        // The position must index into mData.
        UserCollection good = mData.get(position);
        holder.tv_name.setText(good.getName());
        // A null or empty picture shows the default dish image. Otherwise only the first
        // comma-separated name is loaded.
        if (!TextUtils.isEmpty(good.getPicture())) {
            String[] array = good.getPicture().split(",");
            imageLoader.displayImage(UrlHelper.getImageUrl(array[0]), holder.iv_pic, options);
        } else {
            // Stops a pending load for this reused ImageView so it cannot replace the default
            // image with an earlier row's picture.
            imageLoader.cancelDisplayTask(holder.iv_pic);
            holder.iv_pic.setImageResource(R.mipmap.default_dishes);
        }
        holder.tv_name.setText(good.getName());
        // The price is joined by string conversion, so 12.5 shows as "￥12.5".
        holder.tv_price.setText("￥" + good.getPrice());
        // Both branches set every cart and delete property, because the view may come from a row
        // bound in the other mode.
        if (deleted) {
            // setOnClickListener below makes the view clickable again. It is setEnabled(false)
            // that stops buy from firing in edit mode.
            holder.iv_shopping_cart.setClickable(false);
            holder.iv_shopping_cart.setEnabled(false);
            holder.iv_shopping_cart.setFocusable(false);
            holder.iv_shopping_cart.setImageResource(R.mipmap.sg_gouwu_hui);
            holder.iv_del.setVisibility(View.VISIBLE);
        } else {
            holder.iv_shopping_cart.setClickable(true);
            holder.iv_shopping_cart.setEnabled(true);
            holder.iv_shopping_cart.setFocusable(true);
            // Restores the normal cart image that edit mode replaced with the grey one.
            holder.iv_shopping_cart.setImageResource(R.drawable.btn_shopping_cart_selecter);
            holder.iv_del.setVisibility(View.GONE);
        }
        // The listener is always attached; whether it fires depends on the enabled state set
        // above.
        holder.iv_shopping_cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != adapterOperation) {
                    adapterOperation.buy(position);
                }
            }
        });
        holder.ll_dish_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != adapterOperation) {
                    adapterOperation.onItemClick(position);
                }
            }
        });
        // The delete icon is hidden outside edit mode, so del is only reachable while the flag is
        // true.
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
     * Sets the mode and calls notifyDataSetChanged so that all visible rows rebind and show or
     * hide the cart and delete controls.
     */
    public void toggleOperation(boolean flag) {
        this.setDeleted(flag);
        notifyDataSetChanged();
    }

    public class GoodsViewHolder extends ViewHolder {
        public LinearLayout ll_dish_detail;
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_price;
        public ImageView iv_shopping_cart;
        public ImageView iv_del;
        public ImageView iv_split;

        /**
         * Each view is found once per holder. The ids must exist in layout_user_goods_item with
         * these types, or the casts throw.
         */
        public GoodsViewHolder(View view) {
            super(view);
            ll_dish_detail = (LinearLayout) view.findViewById(R.id.ll_dish_detail);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            iv_shopping_cart = (ImageView) view.findViewById(R.id.iv_shopping_cart);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_split = (ImageView) view.findViewById(R.id.iv_split);
        }
    }

}
