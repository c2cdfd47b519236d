// Stand-in for the Facebook Android SDK (com.facebook.android), with only the members the app
// calls; Facebook's own sign-in and servers can't be had here. Not part of the app.
package com.facebook.android;

/** An error object answered by the Graph API, or a failed sign-in. */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
