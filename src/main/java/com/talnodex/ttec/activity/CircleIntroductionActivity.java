/*
 * Shows an image loaded from a drawable resource found by name, with a back button. Both the
 * button and the back key close the screen with a canceled result.
 */
package com.talnodex.ttec.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.BitmapHelper;

/**
 * 食友圈识别二维码图片
 * 
 */
public class CircleIntroductionActivity extends BaseActivity {

	private ImageButton ib_go_back; // 返回按钮
	private TextView tv_1;
	private ImageView ivSaomang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_introduction_pic);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		ivSaomang = (ImageView) findViewById(R.id.ivSaomang);
		// The resource is looked up by its name at runtime rather than through a generated id.
		Bitmap image = BitmapHelper.readBitMap(this,
				BitmapHelper.getResource("sg_smquanzi", this));
		ivSaomang.setImageBitmap(image);

		ib_go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Always reports canceled, so the caller never receives data from this screen.
		setResult(RESULT_CANCELED);
		finish();
	}

}
