/*
 * Keeps one shared Twitter session for the app. initialize reads the stored OAuth access token and
 * secret into memory, and each call that talks to Twitter builds a twitter4j client from those two
 * strings plus the consumer credentials. Login goes through LoginDialog: it fetches a request
 * token on a background task, shows the authorization page in a WebView, catches the redirect to
 * TWITTER_CALLBACK_URL, exchanges the verifier for an access token and stores it. follow1Button,
 * tweet and the username lookup each run on their own thread and do nothing while no token is
 * held. logout clears the token pair and the cached username.
 */
package com.lanvovo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrador.NTUtils.ConnectionDetector;
import com.elrador.NTUtils.CustomDialog;
import com.elrador.NTUtils.RoundedViewGroup;
import com.elrador.NTUtils.SecurePreferences;
import com.elrador.NTUtils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {

    private static TwitterManager instance = new TwitterManager();

    /**
     * instance is set at class load and only reassigned here when null, so every call returns the
     * same object.
     */
    public static TwitterManager sharedInstance() {

        if(instance == null){

            instance = new TwitterManager();
        }

        return instance;
    }

    public boolean hasInternetConnection(Context context){
        // Defaults to showing the toast when offline.
        return hasInternetConnection(context,true);
    }
    /**
     * Returns ConnectionDetector's result unchanged; the toast only appears when offline and
     * popupDialog is true, and it uses the application context.
     */
    public boolean hasInternetConnection(Context context, boolean popupDialog){

        boolean connected = ConnectionDetector.isNetworkAvailable(context);

        if(!connected && popupDialog){
            Toast.makeText(context.getApplicationContext(), "A valid internet connection can't be established", Toast.LENGTH_SHORT).show();
        }

        return connected;
    }

    // constants
    private String TWITTER_CONSUMER_KEY;
    /**
     * Both consumer credentials stay null until initialize assembles them; createTwitter,
     * createAsyncTwitter and loginToTwitter pass them to each ConfigurationBuilder they create.
     */
    private String TWITTER_CONSUMER_SECRET;

    // Preference Constants
    static String PREFERENCE_NAME = "twitter_oauth";
    /**
     * The token and secret keys are used with encryptedPreferences, while the follow flag and
     * username keys are used with the plain mSharedPreferences.
     */
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_SHARED_CANCEL_AUTO_FOLLOW = "follow";
    static final String PREF_KEY_USERNAME = "username";

    // Shared preferences object
    private SharedPreferences mSharedPreferences = null;
    /**
     * Both preference objects are opened under the name twitter_pref and stay null until
     * initialize runs.
     */
    private SecurePreferences encryptedPreferences = null;

    public String username = "";

    // Twitter oauth urls
    static final String URL_TWITTER_AUTH = "auth_url";
    /**
     * Name of the query parameter that handleTwitterCallback reads from the callback URL.
     */
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

    /**
     * twitter and requestToken are set by loginToTwitter and read by handleTwitterCallback, so the
     * token exchange uses the same client that issued the request token.
     */
    private Twitter twitter = null;
    private RequestToken requestToken = null;
    private AccessToken accessToken = null;

    /**
     * In-memory copy of the token pair; isLoggedIn and the create methods read only these fields,
     * so initialize, handleTwitterCallback and logout each update them alongside storage.
     */
    private String access_token = "";
    private String access_token_secret = "";

    /**
     * Must run before any other instance method, since both preference objects and the consumer
     * credentials are null until then.
     */
    public void initialize(Context context){

        // substring(3) and the length-5 cut need SHARE_HASH to have at least 3 characters and
        // AD_NETWORK_KEY at least 5, or StringIndexOutOfBoundsException is thrown.
        TWITTER_CONSUMER_KEY = Settings.FLAP_HASH + Settings.ANALYTICS_KEY_1;
        TWITTER_CONSUMER_SECRET = Settings.SHARE_HASH.substring(3) + Settings.AD_NETWORK_KEY.substring(0,Settings.AD_NETWORK_KEY.length()-5);

        mSharedPreferences = context.getApplicationContext().getSharedPreferences("twitter_pref", Context.MODE_PRIVATE);
        encryptedPreferences = new SecurePreferences(context.getApplicationContext(), "twitter_pref", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

        // Missing entries come back as empty strings, so isLoggedIn is false on first run.
        access_token = encryptedPreferences.getString(PREF_KEY_OAUTH_TOKEN,"");
        access_token_secret = encryptedPreferences.getString(PREF_KEY_OAUTH_SECRET,"");

        // The lookup is only attempted with a token; getUsernameIfNecessary itself returns at once
        // when a name is cached.
        if(isLoggedIn()){
            getUsernameIfNecessary();
        }
    }

    /**
     * Returns false when the flag was never stored.
     */
    public boolean getCancelAutoFollow(){
         return mSharedPreferences.getBoolean(PREF_KEY_SHARED_CANCEL_AUTO_FOLLOW, false);
    }

    public void setCancelAutoFollow(boolean cancel){
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putBoolean(PREF_KEY_SHARED_CANCEL_AUTO_FOLLOW, cancel);
        // Called both from the share popup's click handler and from follow1Button's worker thread.
        e.commit(); // save changes
    }

    /**
     * Function to login twitter
     * */
    public void showLoginDialog(Context context, LoginListener listener){

        // When offline, hasInternetConnection shows a toast and the dialog is not created.
        if(hasInternetConnection(context)) {

            new LoginDialog(context, listener).show();
        }
    }

    /**
     * Only checks that both strings are non-empty; the token is not validated with the server.
     */
    public boolean isLoggedIn() {
        return access_token.length() > 0 && access_token_secret.length() > 0;
    }

    public void getUsernameIfNecessary(){

        // The cached name is loaded first; a network lookup only happens when it is empty.
        username = mSharedPreferences.getString(PREF_KEY_USERNAME, "");

        if(username.length() == 0){
            // createTwitter returns null when logged out, and IllegalStateException or
            // TwitterException are ignored, leaving username empty so a later call tries again.
            new Thread() {
                public void run() {
                    try {
                        Twitter twitter = createTwitter();
                        if(twitter != null) {

                            String screenName = twitter.getScreenName();

                            if(screenName != null){

                                // username is written from this worker thread while
                                // TwitterShareDialog reads it on the UI thread.
                                username = screenName;

                                SharedPreferences.Editor e = mSharedPreferences.edit();
                                e.putString(PREF_KEY_USERNAME, screenName);
                                e.commit(); // save changes
                            }
                        }
                    }
                    catch (IllegalStateException ex){

                    }
                    catch (TwitterException te) {

                    }
                }
            }.start();
        }
    }

    /**
     * Follows a fixed account on a new thread. On success the cancel flag becomes true, so the
     * next share popup opens with the box unchecked (setChecked(!true)) and no follow is sent
     * unless the user checks it again.
     */
    public void follow1Button(){

        new Thread() {
            public void run() {
                try {

                    Twitter twitter = createTwitter();

                    if(twitter != null){

                        User user = twitter.createFriendship("example_account");

                        if(user != null){
                            setCancelAutoFollow(true);
                        }
                    }
                }
                catch (IllegalStateException ex){

                }
                catch (TwitterException te) {

                }
            }
        }.start();
    }

    /**
     * image must be non-null: image.copy would throw NullPointerException in the worker, which
     * neither catch block handles.
     */
    public void tweet(final String message, final Bitmap image) {

        new Thread() {
            public void run() {
                try {

                    Twitter twitter = createTwitter();
                    if(twitter != null) {

                        // The bitmap is PNG-encoded into a byte array and handed to StatusUpdate
                        // as an in-memory stream named image.png.
                        Bitmap clone = image.copy(image.getConfig(), true);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        clone.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        ByteArrayInputStream imageStream = new ByteArrayInputStream(bitmapdata);

                        StatusUpdate status = new StatusUpdate(message);
                        status.setMedia("image.png", imageStream);

                        // The result of updateStatus and any TwitterException are dropped; the
                        // caller gets no outcome.
                        twitter.updateStatus(status);
                    }

                } catch (IllegalStateException ex) {

                }
                catch (TwitterException te) {

                }
            }
        }.start();
    }

    /**
     * Returns null when not logged in; otherwise builds a new client on each call from the
     * consumer credentials and the in-memory token pair.
     */
    public Twitter createTwitter(){

        Twitter twitter = null;

        if(isLoggedIn()) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

            AccessToken token = new AccessToken(access_token, access_token_secret);
            TwitterFactory factory = new TwitterFactory(builder.build());
            twitter = factory.getInstance(token);
        }

        return twitter;
    }

    /**
     * Same conditions and configuration as createTwitter, but produces an AsyncTwitter.
     */
    public AsyncTwitter createAsyncTwitter(){

        AsyncTwitter twitter = null;

        if(isLoggedIn()) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

            AccessToken token = new AccessToken(access_token, access_token_secret);
            AsyncTwitterFactory factory = new AsyncTwitterFactory(builder.build());
            twitter = factory.getInstance(token);
        }

        return twitter;
    }

    /**
     * Called by LoginDialog after the new token has been stored, with the dialog's context.
     */
    public interface LoginListener{
        public void didLoginToTwitter(Context context);
    }

    /**
     * Rounded container that stacks a full-size WebView under a centered loading spinner.
     */
    private class AuthView extends RoundedViewGroup{

        public WebView webview;
        public ProgressBar progressBar;

        @SuppressLint("SetJavaScriptEnabled")
        public AuthView(Context context) {
            super(context);

            cornerRadius = Utils.convertDPToPixel(context, Settings.POPUP_CORNER_RADIUS);

            webview = new WebView(context);
            // JavaScript is enabled so the Twitter authorization page can run in the WebView.
            webview.getSettings().setJavaScriptEnabled(true);
            addView(webview);

            progressBar = new ProgressBar(context,null, android.R.attr.progressBarStyleLarge);
            addView(progressBar);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int h = bottom-top;
            int w = right-left;

            int spinnerSize = Utils.convertDPToPixel(getContext(), 30);
            // Example: width 1000px and a 30dp spinner at density 2 (60px) give x = 470 and a
            // right edge of 530, a centered 60px square.
            int x = (w-spinnerSize)/2;
            int y = (h-spinnerSize)/2;

            progressBar.layout(x, y, w-x, h-y);
            webview.layout(0, 0, w, h);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Ignores the parent's measure specs and sizes itself from the display.
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float p = 0.1f;

            // the same margin, taken from the width, is removed from both dimensions
            int w = (int) (size.x * p);

            // Example: a 1080x1920 display gives w = 108 and a measured size of 972x1812.
            setMeasuredDimension(size.x-w,size.y-w);
        }
    }

    /**
     * Dialog hosting AuthView; its constructor starts LoginTask at once, so the request token is
     * fetched as soon as the dialog is created.
     */
    private class LoginDialog extends CustomDialog {

        LoginListener listener = null;
        AuthView auth;

        public LoginDialog(Context context,LoginListener listener) {
            super(context);

            this.listener = listener;

            auth = new AuthView(context);
            setContentView(auth);

            auth.webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    auth.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    auth.progressBar.setVisibility(View.INVISIBLE);
                }

                // Returning true means this client handles every URL: callback URLs go to
                // AfterLoginTask for the token exchange, and any other URL is loaded again in the
                // same WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url != null && url.startsWith(TWITTER_CALLBACK_URL)) {

                        new AfterLoginTask().execute(url);
                    }
                    else {

                        view.loadUrl(url);
                    }
                    return true;
                }
            });

            new LoginTask().execute();
        }

        /**
         * Fetches the request token off the UI thread; onPostExecute then either opens the
         * authorization page or closes the dialog when no request token was obtained.
         */
        class LoginTask extends AsyncTask<Void,Void,Boolean>{

            @Override
            protected Boolean doInBackground(Void... voids) {

                loginToTwitter();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Exceptions from loading the page or requesting focus are ignored.
                try {
                    if (requestToken != null) {

                        auth.webview.loadUrl(requestToken.getAuthenticationURL());
                        auth.requestFocus(View.FOCUS_DOWN);
                    } else {
                        close();
                    }
                }
                catch (Exception e){

                }
            }
        }

        /**
         * Runs the token exchange in the background and closes the dialog afterwards, whether or
         * not the exchange succeeded.
         */
        class AfterLoginTask extends AsyncTask<String,Void,Boolean>{

            @Override
            protected Boolean doInBackground(String... strings) {

                // Because this runs in doInBackground, the listener's didLoginToTwitter is also
                // called off the UI thread.
                handleTwitterCallback(strings[0]);
                return true;
            }

            @Override
            protected void onPreExecute() {
                // Clearing history keeps onBackPressed from stepping back into the authorization
                // pages.
                auth.webview.clearHistory();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                close();
            }
        }

        /**
         * Builds a client with no access token and replaces the outer twitter field; requestToken
         * is reset first, so a failed request leaves it null and LoginTask closes the dialog.
         */
        private void loginToTwitter() {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();

            requestToken = null;
            try {
                requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
            }
        }

        public void close(){
            dismiss();
        }

        public void handleTwitterCallback(String url) {

            Uri uri = Uri.parse(url);
            String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

            try {

                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                // The in-memory fields are updated before storage, so isLoggedIn and createTwitter
                // see the new token right away.
                access_token = accessToken.getToken() + "";
                access_token_secret = accessToken.getTokenSecret() + "";

                encryptedPreferences.put(PREF_KEY_OAUTH_TOKEN,access_token);
                encryptedPreferences.put(PREF_KEY_OAUTH_SECRET,access_token_secret);

                // sharedInstance returns this same manager, so this fills the username for the
                // session just created.
                TwitterManager.sharedInstance().getUsernameIfNecessary();

                // listener is null if onStop already ran.
                if(listener != null) {

                    listener.didLoginToTwitter(getContext());
                }


            } catch (Exception e) {
            }
        }

        @Override
        public void onBackPressed() {

            // Back steps through WebView history first and only closes the dialog when none is
            // left.
            if(auth.webview.canGoBack()){
                auth.webview.goBack();
            }
            else {
                super.onBackPressed();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();

            // Dropping the listener means a token exchange that finishes after the dialog stops
            // does not call back.
            listener = null;
        }
    }

    /**
     * Removes the stored and in-memory token pair and clears the username; the follow flag is
     * kept.
     */
    public void logout() {
        encryptedPreferences.removeValue(PREF_KEY_OAUTH_TOKEN);
        encryptedPreferences.removeValue(PREF_KEY_OAUTH_SECRET);

        access_token ="";
        access_token_secret = "";
        username = "";

        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putString(PREF_KEY_USERNAME, "");
        e.commit(); // save changes
    }

    /**
     * Sent as the callback in getOAuthRequestToken and matched by prefix in
     * shouldOverrideUrlLoading, so both uses depend on this one value.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://lanvovo";
}
