/*
 * Runs the whole Twitter flow through the bridge against a local TwitterApiStub. The PIN is read
 * from the authorization page the bridge opens in a browser. Login, posting, the timeline and
 * logout are then checked by the javascript: URLs their callbacks load.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stubs.TwitterApiStub;

public class TwitterTest extends PageTest {
	@Test
	public void pinLoginTweetTimelineLogout() throws Exception {
		TwitterApiStub api = new TwitterApiStub();
		System.setProperty("twitter4j.http.useSSL", "false");
		// These twitter4j properties send its REST and OAuth calls to the local server over plain
		// HTTP.
		System.setProperty("twitter4j.restBaseURL", api.baseUrl() + "1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", api.baseUrl() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", api.baseUrl() + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authorizationURL", api.baseUrl() + "oauth/authorize");
		try {
			ApplicationBridge app = (ApplicationBridge) bridge("cjs_CMApplication");
			// The bridge takes its consumer key and secret from these JAD properties.
			app.setJadProp("Twitter-APP-Key", "key");
			app.setJadProp("Twitter-APP-Secret", "secret");
			TwitterBridge twitter = (TwitterBridge) bridge("cjs_twitter");

			twitter.getPin();
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getDataString().startsWith(api.baseUrl() + "oauth/authorize?oauth_token="));
			String page;
			try (InputStream in = new URL(browser.getDataString()).openStream()) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// The authorization page puts the PIN inside a code element, so the regex keeps only
			// those digits.
			String pin = page.replaceAll("(?s).*<code>(\\d+)</code>.*", "$1");

			// A wrong PIN answers false through the callback and leaves the user logged out.
			twitter.login("function(ok){done(ok)}", "1");
			assertEquals("javascript: {{ok= false;} {done(ok)}}", lastUrl());
			assertEquals(0, twitter.isLoggedIn());

			twitter.login("function(ok){done(ok)}", pin);
			assertEquals("javascript: {{ok= true;} {done(ok)}}", lastUrl());
			assertEquals(1, twitter.isLoggedIn());
			// A good PIN stores the access token in the preference file under this name.
			assertEquals(twitter.getAuthToken(), activity.getSharedPreferences("null.null.twitterPref", 0)
					.getString("twitter_access_token", null));

			twitter.postTweet("function(s){show(s)}", "hello");
			assertTrue(lastUrl(), lastUrl().contains("\"text\":\"hello\""));
			twitter.postTweet("function(s){show(s)}", "hello");
			// A repeated text comes back as the server's error message rather than as a status.
			assertEquals("javascript: {{s= \"Status is a duplicate.\";} {show(s)}}", lastUrl());
			twitter.postTweet("function(s){show(s)}", "again");
			twitter.getUpdates("function(s){show(s)}");
			// The timeline lists the newest status first.
			assertTrue(lastUrl(), lastUrl().matches(".*\"text\":\"again\".*\"text\":\"hello\".*"));

			twitter.logout("function(ok){done(ok)}");
			assertEquals("javascript: {{ok= false;} {done(ok)}}", lastUrl());
			assertEquals(0, twitter.isLoggedIn());
			assertTrue(twitter.validateTweet("hello"));

			twitter.getPin();
			api.stop();
			// With the server stopped, login reports false through the callback instead of
			// throwing.
			twitter.login("function(ok){failed(ok)}", pin);
			assertEquals("javascript: {{ok= false;} {failed(ok)}}", lastUrl());
		} finally {
			api.stop();
		}
	}
}
