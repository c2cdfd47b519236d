// Stand-in for the Facebook Android SDK (com.facebook.android), with only the members the app
// calls; Facebook's own sign-in and servers can't be had here. Not part of the app.
package com.facebook.android;

/** A sign-in dialog that failed to load. The stand-in opens no dialog, so it never reports one. */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
