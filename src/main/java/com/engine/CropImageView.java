/*
 * Scales the drawable uniformly by the larger of the two fit ratios so it covers the padded area,
 * then shifts it by the offsets, and redoes this whenever the view size or the offsets change.
 */
package com.engine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// ---------------------------------------------------------------
// An ImageView that fills its bounds with its image, cropping what does not fit
// ---------------------------------------------------------------
public class CropImageView extends ImageView {

	private float mOffsetX = 0.5f;
	private float mOffsetY = 0.5f;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only in MATRIX mode does ImageView draw with the matrix set in updateMatrix; other scale
		// types ignore it.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Chooses which part stays visible when the image is cropped: 0 keeps the left/top edge,
	 * 1 the right/bottom edge.
	 */
	public void setOffset(float x, float y) {
		mOffsetX = x;
		mOffsetY = y;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// Without a drawable or an intrinsic size there is nothing to scale, and a zero size would
		// make the scale infinite.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 100×100 view and a 200×100 image give max(0.5, 1.0) = 1, so the image stays
		// 200 wide, and with offset 0.5 it moves by (100 − 200) × 0.5 = −50, cropping 50 pixels on
		// each side.
		float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) * mOffsetX,
				(viewHeight - drawable.getIntrinsicHeight() * scale) * mOffsetY);
		setImageMatrix(matrix);
	}
}
