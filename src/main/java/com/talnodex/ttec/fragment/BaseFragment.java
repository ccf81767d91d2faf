package com.talnodex.ttec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.NetworkUtil;
import com.talnodex.ttec.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the tab and page fragments. Each view creation inflates getContentLayout() and then
 * runs initView, initEvent and initData in that order. It also keeps the user id, the image
 * loader and its own top-aligned tip dialog, like BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

	protected View contentView;

	protected Long userId;

	protected ImageLoader imageLoader;

	private Dialog dialog; // 提示层

	private TextView dialogMsg; // 提示消息

	protected abstract int getContentLayout();

	protected abstract void initView();

	protected abstract void initEvent();

	protected abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userId = ConfigInfo.getInstance().getUserId();
		imageLoader = ImageLoader.getInstance();
		contentView = inflater.inflate(getContentLayout(), container, false);
		// initView finds the views that initEvent and initData use; initEvent builds what initData needs.
		initView();
		initEvent();
		initData();
		return contentView;
	}

	/**
	 * 提示层
	 * 
	 * @param msg 显示数据
	 */
	@SuppressWarnings("deprecation")
	protected void createDialog(String msg) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (dialog == null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
			dialogMsg = (TextView) view.findViewById(R.id.tvMsg);
			dialog = new Dialog(activity, R.style.dialog);
			dialog.setContentView(view);
			// Not cancelable, so callers must call dismissDialog.
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.TOP);
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.verticalMargin = 110 * 2 * dm.density / 3 / screenHeight;
			dialogWindow.setAttributes(params);
		}
		dialogMsg.setText(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 取消提示层; the dialog is the fragment's own, so this works after the fragment has left its activity.
	 */
	protected void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void showToast(String msg) {
		if (getActivity() != null) {
			ToastUtil.showToast(getActivity(), msg);
		}
	}

	protected boolean isNetWorkAvailable() {
		return getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity());
	}
}
