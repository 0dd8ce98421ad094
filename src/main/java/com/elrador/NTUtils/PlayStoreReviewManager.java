/*
 * Decides when to show an in-app review prompt and runs its three-step dialog. askForReview counts
 * its calls in shared preferences and opens a ReviewDialog when the count matches a checkpoint,
 * unless prompting is disabled or the last prompt was under 20 hours ago. The dialog hosts a
 * ReviewView that stacks three QuestionView panels at the same bounds and switches which one is
 * visible. Button taps call back into ReviewView, which moves to another panel or calls
 * openPlayStore, sendSuggestion or skipQuestion on the manager. The flags, counter and date live
 * in fields mirrored to the review_pref preferences, and setValues reloads them from there.
 */
package com.elrador.NTUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

public class PlayStoreReviewManager {

    // PRIVATE CONSTANTS
    private static String APP_STORE_REVIEW_MANAGER_DISABLED_KEY = "APP_STORE_REVIEW_MANAGER_DISABLED_KEY";
    private static String APP_STORE_REVIEW_MANAGER_COUNTER_KEY = "APP_STORE_REVIEW_MANAGER_COUNTER_KEY";
    private static String APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY = "APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY";
    private static String APP_STORE_REVIEW_MANAGER_SKIP_QUESTION_KEY = "APP_STORE_REVIEW_MANAGER_SKIP_QUESTION_KEY";

    public enum Type {
        GOOGLE,
        AMAZON
    }

    private Activity activity;
    
    private Type type;

    private boolean disabled;
    private boolean skipQuestion;
    private int counter;

    /**
     * Wall-clock milliseconds of the last prompt, or -1 when none is stored; alreadyAskedToday
     * needs it above 0, so -1 reads as never asked.
     */
    private long lastAskingDate;

    /**
     * When true, askForReview shows the dialog on every call and bypasses the disabled flag, the
     * date check and the counter.
     */
    public boolean alwaysShow = false;
    /**
     * When true, alreadyAskedToday always returns false, so only the counter and checkpoints gate
     * the prompt.
     */
    public boolean ignoreDate = false;

    private SharedPreferences mSharedPreferences = null;

    private String packageName;
    private String mailSubject;

    private String question;
    private String questionYes;
    private String questionNo;

    private String review;
    private String reviewYes;
    private String reviewNo;

    private String suggestions;
    private String suggestionsYes;
    private String suggestionsNo;

    /**
     * Counter values that trigger the prompt. askForReview without alwaysShow reads this array, so
     * setCheckpoints must run first. The last element is treated as the final checkpoint, so it
     * should be the largest.
     */
    private int[] checkpoints = null;

    public PlayStoreReviewManager(Activity activity, String packageName, Type type, String mailSubject, String question, String questionYes, String questionNo, String review, String reviewYes, String reviewNo, String suggestions, String suggestionsYes, String suggestionsNo) {
        super();
        this.activity = activity;
        mSharedPreferences = activity.getApplicationContext().getSharedPreferences("review_pref", Context.MODE_PRIVATE);
        // Persisted state is loaded here; the texts, package name and type stored below are held
        // only in memory.
        setValues();

        this.packageName = packageName;
        this.type = type;
        this.mailSubject = mailSubject;
        this.question = question;
        this.questionYes = questionYes;
        this.questionNo = questionNo;
        this.review = review;
        this.reviewYes = reviewYes;
        this.reviewNo = reviewNo;
        this.suggestions = suggestions;
        this.suggestionsYes = suggestionsYes;
        this.suggestionsNo = suggestionsNo;

    }

    private void askForReviewInternal(Context context)
    {
        // The date is stamped before showing, so the 20-hour window starts whatever the user
        // answers.
        persistDate();
        ReviewDialog dialog = new ReviewDialog(context);
        dialog.show();
    }

    public boolean alreadyAskedToday()
    {
        if (!ignoreDate && lastAskingDate > 0)
        {
            long timediff = getTimestamp() - lastAskingDate;

            // 20 hours is 72,000,000 ms. A prompt at 09:00 blocks another until 05:00 the next
            // day, and exactly 20 hours still counts as the same day.
            if (timediff <= 1000 * 60 * 60 * 20)
                return true;
        }
        return false;
    }

    public boolean askForReview(Context context)
    {
        if (alwaysShow)
        {
            askForReviewInternal(context);
            return true;
        }
        else
        {
            // Calls made while disabled or inside the 20-hour window leave the counter unchanged.
            if (disabled || alreadyAskedToday())
                return false;

            // Incrementing can disable the manager on the last checkpoint, but the loop still
            // shows the prompt for that call. With checkpoints {3, 10, 30}, prompts appear on
            // counted calls 3, 10 and 30, and after that disabled stays true.
            incrementCounter();

            for (int check : checkpoints)
            {
                if (check == counter)
                {
                    askForReviewInternal(context);
                    return true;
                }
            }
            return false;
        }
    }

    public void disable()
    {
        disabled = true;

        // commit writes synchronously, so the flag is on disk before the method returns.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(APP_STORE_REVIEW_MANAGER_DISABLED_KEY, disabled);
        editor.commit();
    }

    public long getTimestamp() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public void incrementCounter()
    {
        counter += 1;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_STORE_REVIEW_MANAGER_COUNTER_KEY, counter);
        editor.commit();

        // Don't ask too much
        if (counter >= checkpoints[checkpoints.length - 1])
        {
            // Reaching or passing the last checkpoint stops counted prompts until reset is called.
            disable();
        }
    }

    public void openPlayStore()
    {
        // Future prompts are disabled whether or not a store page actually opens.
        disable();

        Uri link;
        String prefix;
        String webPrefix;

        if (type == Type.AMAZON) {
            prefix = "amzn://apps/android?p=";
            webPrefix = "http://www.amazon.com/gp/mas/dl/android?p=";
        } else {
            prefix = "market://details?id=";
            webPrefix = "http://play.google.com/store/apps/details?id=";
        }

        try
        {
            // The store app's own scheme is tried first. If no app handles it, startActivity
            // throws and the web URL is tried; a failure there is ignored.
            link = Uri.parse(prefix + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            try
            {
                link = Uri.parse(webPrefix + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                activity.startActivity(intent);
            }
            catch (Exception webException) {
            }
        }
    }

    public void persistDate()
    {
        lastAskingDate = getTimestamp();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY, lastAskingDate);
        editor.commit();
    }

    public void reset()
    {
        // All four keys are removed, and setValues then reloads the defaults: not disabled, no
        // skip, date -1, counter 0.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(APP_STORE_REVIEW_MANAGER_DISABLED_KEY);
        editor.remove(APP_STORE_REVIEW_MANAGER_SKIP_QUESTION_KEY);
        editor.remove(APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY);
        editor.remove(APP_STORE_REVIEW_MANAGER_COUNTER_KEY);
        editor.commit();

        setValues();
    }

    public void sendSuggestion()
    {
        // Choosing to send a suggestion also stops future prompts.
        disable();

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "contact@studio.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void setCheckpoints(int[] checks)
    {
        // The caller's array is kept by reference, so later edits to it change the checkpoints.
        checkpoints = checks;
    }

    public void setValues()
    {
        disabled = mSharedPreferences.getBoolean(APP_STORE_REVIEW_MANAGER_DISABLED_KEY, false);
        skipQuestion = mSharedPreferences.getBoolean(APP_STORE_REVIEW_MANAGER_SKIP_QUESTION_KEY, false);
        lastAskingDate = mSharedPreferences.getLong(APP_STORE_REVIEW_MANAGER_LAST_DATE_KEY, -1);
        counter = mSharedPreferences.getInt(APP_STORE_REVIEW_MANAGER_COUNTER_KEY, 0);
    }

    public void skipQuestion()
    {
        // Persisted so later dialogs open straight on the review panel and skip the opening
        // question.
        skipQuestion = true;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(APP_STORE_REVIEW_MANAGER_SKIP_QUESTION_KEY, skipQuestion);
        editor.commit();
    }

    // INTERNALS

    int popupWidth;
    /**
     * Popup size in pixels. The ReviewDialog constructor writes it before building the ReviewView,
     * whose QuestionViews read it while measuring their labels.
     */
    int popupHeight;

    /**
     * Root of the dialog: holds the three panels and routes each yes or no to the next panel or to
     * a manager action.
     */
    private class ReviewView extends RoundedViewGroup
    {
        ReviewDialog dialog;

        private QuestionView initialChoice;
        private QuestionView reviewChoice;
        private QuestionView suggestionChoice;

        public ReviewView(Context context, ReviewDialog dialog) {
            super(context);

            this.dialog = dialog;

            boolean isTablet = Utils.isTablet(context);
            // On tablets the corner radius is 20 dp, elsewhere 10 dp.
            cornerRadius = Utils.convertDPToPixel(context, isTablet ? 20.0f : 10.0f);

            initialChoice = new QuestionView(context, this, question, questionYes, questionNo);
            addView(initialChoice);

            reviewChoice = new QuestionView(context, this, review, reviewYes, reviewNo);
            addView(reviewChoice);

            suggestionChoice = new QuestionView(context, this, suggestions, suggestionsYes, suggestionsNo);
            addView(suggestionChoice);

            // After skipQuestion has been recorded, the dialog opens on the review panel instead
            // of the opening question.
            if (skipQuestion)
            {
                initialChoice.hide();
                suggestionChoice.hide();
                reviewChoice.show();
            }
            else
            {
                initialChoice.show();
                suggestionChoice.hide();
                reviewChoice.hide();
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            // Every panel fills the whole view; only the visible one is drawn.
            initialChoice.layout(0, 0, r - l, b - t);
            reviewChoice.layout(0, 0, r - l, b - t);
            suggestionChoice.layout(0, 0, r - l, b - t);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The measure specs are ignored and the size is always the popup size set by
            // ReviewDialog.
            setMeasuredDimension(popupWidth, popupHeight);
        }

        /**
         * A no on the opening question leads to the suggestion panel. A no on review records
         * skipQuestion and closes. A no on suggestions just closes.
         */
        public void questionNo(QuestionView source)
        {
            if (source == initialChoice)
            {
                initialChoice.hide();
                suggestionChoice.show();
            }

            if (source == reviewChoice)
            {
                skipQuestion();
                dialog.dismiss();
            }

            if (source == suggestionChoice)
            {
                dialog.dismiss();
            }
        }

        public void questionYes(QuestionView source)
        {
            if (source == initialChoice)
            {
                initialChoice.hide();
                reviewChoice.show();
            }

            if (source == reviewChoice)
            {
                // The dialog closes before the store is opened, and openPlayStore also disables
                // future prompts.
                dialog.dismiss();
                openPlayStore();
            }

            if (source == suggestionChoice)
            {
                // Yes on suggestions opens a mail chooser and disables future prompts.
                sendSuggestion();
                dialog.dismiss();
            }
        }
    }

    public class ReviewDialog extends CustomDialog {

        public ReviewDialog(Context context) {

            super(context);
            // A tap outside the popup does not close it.
            setCanceledOnTouchOutside(false);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The margin is 10% of the width and is taken off both sides. For a 1080x1920 display
            // it is 108, giving a 972x1812 popup.
            int margin = (int)(0.1f*size.x);
            popupWidth = size.x - margin;
            popupHeight = size.y - margin;

            // The ReviewView is created only after popupWidth and popupHeight are set, because its
            // panels measure against them.
            ReviewView reviewView = new ReviewView(context, this);
            setContentView(reviewView);
        }
    }

    private class QuestionView extends ViewGroup
    {
        int buttonHeight;
        int textHeight;

        int padding;

        public TextView questionLabel;

        public CenteredTextButton yesButton;
        public CenteredTextButton noButton;

        public ReviewView parent;

        public QuestionView(Context context, ReviewView parent, String question, String yesLabel, String noLabel) {
            super(context);

            this.parent = parent;

            boolean isTablet = Utils.isTablet(context);
            // Padding is 14 dp on tablets and 8 dp elsewhere; button height is 64 dp or 50 dp.
            padding = Utils.convertDPToPixel(context, isTablet ? 14 : 8);
            buttonHeight = Utils.convertDPToPixel(context, isTablet ? 64 : 50);

            Typeface type = Typeface.create("sans-serif-light", Typeface.NORMAL);

            questionLabel = new TextView(context);
            questionLabel.setFocusable(false);
            questionLabel.setFocusableInTouchMode(false);
            questionLabel.setClickable(false);
            addView(questionLabel);
            questionLabel.setText(question);
            questionLabel.setTextColor(Color.BLACK);
            questionLabel.setTypeface(type);
            questionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 40 : 26);
            // The label is measured once, at most as wide as the popup minus side padding and with
            // any height. textHeight stays fixed from this result and is used by onLayout to
            // centre the label.
            int widthSpec = MeasureSpec.makeMeasureSpec(popupWidth - padding * 2, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            questionLabel.measure(widthSpec, heightSpec);
            textHeight = questionLabel.getMeasuredHeight();
            questionLabel.setGravity(Gravity.CENTER);

            yesButton = new CenteredTextButton(context, type, 0.34f, yesLabel.toUpperCase(), Color.BLACK);
            addView(yesButton);
            yesButton.setBackgroundColor(Color.parseColor("#cccccc"));
            yesButton.addAlphaListener(0.8f);

            noButton = new CenteredTextButton(context, type, 0.34f, noLabel.toUpperCase(), Color.BLACK);
            addView(noButton);
            noButton.setBackgroundColor(Color.parseColor("#cccccc"));
            noButton.addAlphaListener(0.8f);

            yesButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Each button removes its own listener on the first tap, so repeated taps
                    // cannot trigger a transition twice.
                    yesButton.setOnClickListener(null);
                    yes();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    noButton.setOnClickListener(null);
                    no();
                }
            });
        }

        public void hide()
        {
            // INVISIBLE keeps the panel in layout at full size but stops it from being drawn.
            setVisibility(View.INVISIBLE);
        }

        public void no()
        {
            parent.questionNo(this);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            int width = r - l;
            int y = padding;

            // Height left for the label after two buttons and four paddings. For a height of 1000,
            // buttonHeight 150 and padding 24: h = 604. With a textHeight of 200, delta = 202, so
            // the label spans 226–426. The yes button spans 652–802, the no button 826–976, and 24
            // remain below.
            int h = b - t - buttonHeight * 2 - padding * 4;
            int delta = (h - textHeight) / 2;
            questionLabel.layout(padding, padding + delta, width - padding, padding + h - delta);

            y += h + padding;

            yesButton.layout(padding, y, width - padding, y + buttonHeight);

            y += buttonHeight + padding;

            noButton.layout(padding, y, width - padding, y + buttonHeight);
        }

        public void show()
        {
            setVisibility(View.VISIBLE);
        }

        public void yes()
        {
            parent.questionYes(this);
        }
    }
}
