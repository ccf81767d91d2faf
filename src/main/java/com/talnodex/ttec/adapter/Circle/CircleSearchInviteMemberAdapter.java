/*
 * Lists members to invite, each with an avatar, a login name and a checkbox whose state comes from
 * a parallel list of Boolean flags. The flags are index-aligned with the data: the constructor
 * adds one false per member, and binding reads the flag at the row's position. Binding only reads
 * the flags, so whatever changes a selection must update the list and rebind the row for the
 * checkbox to follow.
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

public class CircleSearchInviteMemberAdapter extends BaseAdapter<CircleSearchInviteMemberAdapter.MemberViewHolder, FocusMember> {
	private DisplayImageOptions options ;
	/**
	 * Must hold a flag for every row; get(position) throws IndexOutOfBoundsException for a row
	 * without one.
	 */
	private List<Boolean> selections = new ArrayList<>();
	private ImageLoader imageLoader ;
	
	
	/**
	 * Returns the live list, so changes made through it show on the next bind.
	 */
	public List<Boolean> getSelections() {
		return selections;
	}

	/**
	 * Replaces all flags; the new list must match the data list in size and order.
	 */
	public void setSelections(List<Boolean> selections) {
		this.selections = selections;
	}

	public CircleSearchInviteMemberAdapter(Context context , List<FocusMember> data,ImageLoader imageLoader ){
		super(context , data);
		// one unchecked selection flag per member
		if(data != null){
			// Null data adds no flags, leaving the list empty.
			for(int i = 0 ;i <data.size();i++){
				selections.add(false);
			}
		}
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.default_head)
		.showImageOnFail(R.mipmap.default_head)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.imageLoader = imageLoader ;
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.layout_circle_search_invite_member_listitem;
	}

	@Override
	public MemberViewHolder onCreateViewHolder(View view) {
		return new MemberViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MemberViewHolder holder, int position) {
		FocusMember item = mData.get(position);
		imageLoader.displayImage(UrlHelper.getImageUrl(item.getUserPhoto()), holder.iv_member_header,options);
		holder.tv_member_name.setText(item.getLoginName());
		// Both branches set the checkbox so a reused holder doesn't keep the previous row's check.
		if(selections.get(position)){
			holder.cb_invite.setChecked(true);
		}else{
			holder.cb_invite.setChecked(false);
		}
		// With 3 members only position 2 hides the divider.
		if(position == mData.size()-1){
			holder.iv_diver_line.setVisibility(View.GONE);
		}else{
			holder.iv_diver_line.setVisibility(View.VISIBLE);
		}
	}
	
	public class MemberViewHolder extends BaseAdapter.ViewHolder{
		public RoundedImageView iv_member_header;
		/**
		 * Private unlike the other fields, yet the enclosing adapter can still reach it because
		 * the holder is an inner class.
		 */
		private CheckBox cb_invite ;
		public TextView tv_member_name;
		public TextView tv_action;
		public ImageView iv_state;
		public ImageView iv_diver_line;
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
