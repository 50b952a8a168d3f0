/*
 * Checks three helper rules without driving the page: how callback text splits into parameter
 * names and body, how the resource cache names, dates and sizes its files, and which URLs the
 * redirect client rewrites.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

public class RulesTest extends PageTest {
	@Test
	public void callbackNamesAndBodyComeFromTheFunctionText() {
		// A function with no parameters and text that is not a function both give an empty array
		// rather than null.
		assertArrayEquals(new String[0], WebViewController.parseArgs("function(){go()}"));
		assertArrayEquals(new String[0], WebViewController.parseArgs("go"));
		assertArrayEquals(new String[] { "a" }, WebViewController.parseArgs("function(a){go(a)}"));
		assertArrayEquals(new String[] { "a", "b", "c" }, WebViewController.parseArgs("function(a,b,c){go(a)}"));
		// The body keeps its braces, and text with no function body gives null.
		assertEquals("{go(a)}", WebViewController.extractJsBody("function(a){go(a)}"));
		assertNull(WebViewController.extractJsBody("go"));
	}

	@Test
	public void cacheKeepsAFilePerUrlUntilTheEarlierOfMaxAgeAndExpires() {
		WebResourceCache cache = new WebResourceCache(activity, ApplicationBridge.host);
		cache.setMaxAge(60);
		File a = cache.cacheFileFor("http://example.com/a");
		assertEquals(a, cache.cacheFileFor("http://example.com/a"));
		assertNotEquals(a, cache.cacheFileFor("http://example.com/b"));
		assertTrue(a.getName().endsWith(a.getParentFile().getName()));

		long now = System.currentTimeMillis();
		// An expiry of 0 leaves only the max age, so the file's modification time becomes now plus
		// 60 s, that is now + 60000 ms.
		cache.storeStream("http://example.com/a", "a", "function(r){got(r)}", new ByteArrayInputStream("abc".getBytes()), 0);
		assertEquals(now + 60000, a.lastModified(), 5000);
		// An Expires ten seconds ahead comes before the 60 s max age, so it wins.
		cache.storeStream("http://example.com/b", "b", "function(r){got(r)}", new ByteArrayInputStream("de".getBytes()), now + 10000);
		assertEquals(now + 10000, cache.cacheFileFor("http://example.com/b").lastModified(), 1000);
		cache.storeStream("http://example.com/c", "c", "function(r){got(r)}", new ByteArrayInputStream("fgh".getBytes()), now - 10000);
		// An empty URL asks for the whole cache: 3 bytes from a plus 2 from b gives 5. The file c,
		// already expired when stored, is left out, and asking for c alone reports -1.
		cache.reportCacheInfo("", "all", "function(r){size(r)}");
		assertEquals("javascript:{r={id:\"all\", url:\"\", size:5};{size(r)};}", lastUrl());
		cache.reportCacheInfo("http://example.com/c", "c", "function(r){size(r)}");
		assertTrue(lastUrl().contains("size:-1"));
	}

	@Test
	public void redirectAppendsParametersOnlyToMatchingUrlsWithoutThem() {
		UrlRedirectClient client = new UrlRedirectClient(null, "example.com", "?app=1");
		WebView view = new WebView(activity);
		// Matching URLs gain the parameters only once. Another host is loaded unchanged and the
		// call returns true.
		client.shouldOverrideUrlLoading(view, "http://example.com/a");
		assertEquals("http://example.com/a?app=1", shadowOf(view).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(view, "http://example.com/a?app=1");
		assertEquals("http://example.com/a?app=1", shadowOf(view).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://other.org/a"));
		assertEquals("http://other.org/a", shadowOf(view).getLastLoadedUrl());
	}
}
