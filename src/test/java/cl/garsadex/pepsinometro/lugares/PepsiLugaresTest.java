/*
 * Tests the places gallery: what it shows for the selected place and its paging, the enlarged
 * photo, votes and reports with and without a Facebook user or a working server, the options menu
 * for the image cache and logout, and the button bar. Each case begins with galeria(), which runs
 * the app up to the first place shown.
 */
package cl.garsadex.pepsinometro.lugares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.ImageManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

public class PepsiLugaresTest extends AppTest {

	@Test
	public void laGaleriaMuestraElLugarElegidoYPideLaPaginaSiguienteAlLlegarAlUltimo() {
		PepsiLugares galeria = galeria();
		Gallery gallery = (Gallery) galeria.findViewById(R.id.gallery_lugares);
		assertEquals(10, gallery.getCount());
		// Each G.user_string entry is split on "#": field 0 works as the id, 1 the description, 2
		// the image URL, 3 and 4 the yes and no counts, as the asserts here and below read them.
		String[] primero = G.user_string[0].split("#");
		assertEquals(primero[1], texto(galeria, R.id.textDescripcionLugar));
		assertEquals(primero[3], texto(galeria, R.id.textPepsi));
		assertEquals(primero[4], texto(galeria, R.id.textPepno));

		// Selecting the last of the first ten places asks for the next page; the 13 places then
		// held must have no id twice.
		gallery.setSelection(9);
		AppHost.waitFor(() -> gallery.getCount() > 10);
		Set<String> ids = new HashSet<String>();
		for (String lugar : G.user_string) {
			assertTrue("repeated place " + lugar, ids.add(lugar.split("#")[0]));
		}
		assertEquals(13, ids.size());
	}

	@Test
	public void unaFotoCargadaAbreLaVentanaConLaFotoGrande() {
		PepsiLugares galeria = galeria();
		Gallery gallery = (Gallery) galeria.findViewById(R.id.gallery_lugares);
		// Waits for the "ok." prefix that ImageManager puts on the tag once the image is shown.
		AppHost.waitFor(() -> String.valueOf(gallery.getSelectedView().getTag()).startsWith("ok."));
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		ImageView grande = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.popupImage);
		AppHost.waitFor(() -> String.valueOf(grande.getTag()).startsWith("ok."));
		// The big image comes from the first place's own URL, field 2 of its entry.
		assertEquals("ok." + G.user_string[0].split("#")[2], grande.getTag());
		assertNotNull(grande.getDrawable());
	}

	@Test
	public void votarSinSesionInicialaYCuentaElVotoUnaSolaVez() {
		conUsuario("1001");
		PepsiLugares galeria = galeria();
		// Read before voting so the new gallery can be checked for exactly one more vote.
		int antes = Integer.parseInt(texto(galeria, R.id.textPepsi));
		tocar(galeria, R.id.voto_pepsi);
		VotacionGaleriaLugares votacion = en(VotacionGaleriaLugares.class);
		assertEquals(View.VISIBLE, votacion.findViewById(R.id.guarda_publicacion).getVisibility());
		assertEquals(View.GONE, votacion.findViewById(R.id.guarda_denuncia).getVisibility());

		tocar(votacion, R.id.cerrar_pub);
		PepsiLugares otra = en(PepsiLugares.class);
		// volver starts a new gallery instead of bringing back the old one.
		assertNotEquals(galeria, otra);
		AppHost.waitFor(() -> texto(otra, R.id.textPepsi).equals(String.valueOf(antes + 1)));

		// A second vote by the same user on the same place is refused.
		tocar(otra, R.id.voto_pepno);
		esperarToast("No se pudo registrar el voto");
	}

	@Test
	public void sinUsuarioDeFacebookElVotoAvisaQueNoHayConexion() {
		PepsiLugares galeria = galeria();
		tocar(galeria, R.id.voto_pepno);
		// No Facebook user is set, so login fails and the vote is not sent.
		esperarToast("Facebook no conectado");
	}

	@Test
	public void denunciarMuestraLaConfirmacionYUnaSegundaDenunciaSeRechaza() {
		conUsuario("1001");
		PepsiLugares galeria = galeria();
		tocar(galeria, R.id.denunciar);
		VotacionGaleriaLugares denuncia = en(VotacionGaleriaLugares.class);
		assertEquals(View.GONE, denuncia.findViewById(R.id.guarda_publicacion).getVisibility());
		assertEquals(View.VISIBLE, denuncia.findViewById(R.id.guarda_denuncia).getVisibility());

		tocar(denuncia, R.id.cerrar_den);
		PepsiLugares otra = en(PepsiLugares.class);
		AppHost.waitFor(() -> texto(otra, R.id.textDescripcionLugar).length() > 0);
		tocar(otra, R.id.denunciar);
		// The same user can report a place only once.
		esperarToast("Ya realiz\u00f3 una denuncia");
	}

	@Test
	public void elMenuMuestraYVaciaElCacheYCierraLaSesion() {
		conUsuario("1001");
		PepsiLugares galeria = galeria();
		Gallery gallery = (Gallery) galeria.findViewById(R.id.gallery_lugares);
		esperarImagenes(gallery);
		// getInstance is keyed by application context, so this is the instance that cached the
		// gallery's images.
		File cache = ImageManager.getInstance(galeria).getCacheDir();
		long bytes = 0;
		for (File imagen : cache.listFiles()) {
			bytes += imagen.length();
		}
		assertTrue(bytes > 0);

		RoboMenu menu = new RoboMenu(galeria);
		galeria.onCreateOptionsMenu(menu);
		galeria.onPrepareOptionsMenu(menu);
		// The size is shown in whole KB by integer division, e.g. 5000 bytes give 4 KB.
		assertEquals("Limpiar Cach\u00e9 (" + bytes / 1024 + " KB)", menu.findItem(R.id.menu1).getTitle().toString());
		// Logout stays disabled until a session exists; the vote below is what logs the user in.
		assertFalse(menu.findItem(R.id.menu2).isEnabled());

		galeria.onOptionsItemSelected(menu.findItem(R.id.menu1));
		// Clearing the cache deletes every file in the image directory.
		assertEquals(0, cache.listFiles().length);

		tocar(galeria, R.id.voto_pepsi);
		en(VotacionGaleriaLugares.class);
		galeria.onPrepareOptionsMenu(menu);
		assertEquals("Cerrar sesi\u00f3n Facebook", menu.findItem(R.id.menu2).getTitle().toString());
		assertTrue(menu.findItem(R.id.menu2).isEnabled());
		galeria.onOptionsItemSelected(menu.findItem(R.id.menu2));
		// Logout must end the session and also remove the token from the preferences SessionStore
		// writes.
		AppHost.waitFor(() -> !G.facebookConnector.getFacebook().isSessionValid()
				&& !galeria.getSharedPreferences("facebook-session", 0).contains("access_token"));
		galeria.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu2).isEnabled());
	}

	@Test
	public void laBotoneraAbreCadaPantallaMenosLaActual() {
		PepsiLugares galeria = galeria();
		boton(galeria, 1).performClick();
		// The gallery's own button must not open anything; run(200) gives any launch time to
		// happen before the check.
		AppHost.run(200);
		assertEquals(galeria, AppHost.top());
		boton(galeria, 0).performClick();
		en(SubirFotoLugar.class);
		boton(galeria, 2).performClick();
		en(RankingLugarMenu.class);
		boton(galeria, 3).performClick();
		en(PublicacionesLugar.class);
	}

	@Test
	public void unVotoOUnaDenunciaSinRespuestaDelServidorAvisanQueNoSeRegistraron() throws Exception {
		conUsuario("1001");
		PepsiLugares galeria = galeria();
		// Requests now go to a closed port, so the vote gets no answer.
		sinServidor();
		tocar(galeria, R.id.voto_pepsi);
		esperarToast("No se pudo registrar el voto");
		AppHost.run(100);
		assertEquals(galeria, AppHost.top());

		servidorMudo();
		// Reset so the next wait cannot match the toast left by the closed-port case.
		ShadowToast.reset();
		tocar(galeria, R.id.voto_pepno);
		esperarToast("No se pudo registrar el voto");
		tocar(galeria, R.id.denunciar);
		// With an empty answer the report gets the same toast as a repeated one, and the screen
		// stays.
		esperarToast("Ya realiz\u00f3 una denuncia");
		AppHost.run(100);
		assertEquals(galeria, AppHost.top());
	}

	@Test
	public void trasUnInicioDeSesionFallidoElVotoSeEnviaUnaSolaVez() {
		PepsiLugares galeria = galeria();
		tocar(galeria, R.id.voto_pepsi);
		esperarToast("Facebook no conectado");

		conUsuario("1001");
		tocar(galeria, R.id.voto_pepsi);
		en(VotacionGaleriaLugares.class);
		// After the failed login no queued vote is left: the vote ran once, so no second failure
		// toast appeared.
		assertEquals("Facebook no conectado", ShadowToast.getTextOfLatestToast());
	}
}
