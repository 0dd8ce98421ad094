/*
 * A Button base with no background and no click sound. It can dim itself while pressed, and
 * setEnabled is overridden to set a flag that the dimming listener respects.
 */
package com.elrador.NTUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class CustomButton extends Button 
{
	public boolean enabled = true;
	
	public CustomButton(Context context) 
	{ 
		super(context); 
		
		this.safeSetBackground(null);
		this.setSoundEffectsEnabled(false);
	}
	
	public void addAlphaListener()
	{
		this.addAlphaListener(0.3f);
	}

	/**
	 * The listener dims the view on press and restores it on release or cancel, but only while the
	 * enabled field is true. Returning false lets the button still handle the touch, so clicks
	 * keep working.
	 */
	public void addAlphaListener(final float alpha)
	{
        this.setOnTouchListener(new View.OnTouchListener() 
    	{       
        	@Override
        	public boolean onTouch(View v, MotionEvent event) 
            {
        		CustomButton button = (CustomButton) v;
        		if (button.enabled)
        		{
	                if (event.getAction() == MotionEvent.ACTION_DOWN)
	                {
	                	v.setAlpha(alpha);
	                }
	                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
	                {
	              	  v.setAlpha(1);
	                }
        		}
                return false;
            }
        
    	});
	}
	
	@SuppressLint("NewApi")
	public void safeSetBackground(Drawable d)
	{
		// On platforms without setBackground the call throws, so the deprecated
		// setBackgroundDrawable is tried. If that also fails, the error is ignored.
		try 
		{
			this.setBackground(d); 
		}
		catch (Throwable e) 
		{
			try 
			{
				this.setBackgroundDrawable(d);
			}
			catch (Throwable g) { }
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the field and the alpha change here. Disabled buttons show at 0.3 alpha.
		this.enabled = enabled;
		this.setAlpha(enabled?1:0.3f);
	}
}
