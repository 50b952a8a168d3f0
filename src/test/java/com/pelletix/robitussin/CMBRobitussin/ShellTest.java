/*
 * Drives the activity shell around the page: the splash and intro video, lifecycle reports and
 * analytics sessions, keys, launch URLs, links opened outside, and the native dialogs that replace
 * the page's alert, confirm and prompt. Each test calls the platform callback directly, such as
 * page finished, a media event, a key or a new intent. It then checks what is visible or the URL
 * loaded into the WebView.
 */
package com.pelletix.robitussin.CMBRobitussin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.webview.ApplicationBridge;
import app.webview.ControlManager;
import app.webview.PageTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

public class ShellTest extends PageTest {
	private ApplicationBridge app() {
		return (ApplicationBridge) bridge("cjs_CMApplication");
	}

	@Test
	public void splashFadesAndGoesWhenThePageFinishes() {
		assertEquals(View.GONE, activity.videoView.getVisibility());
		// Page finish starts the fade on the splash. Two seconds of main looper time are enough
		// for the splash to be hidden and for pageLoaded to be set.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
		assertSame(activity.fadeAnimation, activity.splashView.getAnimation());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, activity.splashView.getVisibility());
		assertTrue(activity.pageLoaded);
	}

	@Test
	public void videoPlaysOncePreparedAndSizedAndGoesWhenPageAndVideoAreDone() throws Exception {
		// Every data source reports 1000 ms of media with no preparation delay, so prepare()
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.player = new MediaPlayer();
		activity.player.setDataSource("video.3gp");
		activity.player.prepare();
		activity.videoView.setVisibility(View.VISIBLE);
		// Playback needs both a prepared player and a non-zero video size. A 0 by 0 size followed
		// by prepared leaves it stopped, and the later 320 by 240 size starts it.
		new VideoSizeListener(activity).onVideoSizeChanged(activity.player, 0, 0);
		new VideoPreparedListener(activity).onPrepared(activity.player);
		assertFalse(activity.player.isPlaying());
		new VideoSizeListener(activity).onVideoSizeChanged(activity.player, 320, 240);
		assertTrue(activity.player.isPlaying());

		// Completion alone keeps the video shown until the page has finished too. Then the view is
		// hidden and the player is set to null.
		new VideoCompletionListener(activity).onCompletion(activity.player);
		assertEquals(View.VISIBLE, activity.videoView.getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
		assertEquals(View.GONE, activity.videoView.getVisibility());
		assertNull(activity.player);

		activity.player = new MediaPlayer();
		activity.videoDone = false;
		activity.videoView.setVisibility(View.VISIBLE);
		// Here the video is not done when the page finishes, yet pausing the activity still hides
		// the view.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
		controller.pause();
		assertEquals(View.GONE, activity.videoView.getVisibility());
	}

	@Test
	public void lifecycleReportsStateMutesDialogsRunsSessionsAndCleansUp() throws Exception {
		// The page's state listener receives PAUSED on pause and STARTED on resume.
		app().setStateListener("function(s){state(s)}");
		// An analytics key makes stop and start close and open sessions, logged under the tag
		// FlurryAgent.
		app().setJadProp("Flurry-API-Key", "key");
		controller.pause();
		assertEquals("javascript: {{s= \"PAUSED\";} {state(s)}}", lastUrl());
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		JsPromptResult alert = new JsPromptResult(r -> {}), confirm = new JsPromptResult(r -> {}), prompt = new JsPromptResult(r -> {});
		// While paused, page dialogs are not shown and each result is cancelled, so the page's
		// script is not left waiting for an answer.
		chrome.onJsAlert(webView, "", "muted", alert);
		chrome.onJsConfirm(webView, "", "muted", confirm);
		chrome.onJsPrompt(webView, "", "muted", "", prompt);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
		controller.resume();
		assertEquals("javascript: {{s= \"STARTED\";} {state(s)}}", lastUrl());

		// Clearing the log makes the session end the first FlurryAgent entry.
		ShadowLog.clear();
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("session key ended"));
		controller.start();
		// The session start is logged by a task posted to the main looper, so it appears only
		// after idling.
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("session key started"));

		// Destroy deletes page.tmp from the cache directory and destroys the WebView.
		File cached = new File(activity.getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());
		controller.stop().destroy();
		assertFalse(cached.exists());
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void backRunsThePageScriptAndIsConsumedSearchIsSwallowed() {
		((ControlManager) bridge("cjs_controlManager")).setBack("goBack()");
		// After a full back press the stored script is loaded as a javascript: URL, and the
		// activity does not finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript: goBack()", lastUrl());
		assertFalse(activity.isFinishing());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(activity.onSearchRequested());
	}

	@Test
	public void launchUrlReachesThePage() {
		// On resume the launch URL reaches the callback as four parts: the host, the path segments
		// as a list string, the query pairs and the full URL.
		activity.getIntent().setData(Uri.parse("cmb://shop/a/b?x=1&y=two"));
		app().setUrlLaunchCallback("function(u){open(u)}");
		controller.pause().resume();
		assertEquals("javascript: {{u= {'host':\"shop\",'path':\"[a, b]\",'query':{'x':\"1\",'y':\"two\"},"
				+ "'url':\"cmb://shop/a/b?x=1&y=two\"};} {open(u)}}", lastUrl());
		// Once the page has moved on, another resume with the same intent loads nothing, so the
		// launch URL is not delivered again.
		webView.loadUrl("about:blank");
		controller.pause().resume();
		assertEquals("about:blank", lastUrl());

		// A new intent is delivered at once. A query key with no value maps to an empty string,
		// and a URL with no path or query gives [] and {}.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cmb://shop/c?x=1&y")));
		assertEquals("javascript: {{u= {'host':\"shop\",'path':\"[c]\",'query':{'x':\"1\",'y':\"\"},"
				+ "'url':\"cmb://shop/c?x=1&y\"};} {open(u)}}", lastUrl());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cmb://shop")));
		assertEquals("javascript: {{u= {'host':\"shop\",'path':\"[]\",'query':{},'url':\"cmb://shop\"};} {open(u)}}", lastUrl());
	}

	@Test
	public void mapsLinksAndTappedPortalLoginOpenOutside() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A maps link returns true and is opened by another activity with the same URL, while
		// other http links stay in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://maps.google.com/maps?q=here"));
		assertEquals("http://maps.google.com/maps?q=here", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));

		String portal = "https://login.portal.example/personal/logon/login.jsp?testenv=&mobile=false";
		// The portal login opens outside only when the WebView's hit test shows a tapped anchor. A
		// load with no such hit starts nothing.
		client.onLoadResource(webView, portal);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, portal));
		client.onLoadResource(webView, portal);
		assertEquals(portal, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageDialogsAreNative() {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		JsPromptResult alert = new JsPromptResult(r -> {});
		// An alert becomes a dialog titled Alert, and its positive button confirms the result.
		chrome.onJsAlert(webView, "", "hello", alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(dialog).getTitle());
		assertEquals("hello", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(alert.getResult());

		JsPromptResult confirm = new JsPromptResult(r -> {});
		chrome.onJsConfirm(webView, "", "sure?", confirm);
		// Both the negative button and dismissing the dialog cancel a confirm's result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		JsPromptResult dismissed = new JsPromptResult(r -> {});
		chrome.onJsConfirm(webView, "", "sure?", dismissed);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(dismissed).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(r -> {});
		chrome.onJsPrompt(webView, "", "name?", "x", prompt);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt dialog's field starts with the default value, and its positive button returns
		// whatever was typed.
		EditText input = (EditText) dialog.findViewById(R.id.prompt_input);
		assertEquals("x", input.getText().toString());
		input.setText("typed");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("typed", prompt.getStringResult());

		JsPromptResult cancelled = new JsPromptResult(r -> {});
		chrome.onJsPrompt(webView, "", "name?", "", cancelled);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(cancelled).wasCancelled());
	}
}
