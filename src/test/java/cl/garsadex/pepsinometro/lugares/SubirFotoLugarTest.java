/*
 * Robolectric tests for adding a photo to a place. Each test starts at SubirFotoLugar and gets the
 * photo from the camera, the phone's gallery or a Facebook album, then goes on to StickerLugares
 * and PostStickerLugares. When the app asks another app for a photo, the test takes the intent
 * from AppHost.otherApps and feeds a result back with receiveResult. Outcomes are read from the
 * static fields of G and from screen changes. The failure tests cover a rejected upload, gallery
 * entries that can't be opened, and Facebook tokens that are rejected or expired.
 */
package cl.garsadex.pepsinometro.lugares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;

import cl.garsadex.pepsinometro.AppTest;
import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.selector_albumes.GaleriaAlbumes;
import cl.garsadex.pepsinometro.selector_fotos.GaleriaFotos;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

public class SubirFotoLugarTest extends AppTest {

	/** Signs in from the gallery's upload button and waits until the upload buttons answer. */
	private SubirFotoLugar subirFoto() {
		conUsuario("1001");
		boton(galeria(), 0).performClick();
		SubirFotoLugar subir = en(SubirFotoLugar.class);
		AppHost.waitFor(() -> subir.findViewById(R.id.boton_facebook).hasOnClickListeners());
		return subir;
	}

	private static Bitmap foto() {
		// Tests check the width of 640 to recognise this image in G.foto_a_subir; the height of
		// 480 is never checked.
		Bitmap foto = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		foto.eraseColor(Color.BLUE);
		return foto;
	}

	/** The phone's gallery: its media provider answers each query with the cursor given then. */
	private static void galeriaDelTelefono(Supplier<Cursor> filas) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
				// The supplier is called again on each query, so a test can change the answer
				// between two picks; uri, columns, selection and order are ignored.
				return filas.get();
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			public Uri insert(Uri uri, ContentValues valores) {
				return null;
			}

			public int delete(Uri uri, String seleccion, String[] argumentos) {
				return 0;
			}

			public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
				return 0;
			}
		});
	}

	/** Takes a photo with the camera and waits for the sticker screen. */
	private static StickerLugares conLaCamara(SubirFotoLugar subir) {
		tocar(subir, R.id.boton_camara);
		// The list of other-app intents must be empty before the tap, because this helper reads
		// the intent with get and does not remove it; a second call in the same test would see two
		// and time out after ten seconds.
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		// The photo comes back as a Bitmap in the "data" extra, the way an IMAGE_CAPTURE reply
		// without an output URI delivers its thumbnail.
		shadowOf(subir).receiveResult(AppHost.otherApps().get(0), Activity.RESULT_OK, new Intent().putExtra("data", foto()));
		return en(StickerLugares.class);
	}

	@Test
	public void laFotoDeLaCamaraSeSubeConSuStickerYSeVotaEnMisPublicaciones() {
		SubirFotoLugar subir = subirFoto();
		tocar(subir, R.id.boton_camara);
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		Intent camara = AppHost.otherApps().get(0);
		assertEquals("android.media.action.IMAGE_CAPTURE", camara.getAction());
		shadowOf(subir).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto()));
		StickerLugares sticker = en(StickerLugares.class);
		// A width of 640 shows that the bitmap from the result reached G.foto_a_subir.
		assertEquals(640, G.foto_a_subir.getWidth());

		tocar(sticker, R.id.thumbs_up);
		tocar(en(PostStickerLugares.class), R.id.cerrar_sticker);
		boton(en(PepsiLugares.class), 3).performClick();
		PublicacionesLugar publicaciones = en(PublicacionesLugar.class);
		// After one upload there is exactly one publication entry.
		assertEquals("ON", G.mode);
		assertEquals(1, G.stringPublicaciones.length);
		// Entries are split on '#', and field 1 holds the uploaded image's URL.
		assertTrue(G.stringPublicaciones[0].split("#")[1].startsWith("http://static.example/subidas/"));
		esperarImagenes((Gallery) publicaciones.findViewById(R.id.gallery1));

		// Voting and closing the vote screen starts a new PublicacionesLugar, so it is looked up
		// again with en.
		tocar(publicaciones, R.id.pepsilataimg);
		tocar(en(VotacionGaleriaLugares.class), R.id.cerrar_pub);
		PublicacionesLugar otra = en(PublicacionesLugar.class);
		// The count is polled rather than asserted at once, so it may arrive after the screen is
		// shown.
		AppHost.waitFor(() -> texto(otra, R.id.textPepsi).equals("1"));
	}

	@Test
	public void unaFotoDeLaGaleriaDelTelefonoVaAlSticker() throws Exception {
		SubirFotoLugar subir = subirFoto();
		// A real JPEG is written so that the path in the DATA column can be decoded; a quality of
		// 80 does not change the 640 width checked below.
		File elegida = new File(subir.getCacheDir(), "elegida.jpg");
		FileOutputStream out = new FileOutputStream(elegida);
		foto().compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The picked URI is answered with one row whose DATA column is the file's path.
		galeriaDelTelefono(() -> {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { elegida.getPath() });
			return cursor;
		});

		tocar(subir, R.id.boton_galeria);
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		Intent galeria = AppHost.otherApps().get(0);
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		shadowOf(subir).receiveResult(galeria, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		en(StickerLugares.class);
		// The decoded file still has the original width of 640.
		assertEquals(640, G.foto_a_subir.getWidth());
	}

	@Test
	public void unaFotoDeUnAlbumDeFacebookSeSubeConSuUrl() {
		SubirFotoLugar subir = subirFoto();
		tocar(subir, R.id.boton_facebook);
		GaleriaAlbumes albumes = en(GaleriaAlbumes.class);
		// "me" marks the user's own albums; choosing a friend sets that friend's id here instead.
		assertEquals("me", G.uid_amigo_elegido);
		Gallery portadas = (Gallery) albumes.findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> portadas.getAdapter() != null);
		assertEquals(2, portadas.getCount());
		esperarImagenes(portadas);

		portadas.performItemClick(portadas.getChildAt(0), 0, 0);
		GaleriaFotos fotos = en(GaleriaFotos.class);
		// The photo screen reuses the id gallery_albums for its thumbnails.
		Gallery miniaturas = (Gallery) fotos.findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> miniaturas.getAdapter() != null);
		assertEquals(3, miniaturas.getCount());
		esperarImagenes(miniaturas);

		miniaturas.performItemClick(miniaturas.getChildAt(0), 0, 0);
		StickerLugares sticker = en(StickerLugares.class);
		// Graph builds each photo's source as STATIC_BASE plus "/fb/" plus the file, so this
		// checks that the chosen photo's URL was kept.
		assertTrue(G.url_fb_pepsinometro.startsWith("http://static.example/fb/"));
		// The check waits until the preview's tag starts with "ok.", the form the tests read as a
		// finished image load.
		AppHost.waitFor(() -> String.valueOf(sticker.findViewById(R.id.img_vista_previa).getTag()).startsWith("ok."));

		tocar(sticker, R.id.thumbs_down);
		en(PostStickerLugares.class);
	}

	@Test
	public void unaSubidaRechazadaAvisaYSeQuedaEnElSticker() {
		StickerLugares sticker = conLaCamara(subirFoto());
		// G.uid is emptied only after the sticker screen is open, so the upload itself is what
		// fails.
		G.uid = "";
		tocar(sticker, R.id.thumbs_up);
		esperarToast("Imagen No Fue Guardada Correctamente");
		// AppHost.top is the last activity the host started; equality means no new screen was
		// opened.
		assertEquals(sticker, AppHost.top());
	}

	@Test
	public void dosToquesSeguidosEnElStickerSubenLaFoto() {
		StickerLugares sticker = conLaCamara(subirFoto());
		// Two quick taps must still end on PostStickerLugares.
		dosToques(sticker, R.id.thumbs_up);
		en(PostStickerLugares.class);
	}

	@Test
	public void unaFotoDeLaGaleriaQueNoSePuedeAbrirAvisaYNoVaAlSticker() {
		SubirFotoLugar subir = subirFoto();
		String[] columnas = { MediaStore.Images.Media.DATA };
		MatrixCursor[] filas = new MatrixCursor[1];
		// The lambda reads filas[0] when the query runs, so each assignment below changes the next
		// answer; the one-element array gets round the rule that a captured local must be
		// effectively final.
		galeriaDelTelefono(() -> filas[0]);

		// First case: a cursor with no rows.
		filas[0] = new MatrixCursor(columnas);
		elegirEnLaGaleria(subir);
		// Second case: a row whose path is null.
		filas[0] = new MatrixCursor(columnas);
		filas[0].addRow(new Object[] { null });
		elegirEnLaGaleria(subir);
		// Third case: a path to a file that was never written.
		filas[0] = new MatrixCursor(columnas);
		filas[0].addRow(new Object[] { new File(subir.getCacheDir(), "borrada.jpg").getPath() });
		elegirEnLaGaleria(subir);
	}

	private static void elegirEnLaGaleria(SubirFotoLugar subir) {
		// Toasts are counted before the tap, so waiting for one more works across repeated calls
		// in the same test.
		int avisos = ShadowToast.shownToastCount();
		tocar(subir, R.id.boton_galeria);
		AppHost.waitFor(() -> AppHost.otherApps().size() == 1);
		// remove(0) takes the intent off the list, so the next call's wait for exactly one intent
		// can succeed.
		shadowOf(subir).receiveResult(AppHost.otherApps().remove(0), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == avisos + 1);
		assertEquals("No se pudo abrir la foto", ShadowToast.getTextOfLatestToast());
		assertEquals(subir, AppHost.top());
	}

	@Test
	public void unTokenRechazadoAvisaYCierraElProgresoDeFotosYDeAlbumes() {
		SubirFotoLugar subir = subirFoto();
		tocar(subir, R.id.boton_facebook);
		Gallery portadas = (Gallery) en(GaleriaAlbumes.class).findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> portadas.getAdapter() != null);
		// Graph has not issued this token, so its requests are answered with HTTP 400 and "Invalid
		// OAuth access token."
		G.facebookConnector.getFacebook().setAccessToken("rechazado");

		portadas.performItemClick(portadas.getChildAt(0), 0, 0);
		en(GaleriaFotos.class);
		esperarToast("Error en conexi\u00f3n a Facebook");
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Clearing the toasts keeps the first error toast from satisfying the second wait.
		ShadowToast.reset();
		// The albums load again from the earlier SubirFotoLugar, this time with the rejected
		// token.
		tocar(subir, R.id.boton_facebook);
		en(GaleriaAlbumes.class);
		esperarToast("Error en conexi\u00f3n a Facebook");
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void losAlbumesYSusFotosConLaSesionVencidaSeCarganUnaVezTrasEntrar() {
		SubirFotoLugar subir = subirFoto();
		// An expiry at 1 ms after the epoch is in the past, so isSessionValid is false and
		// requests go out without a token; 0 would mean no expiry.
		G.facebookConnector.getFacebook().setAccessExpires(1);
		tocar(subir, R.id.boton_facebook);
		Gallery portadas = (Gallery) en(GaleriaAlbumes.class).findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> portadas.getAdapter() != null);
		// Signing in for the albums set a fresh expiry, so the session is expired again to make
		// the photo load need another sign-in.
		G.facebookConnector.getFacebook().setAccessExpires(1);

		portadas.performItemClick(portadas.getChildAt(0), 0, 0);
		Gallery miniaturas = (Gallery) en(GaleriaFotos.class).findViewById(R.id.gallery_albums);
		AppHost.waitFor(() -> miniaturas.getAdapter() != null);
		assertEquals(3, miniaturas.getCount());

		G.facebookConnector.getFacebook().setAccessExpires(1);
		G.facebookConnector.login();
		AppHost.waitFor(() -> G.facebookConnector.getFacebook().isSessionValid());
		// The app runs another 500 ms so that callbacks from this sign-in are processed while the
		// test is still running.
		AppHost.run(500);
	}
}
