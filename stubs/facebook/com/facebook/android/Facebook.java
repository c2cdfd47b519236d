// Stand-in for the Facebook Android SDK (com.facebook.android), with only the members the app
// calls; Facebook's own sign-in and servers can't be had here. Not part of the app.
// Sign-in takes the user that the system property "facebook.user" names (none set: the user
// cancels) and gets a token for it from the stand-in server; Graph requests go over HTTP to
// graph.facebook.com, which stubs/hosts points at that server.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final String GRAPH = "http://graph.facebook.com/";

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** Signs in off the UI thread and reports the outcome on the main thread, as a dialog would. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final String user = System.getProperty("facebook.user", "");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (user.length() == 0) {
					main.post(new Runnable() {
						public void run() {
							listener.onCancel();
						}
					});
					return;
				}
				try {
					JSONObject json = Util.parseJson(read(open(GRAPH + "oauth/access_token?client_id="
							+ URLEncoder.encode(appId, "UTF-8") + "&user=" + URLEncoder.encode(user, "UTF-8"))));
					final Bundle values = new Bundle();
					values.putString("access_token", json.getString("access_token"));
					values.putString("expires_in", json.getString("expires_in"));
					main.post(new Runnable() {
						public void run() {
							setAccessToken(values.getString("access_token"));
							setAccessExpires(System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in")));
							listener.onComplete(values);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							listener.onFacebookError(e instanceof FacebookError ? (FacebookError) e : new FacebookError(e.toString()));
						}
					});
				}
			}
		}.start();
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Sends the Graph request with the session's token and returns the reply, error objects included. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		if (isSessionValid()) {
			parameters.putString("access_token", accessToken);
		}
		StringBuilder query = new StringBuilder("format=json");
		for (String key : parameters.keySet()) {
			query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
		}
		if (!"POST".equals(httpMethod)) {
			return read(open(GRAPH + graphPath + "?" + query));
		}
		HttpURLConnection conn = open(GRAPH + graphPath);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(query.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	String logout(Context context) {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	private static HttpURLConnection open(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
