/*
 * Binds circle member rows: each FocusMember at a position supplies an avatar, a login name, a
 * follow label and a state icon, and the row whose id matches masterUid gets a crown drawable
 * after the name. Taps on the label and on the user info area are passed to OnToggleFocus with the
 * row position, so the caller owns the data and decides what a tap changes. Because holders are
 * reused across rows, the crown, the state icon's visibility and the divider are reset for rows
 * that don't need them.
 */
package com.talnodex.ttec.adapter.Circle;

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

public class CircleMemberListAdapter extends BaseAdapter<CircleMemberListAdapter.MemberViewHolder, FocusMember> {
	private OnToggleFocus toggleFocus ;
	/**
	 * Shared by all rows: default_head shows while a photo loads and when it fails, and RGB_565
	 * keeps cached bitmaps at two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.default_head)
	.showImageOnFail(R.mipmap.default_head)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Compared with each member's id while binding, so it must be non-null when rows are drawn.
	 */
	private Long masterUid ;
	/**
	 * toggleFocus may be null, in which case both kinds of tap do nothing.
	 */
	public CircleMemberListAdapter(Context context , Long masterUid,List<FocusMember> data , OnToggleFocus toggleFocus){
		super(context , data);
		this.toggleFocus = toggleFocus ;
		this.masterUid = masterUid ;
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.layout_circle_member_listitem;
	}

	@Override
	public MemberViewHolder onCreateViewHolder(View view) {
		return new MemberViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MemberViewHolder holder, final int position) {
		FocusMember item = mData.get(position);
		imageLoader.displayImage(UrlHelper.getImageUrl(item.getUserPhoto()), holder.iv_member_header,options);
		holder.tv_member_name.setText(item.getLoginName());
		
		// The listener captures the position given to this bind, and each bind replaces it, so a
		// reused holder reports its current row.
		holder.tv_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(toggleFocus != null){
					toggleFocus.toggleFocus(position);
				}
			}
		});
		// the circle master gets a crown icon next to the name
		if(masterUid.equals(item.getId())){
			// If loading or attaching the crown throws, the trace is printed and the row keeps its
			// name without the crown.
			try{
				holder.tv_member_name.setCompoundDrawablePadding(5);
				Drawable drawable= mContext.getResources().getDrawable(R.mipmap.huangguan_ic);  
	            // setCompoundDrawables draws the drawable inside the bounds it already has, so
	            // they are sized to its minimum width and height before it is placed to the right
	            // of the name.
	            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
	            holder.tv_member_name.setCompoundDrawables(null, null, drawable, null);
			}catch(Exception e){
				e.printStackTrace();
			}  
		}else{
			// Clears a crown and padding the reused holder may still carry from the master's row.
			holder.tv_member_name.setCompoundDrawablePadding(0);
			holder.tv_member_name.setCompoundDrawables(null, null, null, null);
		}
		
		// Shown first because case 0 hides it and the holder may come from such a row.
		holder.iv_state.setVisibility(View.VISIBLE);
		// States 1 and 3 give the red label, and 0 and 2 the other label and color; 2 and 3 differ
		// from 1 only by icon. A value outside 0–3 matches no case, so the label, color and icon
		// stay as the reused holder last had them.
		switch(item.getFocusState()){
		case 0:
			holder.tv_action.setText("关注");
			holder.tv_action.setTextColor(Color.parseColor("#889f6f"));
			holder.iv_state.setVisibility(View.GONE);
			break;
		case 1:
			holder.tv_action.setText("取消");
			holder.tv_action.setTextColor(Color.RED);
			holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_z);
			break;
		case 2:
			holder.tv_action.setText("关注");
			holder.tv_action.setTextColor(Color.parseColor("#889f6f"));
			holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_y);
			break;
		case 3:
			holder.tv_action.setText("取消");
			holder.tv_action.setTextColor(Color.RED);
			holder.iv_state.setBackgroundResource(R.mipmap.guanzhu_x);
			break;
		}
		
		// Taps on the user info area go to onItemClick, kept apart from the label's toggleFocus.
		holder.rl_user_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(toggleFocus != null){
					toggleFocus.onItemClick(position);
				}
			}
		});
		// With 5 members, position 4 hides the divider and positions 0–3 show it.
		if(position == mData.size()-1){
			holder.iv_diver_line.setVisibility(View.GONE);
		}else{
			holder.iv_diver_line.setVisibility(View.VISIBLE);
		}
	}
	
	public class MemberViewHolder extends BaseAdapter.ViewHolder{
		public RelativeLayout rl_user_info;
		public ImageView iv_member_header;
		public TextView tv_member_name;
		public TextView tv_action;
		public ImageView iv_state;
		public ImageView iv_diver_line;
		public MemberViewHolder(View itemView) {
			super(itemView);
			rl_user_info = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);
			iv_member_header = (ImageView) itemView.findViewById(R.id.iv_member_header);
			tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
			tv_action = (TextView) itemView.findViewById(R.id.tv_action);
			iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
			iv_diver_line = (ImageView) itemView.findViewById(R.id.iv_diver_line);
		}
	}
	
	/**
	 * Both methods receive the adapter position of the tapped row.
	 */
	public interface OnToggleFocus {
		public void toggleFocus(int position);
		public void onItemClick(int position);
	}
}
