// Stand-in for the Facebook Android SDK (com.facebook.android), with only the members the app
// calls; Facebook's own sign-in and servers can't be had here. Not part of the app.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** Parses a Graph reply; an error object is thrown as FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
