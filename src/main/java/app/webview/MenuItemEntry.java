/*
 * Mutable record for one menu entry, holding its label, handler script, enabled flag, asset icon
 * path and position index. MenuManager reads these when it builds the menu and when it dispatches
 * clicks.
 */
package app.webview;

final class MenuItemEntry
{
	private String label;
	private String handler;
	private boolean enabled;
	private String iconPath;
	private MenuManager owner;
	/**
	 * Left package-visible so MenuManager reads it directly; -1 marks an entry whose handler
	 * script runs itself instead of going through a page-side menu index.
	 */
	int menuIndex;

	MenuItemEntry(MenuManager menuManager, String labelText, String onSelect, int index, boolean isEnabled,
			String imagePath)
	{
		owner = menuManager;
		label = labelText;
		handler = onSelect;
		menuIndex = index;
		enabled = isEnabled;
		iconPath = imagePath;
	}

	public final String getHandler()
	{
		return handler;
	}

	public final String getIconPath()
	{
		return iconPath;
	}

	public final String getLabel()
	{
		return label;
	}

	public final int getMenuIndex()
	{
		return menuIndex;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean value)
	{
		enabled = value;
	}

	public final void setHandler(String handlerValue)
	{
		handler = handlerValue;
	}

	public final void setIconPath(String icon)
	{
		iconPath = icon;
	}

	public final void setLabel(String labelName)
	{
		label = labelName;
	}

	public final void setMenuIndex(int index)
	{
		menuIndex = index;
	}
}
