/*
 * A ViewGroup that paints a solid backgroundColor clipped to a rounded rectangle of cornerRadius
 * pixels, then draws its children inside the same clip.
 */
package com.elrador.NTUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.ViewGroup;

public class RoundedViewGroup extends ViewGroup {

    public float cornerRadius = 10f;

    public int backgroundColor = Color.WHITE;

    public RoundedViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clip along rounded corners
        try {
            // If clipPath throws, drawing continues unclipped with square corners.
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        } catch (Exception e) {
            // We can't do better but hope
        }
        // The fill happens after clipping, so only the rounded area is painted when clipping
        // worked.
        canvas.drawColor(backgroundColor);
        super.dispatchDraw(canvas);
    }

    /**
     * No children are placed here; subclasses must lay out their own children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
