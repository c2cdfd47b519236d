package cl.garsadex.pepsinometro.lugares;

import static org.junit.Assert.assertEquals;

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
		conUsuario("1002");
		boton(galeria(), 3).performClick();
		PublicacionesLugar publicaciones = en(PublicacionesLugar.class);
		esperarToast("No hay publicaciones para mostrar");
		assertEquals("OFF", G.mode);
		assertEquals(View.GONE, publicaciones.findViewById(R.id.linearPepsi2).getVisibility());
		Gallery gallery = (Gallery) publicaciones.findViewById(R.id.gallery1);
		esperarImagenes(gallery);
		assertEquals("ok.http://static.example/pepsinometro_movil/img/no_publica.jpg", gallery.getChildAt(0).getTag());

		tocar(publicaciones, R.id.pepnolataimg);
		esperarToast("No existen publicaciones");
		AppHost.run(100);
		assertEquals(publicaciones, AppHost.top());
	}
}
