package com.elrador.NTUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Rounded white popup with the app name (large), version (small) and description, black on
 * white. Back closes it, as for any dialog.
 */
public class AboutDialog extends CustomDialog 
{
	public AboutDialog(Context context, String name, String version, String description)
	{
		super(context);
		setContentView(new AboutView(context, name, version, description));
	}
	
	/**
	 * The three labels stacked and centred. The size is fixed in the constructor from the screen
	 * width and the measured label heights.
	 */
	private class AboutView extends RoundedViewGroup
	{
		TextView nameLabel;
		TextView versionLabel;
		TextView descriptionLabel;
		
		int popupWidth, popupHeight, padding;
		
		public AboutView(Context context, String name, String version, String description)
		{
			super(context);
			
			boolean isTablet = Utils.isTablet(context);
			cornerRadius = Utils.convertDPToPixel(context, isTablet ? 20.0f : 10.0f);
			padding = Utils.convertDPToPixel(context, isTablet ? 16 : 10);
			
			// Tablets get 65% of the screen width and phones 80%, like the other popups.
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			popupWidth = (int) (isTablet ? size.x * 0.65f : size.x * 0.8f);
			
			nameLabel = createLabel(context, name, isTablet ? 34 : 26, Typeface.DEFAULT_BOLD);
			versionLabel = createLabel(context, version, isTablet ? 16 : 12, Typeface.DEFAULT);
			descriptionLabel = createLabel(context, description, isTablet ? 22 : 16, Typeface.DEFAULT);
			
			// Padding above, between and below the three labels
			popupHeight = padding * 4
					+ nameLabel.getMeasuredHeight()
					+ versionLabel.getMeasuredHeight()
					+ descriptionLabel.getMeasuredHeight();
		}
		
		/**
		 * Adds a centred black label and measures it once against the inner width, because
		 * onMeasure returns a fixed size and never measures the children.
		 */
		private TextView createLabel(Context context, String text, float textSizeDP, Typeface typeface)
		{
			TextView label = new TextView(context);
			label.setFocusable(false);
			label.setFocusableInTouchMode(false);
			label.setClickable(false);
			label.setText(text);
			label.setTextColor(Color.BLACK);
			label.setTypeface(typeface);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDP);
			label.setGravity(Gravity.CENTER);
			addView(label);
			
			int w = View.MeasureSpec.makeMeasureSpec(popupWidth - padding * 2, View.MeasureSpec.EXACTLY);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			label.measure(w, h);
			return label;
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			int y = padding;
			y = layoutLabel(nameLabel, y);
			y = layoutLabel(versionLabel, y);
			layoutLabel(descriptionLabel, y);
		}
		
		private int layoutLabel(TextView label, int y)
		{
			int bottom = y + label.getMeasuredHeight();
			label.layout(padding, y, popupWidth - padding, bottom);
			return bottom + padding;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The parent's specs are ignored.
			setMeasuredDimension(popupWidth, popupHeight);
		}
	}
}
