// Stand-in for the Facebook Android SDK (com.facebook.android), with only the members the app
// calls; Facebook's own sign-in and servers can't be had here. Not part of the app.
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Ends the session on a background thread and reports onComplete from that thread. */
	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(facebook.logout(context), null);
			}
		}.start();
	}
}
