/*
 * Tests the rankings reached from the gallery's bar: yes and no rankings listed by vote count, a
 * vote from a ranked photo that changes the order, the enlarged photo and a report that returns to
 * the menu, failures with an empty answer, two quick taps, and a ranking that does not open
 * without an answer.
 */
package cl.garsadex.pepsinometro.lugares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;

public class RankingLugarTest extends AppTest {

	/**
	 * The third button of the bar opens the ranking menu.
	 */
	private RankingLugarMenu menu() {
		boton(galeria(), 2).performClick();
		return en(RankingLugarMenu.class);
	}

	@Test
	public void unVotoDesdeElRankingPepsiCambiaSuOrden() {
		conUsuario("1001");
		tocar(menu(), R.id.voto_pepsi);
		RankingLugar ranking = en(RankingLugar.class);
		// Places are listed by yes votes, highest first, with the count in brackets.
		assertEquals("1.- Torres del Paine, Magallanes [58]", texto(ranking, R.id.textView1));
		assertEquals("8.- Valle del Elqui, Vicu\u00f1a [21]", texto(ranking, R.id.textView8));
		// Ninth and eighth tie at 21 here, so the next yes vote decides their order.
		assertEquals("9.- Lago Llanquihue, Puerto Varas [21]", texto(ranking, R.id.textView9));
		assertEquals("10.- Reloj de Flores, Vi\u00f1a del Mar [19]", texto(ranking, R.id.textView10));
		// The yes ranking hides the lower part of the screen.
		assertEquals(View.GONE, ranking.findViewById(R.id.linearRankingDown2).getVisibility());

		// The ninth line opens that place with its 21 yes and 6 no votes.
		tocar(ranking, R.id.textView9);
		GaleriaRankingLugar foto = en(GaleriaRankingLugar.class);
		assertEquals("21", texto(foto, R.id.textPepsi));
		assertEquals("6", texto(foto, R.id.textPepno));
		tocar(foto, R.id.voto_pepsi);
		tocar(en(VotacionGaleriaLugares.class), R.id.cerrar_pub);

		tocar(en(RankingLugarMenu.class), R.id.voto_pepsi);
		RankingLugar otro = en(RankingLugar.class);
		// One more yes gives Lago Llanquihue 22, above Valle del Elqui's 21, so it moves from
		// ninth to eighth.
		assertEquals("8.- Lago Llanquihue, Puerto Varas [22]", texto(otro, R.id.textView8));
	}

	@Test
	public void elRankingPepnoOrdenaPorLosVotosNo() {
		tocar(menu(), R.id.voto_pepno);
		RankingLugar ranking = en(RankingLugar.class);
		assertEquals("1.- Mercado Central, Santiago [30]", texto(ranking, R.id.textView1));
		// Lago Llanquihue's 6 no votes place it tenth in this ranking.
		assertEquals("10.- Lago Llanquihue, Puerto Varas [6]", texto(ranking, R.id.textView10));
		assertEquals(View.GONE, ranking.findViewById(R.id.linearRankingUp2).getVisibility());
	}

	@Test
	public void laFotoDelRankingSeAmpliaYSuDenunciaVuelveAlMenu() {
		conUsuario("1001");
		tocar(menu(), R.id.voto_pepno);
		tocar(en(RankingLugar.class), R.id.textView1);
		GaleriaRankingLugar foto = en(GaleriaRankingLugar.class);
		ImageView imagen = (ImageView) foto.findViewById(R.id.img_ranking_lugar);
		AppHost.waitFor(() -> String.valueOf(imagen.getTag()).startsWith("ok."));
		imagen.performClick();
		ImageView grande = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.popupImage);
		AppHost.waitFor(() -> String.valueOf(grande.getTag()).startsWith("ok."));
		assertNotNull(grande.getDrawable());

		tocar(foto, R.id.denunciar);
		VotacionGaleriaLugares denuncia = en(VotacionGaleriaLugares.class);
		assertEquals(View.VISIBLE, denuncia.findViewById(R.id.guarda_denuncia).getVisibility());
		tocar(denuncia, R.id.cerrar_den);
		// volver opens the class named in G.volver, so from a ranked photo closing leads back to
		// the menu.
		en(RankingLugarMenu.class);
	}

	@Test
	public void sinRespuestaDelServidorElVotoYLaDenunciaDeLaFotoDelRankingAvisanElFallo() throws Exception {
		conUsuario("1001");
		tocar(menu(), R.id.voto_pepsi);
		tocar(en(RankingLugar.class), R.id.textView1);
		GaleriaRankingLugar foto = en(GaleriaRankingLugar.class);
		servidorMudo();
		tocar(foto, R.id.voto_pepsi);
		esperarToast("No se pudo registrar el voto");
		tocar(foto, R.id.denunciar);
		// With an empty answer the report gets the same toast as a repeated one.
		esperarToast("Ya realiz\u00f3 una denuncia");
		AppHost.run(100);
		// Neither failure may open a confirmation screen.
		assertEquals(foto, AppHost.top());
	}

	@Test
	public void dosToquesSeguidosAbrenElRanking() {
		RankingLugarMenu menu = menu();
		// Both taps are queued before either task runs; the ranking must still open, with correct
		// data.
		dosToques(menu, R.id.voto_pepsi);
		RankingLugar ranking = en(RankingLugar.class);
		assertEquals("1.- Torres del Paine, Magallanes [58]", texto(ranking, R.id.textView1));
	}

	@Test
	public void unRankingSinRespuestaDelServidorNoSeAbre() throws Exception {
		RankingLugarMenu menu = menu();
		servidorMudo();
		tocar(menu, R.id.voto_pepno);
		// Waits for the loading dialog to close; run(300) then gives any launch time before
		// checking the menu is still on top.
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppHost.run(300);
		assertEquals(menu, AppHost.top());
	}
}
