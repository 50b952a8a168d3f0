/*
 * Declares only its constructor, passing the dialog straight to DialogClient.
 */
package services;

/**
 * The client FacebookDialog picks below SDK 8. It behaves as DialogClient.
 */
final class LegacyDialogClient extends DialogClient {
	LegacyDialogClient(FacebookDialog dialog) {
		super(dialog);
	}
}
