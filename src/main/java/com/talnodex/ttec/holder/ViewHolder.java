/*
 * Holds a row's image view and delete button for reuse.
 */
package com.talnodex.ttec.holder;

import android.widget.ImageButton;
import android.widget.ImageView;

public class ViewHolder {

	public ImageView ivImage;
	public ImageButton ibDeleteImage;
}
