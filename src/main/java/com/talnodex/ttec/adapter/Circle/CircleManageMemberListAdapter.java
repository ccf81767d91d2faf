/*
 * Binds circle members to management rows showing avatar and login name, plus, depending on roles,
 * a crown beside the master's name or a delete icon. The viewer's master status is computed once
 * in the constructor by comparing the configured user id with the circle's master id. The master's
 * own row never shows delete, and other rows show it only when the viewer is the master. Taps on a
 * row and on delete go, with the bound position, to an optional AdapterOperation.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleManageMemberListAdapter extends BaseAdapter<CircleManageMemberListAdapter.MemberViewHolder, FocusMember> {
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Kept for its master id, which is read on every bind to pick out the master's row.
     */
    private Circle circle;
    private Long userId;
    private Boolean master;
    private AdapterOperation adapterOperation;
    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }
    public CircleManageMemberListAdapter(Context context, List<FocusMember> data, Circle circle, ImageLoader imageLoader) {
        super(context, data);
        this.circle = circle;
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.imageLoader = imageLoader;
        this.userId = ConfigInfo.getInstance().getUserId();
        // The configured user id and the circle must be non-null, or construction throws
        // NullPointerException.
        master = userId.equals(circle.getMasterUid());
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_circle_manage_member_listitem;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(View view) {
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        FocusMember circleMember = mData.get(position);
        imageLoader.displayImage(UrlHelper.getImageUrl(circleMember.getUserPhoto()), holder.iv_member_header, options);
        holder.tv_member_name.setText(circleMember.getLoginName());
        // The boxed ids are compared with equals, so equal values match even when they are
        // distinct objects. A null master id throws here.
        if (circle.getMasterUid().equals(circleMember.getId())) {
            holder.iv_del.setVisibility(View.GONE);
            // If loading or applying the crown drawable fails, the error is logged and the row
            // keeps whatever decoration it had, without aborting the bind.
            try {
                holder.tv_member_name.setCompoundDrawablePadding(5);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.huangguan_ic);
                //setCompoundDrawables 需要先设置图片的边界
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),  drawable.getMinimumHeight());
                //设置TextView控件居右的图片
                holder.tv_member_name.setCompoundDrawables(null, null, drawable, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            if (master) {
                holder.iv_del.setVisibility(View.VISIBLE);
            } else {
                holder.iv_del.setVisibility(View.GONE);
            }
            // Padding and drawable are cleared explicitly because a recycled row may have shown
            // the master's crown before.
            holder.tv_member_name.setCompoundDrawablePadding(0);
            holder.tv_member_name.setCompoundDrawables(null, null, null, null);
        }
        // Both listeners capture this bind's position and read adapterOperation only when tapped.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterOperation!=null){
                    adapterOperation.onItemClick(position);
                }
            }
        });
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterOperation!=null){
                    adapterOperation.del(position);
                }
            }
        });

        // The divider is hidden only on the final row.
        if (position == mData.size() - 1) {
            holder.iv_diver_line.setVisibility(View.GONE);
        } else {
            holder.iv_diver_line.setVisibility(View.VISIBLE);
        }
    }



    public class MemberViewHolder extends BaseAdapter.ViewHolder {
        public RelativeLayout rl_item;
        public ImageView iv_member_header;
        public TextView tv_member_name;
        public ImageView iv_del;
        public ImageView iv_diver_line;

        public MemberViewHolder(View itemView) {
            super(itemView);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            iv_member_header = (ImageView) itemView.findViewById(R.id.iv_member_header);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv_diver_line = (ImageView) itemView.findViewById(R.id.iv_diver_line);
        }
    }

    /**
     * The delete icon is gone on the master's own row, so del cannot be triggered from that row
     * through this adapter.
     */
    public interface  AdapterOperation{
        public void onItemClick(int position);
        public void del(int position);
    }
}
