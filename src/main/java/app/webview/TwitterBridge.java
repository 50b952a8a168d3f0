/*
 * Script-facing bridge to Twitter through twitter4j that runs the PIN-based OAuth flow and keeps
 * the resulting access token in private SharedPreferences. It also reads the home timeline and
 * posts statuses. Results reach the page by assigning a value to the first argument of a script
 * callback and loading that script through the shared MenuManager's control bridge. getPin must
 * run before login, because login exchanges the request token that getPin stored. Every other call
 * reloads the saved token through getTwitterObj.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public final class TwitterBridge implements JsInterface
{
	private static final String jsInterfaceName = "cjs_twitter";
	/**
	 * These are static, so every instance and the static runJavaScript use whichever MenuManager
	 * and ApplicationBridge the most recent constructor set.
	 */
	private static MenuManager menuManager;
	private static ApplicationBridge appConfig;

	private Activity activity;
	/**
	 * Set by getPin and consumed by login, which clears it after a successful exchange.
	 */
	private RequestToken requestToken = null;
	private AccessToken accessToken = null;
	private Twitter twitter;

	private final int maxTweetLength = 140;

	private final String accessTokenKey = "twitter_access_token";
	private final String accessTokenSecretKey = "twitter_access_token_secret";

	public TwitterBridge(Activity activityIn, MenuManager menuManagerIn, ApplicationBridge jadIn)
	{
		activity = activityIn;

		menuManager = menuManagerIn;

		appConfig = jadIn;
	}

	/**
	 * Both property values are appended as they are, so a missing one shows up as the text null in
	 * the preferences name.
	 */
	private SharedPreferences getPrefs()
	{
		StringBuilder buffer = new StringBuilder();

		// preferences are named "<publisher id>.<content id>.twitterPref"
		buffer.append(appConfig.jadProps.get("CM-Publisher-ID")).append(".");
		buffer.append(appConfig.jadProps.get("CM-Application-Content-ID")).append(".");
		buffer.append("twitterPref");

		return activity.getSharedPreferences(buffer.toString(), Context.MODE_PRIVATE);
	}

	/**
	 * Copies the status fields into a JSONObject, putting nested twitter4j objects as they are;
	 * null values leave their key out. A JSONException stops the filling, but the object is still
	 * returned with whatever was added.
	 */
	private static JSONObject statusToJson(Status status)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("id", status.getId());
			json.put("text", status.getText());
			json.put("source", status.getSource());
			json.put("createdAt", status.getCreatedAt());
			json.put("isTruncated", status.isTruncated());
			json.put("inReplyToStatusId", status.getInReplyToStatusId());
			json.put("inReplyToUserId", status.getInReplyToUserId());
			json.put("isFavorited", status.isFavorited());
			json.put("inReplyToScreenName", status.getInReplyToScreenName());
			json.put("retweetCount", status.getRetweetCount());
			json.put("wasRetweetedByMe", status.isRetweetedByMe());
			json.put("user", userToJson(status.getUser()));
			json.put("place", status.getPlace());
			json.put("retweeted_status", status.getRetweetedStatus());
			json.put("contributors", status.getContributors());
			json.put("userMentionEntities", status.getUserMentionEntities());
			json.put("urlEntities", status.getURLEntities());
			json.put("annotations", status.getAnnotations());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Flattens the user's profile fields the same way, and a JSONException leaves a partly filled
	 * object.
	 */
	private static JSONObject userToJson(User user)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("id", user.getId());
			json.put("name", user.getName());
			json.put("screen_name", user.getScreenName());
			json.put("location", user.getLocation());
			json.put("description", user.getDescription());
			json.put("isContributorsEnabled", user.isContributorsEnabled());
			json.put("profileImageUrl", user.getProfileImageURL());
			json.put("url", user.getURL());
			json.put("isProtected", user.isProtected());
			json.put("followersCount", user.getFollowersCount());
			json.put("status", user.getStatus());
			json.put("profileBackgroundColor", user.getProfileBackgroundColor());
			json.put("profileTextColor", user.getProfileTextColor());
			json.put("profileLinkColor", user.getProfileLinkColor());
			json.put("profileSidebarFillColor", user.getProfileSidebarFillColor());
			json.put("profileSidebarBorderColor", user.getProfileSidebarBorderColor());
			json.put("profileUseBackgroundImage", user.isProfileUseBackgroundImage());
			json.put("showAllInlineMedia", user.isShowAllInlineMedia());
			json.put("friendsCount", user.getFriendsCount());
			json.put("createdAt", user.getCreatedAt());
			json.put("favouritesCount", user.getFavouritesCount());
			json.put("utcOffset", user.getUtcOffset());
			json.put("timeZone", user.getTimeZone());
			json.put("profileBackgroundImageUrl", user.getProfileBackgroundImageUrl());
			json.put("profileBackgroundTiled", user.isProfileBackgroundTiled());
			json.put("lang", user.getLang());
			json.put("statusesCount", user.getStatusesCount());
			json.put("isGeoEnabled", user.isGeoEnabled());
			json.put("isVerified", user.isVerified());
			json.put("translator", user.isTranslator());
			json.put("listedCount", user.getListedCount());
			json.put("isFollowRequestSent", user.isFollowRequestSent());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	private void removePref(String key)
	{
		getPrefs().edit().remove(key).commit();
	}

	/**
	 * For a first argument r and the value true, the script becomes javascript: {{r= true;}
	 * followed by the body and a closing brace. The value must already be valid JavaScript, which
	 * is why strings arrive quoted.
	 */
	private static void runJavaScript(String callback, String value)
	{
		String[] args = WebViewController.parseArgs(callback);

		String javaScript = WebViewController.extractJsBody(callback);

		// assign the value to the callback's first argument, then run its body
		StringBuilder js = new StringBuilder("javascript: {");

		if(args.length > 0)
		{
			js.append("{").append(args[0]).append("= ").append(value).append(";} ");
		}

		js.append(javaScript).append("}");

		menuManager.menuBridge.loadWebView(js.toString(), true);
	}

	private void saveToken(AccessToken accessToken)
	{
		String tokenKey = accessToken.getToken();
		String tokenSecretKey = accessToken.getTokenSecret();

		savePref(accessTokenKey, tokenKey);
		savePref(accessTokenSecretKey, tokenSecretKey);
	}

	private void clearToken()
	{
		removePref(accessTokenKey);
		removePref(accessTokenSecretKey);

		accessToken = null;
		getTwitterObj().setOAuthAccessToken(null);
	}

	private void savePref(String key, String value)
	{
		getPrefs().edit().putString(key, value).commit();
	}

	/**
	 * Returns null unless both stored values are present, so a half-written pair counts as logged
	 * out.
	 */
	private AccessToken loadToken()
	{
		String token = getPrefs().getString(accessTokenKey, null);
		String tokenSecret = getPrefs().getString(accessTokenSecretKey, null);

		if(token != null && tokenSecret != null)
		{
			return new AccessToken(token, tokenSecret);
		}

		return null;
	}

	/**
	 * Returns the stored token, or the word expired when none is saved.
	 */
	public final String getAuthToken()
	{
		accessToken = loadToken();

		return accessToken == null ? "expired" : accessToken.getToken();
	}

	public final String getConsumerKey()
	{
		return appConfig.getJadProp("Twitter-APP-Key");
	}

	public final String getConsumerSecret()
	{
		return appConfig.getJadProp("Twitter-APP-Secret");
	}

	@Override
	public final String getJSInterfaceName()
	{
		return jsInterfaceName;
	}

	/**
	 * Fetches a request token and opens its authorization page in a browser, where the user
	 * obtains the PIN later passed to login. A TwitterException propagates to the caller.
	 */
	public final void getPin() throws TwitterException
	{
		requestToken = getTwitterObj().getOAuthRequestToken();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
		activity.startActivity(intent);
	}

	/**
	 * Creates the client once with the app's consumer key pair. On every call it then reloads the
	 * saved access token and updates the accessToken field, which login checks.
	 */
	public final Twitter getTwitterObj()
	{
		if(twitter == null)
		{
			twitter = new TwitterFactory().getInstance();

			twitter.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
		}

		accessToken = loadToken();
		if(accessToken != null)
		{
			twitter.setOAuthAccessToken(accessToken);
		}

		return twitter;
	}

	/**
	 * Each status is appended with a trailing comma and the last comma is cut, so two statuses
	 * give {a},{b}, and the callback receives [{a},{b}]. No statuses, or a failed request, give
	 * []. The returned string lacks the brackets.
	 */
	public final String getUpdates(String callback)
	{
		Twitter twitterObj = getTwitterObj();
		StringBuilder result = new StringBuilder();

		try
		{
			ResponseList statuses = twitterObj.getHomeTimeline();
			for(int i = 0; i < statuses.size(); i++)
			{
				result.append(statusToJson((Status) statuses.get(i)).toString());
				result.append(",");
			}
		}
		catch(TwitterException e)
		{
			e.printStackTrace();
		}

		// drop the trailing comma, if any
		String last = result.toString();
		int lastComma = last.lastIndexOf(",");
		if(lastComma >= 0)
		{
			last = last.substring(0, lastComma);
		}

		runJavaScript(callback, "[" + last + "]");

		return last;
	}

	public final int isLoggedIn()
	{
		accessToken = loadToken();

		return accessToken != null ? 1 : 0;
	}

	/**
	 * message carries the PIN, and an empty one exchanges the request token without it. An already
	 * stored token goes straight to true.
	 */
	public final void login(String callback, String message)
	{
		Twitter twitterObj = getTwitterObj();

		if(accessToken == null)
		{
			try
			{
				if(message.equals(""))
				{
					accessToken = twitterObj.getOAuthAccessToken(requestToken);
				}
				else
				{
					accessToken = twitterObj.getOAuthAccessToken(requestToken, message);

				}
			}
			catch(TwitterException e)
			{
				// A failed exchange reports false and leaves the request token in place.
				runJavaScript(callback, "false");
				e.printStackTrace();

				return;
			}

			requestToken = null;

			saveToken(accessToken);

			runJavaScript(callback, accessToken != null ? "true" : "false");
		}
		else
		{
			runJavaScript(callback, "true");

		}
	}

	/**
	 * Reports true only if a token can still be loaded after clearing.
	 */
	public final void logout(String callback)
	{
		clearToken();

		runJavaScript(callback, this.isLoggedIn() == 1 ? "true" : "false");
	}

	public final void postTweet(String callback, String tweet)
	{
		Twitter twitterObj = getTwitterObj();
		Status result = null;

		try
		{
			result = twitterObj.updateStatus(tweet);
		}
		catch(TwitterException e)
		{
			e.printStackTrace();

			// A 403 from updateStatus is reported as a duplicate status, and other failures pass
			// the exception message as a quoted JavaScript string.
			if(e.getStatusCode() == 403)
			{
				runJavaScript(callback, "\"Status is a duplicate.\"");

				return;
			}

			runJavaScript(callback, JSONObject.quote(e.getMessage()));

			return;
		}

		// On success the callback receives a one-element array holding the posted status.
		runJavaScript(callback, result != null ? "[" + statusToJson(result) + "]" : "");
	}

	/**
	 * Counts UTF-16 code units, so a tweet of 140 units passes and one of 141 fails.
	 */
	public final boolean validateTweet(String tweet)
	{
		return tweet.length() <= maxTweetLength;
	}
}
