/*
 * Draws the picture clipped to a circle centred in the padded area, after init sets centre-crop
 * scaling so the picture fills that area first.
 */
package com.cysatro.on_sho.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to a circle (avatars).
 */
public class CircleImageView extends ImageView {

	private final Path circle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// fill the circle with the picture
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return;

		// The diameter is the shorter side: a 200x120 content area gives radius 60, so a wide
		// picture loses its sides.
		float radius = Math.min(width, height) / 2f;
		circle.reset();
		circle.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, Path.Direction.CW);

		// Restoring to the saved count removes the clip, so whatever is drawn after this view is
		// not clipped.
		int saveCount = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
