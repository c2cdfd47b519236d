/*
 * Shows a full-screen gallery of publications fetched from a web service for the current Facebook
 * user and lets the user cast a yes or no vote on the selected one. onCreate sizes the vote images
 * and layout margins from G.screenG and G.screenC. Once a Facebook session exists, logging in
 * first if needed, it calls conexionWS to fill G.stringPublicaciones and G.mode, then
 * continuacionCreate to wire the gallery. Selecting an item stores its id in id_foto and shows two
 * of its text fields, and clicking it opens a popup with its image. Each vote button posts through
 * setVoto and, unless the reply is "NO", stores the photo in G.id_foto_votacion and opens
 * VotacionGaleriaLugares.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.facebook.SessionEvents.AuthListener;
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

/**
 * The fields below are the state shared between onCreate, the anonymous listeners and the web
 * service calls.
 */
public class PublicacionesLugar extends Activity {
	
	
	/**
	 * Taken from G.uid when the activity is constructed, and refreshed from G.uid again just
	 * before each vote is posted.
	 */
	private String id_usuario=G.uid;
	private Gallery gallery;
	/**
	 * Stays empty until the gallery reports a selection, so a vote cast before then posts an empty
	 * id_foto.
	 */
	private String id_foto="";
	private TextView txtVotoSi;
	private TextView txtVotoNo;
	
	/**
	 * Lets the anonymous listeners use the activity as a Context for toasts, dialogs and intents,
	 * where a bare this would be the listener.
	 */
	private Activity thisActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView below, because Android
		// throws if features are requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.publicaciones_lugar);
		
		thisActivity = this;
		// Records this activity's class name in G.volver before any other screen is opened.
		G.volver = this.getClass().getName();
        
        ImageView btn_si = (ImageView) findViewById(R.id.pepsilataimg);
        ImageView btn_no = (ImageView) findViewById(R.id.pepnolataimg);
        ImageView btn_lata = (ImageView) findViewById(R.id.latalataimg);
		
        btn_si.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// G.mode is "ON" only after conexionWS has received a real list of publications.
            	// Any other value shows the toast and posts nothing.
            	if( G.mode.equalsIgnoreCase("ON") ){
            		// With a valid session the vote is posted right away. Otherwise the same vote
            		// is deferred to an auth listener that runs after the login below succeeds.
            		if( G.facebookConnector.getFacebook().isSessionValid() ){
            			// The uid is re-read from the connector so that the posted id_usuario
            			// matches the session that is active now.
            			G.uid = G.facebookConnector.getUidFb();
            			
            			G.tipo_voto = "si";
        				id_usuario = G.uid;
        				        				
        				String respuesta = setVoto(G.tipo_voto, id_foto, id_usuario);
        				// Only a reply of "NO", in any case, counts as failure; setVoto also returns it
        				// when the request fails or the reply is empty. Any other reply opens the voting screen.
        				if( respuesta.equalsIgnoreCase("NO") ){
        					Toast.makeText(thisActivity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
        				}else{
        					G.id_foto_votacion = id_foto;
            				activityVotacion();
        				}
            		}else{
            			System.out.println("-- sin sesión, loguear");
            			AuthListener listener = new AuthListener() {
            				public void onAuthSucceed() {
            					// The listener removes itself first so that a later auth event
            					// from another login does not post this vote a second time.
            					SessionEvents.removeAuthListener(this);
            					G.uid = G.facebookConnector.getUidFb();
            					
            					G.tipo_voto = "si";
                				id_usuario = G.uid;
                				        				
                				String respuesta = setVoto(G.tipo_voto, id_foto, id_usuario);
                				if( respuesta.equalsIgnoreCase("NO") ){
                					Toast.makeText(thisActivity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
                				}else{
                					G.id_foto_votacion = id_foto;
                    				activityVotacion();
                				}
            				}

        					public void onAuthFail(String error) {
        						SessionEvents.removeAuthListener(this);
        						Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
        					}
        				};
        				// The listener is registered before login() is called so that the success
        				// or failure event cannot be raised before anyone is listening.
        				SessionEvents.addAuthListener(listener);
            			
            			G.facebookConnector.login();
        			}
					
				}else{
            		Toast.makeText(thisActivity, "No existen publicaciones", Toast.LENGTH_LONG).show();
            	}
            }
        });
        
        // Same flow as the yes button: the same mode and session checks, login deferral and
        // failure test, with tipo_voto set to "no".
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if( G.mode.equalsIgnoreCase("ON") ){
            		if( G.facebookConnector.getFacebook().isSessionValid() ){
            			G.uid = G.facebookConnector.getUidFb();
            			
            			G.tipo_voto = "no";
            			id_usuario = G.uid;
        				        				
        				String respuesta = setVoto(G.tipo_voto, id_foto, id_usuario);
        				if( respuesta.equalsIgnoreCase("NO") ){
        					Toast.makeText(thisActivity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
        				}else{
        					G.id_foto_votacion = id_foto;
            				activityVotacion();
        				}
            		}else{
            			System.out.println("-- sin sesión, loguear");
            			AuthListener listener = new AuthListener() {
            				public void onAuthSucceed() {
            					SessionEvents.removeAuthListener(this);
            					G.uid = G.facebookConnector.getUidFb();
            					
            					G.tipo_voto = "no";
            					id_usuario = G.uid;
                				        				
                				String respuesta = setVoto(G.tipo_voto, id_foto, id_usuario);
                				if( respuesta.equalsIgnoreCase("NO") ){
                					Toast.makeText(thisActivity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
                				}else{
                					G.id_foto_votacion = id_foto;
                    				activityVotacion();
                				}
            				}

        					public void onAuthFail(String error) {
        						SessionEvents.removeAuthListener(this);
        						Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
        					}
        				};
        				SessionEvents.addAuthListener(listener);
            			
            			G.facebookConnector.login();
        			}
					
				}else{
            		Toast.makeText(thisActivity, "No existen publicaciones", Toast.LENGTH_LONG).show();
            	}
            }
        });
		
		// All three images get the same height, 350/960 of G.screenG, in integer arithmetic. For
		// example, G.screenG = 800 gives 800*350/960 = 291, since 291.67 is truncated.
		int altura_si = G.screenG*350/960;
		Options options = new BitmapFactory.Options();
		// Decodes at the resource's own pixel size, with no density scaling, so the width and
		// height ratio used below comes from the real bitmap.
		options.inScaled = false;
		Bitmap voto_si = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepsi,options);
		// Keeps the aspect ratio. A 200x400 bitmap at height 291 gets width 200*291/400 = 145.
		int ancho_voto_si = ((voto_si.getWidth()*altura_si)/voto_si.getHeight());
		BitmapDrawable bmd_voto_si = new BitmapDrawable(Bitmap.createScaledBitmap(voto_si, ancho_voto_si, altura_si, true));
		btn_si.setImageDrawable(bmd_voto_si);
		
		int altura_no = G.screenG*350/960;
		Bitmap voto_no = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepno,options);
		int ancho_voto_no = ((voto_no.getWidth()*altura_no)/voto_no.getHeight());
		BitmapDrawable bmd_voto_no = new BitmapDrawable(Bitmap.createScaledBitmap(voto_no, ancho_voto_no, altura_no, true));
		btn_no.setImageDrawable(bmd_voto_no);
		
		int altura_lata = G.screenG*350/960;
		Bitmap bm_lata = BitmapFactory.decodeResource(getResources(), R.drawable.lata,options);
		int ancho_lata = ((bm_lata.getWidth()*altura_lata)/bm_lata.getHeight());
		BitmapDrawable bmd_lata = new BitmapDrawable(Bitmap.createScaledBitmap(bm_lata, ancho_lata, altura_lata, true));
		btn_lata.setImageDrawable(bmd_lata);
		
		LinearLayout linearMisPubli = (LinearLayout) findViewById(R.id.linearMisPubli2);
		LinearLayout.LayoutParams parametros_publi = (LinearLayout.LayoutParams) linearMisPubli.getLayoutParams();
		// Each margin is a value on a 640x960 reference, scaled by G.screenC horizontally and
		// G.screenG vertically. For example, G.screenC = 480 gives 40*480/640 = 30 pixels.
		parametros_publi.leftMargin = (int) (40.0 * G.screenC / 640.0);
		parametros_publi.rightMargin = (int) (40.0 * G.screenC / 640.0);
		parametros_publi.topMargin = (int) (80.0 * G.screenG / 960.0);
		linearMisPubli.setLayoutParams(parametros_publi);
		
		LinearLayout linearImgGaleriaPersona = (LinearLayout) findViewById(R.id.linearLayout2);
		LinearLayout.LayoutParams parametros_img_galeria = (LinearLayout.LayoutParams) linearImgGaleriaPersona.getLayoutParams();
		parametros_img_galeria.bottomMargin = (int) (90.0 * G.screenG / 960.0);
		linearImgGaleriaPersona.setLayoutParams(parametros_img_galeria);
		
		// One quarter of the scaled yes image's width, added below to the left margin of
		// linearPepsi2.
		int ancho_pepsi_img = bmd_voto_si.getBitmap().getWidth()/4;
		
		LinearLayout linearPepsi = (LinearLayout) findViewById(R.id.linearPepsi2);
		LinearLayout.LayoutParams parametros_pepsi = (LinearLayout.LayoutParams) linearPepsi.getLayoutParams();
		parametros_pepsi.bottomMargin = (int) (135.0 * G.screenG / 960.0);
		parametros_pepsi.leftMargin = (int)(ancho_pepsi_img + 20.0 * G.screenC / 640.0);
		linearPepsi.setLayoutParams(parametros_pepsi);
		

		LinearLayout linearPepno = (LinearLayout) findViewById(R.id.linearPepno2);
		LinearLayout.LayoutParams parametros_pepno = (LinearLayout.LayoutParams) linearPepno.getLayoutParams();
		parametros_pepno.bottomMargin = (int) (310.0 * G.screenG / 960.0);
		parametros_pepno.rightMargin = (int) (120.0 * G.screenC / 640.0);
		linearPepno.setLayoutParams(parametros_pepno);
		
		LinearLayout linearVotoSi = (LinearLayout) findViewById(R.id.linearaPepsi2);
		LinearLayout.LayoutParams parametros_voto_si = (LinearLayout.LayoutParams) linearVotoSi.getLayoutParams();
		parametros_voto_si.topMargin = (int) (600.0 * G.screenG / 960.0);
		parametros_voto_si.leftMargin = (int) (15.0 * G.screenC / 640.0);
		linearVotoSi.setLayoutParams(parametros_voto_si);
        
        LinearLayout linearVotoNo = (LinearLayout) findViewById(R.id.linearaPepno2);
		LinearLayout.LayoutParams parametros_voto_no = (LinearLayout.LayoutParams) linearVotoNo.getLayoutParams();
		parametros_voto_no.topMargin = (int) (600.0 * G.screenG / 960.0);
		parametros_voto_no.leftMargin = (int) (400.0 * G.screenC / 640.0);
		linearVotoNo.setLayoutParams(parametros_voto_no);
		
		LinearLayout lLata = (LinearLayout) findViewById(R.id.linearaLata2);
		LinearLayout.LayoutParams param_lata = (LinearLayout.LayoutParams) lLata.getLayoutParams();
		param_lata.topMargin = (int) (600.0 * G.screenG / 960.0);
		lLata.setLayoutParams(param_lata);
		
        // The connector gets this activity's context before the session check, because login() may
        // run from here.
        G.facebookConnector.setActivityContext(thisActivity, getApplicationContext());
        // The publications are loaded only once a session exists. Without one, the loading moves
        // into an auth listener, and the activity stays without a gallery adapter until login
        // succeeds.
        if( G.facebookConnector.getFacebook().isSessionValid() ){
			G.uid = G.facebookConnector.getUidFb();
	
	        // conexion webservice para traer publicaciones
	        conexionWS(G.uid);
	        
	        // gallery
	        continuacionCreate();
        }else{
			System.out.println("-- sin sesión, loguear");
			AuthListener listener = new AuthListener() {
				public void onAuthSucceed() {
					// The listener removes itself first so that it loads the publications only
					// once.
					SessionEvents.removeAuthListener(this);
					G.uid = G.facebookConnector.getUidFb();
			
			        // conexion webservice para traer publicaciones
			        conexionWS(G.uid);
			        
			        // gallery
			        continuacionCreate();
				}

				// On a failed login nothing is loaded, G.stringPublicaciones and G.mode keep their
				// earlier values, and the gallery gets no adapter.
				public void onAuthFail(String error) {
					SessionEvents.removeAuthListener(this);
					Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
				}
			};
			SessionEvents.addAuthListener(listener);
			
			G.facebookConnector.login();
        }
        
	}
	
	/**
	 * Must run after conexionWS, because the selection and click listeners read
	 * G.stringPublicaciones, which conexionWS sets.
	 */
	public void continuacionCreate(){
		
		gallery = (Gallery) findViewById(R.id.gallery1);
        gallery.setAdapter(new ImageAdapterPublicaciones(this));
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @SuppressWarnings("unchecked")
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
            	
            	// G.stringPublicaciones is null after conexionWS catches an exception, and in that
            	// case selecting an item changes nothing.
            	if( G.stringPublicaciones != null ){
            		// Each record holds fields split on "#": [0] photo id, [1] image address, [2]
            		// text for textPepsi, [3] text for textPepno. For example, "12#a#5#3" gives
            		// id_foto "12" and the texts "5" and "3".
            		String[] favToDisplay = G.stringPublicaciones[position].split("\\#");

                	id_foto = favToDisplay[0];
                	
	            	txtVotoSi = (TextView) findViewById(R.id.textPepsi);
	            	String textToPepsi = favToDisplay[2];
	            	txtVotoSi.setText(textToPepsi);
	            	
	            	txtVotoNo = (TextView) findViewById(R.id.textPepno);
	            	String textToPepno = favToDisplay[3];
	            	txtVotoNo.setText(textToPepno);
            	}
            	
            }
			
			public void onNothingSelected(AdapterView<?> arg0) {}

            
        });
        
        gallery.setOnItemClickListener(new OnItemClickListener() {
			
        	@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView parent, View v, int position, long id) {
        		
        		String tag = (String) v.getTag();
        		System.out.println("view = " + tag);
        		// Only item views whose tag starts with "ok." open the popup. Clicks on other
        		// items do nothing.
        		if(tag.startsWith("ok.")){
        		
	        		final Dialog dialog = new Dialog(thisActivity, G.estilo_popup);
		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialog.setContentView(R.layout.popupfoto);
		    		dialog.setCancelable(true);
		    		ImageView imageView;
		    		imageView = (ImageView) dialog.findViewById(R.id.popupImage);
		    		             
					// Field [1] of the clicked record is the image address. It is also set as the
					// view's tag before ImageManager is asked to load it into the popup.
					String[] favToDisplay = G.stringPublicaciones[position].split("\\#");
					
		    		imageView.setTag(favToDisplay[1]);
		    		ImageManager.getInstance(thisActivity.getApplicationContext()).displayImage(
		    				favToDisplay[1], thisActivity, imageView);
		    		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		    		
					dialog.show();
        		}
			}
		});
        
        new BotoneraLugares(thisActivity);
	}
	
	public void activityVotacion(){
		
		// setClassName names the target explicitly, so the intent goes straight to
		// VotacionGaleriaLugares whatever its ACTION_VIEW action.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(thisActivity, VotacionGaleriaLugares.class.getName()); 
		thisActivity.startActivity(intent);
		
	}
	
	/**
	 * Posts the vote as multipart form fields and returns the reply's first line. It returns "NO"
	 * if the body is empty or when any step throws.
	 */
	public String setVoto(String tipo_voto,String id_foto, String id_usuario){
		String sString = "";
		// A new client is built on every call and its connection manager is shut down in the
		// finally block, so no connection outlives the call.
		HttpClient httpClient = new DefaultHttpClient();
		try {

			HttpPost postRequest = new HttpPost(
					G.base + "setVoto.php");

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// Each argument is sent as a text part whose name is the form field name read by
			// setVoto.php.
			reqEntity.addPart("tipo_voto", new StringBody(tipo_voto));
			reqEntity.addPart("id_foto", new StringBody(id_foto));
			reqEntity.addPart("id_usuario", new StringBody(id_usuario));

			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));

			// Only the first line is read, and that line is the whole result compared by the vote
			// handlers.
			sString = reader.readLine();
			if (sString == null) sString = "NO";
			System.out.println("Recibe : " + sString);

		} catch (Exception e) {
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			sString = "NO";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return sString;
	}
	
	
	
	// Conexion Webservice
    public void conexionWS(String id_usuario) {
		// Posts id_usuario to getPublicaciones.php and reads the first line of the reply, which
		// decides both G.stringPublicaciones and G.mode.
		HttpClient httpClient = new DefaultHttpClient();
    	try {
			
			HttpPost postRequest = new HttpPost(
					G.base + "getPublicaciones.php");
			
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart("id_usuario", new StringBody(id_usuario));
			
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			String sString = reader.readLine();
			System.out.println("Recibe : " + sString);
			// An empty body makes readLine return null, so this call throws and control passes to
			// the catch block.
			if(sString.equalsIgnoreCase("NO")){
				// sin pub para mostrar
				Toast.makeText(thisActivity, "No hay publicaciones para mostrar", Toast.LENGTH_LONG).show();
				// Puts in one placeholder record with "-" texts so the gallery still has an entry.
				// The string has no "|", so the split yields a one-element array.
				G.stringPublicaciones = "00000#http://static.example/pepsinometro_movil/img/no_publica.jpg#-#-".split("\\|");
				// Hides the two layouts that hold textPepno and textPepsi, since the placeholder
				// has no values to show there.
				LinearLayout linearPepno = (LinearLayout) findViewById(R.id.linearPepno2);
				linearPepno.setVisibility(View.GONE);
				
				LinearLayout linearPepsi = (LinearLayout) findViewById(R.id.linearPepsi2);
				linearPepsi.setVisibility(View.GONE);
				
				// OFF makes both vote buttons show a toast instead of voting; ON below enables
				// them. If the request fails or the reply is empty, mode is OFF and there are no
				// publications.
				G.mode = "OFF";
			}else{
				// Records are separated by "|". For example, "12#a#5#3|13#b#0#1" gives two
				// entries, each split on "#" later by the gallery listeners.
				G.stringPublicaciones = sString.split("\\|");
				G.mode = "ON";
			}
			
		} catch (Exception e) {
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			// Leaves no list at all, which the null check in onItemSelected guards against.
			G.stringPublicaciones = null;
			G.mode = "OFF";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        
    }
}
