package cl.garsadex.pepsinometro.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in the app's preferences, so a session
 * survives into the next start until logout clears it.
 */
public class SessionStore {

	private static final String PREFERENCIAS = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRA = "expires_in";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRA, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences guardada = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
		session.setAccessToken(guardada.getString(TOKEN, null));
		session.setAccessExpires(guardada.getLong(EXPIRA, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
