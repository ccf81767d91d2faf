/*
 * Binds message items to rows: each row shows a category label styled with content_style, followed
 * by the plain message content, plus an unread marker when the read state is 0. Data and context
 * come from the base adapter in this package.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.MsgInfo;

import java.util.List;

public class ActiveAdapter extends BaseAdapter<ActiveAdapter.ActiveViewHolder, MsgInfo> {

	public ActiveAdapter(Context context, List<MsgInfo> data) {
		super(context, data);
	}

	@Override
	public int getItemLayout() {
		return R.layout.layout_msg_active_item;
	}

	@Override
	public ActiveViewHolder onCreateViewHolder(View view) {
		return new ActiveViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ActiveViewHolder holder, int position) {
		MsgInfo msgInfo = mData.get(position);
		SpannableStringBuilder style = new SpannableStringBuilder();
		int end = 0;
		// Categories 2 and 1 each get their own label; any other category gets none.
		if (msgInfo.getCategory() == 2) {
			style.append("\u3010\u5708\u4e92\u52a8\u3011");
		} else if (msgInfo.getCategory() == 1) {
			style.append("\u3010\u5708\u798f\u5229\u3011");
		}
		end = style.length();
		// With this flag, text appended at the span's end stays outside it, so only the label is
		// styled; with no label the span is empty and the content stays plain.
		style.setSpan(new TextAppearanceSpan(mContext, R.style.content_style), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.append(msgInfo.getContent());
		holder.tvActive.setText(style);

		int num = msgInfo.getReadState();
		if (num == 0) {
			holder.noRead.setVisibility(View.VISIBLE);
		} else {
			holder.noRead.setVisibility(View.GONE);
		}
	}

	public class ActiveViewHolder extends ViewHolder {
		public TextView tvActive;
		public TextView noRead;

		public ActiveViewHolder(View view) {
			super(view);
			tvActive = (TextView) view.findViewById(R.id.tvActive);
			noRead = (TextView) view.findViewById(R.id.noRead);
		}
	}
}
