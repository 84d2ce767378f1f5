/*
 * Draws a grey stroke one density-unit wide, with a dash pattern scaled to the screen density,
 * centred vertically in whatever height the layout gives the view.
 */
package com.sylazo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed horizontal line across the middle of the view.
 */
public class DashedLine extends View {

	private Paint paint = new Paint();

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFC8C8C8);
		paint.setStrokeWidth(density);
		// Dashes of 4 dp and gaps of 2 dp: at density 2.0 that is 8 px on and 4 px off, with a 2
		// px stroke.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 2 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2.0f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
