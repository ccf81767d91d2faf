/*
 * Lists arbitrary objects as single-choice rows, each labelled with the item's toString, through
 * the BaseAdapter layout, holder and bind hooks.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.R;

import java.util.List;

public class SigleChoiceAdapter extends BaseAdapter<SigleChoiceAdapter.KeywordViewHolder, Object> {

    public SigleChoiceAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_single_choice_list_item;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(View view) {
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, int position) {
        Object item = mData.get(position);
        // The label comes from toString, so the item's class decides the text and a null element
        // throws here.
        holder.tv_title.setText(item.toString());
    }

    public class KeywordViewHolder extends ViewHolder {

        public TextView tv_title;

        public KeywordViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
