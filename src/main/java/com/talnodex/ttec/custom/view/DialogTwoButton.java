/*
 * Shows a styled dialog with one message line and two buttons, whose labels and click listeners
 * the caller sets through setMessage and the two button setters. The layout is installed once
 * through super.setContentView in the constructor, and every public setContentView overload
 * throws, so the view references looked up at construction always belong to the installed layout.
 */
package com.talnodex.ttec.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnodex.ttec.R;

public class DialogTwoButton extends Dialog{
	private TextView tvContent;
	private Button left,right;
	private Context context;
	/**
	 * The views must be looked up after super.setContentView, since findViewById searches only the
	 * installed content.
	 */
	public DialogTwoButton(Context context) {
		super(context,R.style.MyDialogStyle);
		super.setContentView(R.layout.give_up_layout);
		this.context = context;
		tvContent = (TextView) findViewById(R.id.tvContent);
		left = (Button) findViewById(R.id.btnCancel);
		right = (Button) findViewById(R.id.btnGiveUp);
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
