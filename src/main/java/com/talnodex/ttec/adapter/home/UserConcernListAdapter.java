/*
 * Shows a list of FocusMember rows with avatar, login name, a crown beside group masters, a
 * relation icon and an action label. Each bind sets every changeable view both ways, visible or
 * hidden, crown on or off, because rows are reused and would otherwise keep the previous member's
 * state. Taps on the action label go to toggleFocus and taps on the info area go to onItemClick.
 * Both carry the row position to an optional AdapterOperation. The divider line is hidden only
 * under the last row.
 */
package com.talnodex.ttec.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserConcernListAdapter extends
        BaseAdapter<UserConcernListAdapter.ConcernsViewHolder, FocusMember> {

    /**
     * Both callbacks get the position captured when the row was bound; the adapter does not change
     * any data itself.
     */
    public interface AdapterOperation {

        public void onItemClick(int position);

        public void toggleFocus(int position);
    }

    /* ********************************** 声明变量 ********************************** */
    private ImageLoader imageLoader;

    /* ********************************** 声明变量 ********************************** */
    private AdapterOperation adapterOperation;

    /* ********************************** Getter Setter ********************************** */
    public AdapterOperation getAdapterOperation() {
        // Returns the listener, which may be null.
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        // The click handlers read this field when a click happens, so a listener set after binding
        // still receives clicks.
        this.adapterOperation = adapterOperation;
    }

    /**
     * Placeholder default_head while loading and on failure, with memory and disk caching and
     * RGB_565 decoding to halve bitmap memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_head).showImageOnFail(R.mipmap.default_head)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Only the loader is injected; the display options are fixed per adapter instance.
     */
    public UserConcernListAdapter(Context context, List<FocusMember> data, ImageLoader imageLoader) {
        super(context, data);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_user_concern_listitem;
    }

    @Override
    public ConcernsViewHolder onCreateViewHolder(View view) {
        return new ConcernsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConcernsViewHolder holder, final int position) {
        final FocusMember focusMember = mData.get(position);
        // The avatar loads on every bind, so a reused row shows the placeholder until the new
        // member's photo arrives.
        imageLoader.displayImage(UrlHelper.getImageUrl(focusMember.getUserPhoto()),
                holder.iv_member_header, options);
        holder.tv_member_name.setText(focusMember.getLoginName());
        // The null check must come first because the value is compared after unboxing, and a null
        // would throw NullPointerException. Any value above zero counts, so 1 and 2 both show the
        // crown.
        if (focusMember.getGroupMaster() != null && focusMember.getGroupMaster() > 0) {
            try {
                // Padding is in pixels, here 5 pixels between the name and the crown.
                holder.tv_member_name.setCompoundDrawablePadding(5);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.huangguan_ic);
                // setCompoundDrawables draws a drawable at its bounds, so the bounds must be set
                // first or the crown would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tv_member_name.setCompoundDrawables(null, null, drawable, null);
            } catch (Exception e) {
                // A failure to load the crown is printed and swallowed, so the rest of the row
                // still binds.
                e.printStackTrace();
            }

        } else {
            // Clears the crown and padding that a reused row may still carry from a group master.
            holder.tv_member_name.setCompoundDrawablePadding(0);
            holder.tv_member_name.setCompoundDrawables(null, null, null, null);
        }
        // A new listener is attached on each bind, replacing the one from the row's earlier use.
        holder.tv_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.toggleFocus(position);
                }
            }
        });
        // Set visible before the switch because case 0 hides the icon, and cases 1 to 3 rely on
        // this to show it again on a reused row.
        holder.iv_state.setVisibility(View.VISIBLE);
        // States 1 and 3 offer "取消" in red and states 0 and 2 offer "关注" in #889f6f. The same
        // label always calls toggleFocus, and only its text and colour change.
        switch (focusMember.getFocusState()) {
            case 0: // 没有关注
                holder.tv_action.setText("关注");
                holder.tv_action.setTextColor(Color.parseColor("#889f6f"));
                // State 0 has no relation icon, so the icon is hidden rather than given a
                // background.
                holder.iv_state.setVisibility(View.GONE);
                break;
            case 1: // 关注中
                holder.tv_action.setText("取消");
                holder.tv_action.setTextColor(Color.rgb(255, 0, 0));
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_z);
                break;
            case 2: // 被关注
                holder.tv_action.setText("关注");
                holder.tv_action.setTextColor(Color.parseColor("#889f6f"));
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_y);
                break;
            case 3: // 互相关注
                holder.tv_action.setText("取消");
                holder.tv_action.setTextColor(Color.rgb(255, 0, 0));
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_x);
                break;
        }
        holder.rl_user_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemClick(position);
                }
            }
        });
        // With 5 members only position 4 hides the divider. Both branches set visibility because
        // rows are reused.
        if (position == mData.size() - 1) {
            holder.iv_diver_line.setVisibility(View.GONE);
        } else {
            holder.iv_diver_line.setVisibility(View.VISIBLE);
        }
    }

    public class ConcernsViewHolder extends ViewHolder {
        public RelativeLayout rl_user_info;
        public ImageView iv_member_header;
        public TextView tv_member_name;
        public TextView tv_action;
        public ImageView iv_state;
        public ImageView iv_diver_line;

        public ConcernsViewHolder(View view) {
            super(view);
            rl_user_info = (RelativeLayout) view.findViewById(R.id.rl_user_info);
            iv_member_header = (ImageView) view.findViewById(R.id.iv_member_header);
            tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
            tv_action = (TextView) view.findViewById(R.id.tv_action);
            iv_state = (ImageView) view.findViewById(R.id.iv_state);
            iv_diver_line = (ImageView) view.findViewById(R.id.iv_diver_line);
        }
    }

}
