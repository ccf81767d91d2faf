/*
 * Shows a styled dialog with a title, a message and two buttons; the caller fills in the texts and
 * sets each button's label and click listener. The layout is installed once, through
 * super.setContentView in the constructor, and the public setContentView overloads throw, keeping
 * the view references looked up here valid.
 */
package com.talnodex.ttec.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnodex.ttec.R;

public class DownloadTipsDialog extends Dialog{
	private TextView tvContent, tvTitle;
	private Button left,right;
	private Context context;
	public DownloadTipsDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		super.setContentView(R.layout.download_tips_layout);
		this.context = context;
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		left = (Button) findViewById(R.id.btnCancel);
		right = (Button) findViewById(R.id.btnGiveUp);
	}
	/**
	 * Title and message are set independently; a field that is never set keeps the text the layout
	 * gives it.
	 */
	public void setTvTitle(CharSequence text){
		tvTitle.setText(text);
	}
	public void setMessage(CharSequence text){
		tvContent.setText(text);
	}
	/**
	 * 设置左按钮点击事件
	 * @param text
	 * @param l
	 * 
	 */
	public void setOnLetButtonClick(CharSequence text, android.view.View.OnClickListener l){
		left.setText(text);
		left.setOnClickListener(l);
	}
	/**
	 * 设置右按钮点击事件
	 * @param text
	 * @param l
	 */
	public void setOnRightButtonClick(CharSequence text, android.view.View.OnClickListener l){
		right.setText(text);
		right.setOnClickListener(l);
	}
	@Override
	public void setContentView(int layoutResID) {
		throw new RuntimeException("不能调用");
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		throw new RuntimeException("不能调用");
	}
	@Override
	public void setContentView(View view) {
		throw new RuntimeException("不能调用");
	}
	
	
}
