/*
 * Builds a dialog with no title bar and a fullscreen window whose decor background is transparent.
 */
package com.elrador.NTUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog 
{
	public CustomDialog(Context context) 
	{
		super(context);

		// REMOVE WINDOW TITLE
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// FULLSCREEN WINDOW WITH TRANSPARENT BACKGROUND
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
	}
}
