/*
 * Reuses RoundedImageView's centre-crop drawing. It narrows the draw area to the largest centred
 * square and sets the corner radius to half its side, which turns the rounded rectangle into a
 * circle.
 */
package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * ImageView that draws its image centre-cropped into a circle, for avatars.
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void getDrawRect(RectF out, float width, float height) {
		// For a 200x100 area the square side is 100, so the rect is (50, 0, 150, 100).
		float size = Math.min(width, height);
		out.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f);
	}

	@Override
	protected float getCornerRadius(RectF drawRect) {
		return drawRect.width() / 2f;
	}
}
