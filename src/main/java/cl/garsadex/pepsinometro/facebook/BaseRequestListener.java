package cl.garsadex.pepsinometro.facebook;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the app's Facebook request listeners; each one implements onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
