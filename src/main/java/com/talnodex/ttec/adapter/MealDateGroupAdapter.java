/*
 * Shows one row per MealShowGroup: a header with the group's year and month over a nested
 * ListListView of that group's meals. The header view is attached once, when a row is first
 * created, and its date TextView is kept in the holder. Recycled rows update that header instead
 * of adding another one. Each bind gives the nested list a new MealDateAdapter over the group's
 * meal list.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.view.ListListView;
import com.talnodex.ttec.model.MealShowGroup;

import java.text.SimpleDateFormat;
import java.util.List;

public class MealDateGroupAdapter extends android.widget.BaseAdapter {
	private LayoutInflater inflater;
	private List<MealShowGroup> groupList;
	private Context context;
	/**
	 * sdf formats a group date as year and month, such as 2020年3月.
	 */
	private SimpleDateFormat sdf,sdf2;
	
	public MealDateGroupAdapter(Context context, List<MealShowGroup> groupList) {
		this.context = context;
		this.groupList = groupList;
		inflater = LayoutInflater.from(context);
		sdf = new SimpleDateFormat("yyyy年M月");
		sdf2 = new SimpleDateFormat("M月");
	};
	
	/**
	 * Only swaps the reference; no notifyDataSetChanged happens here.
	 */
	public void setGroupList(List<MealShowGroup> groupList){
		this.groupList = groupList;
	}
	
	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.layout_group_item, null);
			groupViewHolder.llvGroup = (ListListView) convertView.findViewById(R.id.llvGroup);
			// The header is added only on creation; adding it on every bind would stack duplicate
			// headers on recycled rows.
			View topView = inflater.inflate(R.layout.date_group_top, null);
			groupViewHolder.tvDate = (TextView) topView.findViewById(R.id.tvDate);
			groupViewHolder.llvGroup.addHeaderView(topView);
			convertView.setTag(groupViewHolder);
		}else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		final MealShowGroup msg = groupList.get(position);
		// A fresh inner adapter per bind points the reused nested list at this group's meals.
		MealDateAdapter adapter = new MealDateAdapter(context, msg.getMsList());
		groupViewHolder.llvGroup.setAdapter(adapter);
		groupViewHolder.tvDate.setText(sdf.format(groupList.get(position).getDate()));
		groupViewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	
	class GroupViewHolder{
		public ListListView llvGroup;
		public TextView tvDate;
	}

}
