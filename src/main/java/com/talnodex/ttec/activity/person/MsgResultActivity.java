/*
 * Shows a message screen built from intent extras. onCreate calls initData before initViews
 * because the views are filled from the fields initData sets. When a date extra is present, the
 * layout switches from the source block to a message block that shows the text and the formatted
 * date.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnodex.ttec.R;

import java.text.SimpleDateFormat;

public class MsgResultActivity extends AppCompatActivity{
    private ImageButton ibBack,ibClose;
    private TextView tvTitle;
    private String title;
    private long date;
    private TextView tvDate,tvContent;
    private TextView tvInfo;
    private String msg;
    private TextView tvExtraInfo;
    private String msgExtra;
    private SimpleDateFormat sdf;
    private LinearLayout llSource;
    private RelativeLayout rlMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_result);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        msg = intent.getStringExtra("msg");
        msgExtra = intent.getStringExtra("msgExtra");
        // -1 marks "no date"; initViews checks the same sentinel.
        date = intent.getLongExtra("date",-1);
        title = intent.getStringExtra("title");
        // Falls back to a default title when none is passed.
        if (title==null){
            title="消息";
        }
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        // Only the close button is shown, and it simply finishes the activity.
        ibBack.setVisibility(View.GONE);
        ibClose = (ImageButton) findViewById(R.id.ibClose);
        ibClose.setVisibility(View.VISIBLE);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        tvInfo=(TextView) findViewById(R.id.tvInfo);
        // A null message leaves the text view's layout default.
        if (msg!=null){
            tvInfo.setText(msg);
        }
        tvExtraInfo = (TextView) findViewById(R.id.tvExtraInfo);
        if (msgExtra!=null){
            tvExtraInfo.setVisibility(View.VISIBLE);
            tvExtraInfo.setText(msgExtra);
        }
        // With a date, msg is shown again in tvContent and the date is formatted as
        // year-month-day, for example 1700000000000 becomes a yyyy-MM-dd string in the device time
        // zone; without a date these views are never bound.
        if (date!=-1) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            llSource = (LinearLayout) findViewById(R.id.llSource);
            rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
            llSource.setVisibility(View.GONE);
            rlMsg.setVisibility(View.VISIBLE);
            tvDate=(TextView)findViewById(R.id.tvDate);
            tvContent=(TextView)findViewById(R.id.tvContent);
            tvContent.setText(msg);
            tvDate.setText(sdf.format(date));
        }
    }
}
