/*
 * Framework ListView adapter that shows wealth entries as a name, a signed amount with a unit
 * character, and a divider hidden on the last row. getView reuses convertView and keeps the child
 * views in a holder stored as its tag, so the lookups happen only when a row is first inflated.
 * The amount is built as styled text, with separate text appearances for the number and the unit.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.WealthItem;

import java.util.List;

public class WealthItemAdapter extends android.widget.BaseAdapter {
	
	private Context context;
	private List<WealthItem> wiList;
	private LayoutInflater inflater;
	
	public WealthItemAdapter(Context context, List<WealthItem> wiList) {
		this.context = context;
		this.wiList = wiList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return wiList.size();
	}

	public Object getItem(int position) {
		return wiList.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WealthItemHolder wiHolder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated, its
		// children are looked up once and the holder is stored as the tag. Otherwise the holder
		// stored on that first pass is reused.
		if(convertView == null){
			wiHolder = new WealthItemHolder();
			convertView = inflater.inflate(R.layout.layout_wealth_item, null);
			wiHolder.tvItemName = (TextView)convertView.findViewById(R.id.tvItemName);
			wiHolder.tvItemScore = (TextView)convertView.findViewById(R.id.tvItemScore);
			wiHolder.ivLine = (ImageView)convertView.findViewById(R.id.ivLine);
			convertView.setTag(wiHolder);
		}else{
			wiHolder = (WealthItemHolder)convertView.getTag();
		}
		WealthItem wi = wiList.get(position);
		wiHolder.tvItemName.setText(wi.getMotionName());
		// Only the last row hides its divider; others set it visible again because recycled rows
		// may have had it hidden.
		if (position==wiList.size()-1) {
			wiHolder.ivLine.setVisibility(View.GONE);
		}else {
			wiHolder.ivLine.setVisibility(View.VISIBLE);
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(); 
		int start=0,end=0;
		start = builder.length();
		// Only positive amounts get an explicit plus: 5 becomes "+5", 0 stays "0", and -3 keeps
		// its own minus sign as "-3".
		if (wi.getMotionDollar()>0) {
			builder.append("+");
		}
		builder.append(String.valueOf(wi.getMotionDollar()));
		end = builder.length();
        // This span covers the sign as well, since start was taken before the plus was appended.
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_doller_14sp), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        // The unit character gets its own style span, starting at a fresh index after the number.
        start = builder.length();
        builder.append("刀");
        end = builder.length();
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_doller), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		wiHolder.tvItemScore.setText(builder);
		return convertView;
	}
	
	class WealthItemHolder{
		TextView tvItemName;
		TextView tvItemScore;
		ImageView ivLine;
	}

}
