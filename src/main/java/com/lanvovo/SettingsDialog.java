/*
 * Shows a settings popup of toggle tiles for music, sound effects and the Twitter login, plus a
 * games sign-in tile when Settings.LEADERBOARD_ENABLED is set. Each tile draws its icon and, while
 * on, a tick at its right edge. A click flips state held in the singleton managers, then re-reads
 * that state to set the tiles, so the tiles always mirror the managers rather than keeping their
 * own truth. The dialog registers as a GameCenterManager listener when built and unregisters in
 * onStop, so sign-in results that arrive later can refresh the games tile.
 */
package com.lanvovo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.elrador.NTUtils.CustomDialog;
import com.elrador.NTUtils.IconCanvasDrawer;
import com.elrador.NTUtils.RoundedViewGroup;
import com.elrador.NTUtils.Utils;

public class SettingsDialog extends CustomDialog implements GameCenterManager.Listener{

    Popup popup;

    /**
     * One square-iconed tile. The on flag decides whether the tick is drawn, and the two line
     * flags choose which 1dp separators it paints so that adjacent tiles do not double their
     * borders.
     */
    private class Item extends View{

        IconCanvasDrawer.Type iconType;
        int color;
        float iconScale;
        RectF rect = new RectF();
        private boolean on = true;
        Paint paint;

        public boolean drawTopLine = true;
        public boolean drawLeftLine = true;

        public Item( Context context, IconCanvasDrawer.Type iconType, int color, float iconScale){
            super( context );
            setSoundEffectsEnabled(false);
            this.iconType = iconType;
            this.color = color;
            this.iconScale = iconScale;
            paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);


            // The icon and tick are composed on an offscreen bitmap the size of the canvas, which
            // is then copied onto the canvas in a single draw.
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            paint.setColor( color );
            // The icon sits in a height-by-height square at the left and is centred inside it:
            // with height 200 and iconScale .55, s is 110 and both offsets are 45, giving the rect
            // 45..155.
            float s = canvas.getHeight() * iconScale;

            float offX = (canvas.getHeight() - s) / 2.f;
            float offY = (canvas.getHeight() - s) / 2.f;

            rect.set(offX, offY, offX + s, offY + s);
            IconCanvasDrawer.drawIcon( c, paint, iconType, rect);

            if( on ){
                paint.setColor( Color.BLACK );

                s = canvas.getHeight() * .4f;
                offX = (canvas.getHeight() - s) / 2.f;
                offY = (canvas.getHeight() - s) / 2.f;
                // The tick is 40% of the height and mirrors the icon's margin from the right edge:
                // with height 200 it is 80 wide, the margin is 60, and offX is width - 140.
                offX = getWidth() - offX - s;
                rect.set(offX, offY, offX + s, offY + s);
                IconCanvasDrawer.drawIcon( c, paint, IconCanvasDrawer.Type.TICK, rect);
            }

            // The separator lines are drawn after the bitmap so they stay on top of the icon and
            // tick.
            canvas.drawBitmap(bitmap, 0, 0, paint);

            if( drawTopLine || drawLeftLine){

                int lineH = Utils.convertDPToPixel( getContext(), 1 );
                paint.setColor( Color.parseColor( "#dddddd") );

                if( drawTopLine)
                    canvas.drawRect( 0, 0, canvas.getWidth() , lineH, paint);

                if( drawLeftLine)
                    canvas.drawRect( 0, 0, lineH, canvas.getHeight(), paint);
            }
        }

        /**
         * invalidate() is needed so the tick change is redrawn; assigning the field alone would
         * not repaint the tile.
         */
        public void setOn( boolean on ){
            this.on = on;
            invalidate();
        }
    }

    /**
     * Rounded container that sizes itself from the screen width and places the tiles by hand.
     * games stays null unless the leaderboard is enabled, and every use of it checks for that.
     */
    private class Popup extends RoundedViewGroup {

        Item music, effects, twitter;
        Item games = null;

        int itemWidth, itemHeight;
        int popupWidth, popupHeight;

        public Popup( Context context ){
            super( context );

            cornerRadius = Utils.convertDPToPixel(context, Settings.POPUP_CORNER_RADIUS);

            Point size = new Point();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);
            int w = size.x;

            // Large and larger screen layouts get a narrower popup fraction.
            boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

            if( Settings.LEADERBOARD_ENABLED ){
                // Two-by-two grid: on a 1080 px wide normal screen the popup is 864 wide, each
                // tile 432 by 240 (432 / 1.8), and the popup 480 tall.
                popupWidth = (int) ( large ? w * .7f : w * .8f );
                itemWidth = popupWidth / 2;
                itemHeight = (int) (itemWidth / 1.8f );
                popupHeight = itemHeight * 2;
            } else {
                // Single column of three: on a 1080 px screen the popup is 702 wide, each tile 280
                // tall (702 / 2.5 = 280.8, truncated), and the popup 840 tall.
                popupWidth = (int) ( large ? w * .55f : w * .65f );
                itemWidth = popupWidth;
                itemHeight = (int) (itemWidth / 2.5f );
                popupHeight = itemHeight * 3;
            }

            music = new Item( context, IconCanvasDrawer.Type.MUSIC, Color.BLACK, .55f );
            addView( music );
            effects = new Item( context, IconCanvasDrawer.Type.SOUNDS, Color.BLACK, .5f );
            addView( effects );
            twitter = new Item( context, IconCanvasDrawer.Type.TWITTER, Color.parseColor( Settings.TWITTER_COLOR ), .55f );
            addView( twitter );

            if( Settings.LEADERBOARD_ENABLED ){
                // In the grid, the top-left tile has no lines, the top-right keeps only its left
                // line, the bottom-left keeps only its top line, and the games tile keeps both
                // defaults.
                music.drawTopLine = false;
                music.drawLeftLine = false;
                effects.drawTopLine = false;
                twitter.drawLeftLine = false;

                games = new Item( context, IconCanvasDrawer.Type.GAMES, Color.parseColor(Settings.PLAY_GAMES_COLOR), .55f );
                addView( games );

            } else {
                // In the column, only the second and third tiles draw a top line, which acts as
                // the divider between rows.
                music.drawTopLine = false;
                music.drawLeftLine = false;

                effects.drawTopLine = true;
                effects.drawLeftLine = false;

                twitter.drawTopLine = true;
                twitter.drawLeftLine = false;
            }

            music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application context is passed so the preference write does not hold on
                    // to the dialog's context.
                    SoundManager.sharedInstance().invertMuteSong( v.getContext().getApplicationContext() );
                    updateSoundIcons();
                }
            });

            effects.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.sharedInstance().invertMute( v.getContext().getApplicationContext() );
                    updateSoundIcons();
                }
            });

            twitter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( TwitterManager.sharedInstance().isLoggedIn() ){
                        TwitterManager.sharedInstance().logout();
                        updateTwitterIcon();
                    } else {
                        // Logging in is asynchronous; the outer listener refreshes the tile once
                        // it succeeds, so no refresh happens here.
                        TwitterManager.sharedInstance().showLoginDialog(v.getContext(), listener );
                    }
                }
            });

            if( games != null ){
                games.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( GameCenterManager.sharedInstance().isSignedIn() ) {
                            GameCenterManager.sharedInstance().signOut();
                            updateGames();
                        } else {
                            // The outcome arrives later through onSignInSucceeded or
                            // onSignInFailed, which refresh the tile.
                            GameCenterManager.sharedInstance().beginUserInitiatedSignIn();
                        }
                    }
                });
            }

            // Sets each tile's initial on state from the managers before the first draw.
            updateSoundIcons();
            updateTwitterIcon();
            updateGames();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // Positions come from the item sizes worked out in the constructor, not from l, t, r
            // and b, so the layout matches the fixed measured size.
            if( games != null ){
                music.layout( 0, 0, itemWidth, itemHeight );
                effects.layout( itemWidth, 0, itemWidth * 2, itemHeight );
                twitter.layout( 0, itemHeight, itemWidth, itemHeight * 2 );
                games.layout( itemWidth, itemHeight, itemWidth * 2, itemHeight * 2 );
            } else {
                music.layout( 0, 0, itemWidth, itemHeight );
                effects.layout( 0, itemHeight, itemWidth, itemHeight * 2 );
                twitter.layout( 0, itemHeight * 2, itemWidth, itemHeight * 3 );
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measure specs are ignored, and the popup always reports the size derived from
            // the screen width.
            setMeasuredDimension( popupWidth, popupHeight );
        }

        public void updateGames(){
            if( games != null ){
                games.setOn( GameCenterManager.sharedInstance().isSignedIn() );
            }
        }

        public void updateSoundIcons(){
            // A sound tile is on, showing the tick, when its sound is not muted.
            music.setOn( !SoundManager.sharedInstance().muteSong );
            effects.setOn( !SoundManager.sharedInstance().mute );
        }

        public void updateTwitterIcon(){
            twitter.setOn( TwitterManager.sharedInstance().isLoggedIn() );
        }
    } // class Popup

    /**
     * Popup's Twitter click handler reads the listener field only at click time; by then the field
     * initializer has already run.
     */
    public SettingsDialog( Context context ){
        super( context );
        popup = new Popup( context );
        setContentView( popup );

        GameCenterManager.sharedInstance().addListener( this  );
    }

    /**
     * The login callback goes through popup.post so that the tile is updated on the view's UI
     * thread.
     */
    private TwitterManager.LoginListener listener = new TwitterManager.LoginListener() {
        @Override
        public void didLoginToTwitter( Context context ) {
            popup.post(new Runnable() {
                @Override
                public void run() {
                    popup.updateTwitterIcon();
                }
            });
        }
    };

    @Override
    public void onSignInFailed() {
        popup.updateGames();
    }

    @Override
    public void onSignInSucceeded() {
        popup.updateGames();
    }

    @Override
    protected void onStop() {
        // Unregisters before the dialog stops, so later sign-in callbacks no longer reach this
        // popup.
        GameCenterManager.sharedInstance().removeListener( this );
        super.onStop();
    }
}
