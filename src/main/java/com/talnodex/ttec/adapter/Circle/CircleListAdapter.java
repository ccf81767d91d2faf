/*
 * Binds circles to list rows showing the circle picture, its name, its current size and a divider
 * line. Pictures load through the image loader handed in by the caller, with a default head image
 * while loading or on failure and with memory and disk caching. The adapter sets up no click
 * handling of its own.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleListAdapter extends BaseAdapter<CircleListAdapter.CircleViewHolder, Circle> {
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Unlike the other circle adapters here, the image loader comes before the data list in the
     * parameters.
     */
    public CircleListAdapter(Context context, ImageLoader imageLoader, List<Circle> data) {
        super(context, data);
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_circle_listitem;
    }

    @Override
    public CircleViewHolder onCreateViewHolder(View view) {
        return new CircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CircleViewHolder holder, int position) {
        Circle circle = mData.get(position);
        holder.tv_title.setText(circle.getGroupName());

        // Appending an empty string turns the number into text. Passing an int to setText would
        // instead be read as a string resource id.
        holder.tv_number.setText(circle.getCurrentSize()+"");
        // The loader replaces whatever a recycled row was showing, putting up the default head
        // until the new picture arrives.
        imageLoader.displayImage(UrlHelper.getImageUrl(circle.getPicture()), holder.iv_circle_header, options);

        // Only the last row hides its divider; for example, with 5 rows that is position 4. Other
        // rows show it explicitly because holders are reused.
        if (position == mData.size() - 1) {
            holder.iv_diver_line.setVisibility(View.GONE);
        } else {
            holder.iv_diver_line.setVisibility(View.VISIBLE);
        }
    }

    public class CircleViewHolder extends ViewHolder {
        public RoundedImageView iv_circle_header;
        public TextView tv_title;
        public TextView tv_number;
        public ImageView iv_diver_line;

        public CircleViewHolder(View itemView) {
            super(itemView);
            iv_circle_header = (RoundedImageView) itemView.findViewById(R.id.iv_circle_header);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            iv_diver_line = (ImageView) itemView.findViewById(R.id.iv_diver_line);
        }
    }
}
