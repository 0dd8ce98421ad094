/*
 * Shows a share popup for a prepared message and image. The Popup content view fixes its own size
 * from the screen width, stacks an optional @username label, the message, the image, a follow
 * checkbox and a share button, and onLayout places them top to bottom using the same heights
 * summed while building. Tapping share when online optionally follows an account through
 * TwitterManager, reports mode to AnalyticsManager, starts the tweet, notifies the listener and
 * dismisses. The checkbox reads and writes TwitterManager's stored cancel-auto-follow flag.
 */
package com.lanvovo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.CustomDialog;
import com.elrador.NTUtils.RoundedViewGroup;
import com.elrador.NTUtils.Utils;

public class TwitterShareDialog extends CustomDialog {

    /**
     * Only used as the argument to AnalyticsManager.reportTwitter when sharing.
     */
    int mode;
    /**
     * Called only when the share button dismisses the dialog, not on other ways of closing it.
     */
    public interface ShareButtonListener{

        void didDismissFromShareButton();
    }

    /**
     * message is the text shown in the popup, while messageToShare is the text posted;
     * imageToShare is both shown and posted, so it must be non-null for tweet.
     */
    public TwitterShareDialog(Context context, int mode, String message, String messageToShare, Bitmap imageToShare, ShareButtonListener listener) {
        super(context);

        this.mode = mode;
        setContentView(new Popup(context,message,messageToShare,imageToShare,listener));
    }

    /**
     * Custom-drawn label followed by a square check box, with every size derived from the view's
     * height.
     */
    public class FollowView extends View {

        int color;
        Typeface font;
        String text;
        Rect bounds;
        Paint paint;
        boolean checked = false;

        public FollowView(Context context, Typeface font,String text, int color) {
            super(context);

            this.font = font;
            this.text = text;
            this.color = color;

            bounds = new Rect();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            // Example: a height of 100px gives textSize 44, boxSize 52 (52.8 truncated) and
            // separation 20 (20.8 truncated).
            float textSize = canvas.getHeight() * 0.44f;
            int boxSize = (int) (textSize * 1.2f);
            int separation = (int) (boxSize * 0.4f);

            paint.setColor(color);
            paint.setTypeface(font);
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
            paint.setTextAlign(Paint.Align.CENTER);

            // The baseline at height/2 + h/2 puts the text's measured bounds roughly centered
            // vertically.
            int h = bounds.bottom - bounds.top;

            // The text is centred on textX. textX is shifted left by half the separation and half
            // the box, so the text and box together sit near the middle.
            int textX = canvas.getWidth()/2 - separation/2 - boxSize/2;
            canvas.drawText(text, textX, canvas.getHeight() / 2 + h / 2, paint);

            // Example: boxSize 52 gives a 5px stroke.
            int borderSize = (int) (boxSize * 0.1f);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(borderSize);

            // textX + bounds.width()/2 is the text's right edge, since the text is centered on
            // textX. Example: width 400, boxSize 52, separation 20 gives textX 164; with a 120px
            // text and a 5px border, x = 164 + 60 + 20 + 5 = 249.
            int x = textX + bounds.width()/2 + separation + borderSize;
            int y = canvas.getHeight()/2 - boxSize/2;
            canvas.drawRect(x, y, x + boxSize, y + boxSize, paint);

            if(checked){

                paint.setStyle(Paint.Style.FILL);
                // The fill is inset by twice the stroke: a 52px box with a 5px stroke gets a 32px
                // filled square.
                borderSize *= 2;
                canvas.drawRect(x + borderSize, y + borderSize, x + boxSize - borderSize, y + boxSize - borderSize, paint);
            }
        }

        public void setChecked(boolean checked){
            this.checked = checked;
            // invalidate makes onDraw run again with the new state.
            invalidate();
        }
    }

    /**
     * Content view of the dialog; all sizes are worked out once in the constructor, and onMeasure
     * reports the total.
     */
    private class Popup extends RoundedViewGroup {

        ShareButtonListener listener = null;

        TextView usernameLabel = null;
        TextView messageLabel;
        ImageView imageView;
        FollowView followCheckBox;
        CenteredTextButton shareButton;

        String messageToShare = "";
        Bitmap imageToShare = null;

        /**
         * All values are pixels. popupHeight is the sum of the same steps onLayout walks through,
         * so adding or reordering a view means changing both places.
         */
        int popupWidth,popupHeight,popupPadding,topPadding,usernameHeight,usernamePadding,messageLabelHeight,messagePadding,imageViewHeight,imagePadding,checkBoxHeight,shareButtonHeight;

        public Popup(Context context, String message, String messageToShare, Bitmap imageToShare,ShareButtonListener listener) {
            super(context);
            this.listener = listener;
            this.messageToShare = messageToShare;
            this.imageToShare = imageToShare;

            cornerRadius = Utils.convertDPToPixel(context, Settings.POPUP_CORNER_RADIUS);

            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            int screenSize = displaySize.x;
            // Large and extra-large screen layouts both count as tablets, since the size values
            // are compared with >=.
            boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

            // Example: a 1080px-wide phone gives 864px, a 1600px-wide tablet 1040px.
            popupWidth = (int) (isTablet ? screenSize * 0.65 : screenSize * 0.8);
            popupHeight = 0;
            popupPadding = Utils.convertDPToPixel(context, isTablet ? 12 : 10);
            topPadding = Utils.convertDPToPixel(context, isTablet ? 8 : 5);

            Typeface headingFont = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf");
            Typeface lightBodyFont = Typeface.createFromAsset(context.getAssets(), "Avenir-Light.ttf");

            usernamePadding = Utils.convertDPToPixel(context, isTablet ? 16 : 10);

            // Empty until TwitterManager has looked up the name, in which case no label is
            // created.
            String login = TwitterManager.sharedInstance().username;

            if(login.length() > 0){

                usernameLabel = new TextView(context);
                usernameLabel.setFocusable(false);
                usernameLabel.setFocusableInTouchMode(false);
                usernameLabel.setClickable(false);
                addView(usernameLabel);

                usernameLabel.setText("@" + login);
                usernameLabel.setTextColor(Color.parseColor("#555555"));
                usernameLabel.setTypeface(lightBodyFont);
                usernameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 18 : 12);

                // The label is measured once here against the popup width to get its height;
                // onLayout reuses that height.
                int w = View.MeasureSpec.makeMeasureSpec(popupWidth,View.MeasureSpec.AT_MOST);
                int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                usernameLabel.measure(w,h);
                usernameHeight = usernameLabel.getMeasuredHeight();
                usernameLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                popupHeight+=usernameHeight+usernamePadding;
            }
            else {
                // Without a label, the gap above the message uses usernamePadding instead of the
                // smaller topPadding.
                topPadding = usernamePadding;
            }

            messageLabel = new TextView(context);
            messageLabel.setFocusable(false);
            messageLabel.setFocusableInTouchMode(false);
            messageLabel.setClickable(false);
            addView(messageLabel);

            messageLabel.setText(message);
            messagePadding = Utils.convertDPToPixel(context,isTablet ? 12 : 6);
            messageLabel.setTextColor(Color.BLACK);
            messageLabel.setTypeface(lightBodyFont);
            messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 26 : 22);

            // The message is measured with popupPadding removed from both sides, matching the
            // bounds it gets in onLayout.
            int w = View.MeasureSpec.makeMeasureSpec(popupWidth-(popupPadding*2), View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            messageLabel.measure(w,h);
            messageLabelHeight = messageLabel.getMeasuredHeight();
            messageLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            popupHeight+=messageLabelHeight + messagePadding;

            imagePadding = Utils.convertDPToPixel(context,isTablet ? 12 : 8);

            imageView = new ImageView(context);
            imageView.setImageBitmap(imageToShare);
            addView(imageView);
            // Fixed height in dp whatever the bitmap's aspect ratio; onLayout gives it the full
            // popup width.
            imageViewHeight = Utils.convertDPToPixel(context,isTablet ? 250 : 160);

            popupHeight+=imageViewHeight + imagePadding;

            followCheckBox = new FollowView(context,lightBodyFont,getResources().getString(R.string.us_twitter_follow_1button), Color.parseColor("#222222"));
            // The box is checked unless the user opted out. The click handler stores the opposite
            // of the box through setCancelAutoFollow(!checked).
            followCheckBox.setChecked(!TwitterManager.sharedInstance().getCancelAutoFollow());
            followCheckBox.setBackgroundColor(Color.parseColor("#eeeeee"));
            addView(followCheckBox);
            checkBoxHeight = Utils.convertDPToPixel(context,isTablet ? 48 : 34);

            popupHeight+=checkBoxHeight;

            shareButton = new CenteredTextButton(context,headingFont,0.48f,getResources().getString(R.string.general_share).toUpperCase(),Color.WHITE);

            addView(shareButton);
            shareButton.setBackgroundColor(Color.parseColor(Settings.TWITTER_COLOR));
            shareButton.addAlphaListener(0.8F);
            shareButtonHeight = Utils.convertDPToPixel(context,isTablet ? 100 : 72);
            popupHeight+=shareButtonHeight;
            // topPadding is the offset onLayout starts from, so it is added to the height once
            // here.
            popupHeight+=topPadding;

            followCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the drawn state first, then stores the opposite value as the cancel
                    // flag.
                    boolean checked = !followCheckBox.checked;
                    followCheckBox.setChecked(checked);
                    TwitterManager.sharedInstance().setCancelAutoFollow(!checked);
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When offline, a toast appears and the handler stays attached, so the user
                    // can tap again.
                    if(TwitterManager.sharedInstance().hasInternetConnection(view.getContext())) {

                        // The handler is removed before the work starts, so a second tap cannot
                        // post twice.
                        shareButton.setOnClickListener(null);

                        // The follow and the tweet each run on their own thread, so which finishes
                        // first is not fixed.
                        if (followCheckBox.checked) {
                            TwitterManager.sharedInstance().follow1Button();
                        }
                        AnalyticsManager.sharedInstance().reportTwitter(mode);
                        TwitterManager.sharedInstance().tweet(messageToShare, imageToShare);

                        if (listener != null) {
                            listener.didDismissFromShareButton();
                        }

                        // The dialog closes right after the tweet thread starts; its result is not
                        // reported here.
                        dismiss();
                    }
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // padding accumulates the y offset, adding the same heights and gaps in the same order
            // as the constructor.
            int padding = topPadding;

            if(usernameLabel != null){
                usernameLabel.layout(0,padding,popupWidth,padding + usernameHeight);
                padding += usernameHeight + usernamePadding;
            }

            messageLabel.layout(popupPadding, padding,popupWidth-popupPadding, padding + messageLabelHeight);
            padding+= messageLabelHeight + messagePadding;

            imageView.layout(0, padding,popupWidth, padding + imageViewHeight);
            padding+= imageViewHeight + imagePadding;

            followCheckBox.layout(0, padding,popupWidth,padding + checkBoxHeight);
            padding += checkBoxHeight;

            shareButton.layout(0, padding, popupWidth, padding + shareButtonHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs and reports the size computed in the constructor.
            setMeasuredDimension(popupWidth, popupHeight);
        }
    }
}
