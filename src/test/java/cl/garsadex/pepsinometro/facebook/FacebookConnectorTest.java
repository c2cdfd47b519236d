/*
 * Tests the Facebook link as the app uses it: a vote asks for login with the user set by
 * conUsuario, the session saved by SessionStore is still valid after a new start, wall posts and
 * album lists go through the connector, and a refused token gives an empty uid until a new login.
 */
package cl.garsadex.pepsinometro.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.PepsinometroActivity;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.lugares.PepsiLugares;
import cl.garsadex.pepsinometro.lugares.VotacionGaleriaLugares;

import com.facebook.android.Util;

import org.junit.Test;

import standin.AppHost;
import standin.StandInServer;

public class FacebookConnectorTest extends AppTest {

	@Test
	public void laSesionYElUsuarioSeGuardanYLaSesionSigueAlIniciarDeNuevo() {
		conUsuario("1001");
		tocar(galeria(), R.id.voto_pepsi);
		en(VotacionGaleriaLugares.class);
		// StringBody(String) sends US-ASCII: the name arrives without accents, not with '?'.
		assertEquals("Jose Munoz", StandInServer.nombreUsuario("1001"));

		// With no user set a new login could not succeed, so the later vote proves the saved
		// session was restored.
		System.clearProperty("facebook.user");
		AppHost.start(G.imei);
		AppHost.waitFor(() -> !(AppHost.top() instanceof PepsinometroActivity));
		PepsiLugares galeria = en(PepsiLugares.class);
		assertTrue(G.facebookConnector.getFacebook().isSessionValid());
		((Gallery) galeria.findViewById(R.id.gallery_lugares)).setSelection(1);
		AppHost.waitFor(() -> texto(galeria, R.id.textDescripcionLugar).startsWith("Ascensores"));
		tocar(galeria, R.id.voto_pepno);
		en(VotacionGaleriaLugares.class);
	}

	@Test
	public void publicaEnElMuroYListaLosAlbumes() throws Exception {
		conUsuario("1001");
		galeria();
		G.facebookConnector.login();
		AppHost.waitFor(() -> G.facebookConnector.getFacebook().isSessionValid());

		G.facebookConnector.postMessageOnWall("Vot\u00e9 en la galer\u00eda");
		// The message just posted must be the first entry of the feed's data array, accents
		// intact.
		assertEquals("Vot\u00e9 en la galer\u00eda", Util.parseJson(G.facebookConnector.getById("me/feed"))
				.getJSONArray("data").getJSONObject(0).getString("message"));
		// The user's seeded data holds three albums.
		assertEquals(3, Util.parseJson(G.facebookConnector.getAlbumList()).getJSONArray("data").length());
	}

	@Test
	public void unTokenRechazadoDejaElUidVacioYLaSiguienteConsultaPreguntaDeNuevo() {
		conUsuario("1001");
		galeria();
		// A token the server refuses makes getUidFb return the empty string instead of failing.
		G.facebookConnector.getFacebook().setAccessToken("rechazado");
		assertEquals("", G.facebookConnector.getUidFb());
		// Cleared so that login starts a new authorization instead of keeping the refused token.
		G.facebookConnector.getFacebook().setAccessToken(null);
		G.facebookConnector.login();
		AppHost.waitFor(() -> G.facebookConnector.getFacebook().isSessionValid());
		assertEquals("1001", G.facebookConnector.getUidFb());
	}
}
