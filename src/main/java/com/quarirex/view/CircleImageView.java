/*
 * ImageView that draws its image clipped to a centered circle and can add a stroked ring read from
 * the border_width and border_color attributes.
 */
package com.quarirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarirex.fmm.R;

/**
 * 圆形图片，可带边框
 */
public class CircleImageView extends ImageView {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// The default width of 0 turns the border off, and the color defaults to white.
		mBorderPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side gives the largest circle that fits.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// The clip is undone before the border is drawn, so the ring is not clipped.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderPaint.getStrokeWidth() > 0) {
			// Pulling the radius in by half the stroke keeps the ring inside the view: at 100px
			// wide with a 4px stroke, the circle has radius 48 and the stroke covers 46 to 50.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
		}
	}
}
