/*
 * Lists wealth records grouped by date. Each row shows the date, a nested list of that date's
 * items and a styled total line. Rows reuse their views through a holder kept in the view tag,
 * while the nested list gets a new WealthItemAdapter on every bind.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.view.ListListView;
import com.talnodex.ttec.model.WealthDateItem;

import java.util.List;

public class WealthDateItemAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private List<WealthDateItem> wdiList;
	private LayoutInflater inflater;

	public WealthDateItemAdapter(Context mContext,
			List<WealthDateItem> wdiList) {
		this.mContext = mContext;
		this.wdiList = wdiList;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must still be called for the list to redraw.
	 */
	public void setWdiList(List<WealthDateItem> wdiList) {
		this.wdiList = wdiList;
	}

	@Override
	public int getCount() {
		return wdiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wdiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WealthDateHolder holder = null;

		if (convertView == null) {
			holder = new WealthDateHolder();
			convertView = inflater.inflate(
					R.layout.layout_wealth_date_item, null);
			holder.lvWealthItem = (ListListView) convertView
					.findViewById(R.id.lvWealthItem);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvTotalScore = (TextView) convertView
					.findViewById(R.id.tvTotalScore);
			convertView.setTag(holder);
		} else {
			holder = (WealthDateHolder) convertView.getTag();
		}
		WealthDateItem wdi = wdiList.get(position);
		// A new inner adapter is made on each bind, so a recycled row shows this date's items
		// rather than the previous row's.
		WealthItemAdapter wiAdapter = new WealthItemAdapter(mContext,
				wdi.getItems());
		holder.lvWealthItem.setAdapter(wiAdapter);
		holder.tvDate.setText(wdi.getTime());
		// The total is built as label, score and unit, each with its own range. The label is 3
		// characters, so a score of 120 is styled from 3 to 6 and the unit from 6 to 7.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder("合计：");
		int start = stringBuilder.length();
		stringBuilder.append(String.valueOf(wdi.getScore()));
		int end = stringBuilder.length();
		stringBuilder.setSpan(new TextAppearanceSpan(mContext,
				R.style.style_doller_num), start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// start moves to the current length so the unit's span begins right after the score.
		start = stringBuilder.length();
		stringBuilder.append("刀");
		end = stringBuilder.length();
		stringBuilder.setSpan(new TextAppearanceSpan(mContext,
				R.style.style_doller_996b7c), start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tvTotalScore.setText(stringBuilder);

		return convertView;
	}

	class WealthDateHolder {
		ListListView lvWealthItem;
		TextView tvDate;
		TextView tvTotalScore;
	}

}
