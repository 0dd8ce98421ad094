/*
 * Converts a hex colour string into a ColorStruct whose channels are scaled to 0–1.
 */
package com.elrador.NTUtils;

import android.graphics.Color;

public class ColorManager 
{
	public static ColorStruct colorStructFromHex(String hex)
	{
		String source = hex;
		// Even-length input gets a '#' prefix, so "FF0000" becomes "#FF0000", while "#FF0000"
		// stays unchanged.
		if (source.length() % 2 != 1) source = "#" + source;
		int color = Color.parseColor(source);
		float r = Color.red(color)   / 255.0f;
		float g = Color.green(color) / 255.0f;
		float b = Color.blue(color)  / 255.0f;
		float a = Color.alpha(color) / 255.0f;
		return new ColorStruct(r, g, b, a);
	}
}
