/*
 * Shows a full-width, focusable popup that lists the given texts through SigleChoiceAdapter, under
 * an optional title. Tapping a row closes the popup and then reports that row's position to the
 * caller's callback.
 */
package com.talnodex.ttec.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.SigleChoiceAdapter;

import java.util.List;

public class PopWindowUtil {

	/**
	 * The gavity value goes straight to showAtLocation with zero x and y offsets, relative to the
	 * window that holds parent; texts is handed to the adapter as given.
	 */
	public static void showSingleChoice(Context context,View parent,int gavity,String title,List texts, final OnSingleChoiceCallBack onSingleChoiceCallBack){
		View view = LayoutInflater.from(context).inflate(R.layout.layout_single_choice, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT,true);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		ImageView iv_title_line = (ImageView)view.findViewById(R.id.iv_title_line);
		// A null or empty title hides the title view with GONE, so it takes no space and the list
		// moves up.
		if(TextUtils.isEmpty(title)){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setText(title);
		}
	    ListView lv_single_choice = (ListView)view.findViewById(R.id.lv_single_choice);
	    SigleChoiceAdapter adapter = new SigleChoiceAdapter(context, texts);
	    lv_single_choice.setAdapter(adapter);
	    lv_single_choice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is dismissed before the callback runs, so the callback sees it already
				// closed.
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				if(onSingleChoiceCallBack!=null){
					onSingleChoiceCallBack.onSingleChoice(position);
				}
			}
		});
	    // Outside touch combined with a background drawable lets a tap outside the popup close it
	    // without a choice being made.
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, gavity, 0, 0);
	}
	
	/**
	 * Receives the zero-based list position of the tapped row; it is not called when the popup
	 * closes by any other means.
	 */
	public interface OnSingleChoiceCallBack{
		public void onSingleChoice(int position);
	}
}
