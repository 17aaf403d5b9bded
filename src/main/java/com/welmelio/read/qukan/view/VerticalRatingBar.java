/*
 * Draws one star path three times: with the empty paint, with the fill paint clipped to a band
 * that rises with the rating, then as an outline on top. onSizeChanged rebuilds the path and its
 * top and bottom for the new size, and onDraw uses them, so the path stays empty until the first
 * layout.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖向评分条: a star as large as fits the view, grey, filled yellow from its bottom up to the
 * rating.
 * 
 * @ClassName VerticalRatingBar
 */
public class VerticalRatingBar extends View {

	/**
	 * Filled fraction, 0 (empty) to 1 (full).
	 */
	private float mRating = 0;

	private Paint mEmptyPaint;
	private Paint mFillPaint;
	private Paint mOutlinePaint;
	private Path mStar = new Path();
	private float mStarTop;
	private float mStarBottom;

	public VerticalRatingBar(Context context) {
		this(context, null);
	}

	public VerticalRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mEmptyPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(Color.rgb(0xff, 0xc8, 0x00));
		mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOutlinePaint.setColor(Color.GRAY);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setRating(float rating) {
		mRating = rating;
		invalidate();
	}

	public float getRating() {
		return mRating;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Five outer and five inner points, the first one straight up, as large as fits the view
		// in a star's own proportions and centred: its unit-circle extent is x -0.951..0.951,
		// y -1..0.809.
		float right = (float) Math.cos(Math.PI / 10);
		float bottom = (float) Math.sin(Math.PI * 3 / 10);
		// The smaller fit wins; e.g. 100×100 px gives min(52.6, 55.3) = 52.6, so the star spans
		// the width and mStarTop is about 2.4.
		float scale = Math.min(w / (2 * right), h / (1 + bottom));
		mStarTop = (h - (1 + bottom) * scale) / 2;
		mStarBottom = mStarTop + (1 + bottom) * scale;
		mStar.reset();
		for (int i = 0; i < 10; i++) {
			double angle = Math.PI * i / 5 - Math.PI / 2;
			// Inner points at 0.45 of the outer radius set how deep the notches are.
			float radius = i % 2 == 0 ? 1f : 0.45f;
			float x = w / 2f + (float) Math.cos(angle) * radius * scale;
			// Adding 1 puts the top point at mStarTop, since the sine is -1 there.
			float y = mStarTop + ((float) Math.sin(angle) * radius + 1) * scale;
			if (i == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clamped, so a rating outside 0..1 draws as empty or full.
		float rating = Math.max(0, Math.min(mRating, 1));
		canvas.drawPath(mStar, mEmptyPaint);
		canvas.save();
		// The clip's top moves up from the star's bottom by the rating's share of its height; e.g.
		// 0.5 on a star from 2 to 98 starts the fill at 50.
		canvas.clipRect(0, mStarBottom - (mStarBottom - mStarTop) * rating, getWidth(), getHeight());
		canvas.drawPath(mStar, mFillPaint);
		canvas.restore();
		canvas.drawPath(mStar, mOutlinePaint);
	}
}
