/*
 * Shows an instructions screen with two image buttons: one opens a conditions page in the browser,
 * the other posts the device's G.imei to the server and opens PepsiLugares once a reply line
 * arrives. Margins and heights are scaled from a 640x960 reference layout using G.screenC and
 * G.screenG. The accept tap sets clickLock, shows a progress dialog and runs the request on a
 * background thread. The thread reports back through mHandler, posting avanzar or no_avanzar, and
 * each of those dismisses the dialog. clickLock is cleared only when the network is missing or the
 * request fails, so after a success it stays set.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.MyImageView;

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

public class InstruccionesLugares extends Activity {

	/**
	 * A new dialog is created on each accepted tap; both runnables read it, and they are only
	 * posted after that assignment.
	 */
	private MyDialog dialog;
	private Activity activity;
	/**
	 * Read and set on the UI thread by the accept listener, but cleared on the worker thread when
	 * the request fails.
	 */
	private boolean clickLock = false;
	/**
	 * Never started directly; only its run body is used, wrapped in a new Thread on each accepted
	 * tap.
	 */
	private Thread con1;
	/**
	 * Created in onCreate on the UI thread, so posted runnables run there, where the dialog, the
	 * toasts and startActivity can be used.
	 */
	private Handler mHandler;

	/**
	 * Failure path: closes the dialog only if it is still showing, then reports the connection
	 * error.
	 */
	private Runnable no_avanzar = new Runnable() {
        public void run() {
        	if(dialog.isShowing()) dialog.dismiss();
        	Toast.makeText(activity, "Error en la conexión", Toast.LENGTH_LONG).show();
        }
    };
	
	/**
	 * Success path: opens PepsiLugares by explicit class name, leaving this screen on the back
	 * stack.
	 */
	private Runnable avanzar = new Runnable() {
        public void run() {
        	if(dialog.isShowing()) dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setClassName(activity, PepsiLugares.class.getName());
			activity.startActivity(intent);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.instrucciones_lugar );
		activity = this;
		
		mHandler = new Handler();
		
		//Leer Condiciones
		LinearLayout lay = (LinearLayout) findViewById(R.id.linearCondiciones2);
		// Clears the container before adding the image button, so it holds only the MyImageView.
		lay.removeAllViews();
		Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.leer_condiciones);
    	Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.leer_condiciones_hover);
    	MyImageView my_leer_condiciones = new MyImageView(getApplicationContext(), bmp1, bmp2);
		lay.addView(my_leer_condiciones);
		
		//Acepto condiciones
		LinearLayout lay1 = (LinearLayout) findViewById(R.id.linearAcepto2);
		lay1.removeAllViews();
		bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.acepto);
    	bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.acepto_hover);
    	MyImageView my_acepto = new MyImageView(getApplicationContext(), bmp1, bmp2);
    	lay1.addView(my_acepto);
		
		con1 = new Thread(){
	    public void run(){
	    	HttpClient httpClient = new DefaultHttpClient();
	    	try{
				HttpPost postRequest = new HttpPost(G.base + "saveInstructions.php");
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("imei", new StringBody(G.imei));
				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				// Only the first line of the reply is read; any further lines are ignored.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String sString = reader.readLine();
				System.out.println("Recibe : " + sString);
				
				// Any reply line advances, whatever it says; only the line is logged.
				// Network errors, a missing response entity and an empty body go to the catch instead.
				if(sString == null) throw new IOException("respuesta vacía");
				mHandler.post(avanzar);
	    	}catch(Exception e){
	    		// Cleared before the error is posted, so the user can tap again to retry.
	    		clickLock = false;
				mHandler.post(no_avanzar);
			}finally{
				// Runs on both outcomes, releasing the connections of the client created for this
				// attempt.
				httpClient.getConnectionManager().shutdown();
			}
	     }
		};
	    
		my_leer_condiciones.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String url = G.base + "../condiciones/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		my_acepto.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if(clickLock){
					System.out.println("CLICK BLOCK : ON");
				}else{
					
					clickLock = true;
					
					// Only checks that an active network exists, not that the server can be
					// reached.
					if (isNetworkAvailable()) {
						dialog = new MyDialog(activity);
						dialog.setMessage("Cargando...");
						dialog.show();
						// a Thread can only be started once, so retries run its body on a fresh one
						new Thread(con1).start();
					} else {
						clickLock = false;
						Toast.makeText(activity, "No hay internet", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Both values are in units of the 960-high reference; on a 1920-pixel screen the scroll
		// area gets a top margin of 540 and a height of 600.
		int top=270, alto=300;

		ScrollView sView = (ScrollView) findViewById(R.id.ScrollView01);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);

		LinearLayout lScroll = (LinearLayout) findViewById(R.id.layScroll2);
		LinearLayout.LayoutParams param_scroll = 
				(LinearLayout.LayoutParams)lScroll.getLayoutParams();
		// Example: with G.screenC at 1080, 40*1080/640 = 67.5, truncated to a 67-pixel margin.
		param_scroll.leftMargin = (int) (40.0 * G.screenC/640.0);
		param_scroll.rightMargin = (int) (40.0 * G.screenC/640.0);
		param_scroll.topMargin = (int) (G.screenG*top/960.0);
		param_scroll.height = (int) (G.screenG*alto/960.0);
		lScroll.setLayoutParams(param_scroll);

		LinearLayout lCondiciones = (LinearLayout) findViewById(R.id.linearCondiciones2);
		LinearLayout.LayoutParams param_condiciones = 
				(LinearLayout.LayoutParams)lCondiciones.getLayoutParams();
		param_condiciones.leftMargin = (int) (40.0 * G.screenC/640.0);
		// The link sits 20 units below the scroll area.
		int top_condiciones = top + alto + 20;
		// With top 270 and alto 300 this is 590 units; on a 1920-pixel screen the margin is 1180.
		param_condiciones.topMargin = (int) (G.screenG*top_condiciones/960.0);
		lCondiciones.setLayoutParams(param_condiciones);

		LinearLayout lAcepto = (LinearLayout) findViewById(R.id.linearAcepto2);
		LinearLayout.LayoutParams param_acepto = 
				(LinearLayout.LayoutParams)lAcepto.getLayoutParams();
		param_acepto.leftMargin = (int) (40.0 * G.screenC/640.0);
		lAcepto.setLayoutParams(param_acepto);

		// Uses the fourth entry of G.instrucciones as this screen's text.
		String textoInstrucciones = G.instrucciones[3];

		TextView txtInstrucciones = (TextView)findViewById(R.id.textoInstrucciones);
		txtInstrucciones.setText(textoInstrucciones);
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever any active network is reported, even if it is not yet connected.
	    return activeNetworkInfo != null;
	}
	
	//Dialogo Click
	private class MyDialog extends ProgressDialog{

		/**
		 * Back is handled by the ProgressDialog default; the request keeps running, and each
		 * runnable dismisses the dialog only if it is still showing.
		 */
		public MyDialog(Context context) { super(context); }
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}
	}

}
