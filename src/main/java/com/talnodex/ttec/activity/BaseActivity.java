/*
 * Base for the app's screens. It removes the title bar and gives subclasses a shared inflater, the
 * user id read once at creation and the image loader singleton. It also offers a reusable,
 * non-cancelable message dialog placed near the top of the screen, toasts, and a network check.
 */
package com.talnodex.ttec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.NetworkUtil;
import com.talnodex.ttec.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	
	private Dialog dialog; // 提示层
	
	private TextView dialogMsg; // 提示消息
	
	protected ImageLoader imageLoader; //加载图片
	
	/**
	 * Read once in onCreate and not refreshed afterwards.
	 */
	protected Long userId;
	
	public LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call setContentView after this super call, since requestWindowFeature
		// below must run before content is set.
		super.onCreate(savedInstanceState);
		// 禁用标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		inflater = LayoutInflater.from(this);
		// 引用管理对象设置值
		userId = ConfigInfo.getInstance().getUserId();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 提示层
	 * 
	 * @param msg 显示数据
	 */
	@SuppressWarnings("deprecation")
	protected void createDialog(String msg) {
		// The dialog and its view are built once; later calls only replace the text.
		if (dialog == null) {
			// 使用DisplayMetrics获取屏幕像素
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			float density = dm.density;
			
			// 引用提示层对象
			View view = inflater.inflate(R.layout.dialog_layout, null);
			dialogMsg = (TextView) view.findViewById(R.id.tvMsg);
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.TOP);
			WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// verticalMargin is a fraction of screen height; with density 3 and height 1920 it is
			// 110*2*3/3/1920 = 220/1920, about 0.115.
			params.verticalMargin = 110 * 2 * density / 3 / screenHeight;
			dialogWindow.setAttributes(params);
			
			
		}
		dialogMsg.setText(msg);
		// Repeated calls while it is visible only change the message.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 取消提示层
	 */
	protected void dismissDialog() {
		// Does nothing if createDialog was never called.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	protected void showToast(String msg){
		ToastUtil.showToast(this, msg);
	}
	
	protected boolean isNetWorkAvailable(){
    	return NetworkUtil.isNetworkAvailable(BaseActivity.this);
    }
}
