/*
 * Draws a download indicator as four layers in a fixed order: a filled circle, a full ring, a
 * progress arc over the ring starting at the top, and centred text. Each setter stores its value
 * or colour on a field or paint and calls invalidate, so the next onDraw picks it up. Stroke width
 * and text size come from the screen density, read once in the constructor.
 */
package com.brabelor.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The floating download indicator: a filled circle inside a rim, a bar swept over the rim by the
 * progress (0-100), and a text in the middle.
 */
public class ProgressIndicator extends View {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;
	private int circleRadius = 0;
	private String text = "";

	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width is 6 dp in pixels; at density 2 this is 12 px, and the text size set below
		// becomes 36 px.
		float width = 6 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(3 * width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke is inset so the ring's outer edge touches the view edge instead of being
		// clipped by it.
		float inset = rimPaint.getStrokeWidth() / 2;
		RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		// The radius ends at the ring's inner edge minus circleRadius: a 100 px view with a 12 px
		// stroke gives bounds 6..94 and a radius of 44 - 6 - 0 = 38.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2 - inset - circleRadius, circlePaint);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Integer arithmetic: progress 50 sweeps 180 degrees, and 33 sweeps 118 because 11880 /
		// 100 truncates; the start angle -90 puts the arc's origin at the top.
		canvas.drawArc(bounds, -90, progress * 360 / 100, false, barPaint);
		// ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
		// the glyphs sit centred vertically on the middle.
		canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, before any
	 * paint is changed.
	 */
	public void setCircleColor(String color) {
		setCircleColor(Color.parseColor(color));
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setBarColor(String color) {
		setBarColor(Color.parseColor(color));
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setRimColor(String color) {
		setRimColor(Color.parseColor(color));
	}

	/**
	 * Space kept between the filled circle and the rim.
	 */
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		invalidate();
	}
}
