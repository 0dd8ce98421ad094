package com.elrador.NTUtils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Placeholder icons: the icon art is missing, so each type is one plain filled shape in the
 * paint's colour, most with a short word knocked out of it (cleared to transparent) so the buttons
 * can be told apart. Callers draw into offscreen bitmaps, where the cleared word shows through.
 * The caller's paint is copied, never changed.
 */
public class IconCanvasDrawer 
{
	public enum Type
	{
		UNDEFINIED,
		SETTINGS,
		GAMES,
		INFO,
		PADLOCK,
		TWITTER,
		SHARE,
		MUSIC,
		SOUNDS,
		TICK
	}
	
	public static void drawIcon(Canvas canvas, Paint paint, Type type, RectF rect)
	{
		if (type == Type.UNDEFINIED) return;
		
		Paint fill = new Paint(paint);
		fill.setStyle(Paint.Style.FILL);
		fill.setXfermode(null);
		fill.setPathEffect(null);
		
		float l = rect.left;
		float t = rect.top;
		float w = rect.width();
		float h = rect.height();
		float cx = rect.centerX();
		float cy = rect.centerY();
		Path path = new Path();
		
		switch (type)
		{
		case SETTINGS:
			// Octagon
			polygon(path, cx, cy, w / 2, h / 2, 8, 22.5f);
			canvas.drawPath(path, fill);
			knockOutWord(canvas, paint, "SET", cx, cy, w * 0.65f, h * 0.3f);
			break;
			
		case GAMES:
			// Rounded square
			canvas.drawRoundRect(rect, w * 0.2f, h * 0.2f, fill);
			knockOutWord(canvas, paint, "GAMES", cx, cy, w * 0.8f, h * 0.3f);
			break;
			
		case INFO:
			// Circle
			canvas.drawOval(rect, fill);
			knockOutWord(canvas, paint, "INFO", cx, cy, w * 0.7f, h * 0.3f);
			break;
			
		case TWITTER:
			// Triangle pointing up, the word in its wide lower part
			path.moveTo(cx, t);
			path.lineTo(l + w, t + h);
			path.lineTo(l, t + h);
			path.close();
			canvas.drawPath(path, fill);
			knockOutWord(canvas, paint, "TW", cx, t + h * 0.7f, w * 0.5f, h * 0.25f);
			break;
			
		case SHARE:
			// Diamond
			polygon(path, cx, cy, w / 2, h / 2, 4, 0f);
			canvas.drawPath(path, fill);
			knockOutWord(canvas, paint, "SHARE", cx, cy, w * 0.55f, h * 0.25f);
			break;
			
		case MUSIC:
			// Wide ellipse
			canvas.drawOval(new RectF(l, t + h * 0.15f, l + w, t + h * 0.85f), fill);
			knockOutWord(canvas, paint, "MUSIC", cx, cy, w * 0.7f, h * 0.25f);
			break;
			
		case SOUNDS:
			// Hexagon with points left and right
			polygon(path, cx, cy, w / 2, h / 2, 6, 0f);
			canvas.drawPath(path, fill);
			knockOutWord(canvas, paint, "FX", cx, cy, w * 0.6f, h * 0.3f);
			break;
			
		case PADLOCK:
			// Filled body with a stroked arch for the shackle
			canvas.drawRect(l + w * 0.15f, t + h * 0.45f, l + w * 0.85f, t + h, fill);
			float stroke = w * 0.12f;
			float shackleLeft = l + w * 0.3f;
			float shackleRight = l + w * 0.7f;
			float shackleTop = t + stroke / 2;
			float arcBottom = shackleTop + (shackleRight - shackleLeft);
			path.moveTo(shackleLeft, t + h * 0.5f);
			path.lineTo(shackleLeft, (shackleTop + arcBottom) / 2);
			path.arcTo(new RectF(shackleLeft, shackleTop, shackleRight, arcBottom), 180, 180);
			path.lineTo(shackleRight, t + h * 0.5f);
			Paint line = new Paint(fill);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(stroke);
			canvas.drawPath(path, line);
			break;
			
		case TICK:
			// Check mark
			path.moveTo(l + w * 0.05f, t + h * 0.55f);
			path.lineTo(l + w * 0.2f, t + h * 0.4f);
			path.lineTo(l + w * 0.4f, t + h * 0.6f);
			path.lineTo(l + w * 0.8f, t + h * 0.15f);
			path.lineTo(l + w * 0.95f, t + h * 0.3f);
			path.lineTo(l + w * 0.4f, t + h * 0.88f);
			path.close();
			canvas.drawPath(path, fill);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Regular polygon inside the ellipse of radii rx, ry, first corner at startAngle degrees from
	 * the right, going clockwise on screen.
	 */
	private static void polygon(Path path, float cx, float cy, float rx, float ry, int corners, float startAngle)
	{
		for (int i = 0; i < corners; i++)
		{
			double angle = Math.toRadians(startAngle + i * 360.0 / corners);
			float x = cx + (float)(rx * Math.cos(angle));
			float y = cy + (float)(ry * Math.sin(angle));
			if (i == 0) path.moveTo(x, y);
			else path.lineTo(x, y);
		}
		path.close();
	}
	
	/**
	 * Clears the word out of what is already drawn, centred on (cx, cy) and fitted inside
	 * maxWidth x maxHeight.
	 */
	private static void knockOutWord(Canvas canvas, Paint paint, String word, float cx, float cy, float maxWidth, float maxHeight)
	{
		Paint text = new Paint(paint);
		text.setStyle(Paint.Style.FILL);
		text.setPathEffect(null);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextAlign(Paint.Align.CENTER);
		text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		// Cap height is about 0.7 of the text size, so this fills maxHeight; then shrink to fit
		// the width.
		float size = maxHeight / 0.7f;
		text.setTextSize(size);
		float width = text.measureText(word);
		if (width > maxWidth) text.setTextSize(size * maxWidth / width);
		
		Rect bounds = new Rect();
		text.getTextBounds(word, 0, word.length(), bounds);
		// Baseline that puts the middle of the glyphs on cy
		canvas.drawText(word, cx, cy - (bounds.top + bounds.bottom) / 2f, text);
	}
}
