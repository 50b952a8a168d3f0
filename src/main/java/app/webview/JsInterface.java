/*
 * Implementations report a fixed name through getJSInterfaceName, and TwitterBridge returns its
 * constant.
 */
package app.webview;

public interface JsInterface
{
	String getJSInterfaceName();
}
