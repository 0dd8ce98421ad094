// Stand-in for the Google Play services +1 button (com.google.android.gms.plus.PlusOneButton):
// a plain red rounded box with "+1" in it that keeps the URL it is given. It measures to a fixed
// 50dp x 32dp whatever it is asked.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class PlusOneButton extends View {
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	int annotation;
	int size;
	String url;
	int activityRequestCode;

	public PlusOneButton(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		boxPaint.setColor(Color.parseColor("#dd4b39"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(16 * density);
	}

	public void setAnnotation(int annotation) {
		this.annotation = annotation;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void initialize(String url, int activityRequestCode) {
		this.url = url;
		this.activityRequestCode = activityRequestCode;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller passes raw pixels, not specs, so they are ignored.
		setMeasuredDimension(Math.round(50 * density), Math.round(32 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		float r = 4 * density;
		canvas.drawRoundRect(rect, r, r, boxPaint);
		// Centres the text on its ascent/descent box.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText("+1", getWidth() / 2f, y, textPaint);
	}
}
