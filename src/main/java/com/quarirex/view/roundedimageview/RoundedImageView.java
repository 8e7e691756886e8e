/*
 * ImageView that clips its image drawing to a rounded rectangle the size of the view, with the
 * radius taken from riv_corner_radius; when that is unset, the radius is 0 and corners are square.
 */
package com.quarirex.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarirex.fmm.R;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {
	private final float mCornerRadius;
	private final Path mClip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		// The path is rebuilt from the current size on every draw, so it follows resizes. Save and
		// restore keep the clip out of later drawing.
		mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mCornerRadius, mCornerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
