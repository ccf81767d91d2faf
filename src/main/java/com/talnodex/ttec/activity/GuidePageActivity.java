/*
 * Shows five guide images in a GuideView and reveals the start button only on the last page.
 * Tapping start stores that the first entry is done through ConfigInfo, opens MainActivity and
 * finishes this screen so back does not return to it.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.view.GuideView;

public class GuidePageActivity extends BaseActivity {

	private GuideView ssv_pics;

	private TextView tv_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		
		ssv_pics = (GuideView) this.findViewById(R.id.ssv_pics);
		tv_start = (TextView) this.findViewById(R.id.tv_start);
		final int[] pics = new int[] { R.mipmap.img_guid_1, R.mipmap.img_guid_2, R.mipmap.img_guid_3, R.mipmap.img_guid_4, R.mipmap.img_guid_5 };
		ssv_pics.setImageUrls(pics);
		ssv_pics.setOnPageSelected(new GuideView.OnPageSelected() {
			
			@Override
			public void onPageSelected(int position) {
				// The button is hidden again when the user swipes back from the last page.
				if (position == pics.length - 1) {
					tv_start.setVisibility(View.VISIBLE);
				} else {
					tv_start.setVisibility(View.GONE);
				}
			}
		});
		tv_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigInfo.getInstance().saveFirstEnter(false);

				Intent intent=new Intent();
				intent.setClass(GuidePageActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}

}
