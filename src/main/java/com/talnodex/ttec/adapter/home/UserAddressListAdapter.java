/*
 * Declares a list adapter over Address items that inflates layout_circle_dish_item and wraps each
 * row in a holder. The holder looks up a detail container, a picture, a name, and delete and
 * recommend icons. An optional AdapterOperation can be stored and read back; it carries
 * item-click, recommend and delete callbacks keyed by row position.
 */
package com.talnodex.ttec.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.Address;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserAddressListAdapter extends BaseAdapter<UserAddressListAdapter.AddressViewHolder, Address> {

    /**
     * Stays null until setAdapterOperation is called.
     */
    private AdapterOperation adapterOperation;
    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }
    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }
    /**
     * The shared singleton loader, so its memory and disk caches are the same ones other users of
     * getInstance() see.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows default_head while an image loads and when it fails, and caches both in memory and on
     * disk. It decodes as RGB_565, which uses 2 bytes per pixel and no alpha, half of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_head).showImageOnFail(R.mipmap.default_head)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Each callback receives the adapter position of the row that was acted on.
     */
    public interface AdapterOperation {
        void onItemClick(int position);

        void recommend(int position);

        void del(int position);
    }

    public UserAddressListAdapter(Context context, List<Address> data) {
        super(context, data);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_circle_dish_item;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(View view) {
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, final int position) {


    }


    /**
     * Finds each child view once when the holder is created, so binding does not search the view
     * tree again. Each cast requires the view with that id in the layout to be of that type, or it
     * throws ClassCastException.
     */
    public class AddressViewHolder extends ViewHolder {
        public RelativeLayout rl_dish_detail;
        public ImageView iv_pic;
        public TextView tv_name;
        public ImageView iv_del;
        public ImageView iv_recommend;

        public AddressViewHolder(View view) {
            super(view);
            rl_dish_detail = (RelativeLayout) view.findViewById(R.id.rl_dish_detail);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_recommend = (ImageView) view.findViewById(R.id.iv_recommend);
        }
    }

}
