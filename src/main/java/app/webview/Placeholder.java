/*
 * Declares a package-private final class that holds no members.
 */
package app.webview;

final class Placeholder
{
	// This class is empty
}
