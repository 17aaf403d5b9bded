package com.welmelio.read.qukan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖向评分条: a star stretched to the view's size, grey, filled yellow from the bottom up to the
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
		// Five outer and five inner points, the first one straight up, stretched so the star
		// touches all four edges: its unit-circle extent is x -0.951..0.951, y -1..0.809.
		float right = (float) Math.cos(Math.PI / 10);
		float bottom = (float) Math.sin(Math.PI * 3 / 10);
		mStar.reset();
		for (int i = 0; i < 10; i++) {
			double angle = Math.PI * i / 5 - Math.PI / 2;
			float radius = i % 2 == 0 ? 1f : 0.45f;
			float x = ((float) Math.cos(angle) * radius + right) / (2 * right) * w;
			float y = ((float) Math.sin(angle) * radius + 1) / (1 + bottom) * h;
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
		float rating = Math.max(0, Math.min(mRating, 1));
		canvas.drawPath(mStar, mEmptyPaint);
		canvas.save();
		canvas.clipRect(0, getHeight() * (1 - rating), getWidth(), getHeight());
		canvas.drawPath(mStar, mFillPaint);
		canvas.restore();
		canvas.drawPath(mStar, mOutlinePaint);
	}
}
