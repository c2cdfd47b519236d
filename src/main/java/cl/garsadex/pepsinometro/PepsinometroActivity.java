/*
 * Startup screen: records the device id and screen size in G and creates the shared Facebook
 * connector. When a network is reported, it shows a Cargando dialog and fetches two web service
 * responses on separate threads. Each thread posts model=android, reads the whole reply, stores
 * the parsed result in G, sets its own flag and posts avanzar to the UI handler; any exception
 * posts no_avanzar instead. avanzar acts only once both flags are set, then opens PepsiLugares or
 * InstruccionesLugares depending on the instruction fields.
 */
package cl.garsadex.pepsinometro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cl.garsadex.pepsinometro.facebook.FacebookConnector;
import cl.garsadex.pepsinometro.lugares.InstruccionesLugares;
import cl.garsadex.pepsinometro.lugares.PepsiLugares;
import cl.garsadex.pepsinometro.util.Cargando;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class PepsinometroActivity extends Activity {
	
	/**
	 * Created in onCreate on the UI thread, so runnables posted by the worker threads run there.
	 */
	private Handler mHandler;
	private Activity activity;
	private Cargando cargando;
	private String httpResp, httpResp2;
	private Thread con1,con2;
	
	/**
	 * Set by con1 and con2 only after their response has been parsed into G; avanzar waits for
	 * both.
	 */
	private boolean t1ok;
	private boolean t2ok;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The screens send their votes, reports and page loads from the UI thread; Android's
	    // default policy there throws NetworkOnMainThreadException, so lift it for this thread.
	    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.main);
	    this.activity = this;
	    t1ok = false;
	    t2ok = false;
	    
	    TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);  
	    String mobileID = tManager.getDeviceId();  

	    System.out.println("MOBILE ID : " + mobileID);
	    
	    G.imei = mobileID;
	    
		Display display = getWindowManager().getDefaultDisplay(); 
		
	    G.screenW = display.getWidth();
	    G.screenH = display.getHeight();
	    
	    // A square screen falls to the else branch, giving both fields the same value.
	    if(G.screenW>G.screenH){
	    	G.screenG = G.screenW;
	    	G.screenC = G.screenH;
	    }else{
	    	G.screenG = G.screenH;
	    	G.screenC = G.screenW;
	    }
	    mHandler = new Handler();
	    G.facebookConnector = new FacebookConnector(G.FACEBOOK_APPID, this, getApplicationContext(), new String[] {G.FACEBOOK_PERMISSION});
	    
		con1 = new Thread() {
		    public void run() {
		    	try {
			    	// Writing a body after setDoOutput(true) makes the HTTP request a POST.
			    	String data = URLEncoder.encode("model", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
					URL url = new URL(G.base + "getGaleria.php?t&contador=1");
			
			        URLConnection conn1 = url.openConnection();
			        conn1.setDoOutput(true);
			
			        OutputStreamWriter wr = new OutputStreamWriter(conn1.getOutputStream());
			        wr.write(data);
			        wr.flush();
			
			        // Get response
			        InputStream is = conn1.getInputStream();
					InputStream dis = new DoneHandlerInputStream(is);
					BufferedReader rd = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while((line = rd.readLine()) != null) sb.append(line);
					
					httpResp = sb.toString();
					wr.close();
					rd.close();
					System.out.println("recibido = " + httpResp);
					// The pipe is escaped because split takes a regular expression.
					G.user_string = httpResp.split("\\|");
					t1ok = true;
					
					// Both threads post avanzar; whichever finishes first finds only its own flag
					// set and changes nothing, and the second one advances. For example, con1 done
					// first gives t1ok true and t2ok false, so no action; con2 then makes both
					// true.
					mHandler.post(avanzar);
				} catch (Exception e) {
					mHandler.post(no_avanzar);
				}
				}
			};
		
		con2 = new Thread() {
		    public void run() {
		    	try {
			    	String data = URLEncoder.encode("model", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
					URL url = new URL(G.base + "getInstructions.php?t&imei="+G.imei);
			
			        URLConnection conn2 = url.openConnection();
			        conn2.setDoOutput(true);
			
			        OutputStreamWriter wr = new OutputStreamWriter(conn2.getOutputStream());
			        wr.write(data);
			        wr.flush();
			
			        // Get response
			        InputStream is = conn2.getInputStream();
					InputStream dis = new DoneHandlerInputStream(is);
					BufferedReader rd = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while((line = rd.readLine()) != null) sb.append(line);
					
					httpResp2 = sb.toString();
					wr.close();
					rd.close();
					System.out.println("recibido = " + httpResp2);
					
					// A reply with fewer than three '#'-separated fields throws
					// ArrayIndexOutOfBoundsException below, which is caught, leaving t2ok false
					// and posting no_avanzar.
					G.instrucciones = httpResp2.split("\\#");
					
					G.existeInstruccion = G.instrucciones[0];
					G.app_actual = G.instrucciones[1];
					G.app_bd = G.instrucciones[2];
					
					t2ok = true;
					
					mHandler.post(avanzar);
				} catch (Exception e) {
					mHandler.post(no_avanzar);
				}
				}
			};
	    
		// Without a network neither thread starts and cargando stays null; the null check in
		// onDestroy covers that case.
		if (isNetworkAvailable() == false) {
			Toast.makeText(activity, "No hay internet", Toast.LENGTH_LONG).show();
		} else {
			cargando = new Cargando(activity);
			cargando.show();
			con1.start();	
			con2.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cargando != null) cargando.interrupt();
	}
	
	/**
	 * If both requests fail, this runs twice and shows the toast twice.
	 */
	private Runnable no_avanzar = new Runnable() {
		public void run() {
			cargando.hide();
			Toast.makeText(activity, "Error en la conexi\u00f3n", Toast.LENGTH_LONG).show();
		}
	};
	
	// Avanza solo cuando ambas consultas terminaron
	private Runnable avanzar = new Runnable() {
		public void run() {
			if(t1ok && t2ok){
				cargando.hide();
				
				// Any other app_actual value just hides the dialog and stays on this screen.
				if(G.app_actual.equalsIgnoreCase("pepsinometro")){
					// Reduces to existeInstruccion "1" with app_bd "pepsinometro" or "both"; a
					// reply of 1#pepsinometro#both opens PepsiLugares, while 0#pepsinometro#both
					// opens InstruccionesLugares.
					if((G.existeInstruccion.equalsIgnoreCase("1") && G.app_bd.equalsIgnoreCase("pepsinometro")) || (G.existeInstruccion.equalsIgnoreCase("1") && G.app_bd.equalsIgnoreCase("both"))){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(activity, PepsiLugares.class.getName());
						startActivity(intent);
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(activity, InstruccionesLugares.class.getName());
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 // Reports availability from the presence of an active network entry alone.
		 return activeNetworkInfo != null;
		}
	
	/**
	 * Wraps the response stream so that, once the wrapped stream first returns -1 from the array
	 * read, every later array read returns -1 without calling it again.
	 */
	final class DoneHandlerInputStream extends FilterInputStream {
		private boolean done;

		public DoneHandlerInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public int read(byte[] buffer, int offset, int count)
				throws IOException {
			if (!done) {
				int result = super.read(buffer, offset, count);
				if (result != -1) {
					return result;
				}
				done = true;
			}
			return -1;
		}
	};
}
