/*
 * Binds each circle activity record to a list row showing a category label and colour, its
 * description, a date range, a state label and a delete icon. Whether the viewer is the circle
 * master is fixed once in the constructor, from the configured user id and the circle's master id,
 * and it affects only whether delete is shown. Taps on a row and on delete are passed, with the
 * bound position, to an AdapterOperation set by the owner. With none set, taps do nothing.
 * Category 2 rows whose open period has not begun have their content collapsed.
 */
package com.talnodex.ttec.adapter.Circle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.BaseAdapter;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleManangeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CircleActivityListAdapter extends BaseAdapter<CircleActivityListAdapter.ActivityViewHolder, CircleManangeActivity> {
    /**
     * Pattern yyyy.MM.dd using the default locale and time zone. It is shared by all rows and used
     * only while binding.
     */
    private SimpleDateFormat simpleDateFormat;
    private Circle circle;
    private Long userId;
    private Boolean isMaster;
    /**
     * Optional callback receiver. It may be set or replaced at any time, because each listener
     * reads it when a tap happens rather than when the row is bound.
     */
    private AdapterOperation adapterOperation;
    public AdapterOperation getAdapterOperation() {
        return adapterOperation;
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    public CircleActivityListAdapter(Context context, List<CircleManangeActivity> data, Circle circle) {
        super(context, data);
        this.circle = circle;
        userId = ConfigInfo.getInstance().getUserId();
        // Both circle and the configured user id must be non-null here, or construction throws
        // NullPointerException. The result is not recomputed if the logged-in user changes later.
        isMaster = userId.equals(circle.getMasterUid());
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_circle_activity_item;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(View view) {
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, final int position) {
        CircleManangeActivity circleManangeActivity = mData.get(position);
        // Only category 1 gets the first label and colour. Every other value, including unexpected
        // ones, gets the second.
        if(circleManangeActivity.getCategory() == 1){
            holder.tv_type.setText("福利");
            holder.tv_type.setTextColor(Color.parseColor("#b490b9"));
        }else{
            holder.tv_type.setText("互动");
            holder.tv_type.setTextColor(Color.parseColor("#cc9eaf"));
        }
        holder.tv_content.setText(circleManangeActivity.getDescription());
        String time = "";
        // Category 1 formats startTime and endTime, while other categories format openStartTime
        // and openEndTime, joined by "~". Any exception while building the range leaves time as
        // the empty string, so the row shows no date instead of failing the bind.
        try {
            if(circleManangeActivity.getCategory()==1){
                time = simpleDateFormat.format(new Date(circleManangeActivity.getStartTime()))+"~"+simpleDateFormat.format(new Date(circleManangeActivity.getEndTime()));
            }else{
                time = simpleDateFormat.format(new Date(circleManangeActivity.getOpenStartTime()))+"~"+simpleDateFormat.format(new Date(circleManangeActivity.getOpenEndTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tv_date.setText(time);
        // A true boolend gets the first state label and colour; false gets the second.
        if(circleManangeActivity.getBoolend()){
            holder.tv_state.setText("进行中");
            holder.tv_state.setTextColor(Color.parseColor("#889f6f"));
        }else{
            holder.tv_state.setText("已结束");
            holder.tv_state.setTextColor(Color.parseColor("#996b7c"));
        }
        // The delete icon appears only for the master and only when boolend is false. Every branch
        // sets visibility explicitly because recycled holders keep the state from their previous
        // binding.
        if(isMaster){
            if(circleManangeActivity.getBoolend()){
                holder.iv_del.setVisibility(View.GONE);
            }else{
                holder.iv_del.setVisibility(View.VISIBLE);
            }
        }else{
            holder.iv_del.setVisibility(View.GONE);
        }
        // The listener captures the position from this bind, so rows must be rebound after
        // insertions or removals for callbacks to index the right item.
        holder.llActiveContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterOperation!=null){
                    adapterOperation.onItemClick(position);
                }
            }
        });

        // Only category 2 with an open start later than the current clock is hidden. The row stays
        // in the list and only its content container collapses. Binding again after the start time
        // has passed makes it visible.
        if(circleManangeActivity.getCategory()==2&&circleManangeActivity.getOpenStartTime()>System.currentTimeMillis()){
            holder.llActiveContent.setVisibility(View.GONE);
        }else{
            holder.llActiveContent.setVisibility(View.VISIBLE);
        }
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterOperation!=null){
                    adapterOperation.del(position);
                }
            }
        });
    }

    public class ActivityViewHolder extends BaseAdapter.ViewHolder{
        public TextView tv_type;
        public ImageView iv_del;
        public TextView tv_content;
        /**
         * Private, yet usable by the outer adapter because this is an inner class.
         */
        private LinearLayout llActiveContent;
        public TextView tv_date;
        public TextView tv_state;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            llActiveContent = (LinearLayout) itemView.findViewById(R.id.llActiveContent);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Implemented by the owner of the list. Both methods receive the adapter position captured at
     * bind time.
     */
    public interface  AdapterOperation{
        public void onItemClick(int position);
        public void del(int position);
    }
}
