/*
 * Wraps one local Bitmap with a getter and setter. It reads null until a bitmap is set.
 */
package com.talnodex.ttec.model;

import android.graphics.Bitmap;

/**
 * 本地图片实体类
 */
public class ImageItem {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
