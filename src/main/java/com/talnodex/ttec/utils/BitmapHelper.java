package com.talnodex.ttec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

	/**
	 * dp to whole pixels on this screen.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Id of the picture named name: a mipmap, else a drawable; 0 when neither exists.
	 */
	public static int getResource(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		return id;
	}

	/**
	 * Decodes the picture resource resId (as RGB_565, which needs half the memory).
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
