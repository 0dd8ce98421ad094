package com.elrador.NTUtils;

import android.graphics.Color;

/**
 * A colour with float channels in 0..1. Shapes can share one instance, so changing its fields
 * recolours all of them.
 */
public class ColorStruct 
{
	public float r;
	public float g;
	public float b;
	public float a;
	
	public ColorStruct(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	
	/**
	 * ARGB int, each channel rounded from 0..255.
	 */
	public int color()
	{
		return Color.argb(Math.round(this.a*255), Math.round(this.r*255), Math.round(this.g*255), Math.round(this.b*255));
	}
	
	/**
	 * Returns a new colour with offset added to r, g and b, each kept within 0..1. Alpha is
	 * unchanged and this colour is left as it is.
	 */
	public ColorStruct addOffset(float offset)
	{
		return new ColorStruct(clamp(this.r + offset), clamp(this.g + offset), clamp(this.b + offset), this.a);
	}
	
	/**
	 * Copies the four channels in place, so anything sharing this object sees the new colour.
	 */
	public void copyFromColor(ColorStruct color)
	{
		this.r = color.r;
		this.g = color.g;
		this.b = color.b;
		this.a = color.a;
	}
	
	private static float clamp(float value)
	{
		return Math.max(0f, Math.min(1f, value));
	}
}
