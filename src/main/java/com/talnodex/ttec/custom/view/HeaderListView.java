package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Sectioned list: an XListView showing a SectionAdapter, with the header of the section at the
 * top kept pinned over the list until the next section's header pushes it out. Refresh and
 * load-more are on until the caller changes them. It fills its parent.
 */
public class HeaderListView extends FrameLayout implements AbsListView.OnScrollListener {

	private final XListView listView;
	private final FrameLayout pinnedHolder;
	private SectionAdapter adapter;
	private View pinnedHeader;
	private int pinnedSection = -1;
	private int pinnedType = -1;

	public HeaderListView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = new XListView(context);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pinnedHolder = new FrameLayout(context);
		pinnedHolder.setVisibility(View.GONE);
		addView(pinnedHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		listView.setOnScrollListener(this);
	}

	public XListView getListView() {
		return listView;
	}

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void setAdapter(SectionAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Section contents may have changed: the pinned header is rebuilt on the next scroll.
				pinnedSection = -1;
			}

			@Override
			public void onInvalidated() {
				pinnedSection = -1;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int adapterPosition = position - listView.getHeaderViewsCount();
				int row = HeaderListView.this.adapter.getRowInSection(adapterPosition);
				if (row != -1) {
					HeaderListView.this.adapter.onRowItemClick(parent, view,
							HeaderListView.this.adapter.getSection(adapterPosition), row, id);
				}
			}
		});
	}

	public void setXListViewListener(XListView.IXListViewListener listener) {
		listView.setXListViewListener(listener);
	}

	public void hideFooderView() {
		listView.hideFooderView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int position = firstVisibleItem - listView.getHeaderViewsCount();
		int section = (adapter == null || position < 0 || position >= adapter.getCount())
				? -1 : adapter.getSection(position);
		if (section == -1 || !adapter.hasSectionHeaderView(section)) {
			// The list headers (refresh header, caller's header) are on top: nothing is pinned.
			pinnedHolder.setVisibility(View.GONE);
			pinnedSection = -1;
			return;
		}
		if (section != pinnedSection) {
			int type = adapter.getSectionHeaderItemViewType(section);
			View header = adapter.getSectionHeaderView(section, type == pinnedType ? pinnedHeader : null,
					pinnedHolder);
			if (header != pinnedHeader) {
				pinnedHolder.removeAllViews();
				pinnedHolder.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			pinnedHeader = header;
			pinnedType = type;
			pinnedSection = section;
		}
		pinnedHolder.setVisibility(View.VISIBLE);
		// The next section's header pushes the pinned one up as it reaches it.
		float offset = 0;
		View next = view.getChildAt(1);
		if (next != null && position + 1 < adapter.getCount() && adapter.isSectionHeader(position + 1)) {
			offset = Math.min(0, next.getTop() - pinnedHolder.getHeight());
		}
		pinnedHolder.setTranslationY(offset);
	}
}
