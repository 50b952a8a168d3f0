/*
 * Converts between JSON text and JSONObject and reports the interface name for this bridge.
 */
package app.webview;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBridge implements JsInterface {
	
	private static final String JSON_INTERFACE_NAME = "cjs_json";

	public JsonBridge() {
	}

	/**
	 * Malformed input prints a stack trace and returns null instead of throwing, so callers must
	 * check for null.
	 */
	public static JSONObject parse(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public static String stringify(JSONObject jsonObject) {
		// A null argument throws NullPointerException here.
		return jsonObject.toString();
	}
	
	@Override
	public final String getJSInterfaceName() {
		return JSON_INTERFACE_NAME;
	}
}
