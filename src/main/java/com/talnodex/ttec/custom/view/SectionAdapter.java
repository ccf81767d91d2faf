package com.talnodex.ttec.custom.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Adapter of a sectioned list, shown by HeaderListView. The sections are laid out one after the
 * other as list rows: the section header (when hasSectionHeaderView) followed by the section's
 * rows. Header view types come first, the row type is the last one.
 */
public abstract class SectionAdapter extends BaseAdapter {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public abstract boolean hasSectionHeaderView(int section);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public abstract int getSectionHeaderViewTypeCount();

	public abstract int getSectionHeaderItemViewType(int section);

	/** Called when a row (not a section header) is clicked. */
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
	}

	private int rowsWithHeader(int section) {
		return numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
	}

	/** Section holding the given adapter position, or -1 past the end. */
	int getSection(int position) {
		int sections = numberOfSections();
		for (int section = 0; section < sections; section++) {
			int size = rowsWithHeader(section);
			if (position < size) {
				return section;
			}
			position -= size;
		}
		return -1;
	}

	/** Row inside its section of the given adapter position; -1 for a section header. */
	int getRowInSection(int position) {
		int sections = numberOfSections();
		for (int section = 0; section < sections; section++) {
			int size = rowsWithHeader(section);
			if (position < size) {
				return hasSectionHeaderView(section) ? position - 1 : position;
			}
			position -= size;
		}
		return -1;
	}

	boolean isSectionHeader(int position) {
		return getSection(position) != -1 && getRowInSection(position) == -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		int sections = numberOfSections();
		for (int section = 0; section < sections; section++) {
			count += rowsWithHeader(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int row = getRowInSection(position);
		return row == -1 ? null : getRowItem(getSection(position), row);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return getSectionHeaderViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			return getSectionHeaderItemViewType(getSection(position));
		}
		return getSectionHeaderViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSection(position);
		int row = getRowInSection(position);
		if (row == -1) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getRowView(section, row, convertView, parent);
	}
}
