/*
 * Collects a name for a circle activity and passes it on to the benefits-content screen. The
 * CircleActivity arrives in the intent extra "circleActivity". When the trimmed name is not empty,
 * it becomes that object's title, and the same object is sent onward under the same key to
 * CircleBenefitsContentActivity.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.model.CircleActivity;

public class CircleBenefitsNameActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvTitle;
    private ImageButton ibBack;
    private EditText etBenefits;
    private Button btnNext;
    private CircleActivity circleActivity;
    private String actiName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_benefits);
        initData();
        initViews();
    }

    private void initViews() {
        ibBack = (ImageButton)findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.circle_benefits);
        btnNext = (Button)findViewById(R.id.btnBenefits);
        btnNext.setOnClickListener(this);
        etBenefits = (EditText)findViewById(R.id.etBenefits);
    }

    private void initData() {
        // Read before initViews, so the object is in place before any click can arrive. A launch
        // without this extra leaves the field null.
        circleActivity = (CircleActivity) getIntent().getSerializableExtra("circleActivity");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBenefits:
                // Trimming means input made only of spaces counts as empty. In that case the tap
                // does nothing and shows no message.
                actiName = etBenefits.getText().toString().trim();
                if (!"".equals(actiName)) {
                    Intent intent = new Intent(this, CircleBenefitsContentActivity.class);
                    circleActivity.setTitle(actiName);
                    intent.putExtra("circleActivity",circleActivity);
                    // This screen is not finished, so backing out of the next screen returns here
                    // with the typed name still in the field.
                    startActivity(intent);
                }
                break;
            case R.id.ibBack:
                finish();
                break;
        }
    }

}
