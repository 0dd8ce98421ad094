/*
 * Tests the app's Twitter login, tweeting and sharing against a LocalTwitterApi server that is
 * started before and stopped after each test. completeLogin stands in for the browser: it reads
 * the authenticate page's redirect and hands the callback URL to the login WebView's client.
 * recordDialog reaches the best-score dialog by ending a normal-mode game. Each test then presses
 * its Twitter or share buttons, or the settings tile, and checks the manager state, the stored
 * preferences, what the server received, or the Intents that were fired.
 */
package com.lanvovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrador.NTUtils.CenteredTextButton;
import com.elrador.NTUtils.IconButton;
import com.elrador.NTUtils.IconCanvasDrawer;
import com.lanvovo.stubs.LocalTwitterApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * Compared with the first eight bytes of the posted media, so the upload must be a PNG file.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
	Context context = RuntimeEnvironment.getApplication();
	LocalTwitterApi api;

	@Before
	public void startApi() throws Exception {
		// Paired with stopApi, which JUnit runs after every test, even one that fails.
		api = LocalTwitterApi.start(18765);
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Plays the browser under the latest dialog, the login one: authenticates and hands back the callback. */
	static void completeLogin(boolean tamper) throws Exception {
		// The login dialog must be the latest one shown, so call this only after something has
		// opened it.
		Dialog login = ShadowDialog.getLatestDialog();
		WebView web = Host.find(login.getWindow().getDecorView(), WebView.class, v -> true);
		// String.valueOf turns a null URL, before the first load, into the string "null", so the
		// check never throws.
		Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/oauth/authenticate"));
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read instead of a
		// fetch of the custom oauth scheme.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String location = page.getHeaderField("Location");
		assertTrue(location.startsWith("oauth://lanvovo?"));
		// Tampering appends "x" to the callback, and theTwitterButtonLogsInFirstThenShares expects
		// the app to refuse that callback.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tamper ? location + "x" : location);
		// Returns only once the dialog has closed, so callers can check the login result straight
		// away.
		Host.waitFor(() -> !login.isShowing());
	}

	/** The record dialog of a new best in normal mode. */
	static View recordDialog(int score) {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlapGameActivity.class).putExtra("mode", 0);
		Robolectric.buildActivity(FlapGameActivity.class, intent).setup().get().gameOver(score);
		// Fails if gameOver showed some other dialog, for example when the score does not count as
		// a new best.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BestScoreDialog);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static IconButton icon(View root, IconCanvasDrawer.Type type) {
		// The button under root whose iconType matches type.
		return Host.find(root, IconButton.class, b -> b.iconType == type);
	}

	@Test
	public void theSettingsTileLogsInAndOutAndKeepsTheTokensEncrypted() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		icon(main.home, IconCanvasDrawer.Type.SETTINGS).performClick();
		SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
		ViewGroup popup = Host.field(settings, "popup");
		// The test relies on the popup's third child being the Twitter tile.
		View tile = popup.getChildAt(2);
		assertFalse(Host.<Boolean>field(tile, "on"));

		tile.performClick();
		completeLogin(false);
		TwitterManager twitter = TwitterManager.sharedInstance();
		// The tile reports a login before the user's name arrives, so the test waits for the name.
		Host.waitFor(() -> twitter.username.equals(LocalTwitterApi.SCREEN_NAME));
		assertTrue(twitter.isLoggedIn());
		assertTrue(Host.<Boolean>field(tile, "on"));

		// Stored encrypted, read back by the next launch's manager.
		String token = Host.field(twitter, "access_token");
		String secret = Host.field(twitter, "access_token_secret");
		// No stored value may contain the raw token or secret.
		for (Object stored : context.getSharedPreferences("twitter_pref", 0).getAll().values()) {
			assertFalse(stored.toString().contains(token));
			assertFalse(stored.toString().contains(secret));
		}
		// A fresh manager initialized from the same context stands in for the next launch, so this
		// proves the encrypted values read back.
		TwitterManager next = new TwitterManager();
		next.initialize(context);
		assertTrue(next.isLoggedIn());

		// A second click logs out, and the next manager then finds no stored tokens.
		tile.performClick();
		assertFalse(twitter.isLoggedIn());
		assertFalse(Host.<Boolean>field(tile, "on"));
		next = new TwitterManager();
		next.initialize(context);
		assertFalse(next.isLoggedIn());
	}

	@Test
	public void theRecordIsTweetedWithItsImageAndTheFollow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logging in first makes the Twitter button open the share dialog directly.
		TwitterManager.sharedInstance().showLoginDialog(main, null);
		completeLogin(false);
		View record = recordDialog(7);

		icon(record, IconCanvasDrawer.Type.TWITTER).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof TwitterShareDialog);
		View root = share.getWindow().getDecorView();
		// The follow box starts checked before any follow has happened.
		assertTrue(Host.find(root, TwitterShareDialog.FollowView.class, v -> true).checked);
		Host.find(root, CenteredTextButton.class, b -> true).performClick();
		assertFalse(share.isShowing());

		// Posting and following finish later, so the test waits for one post and for the flag that
		// getCancelAutoFollow reports.
		Host.waitFor(() -> api.posts().size() == 1 && TwitterManager.sharedInstance().getCancelAutoFollow());
		assertEquals(List.of("example_account"), api.followed());
		LocalTwitterApi.Post post = api.posts().get(0);
		assertEquals("My score in LanvoVo: 7. Can you beat me?", post.text());
		assertArrayEquals(PNG, Arrays.copyOf(post.media(), 8));
		// Only the sizes are compared with a fresh score image for 7, not the pixels.
		Bitmap sent = BitmapFactory.decodeByteArray(post.media(), 0, post.media().length);
		Bitmap image = BirdCanvas.createScoreImage(context, 7, 0, false);
		assertEquals(image.getWidth(), sent.getWidth());
		assertEquals(image.getHeight(), sent.getHeight());

		// Once followed, the box starts unchecked.
		icon(record, IconCanvasDrawer.Type.TWITTER).performClick();
		assertFalse(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TwitterShareDialog.FollowView.class, v -> true).checked);
	}

	@Test
	public void theTwitterButtonLogsInFirstThenShares() throws Exception {
		View record = recordDialog(5);

		// A refused verifier logs nobody in and shares nothing.
		icon(record, IconCanvasDrawer.Type.TWITTER).performClick();
		completeLogin(true);
		assertFalse(TwitterManager.sharedInstance().isLoggedIn());
		// After a refused login, no share dialog may follow.
		assertFalse(ShadowDialog.getLatestDialog() instanceof TwitterShareDialog);

		icon(record, IconCanvasDrawer.Type.TWITTER).performClick();
		completeLogin(false);
		// After a good login, the share dialog opens without a second click.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareDialog);
		assertTrue(TwitterManager.sharedInstance().isLoggedIn());
	}

	@Test
	public void theShareButtonOffersTheImageAndTextToOtherApps() throws Exception {
		View record = recordDialog(1);
		icon(record, IconCanvasDrawer.Type.SHARE).performClick();

		// The share button starts a chooser that wraps an ACTION_SEND Intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("My score in LanvoVo: 1. Can you beat me?", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The image goes out as a content URI under this FileProvider authority, not as a file
		// path.
		assertEquals("com.lanvovo.fileprovider", uri.getAuthority());
		// The same image, drawn through resources that note the label: one turn is singular.
		List<String> strings = new ArrayList<>();
		Resources res = context.getResources();
		// Records every string looked up while the image is drawn.
		Resources noting = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				strings.add(super.getString(id));
				return strings.get(strings.size() - 1);
			}
		};
		Bitmap image = BirdCanvas.createScoreImage(new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return noting;
			}
		}, 1, 0, false);
		// Score 1 gives exactly one looked-up label, "turn", the singular form.
		assertEquals(List.of("turn"), strings);
		// Left open: closing it needs java.io opened to Robolectric, which the test JVM does not do.
		InputStream in = context.getContentResolver().openInputStream(uri);
		Bitmap shared = BitmapFactory.decodeStream(in);
		assertNotNull(shared);
		// sameAs compares pixels, so the shared file must be exactly the redrawn image.
		assertTrue(image.sameAs(shared));
	}
}
