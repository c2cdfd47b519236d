/*
 * Shows one ranked place photo from the "#"-separated record in G.rank_persona_individual, with
 * two vote buttons, a report button and images and margins sized from G.screenG. Voting and
 * reporting need a valid Facebook session. With one, the handler posts to the server at once.
 * Without one, it registers a one-shot auth listener, starts login and runs the same steps when
 * login succeeds. Votes go through conexionWS, which returns the reply, and reports go through
 * conexionDenuncia, which leaves the reply in str_denuncia; an accepted vote or report opens
 * VotacionGaleriaLugares through activityVotacion.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.util.BotoneraLugares;
import cl.garsadex.pepsinometro.util.ImageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GaleriaRankingLugar extends Activity
{


	/**
	 * Image URL from field 2 of the record, loaded again into the popup when the photo is tapped.
	 */
	private String url_foto;
	/**
	 * Photo id from field 0 of the record; both the vote and the report requests send it.
	 */
	private String id_foto = "";
	private String id_usuario;
	/**
	 * Holds this activity so the anonymous listeners below can use it as a Context.
	 */
	private Activity activity;
	/**
	 * Reply of the latest report request, written by conexionDenuncia and read by the report
	 * handler right after that call returns.
	 */
	private String str_denuncia = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.galeria_ranking_lugar);
		this.activity = this;

		ImageView btn_si = (ImageView) findViewById(R.id.voto_pepsi);
		ImageView btn_no = (ImageView) findViewById(R.id.voto_pepno);

		ImageView lata = (ImageView) findViewById(R.id.lata);

		ImageView titulo = (ImageView) findViewById(R.id.ranking2);

		// Fields used: 0 is the photo id, 2 the image URL, and 3 and 4 the texts for textPepsi and
		// textPepno; a record with fewer than five fields makes the indexing below throw.
		final String[] arreglo_individual = G.rank_persona_individual.split("#");

		TextView textPepsi = (TextView) findViewById(R.id.textPepsi);
		String textToPepsi = arreglo_individual[3];
		textPepsi.setText(textToPepsi);

		TextView textPepno = (TextView) findViewById(R.id.textPepno);
		String textToPepno = arreglo_individual[4];
		textPepno.setText(textToPepno);

		final ImageView imagen_lugar = (ImageView) findViewById(R.id.img_ranking_lugar);

		// The click handler reads this tag back to decide whether to open the popup.
		imagen_lugar.setTag(arreglo_individual[2]);

		id_foto = arreglo_individual[0];
		url_foto = arreglo_individual[2];

		ImageManager.getInstance(getApplicationContext()).displayImage(arreglo_individual[2], this, imagen_lugar, 120, 120);

		imagen_lugar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				final String view = (String) v.getTag();
				System.out.println("view = " + view);

				// The popup opens only when the tag starts with "ok."; any other tag leaves the
				// tap without effect.
				if (view.startsWith("ok."))
				{

					Dialog imageDialog = new Dialog(activity, G.estilo_popup);
					imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					imageDialog.setContentView(R.layout.popupfoto);
					imageDialog.setCancelable(true);

					ImageView image = (ImageView) imageDialog.findViewById(R.id.popupImage);
					image.setTag(url_foto);
					ImageManager.getInstance(activity.getApplicationContext()).displayImage(url_foto, activity, image);
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageDialog.show();
				}
			}
		});
		// Second load at half of G.screenC on each side, e.g. 720 gives a 360 by 360 request.
		ImageManager.getInstance(getApplicationContext()).displayImage(arreglo_individual[2], this, imagen_lugar, G.screenC / 2, G.screenC / 2);

		btn_si.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// With a valid session the vote is posted at once; otherwise login runs first and
				// the listener repeats these steps.
				if (G.facebookConnector.getFacebook().isSessionValid())
				{

					// The uid and vote type go into the globals G.uid and G.tipo_voto as well as
					// id_usuario before the request.
					G.uid = G.facebookConnector.getUidFb();
					G.tipo_voto = "si";
					id_usuario = G.uid;
					String respuesta = conexionWS(G.tipo_voto, id_foto, id_usuario);

					// Only "NO" (any case) is treated as a rejection; conexionWS also returns it when
					// the request fails or the reply is empty. Any other reply opens the voting screen.
					if (respuesta.equalsIgnoreCase("NO"))
					{
						Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
					}
					else
					{
						activityVotacion();
					}

				}
				else
				{
					System.out.println("-- sin sesión, loguear");
					// The listener removes itself on success and on failure, so each login attempt
					// triggers at most one vote.
					SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
					{

						public void onAuthFail(String error)
						{
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}

						public void onAuthSucceed()
						{
							SessionEvents.removeAuthListener(this);
							G.uid = G.facebookConnector.getUidFb();
							G.tipo_voto = "si";
							id_usuario = G.uid;

							String respuesta = conexionWS(G.tipo_voto, id_foto, id_usuario);

							if (respuesta.equalsIgnoreCase("NO"))
							{
								Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
							}
							else
							{
								activityVotacion();
							}

						}
					};

					// Registered before login starts so the login result reaches this listener.
					SessionEvents.addAuthListener(listener);
					G.facebookConnector.login();

				}
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if (G.facebookConnector.getFacebook().isSessionValid())
				{

					G.uid = G.facebookConnector.getUidFb();
					// Vote type "no"; the reply is still compared with "NO", so only the server's
					// reply decides failure.
					G.tipo_voto = "no";
					id_usuario = G.uid;
					String respuesta = conexionWS(G.tipo_voto, id_foto, id_usuario);

					if (respuesta.equalsIgnoreCase("NO"))
					{
						Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
					}
					else
					{
						activityVotacion();
					}

				}
				else
				{

					System.out.println("-- sin sesión, loguear");
					SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
					{

						public void onAuthFail(String error)
						{
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}

						public void onAuthSucceed()
						{
							SessionEvents.removeAuthListener(this);
							G.uid = G.facebookConnector.getUidFb();
							G.tipo_voto = "no";
							id_usuario = G.uid;
							String respuesta = conexionWS(G.tipo_voto, id_foto, id_usuario);

							if (respuesta.equalsIgnoreCase("NO"))
							{
								Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
							}
							else
							{
								activityVotacion();
							}

						}
					};

					SessionEvents.addAuthListener(listener);
					G.facebookConnector.login();

				}
			}
		});

		ImageView btn_denuncia = (ImageView) findViewById(R.id.denunciar);

		btn_denuncia.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if (G.facebookConnector.getFacebook().isSessionValid())
				{

					G.uid = G.facebookConnector.getUidFb();
					G.tipo_voto = "denuncia";
					// conexionDenuncia returns nothing; its outcome is read from str_denuncia on
					// the next line.
					conexionDenuncia(G.uid, id_foto);

					// Only "OK", in any case, counts as accepted; a failed request gives "NO" and
					// lands in the "already reported" toast too.
					if (str_denuncia.equalsIgnoreCase("OK"))
					{
						activityVotacion();
					}
					else
					{
						Toast.makeText(activity, "Ya realizó una denuncia", Toast.LENGTH_LONG).show();
					}

				}
				else
				{
					System.out.println("-- sin sesión, loguear");

					SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
					{
						@Override
						public void onAuthFail(String error)
						{
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onAuthSucceed()
						{
							SessionEvents.removeAuthListener(this);

							G.uid = G.facebookConnector.getUidFb();
							G.tipo_voto = "denuncia";
							conexionDenuncia(G.uid, id_foto);

							if (str_denuncia.equalsIgnoreCase("OK"))
							{
								activityVotacion();
							}
							else
							{
								Toast.makeText(activity, "Ya realizó una denuncia", Toast.LENGTH_LONG).show();
							}
						}
					};

					SessionEvents.addAuthListener(listener);

					G.facebookConnector.login();
				}
			}
		});

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding keeps the resource's own pixel size, so the height ratios below apply to
		// unscaled bitmaps.
		options.inScaled = false;

		// Height as a share of 960, e.g. G.screenG 1280 gives 1280 * 130 / 960 = 173 pixels.
		final int altura_rank = (G.screenG * 130) / 960;

		Bitmap voto_rank = BitmapFactory.decodeResource(getResources(), R.drawable.ranking2, options);

		// Width keeps the aspect ratio; multiplying before dividing keeps integer precision, e.g.
		// a 300 by 100 bitmap at height 173 gives 300 * 173 / 100 = 519.
		final int ancho_voto_rank = (voto_rank.getWidth() * altura_rank / voto_rank.getHeight());
		final BitmapDrawable bmd_voto_rank = new BitmapDrawable(Bitmap.createScaledBitmap(voto_rank, ancho_voto_rank, altura_rank, true));
		titulo.setImageDrawable(bmd_voto_rank);

		final int altura_lata = (G.screenG * 400) / 960;

		Bitmap voto_lata = BitmapFactory.decodeResource(getResources(), R.drawable.lata, options);

		final int ancho_voto_lata = (voto_lata.getWidth() * altura_lata / voto_lata.getHeight());
		final BitmapDrawable bmd_voto_lata = new BitmapDrawable(Bitmap.createScaledBitmap(voto_lata, ancho_voto_lata, altura_lata, true));
		lata.setImageDrawable(bmd_voto_lata);

		final int altura_si = (G.screenG * 350) / 960;

		Bitmap voto_si = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepsi, options);

		final int ancho_voto_si = (voto_si.getWidth() * altura_si / voto_si.getHeight());
		final BitmapDrawable bmd_voto_si = new BitmapDrawable(Bitmap.createScaledBitmap(voto_si, ancho_voto_si, altura_si, true));
		btn_si.setImageDrawable(bmd_voto_si);

		final int altura_no = (G.screenG * 350) / 960;

		Bitmap voto_no = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepno, options);

		final int ancho_voto_no = (voto_no.getWidth() * altura_no / voto_no.getHeight());
		final BitmapDrawable bmd_voto_no = new BitmapDrawable(Bitmap.createScaledBitmap(voto_no, ancho_voto_no, altura_no, true));
		btn_no.setImageDrawable(bmd_voto_no);

		LinearLayout linearLata = (LinearLayout) findViewById(R.id.linearLata2);

		LayoutParams parametros_lata = (LayoutParams) linearLata.getLayoutParams();
		// Margins scale the same way, e.g. G.screenG 800 gives 125.0 * 800 / 960.0 = 104.17, cut
		// to 104.
		parametros_lata.bottomMargin = (int) (125.0 * G.screenG / 960.0);
		linearLata.setLayoutParams(parametros_lata);

		LinearLayout linearDenunciar = (LinearLayout) findViewById(R.id.linearDenunciar2);

		LayoutParams parametros_denunciar = (LayoutParams) linearDenunciar.getLayoutParams();
		parametros_denunciar.bottomMargin = (int) (125.0 * G.screenG / 960.0);
		linearDenunciar.setLayoutParams(parametros_denunciar);


		LinearLayout linearUp = (LinearLayout) findViewById(R.id.linearVotoSi2);

		LayoutParams parametros_up = (LayoutParams) linearUp.getLayoutParams();
		parametros_up.bottomMargin = (int) (165.0 * G.screenG / 960.0);
		linearUp.setLayoutParams(parametros_up);

		LinearLayout linearDown = (LinearLayout) findViewById(R.id.linearVotoNo2);

		LayoutParams parametros_down = (LayoutParams) linearDown.getLayoutParams();
		parametros_down.bottomMargin = (int) (165.0 * G.screenG / 960.0);
		linearDown.setLayoutParams(parametros_down);

		LinearLayout linearGal = (LinearLayout) findViewById(R.id.linearImgRankingLugar2);

		LayoutParams parametros_gal = (LayoutParams) linearGal.getLayoutParams();
		parametros_gal.bottomMargin = (int) (100.0 * G.screenG / 960.0);
		linearGal.setLayoutParams(parametros_gal);

		LinearLayout linearTxtTitulo = (LinearLayout) findViewById(R.id.linearImgLugar2);

		LayoutParams parametros_txt_ranking = (LayoutParams) linearTxtTitulo.getLayoutParams();
		parametros_txt_ranking.topMargin = (int) (100.0 * G.screenG / 960.0);
		linearTxtTitulo.setLayoutParams(parametros_txt_ranking);

		// Width of the scaled Pepsi vote bitmap, used to place the two counter texts.
		int calculo1 = bmd_voto_si.getBitmap().getWidth();
		LinearLayout linearPepsi = (LinearLayout) findViewById(R.id.linearPepsi2);
		LayoutParams parametros_pepsi = (LayoutParams) linearPepsi.getLayoutParams();
		int asd = (int) (110.0 * G.screenG / 960.0);
		System.out.println("Calculo1 : " + asd);
		parametros_pepsi.bottomMargin = (int) (175.0 * G.screenG / 960.0);
		// E.g. a width of 300 gives a left margin of 75 here and a right margin of 100 for the
		// other counter.
		parametros_pepsi.leftMargin = calculo1 / 4;
		linearPepsi.setLayoutParams(parametros_pepsi);

		LinearLayout linearPepno = (LinearLayout) findViewById(R.id.linearPepno2);
		LayoutParams parametros_pepno = (LayoutParams) linearPepno.getLayoutParams();
		parametros_pepno.bottomMargin = (int) (350.0 * G.screenG / 960.0);
		parametros_pepno.rightMargin = calculo1 / 3;
		linearPepno.setLayoutParams(parametros_pepno);

		new BotoneraLugares(this.activity);
	}

	public void activityVotacion()
	{

		// The class is named explicitly; this activity is not finished, so it stays below the
		// voting screen.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setClassName(activity, VotacionGaleriaLugares.class.getName());
		activity.startActivity(i);
	}

	/**
	 * Sends a report for the current photo. str_denuncia gets the reply's first line, or "NO" when
	 * the reply is empty or the request fails.
	 */
	public void conexionDenuncia(String uid, String url)
	{
		String sString = "";
		HttpClient httpClient = new DefaultHttpClient();
		try
		{

			// Endpoint is relative to the G.base prefix; uid and the id_foto field are sent as
			// multipart text parts.
			HttpPost postRequest = new HttpPost(G.base + "saveComplaint.php");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("uid", new StringBody(uid));
			reqEntity.addPart("id_foto", new StringBody(id_foto));
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the reply is kept; readLine gives null for an empty body.
			sString = reader.readLine();
			if (sString == null)
			{
				sString = "NO";
			}
			System.out.println("Recibe : " + sString);
			str_denuncia = sString;

		}
		catch (Exception ex)
		{
			// String.valueOf turns a null exception message into the text "null" for the log.
			Log.e(ex.getClass().getName(), String.valueOf(ex.getMessage()));
			str_denuncia = "NO";
		}
		finally
		{
			// Runs on success and on failure, releasing this call's connections.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts the vote as multipart fields. Returns the first reply line, or "NO" if the reply is
	 * empty or any exception was thrown.
	 */
	public String conexionWS(String tipo_voto, String id_foto, String id_usuario)
	{

		String sString = "";
		// A new client per call, released in the finally block.
		HttpClient httpClient = new DefaultHttpClient();
		try
		{

			HttpPost postRequest = new HttpPost(G.base + "setVoto.php");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("tipo_voto", new StringBody(tipo_voto));
			reqEntity.addPart("id_foto", new StringBody(id_foto));
			reqEntity.addPart("id_usuario", new StringBody(id_usuario));
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line is used; null means the body had no lines.
			sString = reader.readLine();
			if (sString == null)
			{
				sString = "NO";
			}
			System.out.println("Recibe : " + sString);

		}
		catch (Exception ex)
		{
			Log.e(ex.getClass().getName(), String.valueOf(ex.getMessage()));
			sString = "NO";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		return sString;
	}
}
