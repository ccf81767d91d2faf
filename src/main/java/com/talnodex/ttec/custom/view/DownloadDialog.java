/*
 * Shows a styled download-progress dialog with a name, a progress bar, a progress text and a
 * file-length text, each set on its own by the caller. Both buttons and the divider image start
 * hidden, and the button setters change only label and listener, so the buttons stay hidden until
 * their visibility is changed. The layout is fixed at construction, and the public setContentView
 * overloads throw.
 */
package com.talnodex.ttec.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnodex.ttec.R;

public class DownloadDialog extends Dialog{
	private Button left,right;
	private Context context;
	private TextView tvName, tvProgress, tvFileLength;
	private ProgressBar progressBar;
	private ImageView tvLine;
	public DownloadDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		super.setContentView(R.layout.layout_dowload);
		this.context = context;
		left = (Button) findViewById(R.id.btnCancel);
		tvLine = (ImageView) findViewById(R.id.tvLine);
		right = (Button) findViewById(R.id.btnGiveUp);
		tvName = (TextView) findViewById(R.id.tvName);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvFileLength = (TextView) findViewById(R.id.tvFileLength);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// GONE rather than INVISIBLE, so the hidden buttons and divider take no space in the
		// layout.
		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		tvLine.setVisibility(View.GONE);
	}
	public void setName(CharSequence text){
		tvName.setText(text);
	}
	/**
	 * Sets the bar's upper bound; with a max of 2048, setProgressBar(1024) fills half the bar.
	 * Neither call updates tvProgress or tvFileLength, so the caller keeps the texts in step with
	 * the bar.
	 */
	public void setProgressMax(int length){
		progressBar.setMax(length);
	}
	public void setProgressBar(int progress){
		progressBar.setProgress(progress);
	}
	public void setTvProgress(CharSequence text){
		tvProgress.setText(text);
	}
	public void setTvFileLength(CharSequence text){
		tvFileLength.setText(text);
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
	public void hideRightButton(){
		tvLine.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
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
