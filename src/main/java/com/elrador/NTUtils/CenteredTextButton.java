/*
 * Draws one line of text centred over the base button, sizing the text from the view height on
 * every draw. Subclasses can override updateOffsetCallback to read the measured bounds and set
 * textOffsetX before the text is drawn.
 */
package com.elrador.NTUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CenteredTextButton extends CustomButton 
{
	public Typeface font = null;
	public float textRatio = 1;
	public String text = "";
	public int textColor = Color.TRANSPARENT;
	public int textOffsetX = 0;
	Rect bounds;
	Paint paint;
	
	//------------------------------------------
	
	public CenteredTextButton(Context context, Typeface _font, float _textRatio, String _text, int _textColor) 
	{ 
		super(context); 
		this.font = _font;
		this.textRatio = _textRatio;
		this.text = _text;
		this.textColor = _textColor;
		this.bounds = new Rect();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	//------------------------------------------
	
	public Paint getButtonPaint() { return this.paint; }
	
	//------------------------------------------
	
	@Override
    protected void onDraw(Canvas canvas) 
    {
		super.onDraw(canvas);
		
		this.paint.setColor(this.textColor);
		this.paint.setTypeface(this.font);
		// The text size follows the height, so a 100 px tall button with textRatio 0.5 gets 50 px
		// text.
		float textSize = canvas.getHeight() * this.textRatio;
		this.paint.setTextSize(textSize);
		this.paint.getTextBounds(this.text, 0, this.text.length(), this.bounds);
		this.paint.setTextAlign(Paint.Align.CENTER);
		int textHeight = (this.bounds.bottom-this.bounds.top);
		
		// This runs after measuring and before drawing, so an override that changes textOffsetX
		// takes effect in this same frame.
		this.updateOffsetCallback(bounds, textSize);
		
		// Centre alignment makes x the text's midpoint, and only half of textOffsetX is applied.
		// Adding half the glyph height to the vertical centre moves the baseline down so the text
		// sits roughly centred.
		canvas.drawText(this.text, (canvas.getWidth()/2)+(this.textOffsetX/2), (canvas.getHeight()/2)+(textHeight/2), this.paint);
    }
	
	public void updateOffsetCallback(Rect bounds, float textSize){}
}
