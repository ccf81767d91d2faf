/*
 * Shows search keywords as a list of one-line titles, one per SearchKeyword, through the
 * BaseAdapter layout, holder and bind hooks.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.SearchKeyword;

import java.util.List;

public class SearchKeywordAdapter extends BaseAdapter<SearchKeywordAdapter.KeywordViewHolder, SearchKeyword> {

    /**
     * Takes a raw List; each element is read back as a SearchKeyword at bind time, so other
     * element types fail there rather than here.
     */
    public SearchKeywordAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_keyword_list_item;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(View view) {
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, int position) {
        SearchKeyword item = mData.get(position);
        // Only the keyword text is bound; the row shows nothing else from the item.
        holder.tv_title.setText(item.getKeyword());
    }

    public class KeywordViewHolder extends ViewHolder {

        public TextView tv_title;

        public KeywordViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
