package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Field;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public MySwipeRefreshLayout(Context context) {
		super(context);
		init();
	}

	private Field mGroupFlagsField, flag_disallow_intercept;

	/**
	 * Looks up ViewGroup's hidden mGroupFlags and FLAG_DISALLOW_INTERCEPT fields. If the lookup
	 * fails, the fields stay null.
	 */
	private void init() {
		try {
			mGroupFlagsField = ViewGroup.class.getDeclaredField("mGroupFlags");
			flag_disallow_intercept = ViewGroup.class.getDeclaredField("FLAG_DISALLOW_INTERCEPT");
			mGroupFlagsField.setAccessible(true);
			flag_disallow_intercept.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sets ViewGroup's FLAG_DISALLOW_INTERCEPT through reflection and passes the request on to the parent.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean b) {
		// When the fields were found, the flag is written directly instead of calling super. If it
		// already matches b, this returns early and the parent is not told.
		if (mGroupFlagsField == null || flag_disallow_intercept == null) {
			super.requestDisallowInterceptTouchEvent(b);
			return;
		}
		try {
			int mGroupFlags = mGroupFlagsField.getInt(this);
			int FLAG_DISALLOW_INTERCEPT = flag_disallow_intercept.getInt(null);
			if (b == ((mGroupFlags & FLAG_DISALLOW_INTERCEPT) != 0)) {
				return;
			}
			if (b) {
				mGroupFlags |= FLAG_DISALLOW_INTERCEPT;
			} else {
				mGroupFlags &= ~FLAG_DISALLOW_INTERCEPT;
			}
			mGroupFlagsField.setInt(this, mGroupFlags);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// The parent is told only after this view's own flag has changed.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(b);
		}
	}

}
