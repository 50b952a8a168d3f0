/*
 * Builds the Android options menu from entries kept in two maps, name to id and id to entry, and
 * turns menu clicks into JavaScript run in the web view. bindJsControl registers ids, and
 * prepareMenuItems rebuilds the menu on every call by removing each known id and re-adding the
 * labelled entries. executeMenuItem runs a clicked entry either through its own handler script or
 * through the page's menuHolder object. onDestroy drops the web view, so later clicks load
 * nothing.
 */
package app.webview;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class MenuManager
{
	static String leftSoftKeyName;
	static String rightSoftKeyName;
	static int menuIdAlt;
	static int menuIdBase;
	static int menuIdOffset;

	static
	{
		leftSoftKeyName = "leftSoftKey";
		rightSoftKeyName = "rightSoftKey";

		menuIdBase = 1000;
		menuIdAlt = 1001;

		// Evaluates to 1100 with the base of 1000.
		menuIdOffset = menuIdBase + 100;
	}

	Menu menu;
	Map<String, Integer> menuIdByName;
	Map<Integer, MenuItemEntry> menuItemsById;
	Activity activity;
	Vibrator vibrator;
	public boolean menuChanged = false;
	volatile WebView webView;
	private MenuItemClickListener menuClickListener;
	public ControlManager menuBridge;

	public MenuManager(WebView view, Activity curActivity)
	{
		menuClickListener = new MenuItemClickListener(this);

		menuIdByName = new HashMap<String, Integer>();
		menuItemsById = new HashMap<Integer, MenuItemEntry>();

		menuBridge = new ControlManager(this);

		webView = view;

		activity = curActivity;

		vibrator = (Vibrator) curActivity.getSystemService(Activity.VIBRATOR_SERVICE);
	}

	/**
	 * Adds one named entry at the given menu order. The soft keys pass 1000 and 1001, so they sort
	 * after the mi entries ordered 0, 1, 2 and so on. Unknown names, missing entries and empty
	 * labels add nothing.
	 */
	private void addMenuItem(Menu menu, String name, int index)
	{
		Integer id = menuIdByName.get(name);
		if(id != null)
		{
			MenuItemEntry entry = menuItemsById.get(id);
			if(entry != null)
			{
				String menuTitle = entry.getLabel();

				Drawable drawable = null;

				AssetManager assets = activity.getAssets();
				InputStream stream = null;

				// load the optional icon from the assets
				try
				{
					String imagePath = entry.getIconPath();

					if(imagePath != null)
					{
						stream = assets.open(imagePath);
						if(stream != null)
						{
							drawable = PictureDrawable.createFromStream(stream, imagePath);
						}
					}
				}
				catch(IOException e)
				{
				}
				finally
				{
					try
					{
						if(stream != null)
						{
							stream.close();
						}
					}
					catch(IOException ignored)
					{
					}
				}

				// A missing or unreadable icon leaves the drawable null, so the item is added
				// without an icon. Entries with no label, such as those from bindJsControl, are
				// never shown.
				if(menuTitle != null && menuTitle.length() != 0)
				{
					MenuItem item = menu.add(0, id, index, menuTitle)
							.setOnMenuItemClickListener(menuClickListener).setEnabled(entry.isEnabled());

					if(drawable != null)
					{
						item.setIcon(drawable);
					}
				}
			}
		}
	}

	/**
	 * Returns false for an unknown id or for a script entry with no handler; otherwise it returns
	 * true, even when the web view is already gone and nothing runs.
	 */
	boolean executeMenuItem(int id)
	{
		MenuItemEntry entry = menuItemsById.get(id);

		if(entry == null)
		{
			return false;
		}
		else
		{
			// entries without a menu index run their own handler script
			if(entry.getMenuIndex() == -1)
			{
				String handler = entry.getHandler();
				if(entry.getHandler() == null)
				{
					return false;
				}
				else
				{
					// strip the "function ..." header and keep the body
					if(handler.startsWith("function"))
					{
						// Keeps the text from the first brace onward, so function(){go()} becomes
						// {go()}, a block the javascript: URL can run.
						int indexStart = handler.indexOf("{");
						if(indexStart != -1)
						{
							handler = handler.substring(indexStart);
						}
					}
				}

				if(webView != null)
				{
					webView.loadUrl("javascript: " + handler);
				}
			}
			else
			{
				if(webView != null)
				{
					String code = "javascript: "
							+ "window.menuHolder.execMenuItemWithIndex("
							+ entry.menuIndex + ")";

					webView.loadUrl(code);
				}
			}

			return true;
		}
	}

	public final void bindJsControl(int id, String controlUrl)
	{
		menuIdByName.put(controlUrl, id);

		// A bound control gets no label, so prepareMenuItems never displays it, but
		// executeMenuItem can still run it by id once its handler is set.
		menuItemsById.put(id, new MenuItemEntry(this, null, null, -1, true, null));
	}

	public final void onDestroy()
	{
		webView = null;
	}

	public final boolean prepareMenuItems(Menu menu)
	{
		this.menu = menu;

		// Every known id is removed first so that repeated calls do not stack duplicate items.
		for(Integer elem : menuItemsById.keySet())
		{
			menu.removeItem(elem);
		}

		// items are bound under the names "mi0", "mi1", ...
		for(int i = 0; i < menuItemsById.size(); i++)
		{
			// The loop probes mi0 up to mi(n-1), where n counts all entries, soft keys and bound
			// controls included. With three entries it checks mi0, mi1 and mi2 and skips any name
			// that is absent.
			String name = "mi" + i;
			Integer id = menuIdByName.get(name);
			if(id != null)
			{
				MenuItemEntry entry = menuItemsById.get(id);
				if(entry != null)
				{
					String label = entry.getLabel();
					Drawable drawable = null;

					AssetManager assets = activity.getAssets();
					InputStream stream = null;

					try
					{
						String iconPath = entry.getIconPath();
						if(iconPath != null)
						{
							stream = assets.open(iconPath);

							if(stream != null)
							{
								drawable = PictureDrawable.createFromStream(stream, iconPath);
							}
						}
					}
					catch(IOException e)
					{
					}
					finally
					{
						try
						{
							if(stream != null)
								stream.close();
						}
						catch(IOException ignored)
						{
						}

					}

					if(label != null && label.length() != 0)
					{
						MenuItem item = menu.add(0, id, i, label)
								.setOnMenuItemClickListener(menuClickListener).setEnabled(entry.isEnabled());

						if(drawable != null)
						{
							item.setIcon(drawable);
						}
					}
				}
			}
		}

		addMenuItem(menu, leftSoftKeyName, menuIdBase);
		addMenuItem(menu, rightSoftKeyName, menuIdAlt);

		// Returns false while menuChanged is set and true otherwise.
		return !menuChanged;
	}
}
