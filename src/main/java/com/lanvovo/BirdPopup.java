/*
 * Builds a popup that stacks a square bird face, a wrapped text, an optional button row and a
 * full-width close button, sized from the screen width like the other popups. onMeasure measures
 * the label and adds up the parts with three paddings, and onLayout walks down with a running y
 * over the same sizes, so the two must stay in step. Subclasses supply the row height, place the
 * row's buttons and decide what close does. setDesign recolours the parts after construction.
 */
package com.lanvovo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrador.NTUtils.CGRect;
import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.ColorManager;
import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.RoundedViewGroup;
import com.elrador.NTUtils.Utils;

/**
 * Popup with a bird face above a text, an optional row of buttons placed by the subclass, and a
 * close button at the bottom.
 */
public abstract class BirdPopup extends RoundedViewGroup {
	Face face;
	TextView label;
	CenteredTextButton closeButton;
	
	/**
	 * All in pixels and fixed in the constructor. On a 1080 px wide phone popupWidth is 864 and
	 * faceSize is 259 (259.2 rounded).
	 */
	int popupWidth, padding, faceSize, closeHeight;
	
	public BirdPopup(Context context, String text) {
		super(context);
		
		cornerRadius = Utils.convertDPToPixel(context, Settings.POPUP_CORNER_RADIUS);
		
		boolean isTablet = Utils.isTablet(context);
		Point size = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getSize(size);
		
		popupWidth = (int) (size.x * (isTablet ? 0.65f : 0.8f));
		padding = Utils.convertDPToPixel(context, isTablet ? 20 : 14);
		faceSize = Math.round(popupWidth * 0.3f);
		closeHeight = Utils.convertDPToPixel(context, isTablet ? 64 : 50);
		
		face = new Face(context);
		addView(face);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf");
		
		label = new TextView(context);
		label.setText(text);
		label.setTypeface(font);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 30 : 22);
		label.setGravity(Gravity.CENTER);
		addView(label);
		
		// The close button and the label share the font loaded from the assets above.
		closeButton = new CenteredTextButton(context, font, 0.4f, context.getResources().getString(R.string.close).toUpperCase(), 0);
		closeButton.addAlphaListener(0.8f);
		// A click plays the close sound, then hands over to the subclass's close, which decides
		// how the popup goes away.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.sharedInstance().playClose();
				close();
			}
		});
		addView(closeButton);
	}
	
	/**
	 * The text takes the main color; the close button is the variant with the background's color
	 * on it.
	 */
	public void setDesign(int backgroundColor, int mainColor, int variantColor, boolean darkBeak) {
		this.backgroundColor = backgroundColor;
		// The face wants a ColorStruct, so the int is written as eight hex digits with alpha
		// first: opaque red 0xFFFF0000 becomes "#ffff0000".
		face.color = ColorManager.colorStructFromHex(String.format("#%08x", mainColor));
		face.darkBeak = darkBeak;
		label.setTextColor(mainColor);
		closeButton.setBackgroundColor(variantColor);
		closeButton.textColor = backgroundColor;
		invalidate();
	}
	
	/**
	 * Height of the subclass's button row, 0 for none.
	 */
	public abstract int buttonHeight();
	
	/**
	 * Empty by default. A subclass with a row places its buttons here, given the row's top, the
	 * full popup width and the row height.
	 */
	public void layoutButton(int topOfButton, int width, int height) {}
	
	public abstract void close();
	
	/**
	 * Unbounded height lets a long text wrap onto more lines and grow the popup. It also leaves
	 * the measured size that onLayout reads back.
	 */
	private int labelHeight() {
		label.measure(MeasureSpec.makeMeasureSpec(popupWidth - padding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return label.getMeasuredHeight();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored. At density 2, with padding 28, face 259, label 120, no
		// row and close 100, the height is 84 + 259 + 120 + 0 + 100 = 563.
		setMeasuredDimension(popupWidth, padding * 3 + faceSize + labelHeight() + buttonHeight() + closeHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = padding;
		// Centred by integer halves: (864 - 259) / 2 = 302 and (864 + 259) / 2 = 561, still 259
		// wide.
		face.layout((popupWidth - faceSize) / 2, y, (popupWidth + faceSize) / 2, y + faceSize);
		y += faceSize + padding;
		
		// measured in onMeasure
		int labelHeight = label.getMeasuredHeight();
		label.layout(padding, y, popupWidth - padding, y + labelHeight);
		y += labelHeight + padding;
		
		// buttonHeight is called several times and must give the same value as in onMeasure, or
		// the close button falls outside the measured height.
		if (buttonHeight() > 0) {
			layoutButton(y, popupWidth, buttonHeight());
			y += buttonHeight();
		}
		// No side padding and nothing below it, so the close button spans the popup's full width
		// and sits on its bottom edge.
		closeButton.layout(0, y, popupWidth, y + closeHeight);
	}
	
	/**
	 * Draws the bird face over its whole laid-out square. color stays null until setDesign runs.
	 */
	class Face extends View {
		ColorStruct color = null;
		boolean darkBeak = false;
		
		public Face(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			BirdCanvas.drawBirdFace(canvas, CGRect.make(0, 0, getWidth(), getHeight()), color, darkBeak, false);
		}
	}
}
