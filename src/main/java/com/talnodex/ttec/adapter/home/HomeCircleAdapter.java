/*
 * Binds HomeModel items into layout_home_item rows the same way HomeAdapter does, showing the
 * title and the first comma-separated picture through a caller-supplied ImageLoader and options.
 * The one difference is the fallback: an item with a null or empty picture shows the local
 * default_bg image rather than a head image.
 */
package com.talnodex.ttec.adapter.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.HomeModel;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeCircleAdapter extends BaseAdapter<HomeCircleAdapter.ActivityViewHolder, HomeModel> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public interface AdapterOperation {
        void onItemClick(int position);
    }

    /**
     * The loader and options come from the caller, so several adapters can share one cache setup.
     */
    public HomeCircleAdapter(Context context, List<HomeModel> data, ImageLoader imageLoader, DisplayImageOptions options) {
        super(context, data);
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_home_item;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(View view) {
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, final int position) {
        // The position must be a valid index into mData.
        HomeModel model = mData.get(position);
        if (!TextUtils.isEmpty(model.getPicture())) {
            // Only element 0 of the split is used; for "x.png,y.png" the row loads the URL for
            // "x.png".
            String[] picture = model.getPicture().split(",");
            imageLoader.displayImage(UrlHelper.getImageUrl(picture[0]), holder.iv, options);
        } else {
            // No loader call is made here, and the bundled default_bg image is set directly.
            holder.iv.setImageResource(R.mipmap.default_bg);
        }
        holder.tv.setText(model.getTitle());
    }

    public class ActivityViewHolder extends ViewHolder {
        public TextView tv;
        public ImageView iv;

        public ActivityViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
        }
    }
}
