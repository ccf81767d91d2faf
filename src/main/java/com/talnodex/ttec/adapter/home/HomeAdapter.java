/*
 * Binds HomeModel items into rows of layout_home_item, each showing the item's title and its first
 * picture. Images load through the ImageLoader and DisplayImageOptions the caller passes in, so
 * the caller controls caching and placeholders. Items without a picture get the local
 * default_head_big image instead of a network load.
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

public class HomeAdapter extends BaseAdapter<HomeAdapter.ActivityViewHolder, HomeModel> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public interface AdapterOperation {
        void onItemClick(int position);
    }

    /**
     * Loader and options are stored as given and used for every row that has a picture.
     */
    public HomeAdapter(Context context, List<HomeModel> data, ImageLoader imageLoader, DisplayImageOptions options) {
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
        // The position indexes mData directly, so it must lie between 0 and the list size minus
        // one.
        HomeModel model = mData.get(position);
        if (!TextUtils.isEmpty(model.getPicture())) {
            // A picture value may hold several comma-separated names, and only the first is shown:
            // "a.jpg,b.jpg" loads the URL built from "a.jpg".
            String[] picture = model.getPicture().split(",");
            imageLoader.displayImage(UrlHelper.getImageUrl(picture[0]), holder.iv, options);
        } else {
            // A null or empty picture skips the loader and shows the bundled image.
            holder.iv.setImageResource(R.mipmap.default_head_big);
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
