/*
 * Lists a fixed set of food categories built from categoryArray, each a Cuisine whose id equals
 * its position. One position can be marked as selected and is drawn with a different background
 * from the rest.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Cuisine;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends android.widget.BaseAdapter {

	private Context context;
	private List<Cuisine> totalCuisList;
	private LayoutInflater inflater;
	/**
	 * Position drawn as selected; -1, set in the constructor, highlights none.
	 */
	private int selectItem;
	/**
	 * Order matters: the array index becomes the cuisine id, so reordering or inserting entries
	 * changes the ids.
	 */
	private String[] categoryArray = new String[] { "\u5bb6\u5e38\u83dc", "\u5ddd\u83dc", "\u7ca4\u83dc", "\u4e1c\u5357\u4e9a\u83dc",
			"\u65e5\u97e9\u6599\u7406", "\u897f\u9910", "\u6bcd\u5a74\u9910\u8c31", "\u751c\u70b9\u70d8\u57f9", "\u4e3b\u98df\u5c0f\u5403", "\u521b\u610f\u83dc", "\u5176\u5b83" };

	public CategoryAdapter(Context context) {
		this.context = context;
		selectItem = -1;
		inflater = LayoutInflater.from(context);
		totalCuisList = new ArrayList<Cuisine>();
		for (int i = 0; i < categoryArray.length; i++) {
			Cuisine cuis = new Cuisine();
			cuis.setCuisId(i);
			cuis.setName(categoryArray[i]);
			totalCuisList.add(cuis);
		}
	}

	public List<Cuisine> getTotalCuisList() {
		return totalCuisList;
	}

	@Override
	public int getCount() {
		return totalCuisList.size();
	}

	@Override
	public Object getItem(int position) {
		return totalCuisList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.layout_all_categorp_item, null);

			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the colour because recycled rows keep the background of the item they
		// showed before.
		if (position == selectItem) {
			viewHolder.tvName.setBackgroundColor(context.getResources().getColor(R.color._848484));
		} else {
			viewHolder.tvName.setBackgroundColor(context.getResources().getColor(R.color._474a47));
		}

		viewHolder.tvName.setText(totalCuisList.get(position).getName());

		return convertView;
	}

	/**
	 * Only stores the position; the list shows it after notifyDataSetChanged or the next getView
	 * calls.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Kept in the row tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tvName;
	}
}
