/*
 * Renders each comment as one line of styled text: the sender's name, and for replies a fixed
 * connector and the recipient's name, then a colon and the comment body. Names get comment_style
 * spans; the rest stays plain.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Comment;

import java.util.List;

public class CommentAdapter extends android.widget.BaseAdapter {

	private Context context;
	/**
	 * May be null, in which case getCount reports no rows; setCommList only swaps the reference,
	 * so the caller must notify the adapter.
	 */
	private List<Comment> commList;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, List<Comment> commList) {
		this.context = context;
		this.commList = commList;
		inflater = LayoutInflater.from(context);
	}

	public void setCommList(List<Comment> commList) {
		this.commList = commList;
	}

	@Override
	public int getCount() {
		return commList == null ? 0 : commList.size();
	}

	@Override
	public Object getItem(int position) {
		return commList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = inflater.inflate(R.layout.layout_comment_item, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		Comment comm = commList.get(position);
		SpannableStringBuilder style = new SpannableStringBuilder();
		int start = 0;
		int end = 0;
		// A toUid of 0 gives "sender:body"; any other value gives the sender, the connector and
		// the recipient, then ":body".
		if (comm.getToUid() == 0) {
			style.append(comm.getFromName());
			end = style.length();
			// The span flag keeps later appended text outside the span, so only the name is
			// styled.
			style.setSpan(new TextAppearanceSpan(context, R.style.comment_style), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.append(":").append(comm.getComment());
			holder.tvContent.setText(style);
		} else {
			style.append(comm.getFromName());
			end = style.length();
			style.setSpan(new TextAppearanceSpan(context, R.style.comment_style), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.append(" \u56de\u590d ");
			// start moves past the connector so the second span covers just the recipient's name;
			// for a three-letter sender the first span is 0 to 3 and the second begins after the
			// connector.
			start = style.length();
			style.append(comm.getToName());
			end = style.length();
			style.setSpan(new TextAppearanceSpan(context, R.style.comment_style), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.append(":").append(comm.getComment());
			holder.tvContent.setText(style);
		}
		return convertView;
	}

	class CommentHolder {
		public TextView tvContent;
	}
}
