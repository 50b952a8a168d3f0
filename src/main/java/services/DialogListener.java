/*
 * DialogClient calls one of these just before it dismisses the dialog.
 */
package services;

import android.os.Bundle;

/**
 * The result of a FacebookDialog: the parameters of the URL it ended on, or the error that ended it.
 */
public interface DialogListener {
	void onComplete(Bundle values);

	void onError(String description);
}
