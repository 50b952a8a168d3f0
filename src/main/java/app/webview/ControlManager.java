/*
 * Carries page requests for soft-key menus, orientation, input mode, back handling and page loads
 * onto the thread that built it. Each method compares the calling thread with the one captured in
 * the constructor. From another thread, it posts a task that calls the same method again on the
 * Handler, where the check passes and the work runs. Menu entries live in the host's menuIdByName
 * and menuItemsById maps; menuDismiss clears them, and menuAppend and the setControl methods fill
 * them.
 */
package app.webview;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

public final class ControlManager implements JsInterface {
	private final static String JS_INTERFACE_NAME = "cjs_controlManager";
	private String backScript;
	private Handler handler;
	private MenuManager host;
	private boolean active;
	private long threadId;

	/**
	 * The Handler binds to the constructing thread's looper, so this object must be created on the
	 * UI thread that owns the views.
	 */
	public ControlManager(MenuManager menuManager) {
		host = menuManager;
		threadId = Thread.currentThread().getId();
		handler = new Handler();
		active = false;
	}

	/**
	 * Dismisses the menu and rebinds the two soft keys; a full reset also empties the menu maps.
	 */
	private void resetSoftKeys(boolean full) {
		menuDismiss(full);
		host.bindJsControl(MenuManager.menuIdBase, MenuManager.leftSoftKeyName);
		host.bindJsControl(MenuManager.menuIdAlt, MenuManager.rightSoftKeyName);

	}

	// Calls from other threads are reposted to the thread that created this manager.
	private boolean isOffUiThread() {
		return threadId != Thread.currentThread().getId();
	}

	/**
	 * Returns true whenever a back script is set, even when no web view exists to run it.
	 */
	public final boolean back() {
		boolean isBack = false;
		if (backScript != null) {
			if (host.webView != null)
				host.webView.loadUrl("javascript: " + backScript);
			isBack = true;
		}
		return isBack;
	}

	/**
	 * Tears down the web view and ends the process; nothing runs after System.exit.
	 */
	public final void close() {
		WebViewController.destroy();
		System.exit(0);
	}

	public final void dispose() {

	}

	@Override
	public final String getJSInterfaceName() {
		return JS_INTERFACE_NAME;
	}

	public final int getOrientation() {
		return host.activity.getRequestedOrientation();
	}

	public final void loadWebView(String url, boolean clear) {
		if (isOffUiThread()) {
			handler.post(new LoadWebViewTask(this, url, clear));
		} else {
			// A javascript: URL keeps the current menu entries and only closes the menu, while a
			// real page load clears them all.
			resetSoftKeys(!url.startsWith("javascript:"));
			if (host.webView != null) {
				host.webView.loadUrl(url);
			}
		}
	}

	public final void menuAppend(String eventName, String text, int dismiss, String handlerName) {
		host.menuChanged = false;
		if (isOffUiThread()) {
			handler.post(new MenuAppendTask(this, eventName, text, dismiss, handlerName));
		} else {
			// The event name's first two characters are dropped and the rest is parsed, so "ev3"
			// maps to id 3 plus menuIdOffset; a non-numeric rest throws NumberFormatException.
			int id = Integer.parseInt(eventName.substring(2));
			host.menuIdByName.put(eventName, id + MenuManager.menuIdOffset);
			host.menuItemsById.put(id + MenuManager.menuIdOffset,
					new MenuItemEntry(host, text, null, id, dismiss != 0, handlerName));
		}
	}

	public final void menuClear() {
		menuDismiss(true);
	}

	public final void menuDismiss(boolean full) {

		if (isOffUiThread()) {
			handler.post(new MenuDismissTask(this, full));
		} else {
			if (full) {
				host.menuIdByName.clear();
				host.menuItemsById.clear();
			}

			if (host.menu != null) {
				host.menu.close();
				if (full)
					host.menu.clear();
			}
			host.menuChanged = true;
		}
	}

	public final void runOnUIThread(Runnable task) {
		if (isOffUiThread()) {
			handler.post(task);
		} else {
			task.run();
		}
	}

	public final void setBack(String script) {
		backScript = script;
	}

	public final void setControlHandler(String eventName, String handlerName) {
		if (isOffUiThread()) {
			handler.post(new SetControlHandlerTask(this, eventName, handlerName));
		} else {
			// Unknown event names are ignored; a known id without an entry gets a placeholder
			// entry with no label.
			Integer id = host.menuIdByName.get(eventName);
			if (id != null) {
				MenuItemEntry entry = host.menuItemsById.get(id);
				if (entry == null)
					host.menuItemsById.put(id, new MenuItemEntry(host, null, handlerName, -1, true, null));
				else
					entry.setHandler(handlerName);
				TextView view = host.activity.findViewById(id);
				if (view != null) {
					// The control is enabled only while it has a handler, so passing null disables
					// it.
					view.setEnabled(handlerName != null);
				}
			}
		}
	}

	public final void setControlText(String eventName, String text) {
		if (isOffUiThread()) {
			handler.post(new SetControlTextTask(this, eventName, text));
		} else {
			Integer id = host.menuIdByName.get(eventName);
			if (id != null) {
				MenuItemEntry entry = host.menuItemsById.get(id);
				if (entry == null)
					host.menuItemsById.put(id, new MenuItemEntry(host, text, null, -1, true, null));
				else
					entry.setLabel(text);
				TextView view = host.activity.findViewById(id);
				if (view != null) {
					view.setText(text);
				}
			}
		}
	}

	/**
	 * 0 is landscape, 1 portrait, 2 user, 3 behind, 4 sensor and 5 no sensor; any other number
	 * leaves the orientation unspecified.
	 */
	public final void setOrientation(int direction) {
		int req = 0;
		switch (direction) {
		case 0:
			req = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 1:
			req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 2:
			req = ActivityInfo.SCREEN_ORIENTATION_USER;
			break;
		case 3:
			req = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
			break;
		case 4:
			req = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		case 5:
			req = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
			break;
		default:
			req = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		host.activity.setRequestedOrientation(req);
	}

	public final void setSoftInputMode(int mode) {
		if (isOffUiThread()) {
			// From another thread, the change is applied three seconds later rather than at once.
			handler.postDelayed(new SoftInputRunnable(this, mode), 3000);
		} else {
			// Only resize and pan pass through; every other mode becomes unspecified.
			switch (mode) {
			case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE:
				mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
				break;
			case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN:
				mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
				break;
			default:
				mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
			}
			host.activity.getWindow().setSoftInputMode(mode);
		}
	}

	public final void vibrate() {
		// Vibrates for 50 milliseconds.
		host.vibrator.vibrate(50);
	}
}
