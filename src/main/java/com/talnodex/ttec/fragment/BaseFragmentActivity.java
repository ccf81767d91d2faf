/*
 * Base activity that, at creation, records the screen size and density, copies the density into
 * Constants, and caches a layout inflater and the stored user id. It also offers helpers for a
 * non-cancelable progress dialog pinned near the top, toasts and network checks. createDialog uses
 * the inflater set in onCreate, so it only works after onCreate has run. Each createDialog call
 * replaces the dialog field, so dismissDialog closes only the most recently created dialog.
 */
package com.talnodex.ttec.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.utils.NetworkUtil;
import com.talnodex.ttec.utils.ToastUtil;

/**
 * Base class for all Activities has a dialog and computes the screen
 * resolution.
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Read from ConfigInfo once in onCreate, so a later change there is not seen by an activity
     * that is already running.
     */
    protected Long userId;
    protected float densityDpi;
    /**
     * Display height and width in pixels, captured once in onCreate.
     */
    protected int h, w;
    private Dialog dialog;
    public LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        h = getWindowManager().getDefaultDisplay().getHeight();
        w = getWindowManager().getDefaultDisplay().getWidth();
        densityDpi = dm.density;
        // Static copy that code without an activity reference can read; onCreate of each subclass
        // overwrites it.
        Constants.densityDpi = densityDpi;
        inflater = LayoutInflater.from(this);
        userId = ConfigInfo.getInstance().getUserId();

    }

    protected void createDialog(String msg) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        float densityDpi = dm.density;

        View view = inflater.inflate(R.layout.dialog_layout, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Vertical margin is a fraction of the window height, so it is scaled by density and
        // divided by the height in pixels; for example, density 3.0 and h 1920 give 220*3/3/1920,
        // about 0.115, which puts the dialog roughly 11% down from the top.
        lp.verticalMargin = 220 * densityDpi / 3 / h;
        window.setAttributes(lp);
        dialog.show();

    }

    protected void createDialog(String title, String msg, String positive,
            String negative) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        float densityDpi = dm.density;

        View view = inflater.inflate(R.layout.dialog_layout, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.verticalMargin = 220 * densityDpi / 3 / h;
        window.setAttributes(lp);
        dialog.show();

    }

    protected void dismissDialog() {
        // The guard covers calls made before any dialog has been created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    protected boolean isNetWorkAvailable() {
        return NetworkUtil.isNetworkAvailable(this);
    }

}
