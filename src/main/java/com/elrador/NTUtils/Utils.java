package com.elrador.NTUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;

public class Utils 
{
	/**
	 * True for large and xlarge screen layouts.
	 */
	public static boolean isTablet(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * dp times the display density, rounded. 10dp at density 3 gives 30 px.
	 */
	public static int convertDPToPixel(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	public static double radianToDegrees(double radians)
	{
		return radians * 180.0 / Math.PI;
	}
	
	/**
	 * Turns point 1 about point 2 counter-clockwise by angle degrees, with y pointing up: the same
	 * sense as glRotatef. Turning (0, 1) about the origin by 90 gives (-1, 0). The result is worked
	 * out before out is written, so out may be one of the sources.
	 */
	public static void rotatePoint1AroundPoint2(float x1, float y1, float x2, float y2, float angle, PointF out)
	{
		double rad = Math.toRadians(angle);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		float dx = x1 - x2;
		float dy = y1 - y2;
		float x = (float)(x2 + dx * cos - dy * sin);
		float y = (float)(y2 + dx * sin + dy * cos);
		out.x = x;
		out.y = y;
	}
}
