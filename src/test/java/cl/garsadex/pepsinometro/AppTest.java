package cl.garsadex.pepsinometro;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.lugares.PepsiLugares;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

/**
 * Runs the app from its launcher against the stand-in server, each test from the seeded data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String BASE = G.base;
	private static int dispositivos = 0;
	private static HttpServer mudo;

	@Before
	public void reiniciar() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		G.base = BASE;
		System.clearProperty("facebook.user");
		// The app keeps its state in static fields, which outlive a test under Robolectric.
		G.booleanGaleria = true;
		G.volver = null;
		G.foto_a_subir = null;
		G.mode = "";
		G.stringPublicaciones = null;
		for (String nombre : new String[] { "authListeners", "logoutListeners" }) {
			Field campo = SessionEvents.class.getDeclaredField(nombre);
			campo.setAccessible(true);
			((List<?>) campo.get(null)).clear();
		}
	}

	/** Starts the app on a device the stand-in has not seen and waits for its first screen. */
	protected Activity iniciar() {
		AppHost.start("35693803564" + (1000 + dispositivos++));
		AppHost.waitFor(() -> !(AppHost.top() instanceof PepsinometroActivity));
		return AppHost.top();
	}

	/** Starts the app, accepts the instructions and waits for the gallery's first place. */
	protected PepsiLugares galeria() {
		Activity instrucciones = iniciar();
		((ViewGroup) instrucciones.findViewById(R.id.linearAcepto2)).getChildAt(0).performClick();
		PepsiLugares galeria = en(PepsiLugares.class);
		AppHost.waitFor(() -> texto(galeria, R.id.textDescripcionLugar).length() > 0);
		return galeria;
	}

	/** Signs in the stand-in's Facebook user with this id whenever the app asks for a login. */
	protected static void conUsuario(String uid) {
		System.setProperty("facebook.user", uid);
	}

	/** Points the app's web service at a port where nothing listens. */
	protected static void sinServidor() {
		G.base = BASE.replace("/WS/", ":1/WS/");
	}

	/** Points the app's web service at a server that answers every request with an empty body. */
	protected static void servidorMudo() throws IOException {
		if (mudo == null) {
			mudo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			mudo.createContext("/", ex -> {
				ex.getRequestBody().readAllBytes();
				ex.sendResponseHeaders(200, -1);
				ex.close();
			});
			mudo.start();
		}
		G.base = BASE.replace("/WS/", ":" + mudo.getAddress().getPort() + "/WS/");
	}

	protected static <T extends Activity> T en(Class<T> pantalla) {
		AppHost.waitFor(() -> pantalla.isInstance(AppHost.top()));
		return pantalla.cast(AppHost.top());
	}

	protected static void tocar(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps twice before the device starts the background work the taps asked for. */
	protected static void dosToques(Activity activity, int id) {
		List<Runnable> enEspera = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(enEspera::add);
		tocar(activity, id);
		tocar(activity, id);
		ShadowPausedAsyncTask.overrideExecutor(null);
		enEspera.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
	}

	protected static String texto(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The button bar's buttons, in order: upload, gallery, ranking, my publications. */
	protected static View boton(Activity activity, int posicion) {
		ViewGroup contenido = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup barra = (ViewGroup) contenido.getChildAt(contenido.getChildCount() - 1);
		return ((ViewGroup) ((ViewGroup) barra.getChildAt(posicion)).getChildAt(0)).getChildAt(0);
	}

	/** Waits until every image the gallery shows has loaded. */
	protected static void esperarImagenes(ViewGroup galeria) {
		AppHost.waitFor(() -> {
			for (int i = 0; i < galeria.getChildCount(); i++) {
				if (!String.valueOf(galeria.getChildAt(i).getTag()).startsWith("ok.")) {
					return false;
				}
			}
			return galeria.getChildCount() > 0;
		});
	}

	protected static void esperarToast(String texto) {
		AppHost.waitFor(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}
}
