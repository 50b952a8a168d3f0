/*
 * Web view client that keeps every navigation in the same view and appends fixed parameters to
 * URLs that match a pattern.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlRedirectClient extends WebViewClient
{
	private BrowserBridge host;
	private String appendParam;
	private String urlPattern;

	UrlRedirectClient(BrowserBridge bridge, String pattern, String parameters)
	{
		host = bridge;

		urlPattern = pattern;

		appendParam = parameters;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// append the parameters to matching URLs that do not carry them yet
		if(url.contains(urlPattern) && !url.contains(appendParam))
		{
			String param = appendParam;
			// With page?a=1 and parameters ?b=2 the result is page?a=1&b=2, so the URL keeps a
			// single question mark.
			if(url.contains("?") && appendParam.contains("?"))
			{
				param = param.replace("?", "&");
			}

			url = url + param;
		}

		view.loadUrl(url);
		return true;
	}
}
