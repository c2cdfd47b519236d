/*
 * Tests the launch path: a new device goes from the start activity to the instructions and then to
 * the gallery, while a device that already accepted goes straight to the gallery. The other cases
 * take the network away or set G.base to an address that fails or answers empty, and check the
 * toast, that the screen stays where it was, and that the loading dialog and the Cargando thread
 * end.
 */
package cl.garsadex.pepsinometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import cl.garsadex.pepsinometro.lugares.InstruccionesLugares;
import cl.garsadex.pepsinometro.lugares.PepsiLugares;
import cl.garsadex.pepsinometro.util.Cargando;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

public class InicioTest extends AppTest {

	@Test
	public void unNuevoDispositivoLeeLasInstruccionesYAlAceptarlasVaALaGaleria() {
		Activity pantalla = iniciar();
		assertTrue(pantalla instanceof InstruccionesLugares);
		assertTrue(texto(pantalla, R.id.textoInstrucciones).length() > 20);
		// The length check comes first so that two empty strings cannot pass the equality below.
		assertEquals(G.instrucciones[3], texto(pantalla, R.id.textoInstrucciones));

		((ViewGroup) pantalla.findViewById(R.id.linearCondiciones2)).getChildAt(0).performClick();
		// The terms link opens another app, so the test waits for the one intent AppHost records
		// for it.
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		Intent navegador = AppHost.otherApps().get(0);
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(G.base + "../condiciones/", navegador.getDataString());

		((ViewGroup) pantalla.findViewById(R.id.linearAcepto2)).getChildAt(0).performClick();
		en(PepsiLugares.class);
	}

	@Test
	public void unDispositivoQueAceptoVaDirectoALaGaleria() {
		galeria();
		// The first run left the device id in G.imei; starting again with it must skip the
		// instructions.
		String imei = G.imei;
		AppHost.start(imei);
		AppHost.waitFor(() -> !(AppHost.top() instanceof PepsinometroActivity));
		assertTrue(AppHost.top() instanceof PepsiLugares);
	}

	@Test
	public void sinRedAvisaQueNoHayInternet() {
		ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start screen warns before sending any request.
		shadowOf(red).setActiveNetworkInfo(null);
		Robolectric.buildActivity(PepsinometroActivity.class).setup();
		esperarToast("No hay internet");
	}

	@Test
	public void unaConsultaFallidaAvisaErrorEnLaConexion() {
		// Restored in finally as well, though reiniciar also resets G.base before the next test.
		String base = G.base;
		// A host that cannot be reached makes the very first query fail, so the start screen stays
		// on top.
		G.base = "http://www.webservice.example/no-existe/";
		try {
			AppHost.start("356938035640001");
			esperarToast("Error en la conexi\u00f3n");
			assertTrue(AppHost.top() instanceof PepsinometroActivity);
		} finally {
			G.base = base;
		}
	}

	@Test
	public void aceptarSinRespuestaDelServidorAvisaYNoAvanza() {
		Activity pantalla = iniciar();
		String base = G.base;
		// Changed only once the instructions are open, so the first query succeeded and only the
		// accept request fails.
		G.base = "http://sin-servidor.example/WS/";
		try {
			((ViewGroup) pantalla.findViewById(R.id.linearAcepto2)).getChildAt(0).performClick();
			esperarToast("Error en la conexi\u00f3n");
			assertTrue(AppHost.top() instanceof InstruccionesLugares);
		} finally {
			G.base = base;
		}
	}

	@Test
	public void aceptarConUnaRespuestaVaciaAvisaYNoAvanza() throws Exception {
		Activity pantalla = iniciar();
		// An empty 200 answer must be treated like no answer: same toast, no move forward.
		servidorMudo();
		((ViewGroup) pantalla.findViewById(R.id.linearAcepto2)).getChildAt(0).performClick();
		esperarToast("Error en la conexi\u00f3n");
		assertTrue(AppHost.top() instanceof InstruccionesLugares);
	}

	@Test
	public void unaConsultaFallidaQuitaElCargando() {
		G.base = "http://www.webservice.example/no-existe/";
		AppHost.start("356938035640002");
		esperarToast("Error en la conexi\u00f3n");
		// Passes whether no dialog was ever shown or the last one has been closed.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void alDestruirElInicioSuCargandoTermina() {
		// Only the difference is checked, so Cargando threads still alive from earlier tests do
		// not count.
		long antes = cargandos();
		ActivityController<PepsinometroActivity> inicio = Robolectric.buildActivity(PepsinometroActivity.class).setup();
		// setup of the start activity starts exactly one Cargando thread.
		assertEquals(antes + 1, cargandos());
		inicio.pause().stop().destroy();
		// The thread stops on its own time after destroy, so the test waits instead of asserting
		// at once.
		AppHost.waitFor(() -> cargandos() == antes);
	}

	/**
	 * Cargando is checked as a Thread; the keys of getAllStackTraces are all live threads in the
	 * JVM.
	 */
	private static long cargandos() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof Cargando && t.isAlive()).count();
	}
}
