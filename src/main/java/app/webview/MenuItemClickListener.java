/*
 * Forwards a clicked menu item's id to the host's executeMenuItem and returns its result as the
 * consumed flag.
 */
package app.webview;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

	private MenuManager host;

	MenuItemClickListener(MenuManager host) {
		this.host = host;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return host.executeMenuItem(item.getItemId());
	}

}
