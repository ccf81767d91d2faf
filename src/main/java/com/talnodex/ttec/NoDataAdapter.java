/*
 * Shows each string of the list as one grey, centred text row. Every row reports itself disabled,
 * so the list neither clicks nor highlights them. A recycled convertView is reused as it is, and
 * its styling is applied only when the view is first created.
 */
package com.talnodex.ttec;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Placeholder adapter for an empty list: one centred, non-clickable text row per string.
 */
public class NoDataAdapter extends BaseAdapter {

	private Context context;

	private List<String> data;

	public NoDataAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false, this keeps every row from being selectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// The padding is 30 dp in pixels, so a density of 2 gives 60 px on each side.
			int pad = (int) (30 * context.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(Color.GRAY);
		}
		// The text is set on every call because a recycled view still holds the previous row's
		// string.
		tv.setText(data.get(position));
		return tv;
	}
}
