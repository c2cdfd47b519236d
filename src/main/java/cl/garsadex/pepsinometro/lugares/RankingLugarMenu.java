/*
 * Lets the user choose one of two vote types, fetches the matching ranking from the server off the
 * main thread, and opens RankingLugar once it arrives. Each button sets G.tipo_voto to "si" or
 * "no" and calls conectar, which allows one MyAsyncTask at a time. The task shows a cancellable
 * spinner and calls conexionWS in the background to store the server's first response line in
 * G.str_ranking_persona. On "OK" it starts RankingLugar, which parses that string. Finishing or
 * cancelling sets at1 back to null, so the next tap builds a fresh task, since an AsyncTask can
 * run only once.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class RankingLugarMenu extends Activity {

	/**
	 * The task in flight, or null when there is none. The task resets it to null itself when it
	 * ends.
	 */
	private MyAsyncTask at1;
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.ranking_lugar_menu);
		
		G.volver = this.getClass().getName();
		
		this.activity = this;
		
		ImageView ranking_pepsi = (ImageView) findViewById(R.id.voto_pepsi);
		ImageView ranking_pepno = (ImageView) findViewById(R.id.voto_pepno);
		ImageView lata = (ImageView) findViewById(R.id.lata);
		
		ranking_pepsi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				G.tipo_voto = "si";
				
				conectar("si");
				
			}
		});
		
		ranking_pepno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				G.tipo_voto = "no";
				
				conectar("no");
				
			}
		});
		

		
		
        
        // The height is 440 of 960 units of G.screenG and the width keeps the aspect ratio: for
        // G.screenG 1920 the height is 880, so a 300x600 image becomes 440x880.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		
        int altura_lp = (G.screenG * 440)/960;
		Bitmap bm_lp = BitmapFactory.decodeResource(getResources(), R.drawable.lata, options);
	    int ancho_lp = (bm_lp.getWidth() * altura_lp) / bm_lp.getHeight();
	    
	    BitmapDrawable bmd_lp = new BitmapDrawable(Bitmap.createScaledBitmap(bm_lp, ancho_lp, altura_lp, true));
	    
	    lata.setImageDrawable(bmd_lp);
	   	
		
		// Margins use the 960 reference, so 95 and 215 units give 190 and 430 pixels when
		// G.screenG is 1920.
		LinearLayout linearImgLugar =(LinearLayout) findViewById(R.id.linearImgLugar2);
		android.widget.LinearLayout.LayoutParams parametros_img_persona = (android.widget.LinearLayout.LayoutParams) linearImgLugar.getLayoutParams();
		parametros_img_persona.topMargin = (int) (95D * G.screenG / 960D);      
		linearImgLugar.setLayoutParams(parametros_img_persona);
		
		LinearLayout lp =(LinearLayout) findViewById(R.id.lp);
		android.widget.LinearLayout.LayoutParams param_lp = (android.widget.LinearLayout.LayoutParams) lp.getLayoutParams();
		param_lp.topMargin = (int) (215D * G.screenG / 960D);      
		lp.setLayoutParams(param_lp);
		
	
		
		new BotoneraLugares(activity);
		
	}
	
	
	

	/**
	 * Called from doInBackground, off the main thread, since the network call blocks. Returns "OK"
	 * on success and "NO" on any exception or an empty body. Only the first line of the response
	 * is read. On failure, G.str_ranking_persona keeps its previous value.
	 */
	public String conexionWS(String tipo){
		String respuesta = "OK";
		
		
			
			HttpClient httpClient = new DefaultHttpClient();
			try{
				
				HttpPost postRequest = new HttpPost(G.base+"getRanking.php");
				
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				
				reqEntity.addPart("tipo_voto", new StringBody(tipo));
				
				
				postRequest.setEntity(reqEntity);
				// Blocks until the server replies. Connect or read failures fall into the catch
				// below and turn the result into "NO".
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				String sResponse = reader.readLine();
				
				System.out.println("asd : " + sResponse );
				
				// An empty body is a failure like a network error.
				if(sResponse == null) throw new IOException("respuesta vacía");
				G.str_ranking_persona = sResponse;
				
				
			}catch(Exception e){
				Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
				respuesta = "NO";
			}finally{
				// Runs on both success and failure to release the connections. A new client is
				// built on each call.
				httpClient.getConnectionManager().shutdown();
			}
			
		return respuesta;
	}
	
	
	public void conectar(String tipo){
		
		// Created lazily and reused until the task clears the field when it finishes or is
		// cancelled.
		if (at1 == null) {
			at1 = new MyAsyncTask(activity);
		}

		// The status leaves PENDING at execute, so a second tap is ignored even before the
		// background thread has started.
		if (at1.getStatus() == AsyncTask.Status.PENDING) {

			at1.execute(tipo);

		} else {

			System.out.println("ya está corriendo");

		}
	}
	
	private class MyAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog dialog;
		private boolean running;
		private Activity act;

		/**
		 * Runs on a worker thread. Its return value reaches onPostExecute unless the task was
		 * cancelled.
		 */
		@Override
		protected String doInBackground(String... arg) {

			running = true;
			
			String tipo = arg[0];
			
			String resultado = conexionWS(tipo);

			if (!running){
			}

			return resultado;
		}

		@Override
		protected void onPreExecute() {

			System.out.println("Comenzado a ejecutar AsyncTask");

			// Cancelling the dialog dismisses it and cancels the task, so onCancelled runs instead
			// of onPostExecute and no screen is opened.
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					
					System.out.println("Dialog: cancelado");
					if (MyAsyncTask.this.dialog.isShowing()) {
						MyAsyncTask.this.dialog.dismiss();
					}
					MyAsyncTask.this.cancel(true);

				}
			});
			dialog.setMessage("Cargando...");
			dialog.show();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			this.dialog.setMax(values[1]);
			this.dialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.running = false;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			System.out.println("CANCELADO");
			at1 = null;
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("terminado: " + result);

			if (dialog.isShowing()) {
				dialog.dismiss();

			}
			
			// Only "OK" opens the ranking. On "NO" the dialog closes and the user stays on this
			// screen with no message.
			if(result.equals("OK")){
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(act, RankingLugar.class.getName());
				
				activity.startActivity(intent);
				
				
			}
			
			at1 = null;

		}

		public boolean isRunning() {
			return running;
		}

		/**
		 * Builds the spinner dialog on the given activity up front, because onPreExecute
		 * configures and shows it but does not create it.
		 */
		public MyAsyncTask(Activity activity) {

			this.act = activity;
			
			this.running = false;

			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		}
	}
	
	
}
