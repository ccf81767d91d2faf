/*
 * Binds followed members to invitation rows showing avatar, login name, a follow-relation label
 * and icon, and a checkbox. The checked state comes from a Boolean list kept parallel to the data
 * by index. The constructor fills it with false for each item, and callers read or replace it
 * through the accessors. No checkbox listener is added here, so a selection changes only by
 * editing this list and rebinding. Avatars load through the shared image loader, with a default
 * head picture while loading or on failure.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleInviteMemberAdapter extends BaseAdapter<CircleInviteMemberAdapter.MemberViewHolder, FocusMember> {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Must hold at least as many entries as the data list, since binding calls
     * selections.get(position). Items added to the data later need matching entries, or binding
     * throws IndexOutOfBoundsException.
     */
    private List<Boolean> selections = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it show on the next bind.
     */
    public List<Boolean> getSelections() {
        return selections;
    }

    /**
     * Replacing the list does not rebind any rows; the caller has to notify the adapter
     * afterwards.
     */
    public void setSelections(List<Boolean> selections) {
        this.selections = selections;
    }

    public CircleInviteMemberAdapter(Context context, List<FocusMember> data, ImageLoader imageLoader) {
        super(context, data);
        // A null data list leaves selections empty.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                selections.add(false);
            }
        }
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
        return R.layout.layout_circle_invite_member_listitem;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(View view) {
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        FocusMember inviteMember = mData.get(position);
        imageLoader.displayImage(UrlHelper.getImageUrl(inviteMember.getUserPhoto()), holder.iv_member_header, options);
        holder.tv_member_name.setText(inviteMember.getLoginName());
        // Reset on every bind because case 0 hides the icon, and a recycled row would otherwise
        // keep it hidden.
        holder.iv_state.setVisibility(View.VISIBLE);
        // States 1, 2 and 3 set a label and an icon background, while 0 clears the label and hides
        // the icon. Any other value leaves the label and background from the row's previous
        // binding, with the icon visible.
        switch (inviteMember.getFocusState()) {
            case 0:
                holder.tv_action.setText("");
                holder.iv_state.setVisibility(View.GONE);
                break;
            case 1:
                holder.tv_action.setText("已关注");
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_z);
                break;
            case 2:
                holder.tv_action.setText("被关注");
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_y);
                break;
            case 3:
                holder.tv_action.setText("相互关注");
                holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_x);
                break;
        }
        // Set both ways because the holder may still carry the checked state of another member.
        if (selections.get(position)) {
            holder.cb_invite.setChecked(true);
        } else {
            holder.cb_invite.setChecked(false);
        }
        // Only the final row drops its divider; every other row shows it explicitly, since holders
        // are reused.
        if (position == mData.size() - 1) {
            holder.iv_diver_line.setVisibility(View.GONE);
        } else {
            holder.iv_diver_line.setVisibility(View.VISIBLE);
        }
    }

    public class MemberViewHolder extends BaseAdapter.ViewHolder {
        public RoundedImageView iv_member_header;
        public TextView tv_member_name;
        public TextView tv_action;
        public ImageView iv_state;
        public ImageView iv_diver_line;
        private CheckBox cb_invite;

        public MemberViewHolder(View itemView) {
            super(itemView);
            cb_invite = (CheckBox) itemView.findViewById(R.id.cb_invite);
            iv_member_header = (RoundedImageView) itemView.findViewById(R.id.iv_member_header);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_action = (TextView) itemView.findViewById(R.id.tv_action);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
            iv_diver_line = (ImageView) itemView.findViewById(R.id.iv_diver_line);
        }
    }
}
