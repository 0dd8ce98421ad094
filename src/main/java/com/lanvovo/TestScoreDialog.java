/*
 * Debug dialog that shows the score image from BirdCanvas.createScoreImage in a red, title-less
 * container sized to 80% of the screen in each direction. The image view is stretched to fill the
 * whole container.
 */
package com.lanvovo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class TestScoreDialog extends Dialog {

    private class Image extends ViewGroup{

        ImageView imageview;

        public Image( Context context ){
            super(context);
            setBackgroundColor( Color.RED );

            Bitmap bitmap = BirdCanvas.createScoreImage( context, 2, 0, false );
            imageview = new ImageView( context );
            imageview.setImageBitmap(bitmap);
            addView( imageview );
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // The image fills the full bounds, using width r - l and height b - t.
            imageview.layout( 0, 0, r - l, b - t );
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Point size = new Point();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);

            // Ignores the specs: on a 1080 by 1920 display this measures 864 by 1536.
            setMeasuredDimension( (int) (size.x * .8f), (int) (size.y * .8f) );
        }
    }

    public TestScoreDialog( Context context ){
        super( context  );

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView( new Image( context ));

        Window window = getWindow();
        View v = window.getDecorView();
        // A transparent decor view leaves only the red container visible.
        v.setBackgroundResource( android.R.color.transparent );
    }
}
