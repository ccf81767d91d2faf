/*
 * Shows a wealth explanation screen whose image can be saved to external storage. initData sets
 * the shared PIC_PATH and creates that folder, and initViews builds a popup menu shown at the
 * bottom of the screen. Tapping the image opens the popup; its save button writes the image view's
 * drawing cache to PIC_PATH plus "zxing.jpg", and its cancel button closes it.
 */
package com.talnodex.ttec.activity.person;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.utils.FileUtils;

import java.io.File;

/**
 * 财富值说明
 *
 */
public class WealthTipsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and set in initData, so it holds a value only once this screen has been created.
	 */
	public static String PIC_PATH;

	// 控件
	private ImageButton ibBack;
	private TextView tvTitle;

	private View parentView;
	private PopupWindow pop;
	private LinearLayout llPop;

	private ImageView ivImage;
	private File file = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because the popup is anchored to it when shown.
		parentView = inflater.inflate(R.layout.activity_wealth_tips, null);
		setContentView(parentView);

		initData();
		initViews();
	}

	private void initData() {
		PIC_PATH = Environment.getExternalStorageDirectory() + "/ftcPic/zxing/";
		file = new File(PIC_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("人民刀");

		pop = new PopupWindow(this);
		View view = inflater.inflate(R.layout.layout_zxing_menu, null);
		llPop = (LinearLayout) view.findViewById(R.id.llPop);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with the focusable and outside-touchable flags, lets
		// outside touches and the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		view.findViewById(R.id.btnSavePic).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);

		ivImage = (ImageView) findViewById(R.id.ivImage);
		ivImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.ivImage:
			// The slide-in animation is replayed on the popup's inner layout each time it opens.
			llPop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pic_menu_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btnCancel:
			pop.dismiss();
			break;
		case R.id.btnSavePic:
			// Enabling the cache makes getDrawingCache build a bitmap of the view; it is disabled
			// only after saving because disabling drops that bitmap.
			ivImage.setDrawingCacheEnabled(true);
			FileUtils.saveBitmap(ivImage.getDrawingCache(), (PIC_PATH + "zxing.jpg"));
			ivImage.setDrawingCacheEnabled(false);
			showToast("图片保存到" + PIC_PATH + "zxing.jpg");
			pop.dismiss();
			break;
		}
	}
}
