/*
 * Tests the publications screen: a user with none gets a placeholder cell that cannot be voted, a
 * screen loaded without a server survives a tap and a later reload, a screen opened before login
 * never gets an adapter, and a vote on an uploaded photo that meets an empty answer leaves the
 * screen in place.
 */
package cl.garsadex.pepsinometro.lugares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;

import org.junit.Test;

import standin.AppHost;

public class PublicacionesLugarTest extends AppTest {

	@Test
	public void sinPublicacionesMuestraLaImagenDeRelleno() {
		// User 1002 has no publications in the seeded data.
		conUsuario("1002");
		boton(galeria(), 3).performClick();
		PublicacionesLugar publicaciones = en(PublicacionesLugar.class);
		esperarToast("No hay publicaciones para mostrar");
		// With nothing to show G.mode is "OFF" and the vote bar is hidden.
		assertEquals("OFF", G.mode);
		assertEquals(View.GONE, publicaciones.findViewById(R.id.linearPepsi2).getVisibility());
		Gallery gallery = (Gallery) publicaciones.findViewById(R.id.gallery1);
		esperarImagenes(gallery);
		// The single placeholder cell loads its image from a fixed URL.
		assertEquals("ok.http://static.example/pepsinometro_movil/img/no_publica.jpg", gallery.getChildAt(0).getTag());

		tocar(publicaciones, R.id.pepnolataimg);
		// Voting on the placeholder is refused and the screen stays on top.
		esperarToast("No existen publicaciones");
		AppHost.run(100);
		assertEquals(publicaciones, AppHost.top());
	}

	@Test
	public void sinConexionLaCeldaVaciaNoFallaAlTocarlaNiAlCargarseOtraPantalla() {
		String base = G.base;
		conUsuario("1002");
		PepsiLugares galeria = galeria();
		sinServidor();
		boton(galeria, 3).performClick();
		PublicacionesLugar sinConexion = en(PublicacionesLugar.class);
		Gallery gallery = (Gallery) sinConexion.findViewById(R.id.gallery1);
		// Without a server the gallery still gets one empty cell, and clicking it must not throw.
		AppHost.waitFor(() -> gallery.getChildCount() == 1);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);

		G.base = base;
		boton(sinConexion, 1).performClick();
		boton(en(PepsiLugares.class), 3).performClick();
		en(PublicacionesLugar.class);
		esperarToast("No hay publicaciones para mostrar");
		// Laying out the first screen's gallery again, after a new screen loaded, must not throw;
		// run(100) lets it happen.
		gallery.requestLayout();
		AppHost.run(100);
	}

	@Test
	public void unaSesionIniciadaDespuesNoCargaLaPantallaQueLaPidioAntes() {
		PepsiLugares galeria = galeria();
		boton(galeria, 3).performClick();
		PublicacionesLugar primera = en(PublicacionesLugar.class);
		esperarToast("Facebook no conectado");

		conUsuario("1002");
		boton(galeria, 3).performClick();
		// The second tap opens a new screen; the first one, asked for before the login, must never
		// get an adapter.
		AppHost.waitFor(() -> AppHost.top() != primera);
		esperarToast("No hay publicaciones para mostrar");
		assertNull(((Gallery) primera.findViewById(R.id.gallery1)).getAdapter());
	}

	@Test
	public void unVotoSinRespuestaDelServidorAvisaQueNoSeRegistro() throws Exception {
		conUsuario("1001");
		boton(galeria(), 0).performClick();
		SubirFotoLugar subir = en(SubirFotoLugar.class);
		// The Facebook button gets its listener once the screen has finished loading, so the
		// camera is tapped only after that.
		AppHost.waitFor(() -> subir.findViewById(R.id.boton_facebook).hasOnClickListeners());
		tocar(subir, R.id.boton_camara);
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The camera's answer is given as a 64x48 bitmap in the "data" extra, the way a camera
		// intent returns a thumbnail.
		shadowOf(subir).receiveResult(AppHost.otherApps().get(0), Activity.RESULT_OK, new Intent().putExtra("data", foto));
		tocar(en(StickerLugares.class), R.id.thumbs_up);
		tocar(en(PostStickerLugares.class), R.id.cerrar_sticker);
		boton(en(PepsiLugares.class), 3).performClick();
		PublicacionesLugar publicaciones = en(PublicacionesLugar.class);
		esperarImagenes((Gallery) publicaciones.findViewById(R.id.gallery1));

		// Only the vote meets the empty server; the upload above used the seeded one.
		servidorMudo();
		tocar(publicaciones, R.id.pepsilataimg);
		esperarToast("No se pudo registrar el voto");
		AppHost.run(100);
		assertEquals(publicaciones, AppHost.top());
	}
}
