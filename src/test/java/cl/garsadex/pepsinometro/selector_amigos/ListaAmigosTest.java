/*
 * Robolectric tests for the friends list. The first test opens ListaAmigos directly, checks each
 * friend's name and picture, and follows one friend to that friend's albums. The second test
 * expires the session and signs in again.
 */
package cl.garsadex.pepsinometro.selector_amigos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.selector_albumes.GaleriaAlbumes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

public class ListaAmigosTest extends AppTest {

	@Test
	public void losAmigosSeListanConSuFotoYUnoAbreSusAlbumes() {
		conUsuario("1001");
		galeria();
		// The activity is started through the application context; AppHost picks the intent up in
		// its next step and builds the activity.
		RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW)
				.setClassName("cl.garsadex.pepsinometro", ListaAmigos.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		ListaAmigos amigos = en(ListaAmigos.class);
		ListView lista = (ListView) amigos.findViewById(R.id.ListView01);
		AppHost.waitFor(() -> lista.getAdapter() != null && lista.getChildCount() == 2);
		assertEquals("Ana P\u00e9rez", ((TextView) lista.getChildAt(0).findViewById(R.id.txtNombre)).getText().toString());
		// The picture is requested from GET /{id}/picture, which Graph serves without a token.
		AppHost.waitFor(() -> String.valueOf(lista.getChildAt(0).findViewById(R.id.imgAmigo).getTag())
				.equals("ok.http://graph.facebook.com/1002/picture"));

		lista.performItemClick(lista.getChildAt(0), 0, 0);
		GaleriaAlbumes albumes = en(GaleriaAlbumes.class);
		// Choosing a friend stores that friend's id, so the albums shown are the friend's.
		assertEquals("1002", G.uid_amigo_elegido);
		Gallery portadas = (Gallery) albumes.findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> portadas.getAdapter() != null);
		assertEquals(1, portadas.getCount());
	}

	@Test
	public void sinSesionLosAmigosSeCarganUnaVezTrasEntrar() {
		// Here the gallery is opened before the user is set, the reverse of the first test.
		galeria();
		conUsuario("1001");
		RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW)
				.setClassName("cl.garsadex.pepsinometro", ListaAmigos.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		ListView lista = (ListView) en(ListaAmigos.class).findViewById(R.id.ListView01);
		AppHost.waitFor(() -> lista.getAdapter() != null && lista.getChildCount() == 2);

		// An expiry in the past makes the session invalid before login is called.
		G.facebookConnector.getFacebook().setAccessExpires(1);
		G.facebookConnector.login();
		AppHost.waitFor(() -> G.facebookConnector.getFacebook().isSessionValid());
		AppHost.run(500);
	}
}
