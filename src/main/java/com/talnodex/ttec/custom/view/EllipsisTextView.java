/*
 * Reports whether this view's text would overflow a width budget built from the caller-supplied
 * screen width and density factor. isOverFlowed measures each newline-separated line with the
 * view's paint, counts every line as at least one full screen width, and compares the sum with
 * four times the reduced screen width.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EllipsisTextView extends TextView {
	
	private Context mContext;
	private float densityDpi;
	private int screenWidth;
	public EllipsisTextView(Context context) {
		super(context);
		mContext = context;
	}

	public EllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}
	
	public void setDensityDpi(float dpi) {
		densityDpi = dpi;
	}
	
	public void setScreenWidth(int width) {
		screenWidth = width;
	}
	
	public boolean isOverFlowed(){
		boolean flag = false;

		int wM = View.MeasureSpec.makeMeasureSpec(mContext.getResources()
				.getDisplayMetrics().widthPixels,
				MeasureSpec.AT_MOST);
		int hM = View.MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		measure(wM, hM);
		

		// TextView.getPaint().measureText()方法计算的是一行文本的宽度,因此如果使用该方法计算多行文本的宽度时，会得到不正确的值。
		TextPaint paint = getPaint();
		String ss = getText().toString();
		// When the text ends in a newline, that newline is dropped.
		if( ss.endsWith("\n")){
			ss = ss.substring(0, ss.length()-1);
		}
		// Both setters must run first, or the budget is zero. Example: screenWidth 1080 and
		// densityDpi 3 give (1080 - 204) * 4 = 3504; three short lines sum to 3240 and fit, while
		// a fourth makes 4320 and overflows.
		float width = (screenWidth - 68 * densityDpi)*4;
		
		String[] strs = ss.split("\n");
		float desiredWidth = 0.0f;
		for (int i = 0; i < strs.length; i++) {
			float w = StaticLayout.getDesiredWidth(strs[i], paint);
			if( w < screenWidth) {
				desiredWidth+=screenWidth;
			}else{
				desiredWidth+=w;
			}
		}
		if (width < desiredWidth) {
			flag = true;
		}
		return flag;
	}
}
