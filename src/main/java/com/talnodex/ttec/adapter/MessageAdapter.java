/*
 * Lists system messages. Each row shows a styled bracketed label followed by the message text,
 * plus an unread marker when the message has not been read. Rows are built through the BaseAdapter
 * layout, holder-creation and bind hooks.
 */
package com.talnodex.ttec.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.MsgInfo;

import java.util.List;

public class MessageAdapter extends BaseAdapter<MessageAdapter.MessageViewHolder, MsgInfo> {

    public MessageAdapter(Context context, List<MsgInfo> data) {
        super(context, data);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_msg_message_item;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(View view) {
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MsgInfo msgInfo = this.mData.get(position);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("【系统消息】");
        int end = stringBuilder.length();
        // The span runs only from 0 to the label's length, so the message text appended after it
        // keeps the TextView's own style.
        stringBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.content_style),
                0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // If the content splits on a triple newline into exactly two parts, only the first part is
        // shown; otherwise the full content is shown. For example, "Hello\n\n\nDetails" shows
        // "Hello".
        stringBuilder.append(msgInfo.getContent().split("\n\n\n").length==2? msgInfo.getContent().split("\n\n\n")[0]:msgInfo.getContent());
        holder.tvMessage.setText(stringBuilder);
        // A readState of 0 means unread and shows the marker; any other value hides it.
        if(msgInfo.getReadState()==0){
            holder.noRead.setVisibility(View.VISIBLE);
        }else{
            holder.noRead.setVisibility(View.GONE);
        }
    }

    public class MessageViewHolder extends ViewHolder {

        public TextView tvMessage;
        public TextView noRead;

        public MessageViewHolder(View view) {
            super(view);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            noRead = (TextView) view.findViewById(R.id.noRead);
        }
    }
}
