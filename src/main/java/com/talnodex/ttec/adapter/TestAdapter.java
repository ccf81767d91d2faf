/*
 * Binds each Step's description into the message TextView of the dialog layout, one row per Step,
 * through the BaseAdapter layout, holder and bind hooks.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.Step;

import java.util.List;

public class TestAdapter extends BaseAdapter<TestAdapter.TestViewHolder, Step> {

    public TestAdapter(Context context, List<Step> list) {
        super(context, list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.dialog_layout;
    }

    @Override
    public TestViewHolder onCreateViewHolder(View view) {
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        Step step = mData.get(position);
        holder.tv_title.setText(step.getDescribe());
    }

    public class TestViewHolder extends ViewHolder {

        public TextView tv_title;

        public TestViewHolder(View view) {
            super(view);
            // In this layout the title is the view with id tvMsg.
            tv_title = (TextView) view.findViewById(R.id.tvMsg);
        }
    }
}
