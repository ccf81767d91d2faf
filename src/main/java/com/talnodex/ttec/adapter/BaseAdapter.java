package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter base: a subclass names its row layout, builds a holder for a new row and binds a
 * position to a holder. Rows are reused through the holder kept in the view's tag.
 */
public abstract class BaseAdapter<VH extends BaseAdapter.ViewHolder, T> extends android.widget.BaseAdapter {

	protected Context mContext;

	protected List<T> mData;

	public BaseAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.mData = data;
	}

	public void setmData(List<T> data) {
		this.mData = data;
	}

	public abstract int getItemLayout();

	public abstract VH onCreateViewHolder(View view);

	public abstract void onBindViewHolder(VH holder, int position);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A subclass may show more rows than items (an "add" cell), which has no item.
		if (mData == null || position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
			holder = onCreateViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		onBindViewHolder(holder, position);
		return convertView;
	}

	public static class ViewHolder {

		public ViewHolder(View itemView) {
		}
	}
}
