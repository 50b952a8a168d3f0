/*
 * A string map exposed to page script, with a Base64 helper. Values live only in this instance, in
 * memory.
 */
package app.webview;

import java.util.HashMap;
import java.util.Map;

public final class GlobalStore implements JsInterface {

	private Map<String, String>	values;
	
	
	private static final String GLOBAL_INTERFACE_NAME = "cjs_global";

	
	public GlobalStore() {
		// HashMap allows one value per name and is not synchronized.
		this.values = new HashMap<String, String>();
	}
	
	public final String base64Encode(final String input) {
		return Base64Util.encode(input);
	}
	
	public final String get(final String name) {
		// Returns null for a name that was never stored.
		return this.values.get(name);
	}
	
	@Override
	public final String getJSInterfaceName() {
		return GLOBAL_INTERFACE_NAME;
	}
	
	public final void put(String name, String value) {
		// Storing an existing name overwrites its old value.
		this.values.put(name, value);
	}
}
