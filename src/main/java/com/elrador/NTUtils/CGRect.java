package com.elrador.NTUtils;

import android.graphics.RectF;

/**
 * RectF built from origin and size. x() and y() are the left and top edges.
 */
public class CGRect extends RectF 
{
	public CGRect()
	{
		super();
	}
	
	public static CGRect make(float x, float y, float width, float height)
	{
		CGRect rect = new CGRect();
		rect.set(x, y, x + width, y + height);
		return rect;
	}
	
	public float x()
	{
		return this.left;
	}
	
	public float y()
	{
		return this.top;
	}
}
