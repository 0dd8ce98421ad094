/*
 * Draws an icon of iconType in a centred square, either straight onto the view canvas or through a
 * fresh offscreen bitmap that is then copied onto it.
 */
package com.elrador.NTUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class IconButton extends CustomButton 
{
	public int iconColor = Color.WHITE;
	public IconCanvasDrawer.Type iconType = IconCanvasDrawer.Type.UNDEFINIED;
	public float iconScale = 1f;
	RectF rect = new RectF();
	public boolean useBitmap = false;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	//------------------------------------------
	
	public IconButton(Context context) { super(context); }
	
	//------------------------------------------
	
	@Override
    protected void onDraw(Canvas canvas) 
    {
		super.onDraw(canvas);
		
		Canvas iconCanvas = canvas;
		Bitmap iconBitmap = null;
		if (this.useBitmap)
		{
			// A new full-size ARGB bitmap is allocated on every draw while useBitmap is set.
			iconBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			iconCanvas = new Canvas(iconBitmap);
		}
		
		this.paint.setColor(this.iconColor);
		
		// The square's side is the shorter dimension times iconScale. For a 200×100 view at scale
		// 0.8 the side is 80, giving left 60, top 10, right 140 and bottom 90.
		float iconSize = Math.min(iconCanvas.getWidth(), iconCanvas.getHeight())*this.iconScale;
		float top = (iconCanvas.getHeight()-iconSize)/2;
		float left = (iconCanvas.getWidth()-iconSize)/2;
		float right = iconCanvas.getWidth()-left;
		float bottom = iconCanvas.getHeight()-top;
		rect.set(left, top, right, bottom);
		IconCanvasDrawer.drawIcon(iconCanvas, this.paint, this.iconType, this.rect);
		
		if (this.useBitmap) canvas.drawBitmap(iconBitmap, 0, 0, this.paint);
    }
}
