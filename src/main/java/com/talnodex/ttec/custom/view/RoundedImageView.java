/*
 * onDraw replaces ImageView's own drawing, so scaleType is ignored. It paints the drawable through
 * a BitmapShader onto a rounded rect inside the padding. Subclasses choose the area through
 * getDrawRect and the radius through getCornerRadius, as CircleImageView does. toBitmap rasterises
 * drawables that are not bitmaps and caches the result by drawable identity, so repeated draws
 * reuse it.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

	/**
	 * The radius is in dp; getCornerRadius turns it into pixels by the screen density.
	 */
	private static final int CORNER_RADIUS = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	private Drawable shaderDrawable;
	private Bitmap shaderBitmap;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Area the image is drawn into. */
	protected void getDrawRect(RectF out, float width, float height) {
		out.set(0, 0, width, height);
	}

	protected float getCornerRadius(RectF drawRect) {
		return CORNER_RADIUS * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// The size excludes padding. The rect is shifted by the left and top padding once
		// getDrawRect has filled it.
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or the content area has no room.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, (int) width, (int) height);
		if (bitmap == null) {
			return;
		}
		getDrawRect(rect, width, height);
		rect.offset(getPaddingLeft(), getPaddingTop());
		// Centre crop: scale the bitmap to cover the rect and centre it.
		float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
		// Example: a 100x100 rect and a 200x100 bitmap give scale max(0.5, 1) = 1. The x shift is
		// 50 − 100 = −50 and the y shift is 0, so the middle 100 px of the width are shown.
		matrix.setScale(scale, scale);
		matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2f,
				rect.centerY() - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats the edge pixels if the scaled bitmap ever falls short of the rect.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float radius = getCornerRadius(rect);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	/** The drawable's bitmap; other drawables are drawn once into a bitmap of their own. */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cached bitmap serves only the same drawable; a new drawable is rasterised again and
		// replaces the cache.
		if (drawable == shaderDrawable && shaderBitmap != null) {
			return shaderBitmap;
		}
		// Drawables without an intrinsic size, which report zero or below, are rasterised at the
		// view's content size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and put back, so the ImageView's own placement of it is
		// left as it was.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		shaderDrawable = drawable;
		shaderBitmap = bitmap;
		return bitmap;
	}
}
