/*
 * Shows a swipeable gallery of place photos loaded from a web service, and lets the user vote yes
 * or no on the selected photo or report it. The photo records live in the shared G.user_string
 * array as '#'-separated fields. Selecting an item copies its fields into the text views and its
 * id into id_foto, which the vote and report buttons later send. Selecting the last item raises
 * contador_paginacion by 10 and appends the next page through conexionGaleria. Votes and reports
 * need a valid Facebook session; without one, a one-shot auth listener retries the action after
 * login, and success opens VotacionGaleriaLugares.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.util.BotoneraLugares;
import cl.garsadex.pepsinometro.util.ImageManager;
import cl.garsadex.pepsinometro.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class PepsiLugares extends Activity {
	
	private Gallery gallery = null;

	
	/**
	 * Holds this activity so the anonymous listeners and helper methods can use it as a Context;
	 * it is set early in onCreate, before any listener can fire.
	 */
	private Activity activity;
	
	/**
	 * Facebook uid of the voter, refreshed from G.uid right before each vote or report is sent.
	 */
	private String id_usuario = "";
	/**
	 * Id of the current photo (field 0 of its record); onCreate starts it from the first record
	 * and every gallery selection replaces it.
	 */
	private String id_foto = ""; 
	
	/**
	 * Reply of the last conexionDenuncia call; "OK" means the report was accepted, and a failure
	 * leaves "NO".
	 */
	private String str_denuncia = "";
	
	/**
	 * Alias of G.user_string; conexionGaleria replaces that array without updating this one, so it
	 * is reassigned before each use.
	 */
	private String[] arr_final;
	
	// The first page, loaded at the start, begins at 1 too, so the next one begins at 11.
	private int contador_paginacion = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		setContentView(R.layout.pepsi_lugares); 
 		
 		G.volver = getClass().getName();
 		 		
 		activity = this;
 		
 		ImageView btn_si = (ImageView)findViewById(R.id.voto_pepsi);
		ImageView btn_no = (ImageView)findViewById(R.id.voto_pepno);
 		ImageView btn_denuncia = (ImageView)findViewById(R.id.denunciar); 		
 		ImageView btn_lata = (ImageView)findViewById(R.id.lata);

 		
 		// When G.booleanGaleria is set, the records already in G.user_string are used as they are
 		// and the flag is cleared, so only that arrival skips the fetch; any later creation
 		// reloads page 1, which replaces the whole list.
 		if(G.booleanGaleria == true){
 			G.booleanGaleria = false;
 			System.out.println("NO hizo conexion a Galeria, ya que viene por primera vez");
 		}else{
 			contador_paginacion = 1;
 			conexionGaleria(contador_paginacion, activity);
 	        System.out.println("Hizo conexion a Galeria!");
 		}
 		
        gallery = (Gallery) findViewById(R.id.gallery_lugares);
		gallery.setAdapter(new ImageAdapterLugares(activity));
		// Binds the shared Facebook connector to this activity so the login started by the buttons
		// runs from here.
		G.facebookConnector.setActivityContext(activity, getApplicationContext());
		
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() { 
		    public void onItemSelected(AdapterView parent, View v, int position, long id) {
		    	
		    	// Each record is split on '#': field 0 is the photo id, field 1 the place
		    	// description, field 2 the image address used by the popup, and fields 3 and 4 the
		    	// texts for the Pepsi and Pepno labels.
		    	String[] favToDisplay = G.user_string[position].split("\\#");
		    	// Descripcion del lugar
		    	String valor1 = favToDisplay[1].toString();
		    	TextView txtDescripcionLugar = (TextView)findViewById(R.id.textDescripcionLugar);
				txtDescripcionLugar.setText(valor1);	
				
				TextView textPepsi = (TextView)findViewById(R.id.textPepsi);
				String textToPepsi = favToDisplay[3];
				textPepsi.setText(textToPepsi);
				
				TextView textPepno = (TextView)findViewById(R.id.textPepno);
				String textToPepno = favToDisplay[4];
				textPepno.setText(textToPepno);
				
				arr_final = G.user_string;
		    	String[] perToDisplay = arr_final[position].split("\\#");
		    	id_foto = perToDisplay[0].toString();
		    	
		    	// Al llegar al ultimo elemento se pide la siguiente pagina
		    	if (position==(G.user_string.length-1)){
		    		System.out.println("ÚLTIMO ELEMENTO, CARGAR MÁS");
		    		// With 10 records, selecting position 9 moves the counter from 1 to 11 and
		    		// fetches that page. conexionGaleria then reselects old index 9, which is no
		    		// longer last, so no second fetch follows unless the page added nothing.
		    		contador_paginacion = contador_paginacion + 10;
		    		conexionGaleria(contador_paginacion, activity);
		    	}
				
		    }
		    
		    public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		gallery.setOnItemClickListener(new OnItemClickListener() {
			   public void onItemClick(AdapterView parent, View v, int position, long id) {
				   // Only items whose tag starts with "ok." open the photo popup; taps on other
				   // items are ignored.
				   String view = (String)v.getTag();
				   System.out.println("view = "+view );
				   if (view.startsWith("ok.")){
					   Dialog dialog = new Dialog(activity, G.estilo_popup); 
					   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					   dialog.setContentView(R.layout.popupfoto);
					   dialog.setCancelable(true);
					   
					   ImageView imageView = (ImageView) dialog.findViewById(R.id.popupImage);
					   
					   String[] favToDisplay2 = G.user_string[position].split("\\#");
					   
					   imageView.setTag(favToDisplay2[2]);
					   
					   // The image address is also stored as the view's tag before ImageManager
					   // loads it into the popup.
					   ImageManager.getInstance(activity.getApplicationContext()).displayImage(favToDisplay2[2], activity, imageView);

					   imageView.setScaleType(ScaleType.CENTER_INSIDE);
					   dialog.setTitle(favToDisplay2[1]);
					   dialog.show();
				   }
			   }
	   });
		
    
          
       	// Needs at least one record in G.user_string; until a selection event fires, the first
       	// photo is the one a vote or report targets.
       	arr_final = G.user_string;
       	String toDisplay = arr_final[0];
       	String[] perToDisplay = toDisplay.split("\\#");
       	id_foto = perToDisplay[0].toString();
      	
		btn_si.setOnClickListener(new OnClickListener() {			
			@Override   
			public void onClick(View v) { 
				
				// With a valid session the vote is sent right away; otherwise a listener is
				// registered, login starts, and the same vote runs in onAuthSucceed.
				if(G.facebookConnector.getFacebook().isSessionValid()){
					G.uid = G.facebookConnector.getUidFb();
					G.tipo_voto = "si";
					id_usuario = G.uid;
					
					// conexionWS returns "NO" on an empty reply or any exception, so only that
					// answer (in any case) counts as a failed vote. Any other line opens the vote
					// screen, after the photo id is stored in G.id_foto_votacion.
					if (conexionWS(G.tipo_voto,id_foto,id_usuario).equalsIgnoreCase("NO")){
						Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
					}else{
						G.id_foto_votacion = id_foto.toString();
						activityVotacion();
					}				

				}else{
					
					System.out.println("-- sin sesión, loguear");			
					
					SessionEvents.AuthListener xLstn = new SessionEvents.AuthListener() {					
						
						public void onAuthSucceed() {
							// The listener removes itself first, on success and on failure, so
							// each login attempt fires it once and it does not run again on later
							// logins. id_foto is read when the callback runs, so the vote targets
							// whatever photo is selected at that moment.
							SessionEvents.removeAuthListener(this);
							 G.uid = G.facebookConnector.getUidFb();

								G.tipo_voto = "si";
								id_usuario = G.uid;
								
								if (conexionWS(G.tipo_voto,id_foto,id_usuario).equalsIgnoreCase("NO")){
									Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
								}else{
									G.id_foto_votacion = id_foto.toString();
									activityVotacion();
								}
						}
						 
						public void onAuthFail(String error) {
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}
						
					};
					
					SessionEvents.addAuthListener(xLstn);
					G.facebookConnector.login();					
				}
			}  
		});
		
		// Same flow as the yes button, with G.tipo_voto set to "no".
		btn_no.setOnClickListener(new OnClickListener() {			
			@Override   
			public void onClick(View v) { 
				
				if(G.facebookConnector.getFacebook().isSessionValid()){
					G.uid = G.facebookConnector.getUidFb();
					G.tipo_voto = "no";
					id_usuario = G.uid;
					
					if (conexionWS(G.tipo_voto,id_foto,id_usuario).equalsIgnoreCase("NO")){
						Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
					}else{
						G.id_foto_votacion = id_foto.toString();
						activityVotacion();
					}				

				}else{
					System.out.println("-- sin sesión, loguear");
					
					SessionEvents.AuthListener xLstn = new SessionEvents.AuthListener() {					
						
						public void onAuthSucceed() {
							SessionEvents.removeAuthListener(this);
							 G.uid = G.facebookConnector.getUidFb();
							 G.tipo_voto = "no";
							 id_usuario = G.uid;
								
								if (conexionWS(G.tipo_voto,id_foto,id_usuario).equalsIgnoreCase("NO")){
									Toast.makeText(activity, "No se pudo registrar el voto", Toast.LENGTH_LONG).show();
								}else{
									G.id_foto_votacion = id_foto.toString();
									activityVotacion();
								}
						}
						 
						public void onAuthFail(String error) {
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}
						
					};
					
					SessionEvents.addAuthListener(xLstn);
					G.facebookConnector.login();					
				}
			}
		});
		
		// Reports follow the same session-or-login flow, but read the result from str_denuncia,
		// which conexionDenuncia sets before the check.
		btn_denuncia.setOnClickListener(new OnClickListener() {			
			@Override   
			public void onClick(View v) { 
				
				if(G.facebookConnector.getFacebook().isSessionValid()){
					G.uid = G.facebookConnector.getUidFb();
					G.tipo_voto = "denuncia";
					id_usuario = G.uid;
					
					conexionDenuncia(G.uid, id_foto);

					// Any reply other than "OK", including the "NO" left by a network error, shows
					// the already-reported message.
					if (str_denuncia.equalsIgnoreCase("OK")){
						G.id_foto_votacion = id_foto.toString();
						activityVotacion();
					}else{
						Toast.makeText(activity, "Ya realizó una denuncia", Toast.LENGTH_LONG).show();
					}		
				}else{
					System.out.println("-- sin sesión, loguear");
					
					SessionEvents.AuthListener xLstn = new SessionEvents.AuthListener() {					
						
						public void onAuthSucceed() {
							SessionEvents.removeAuthListener(this);
							 G.uid = G.facebookConnector.getUidFb();

							 G.tipo_voto = "denuncia";
							 id_usuario = G.uid;
							 
							 conexionDenuncia(G.uid, id_foto);
								
								if (str_denuncia.equalsIgnoreCase("OK")){
									G.id_foto_votacion = id_foto.toString();
									activityVotacion();
								}else{
									Toast.makeText(activity, "Ya realizó una denuncia", Toast.LENGTH_LONG).show();
								}
						}
						 
						public void onAuthFail(String error) {
							SessionEvents.removeAuthListener(this);
							Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
						}
						
					};
					
					SessionEvents.addAuthListener(xLstn);
					G.facebookConnector.login();					
				}
			}
		});

		// inScaled=false decodes the drawables at their pixel size, so the sizes below come only
		// from the screen height.
		Options o2 = new Options();
		o2.inScaled = false;
			
		// Heights are scaled from a 960-pixel reference height in G.screenG, and widths keep the
		// bitmap's aspect ratio using integer math. For screenG 800 the can is 800*400/960 = 333
		// high, and a 200x300 bitmap becomes 200*333/300 = 222 wide.
		int altura_lata = G.screenG * 400 / 960;
		Bitmap voto_lata = BitmapFactory.decodeResource(getResources(), R.drawable.lata, o2);
        int ancho_voto_lata = voto_lata.getWidth() * altura_lata / voto_lata.getHeight();
        BitmapDrawable bmd_voto_lata = new BitmapDrawable(Bitmap.createScaledBitmap(voto_lata, ancho_voto_lata, altura_lata, true));
        btn_lata.setImageDrawable(bmd_voto_lata);
        
        int altura_si = G.screenG * 350 / 960;
		Bitmap voto_si = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepsi, o2);
        int ancho_voto_si = voto_si.getWidth() * altura_si / voto_si.getHeight();
        BitmapDrawable bmd_voto_si = new BitmapDrawable(Bitmap.createScaledBitmap(voto_si, ancho_voto_si, altura_si, true));
        btn_si.setImageDrawable(bmd_voto_si);
        
        int altura_no = G.screenG * 350 / 960;
		Bitmap voto_no = BitmapFactory.decodeResource(getResources(), R.drawable.voto_pepno, o2);
        int ancho_voto_no = voto_no.getWidth() * altura_no / voto_no.getHeight();
        BitmapDrawable bmd_voto_no = new BitmapDrawable(Bitmap.createScaledBitmap(voto_no, ancho_voto_no, altura_no, true));
        btn_no.setImageDrawable(bmd_voto_no);
        
        LinearLayout linearGallery = (LinearLayout)findViewById(R.id.linearLayout2);
        LayoutParams parametros_gallery = (LayoutParams)linearGallery.getLayoutParams();
        // Margins use the same 960 reference for vertical offsets and 640 in G.screenC for the
        // horizontal one; 110*800/960 = 91.67 truncates to 91.
        parametros_gallery.bottomMargin = (int) (110.0 * G.screenG/960.0);
        linearGallery.setLayoutParams(parametros_gallery);
        
        
        LinearLayout linearCargando = (LinearLayout)findViewById(R.id.linearLugar2);
        LayoutParams parametros = (LayoutParams)linearCargando.getLayoutParams();
        parametros.topMargin = (int) (135.0 * G.screenG/960.0);
        linearCargando.setLayoutParams(parametros);
        
        LinearLayout lDenuncia = (LinearLayout)findViewById(R.id.linearDenunciar2);
        LayoutParams param_denun = (LayoutParams)lDenuncia.getLayoutParams();
        param_denun.leftMargin = (int) (430.0 * G.screenC /640.0);
        param_denun.topMargin = (int) (790.0 * G.screenG/960.0);
        lDenuncia.setLayoutParams(param_denun);
		
        LinearLayout linearUp = (LinearLayout)findViewById(R.id.linearVotoSi2);
        LayoutParams parametros_up = (LayoutParams)linearUp.getLayoutParams();
        parametros_up.bottomMargin = (int) (165.0 * G.screenG/960.0);
        linearUp.setLayoutParams(parametros_up);
        
        LinearLayout linearDown = (LinearLayout)findViewById(R.id.linearVotoNo2);
        LayoutParams parametros_down = (LayoutParams)linearDown.getLayoutParams();
        parametros_down.bottomMargin = (int) (165.0 * G.screenG/960.0);
        linearDown.setLayoutParams(parametros_down);
        
        LinearLayout linearLata = (LinearLayout)findViewById(R.id.linearLata2);
        LayoutParams parametros_lata = (LayoutParams)linearLata.getLayoutParams();
        parametros_lata.bottomMargin = (int) (125.0 * G.screenG/960.0);
        linearLata.setLayoutParams(parametros_lata);
        
        // The scaled yes-button width sets the horizontal offsets of the two count labels: a
        // quarter of it left of the Pepsi label and a third of it right of the Pepno label.
        int calculo1 = bmd_voto_si.getBitmap().getWidth();
        
        LinearLayout linearPepsi = (LinearLayout)findViewById(R.id.linearPepsi2);
        LayoutParams parametros_pepsi = (LayoutParams)linearPepsi.getLayoutParams();
        
        int asd = (int) (110.0 * G.screenG/960.0);
        
        System.out.println("Calculo1 : "  + asd);
        
        parametros_pepsi.bottomMargin = (int) (175.0 * G.screenG/960.0);
        parametros_pepsi.leftMargin = calculo1/4;
        linearPepsi.setLayoutParams(parametros_pepsi);
        
        LinearLayout linearPepno = (LinearLayout)findViewById(R.id.linearPepno2);
        LayoutParams parametros_pepno = (LayoutParams)linearPepno.getLayoutParams();
        parametros_pepno.bottomMargin = (int) (350.0 * G.screenG/960.0);
        parametros_pepno.rightMargin = calculo1/3;
        linearPepno.setLayoutParams(parametros_pepno);
         
        /*** BOTONERA ***/
        new BotoneraLugares(activity);
        
        
         
	}
	
	/**
	 * Posts the vote as a multipart form to setVoto.php and returns the first line of the reply.
	 * It returns "NO" when the reply is empty or any step throws. It runs on the calling thread,
	 * and each call creates a new client and shuts it down in finally.
	 */
	public String conexionWS(String tipo_voto, String id_foto, String id_usuario) {
        String sString;
        
        HttpClient httpClient = new DefaultHttpClient();
        try{
				HttpPost postRequest = new HttpPost( G.base+"setVoto.php" );
	        
	        	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	        	reqEntity.addPart("tipo_voto", new StringBody(tipo_voto));
	        	reqEntity.addPart("id_foto", new StringBody(id_foto));
	        	reqEntity.addPart("id_usuario", new StringBody(id_usuario));
	        	
	        	postRequest.setEntity(reqEntity);
			    
		        HttpResponse response = httpClient.execute(postRequest);         
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		        
		        sString = reader.readLine();
		        if (sString == null) sString = "NO";
		        
		        System.out.println("Recibe : " + sString);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into text before it reaches Log.e.
            Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
            sString = "NO";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        
		return sString;		
	}
	
	/**
	 * Posts uid and the id_foto field to saveComplaint.php. The result is not returned but stored
	 * in str_denuncia, which gets "NO" on an empty reply or any exception.
	 */
	public void conexionDenuncia(String uid, String url) {
        HttpClient httpClient2 = new DefaultHttpClient();
        try{
				HttpPost postRequest2 = new HttpPost( G.base+"saveComplaint.php" );
	        
	        	MultipartEntity reqEntity2 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	        	reqEntity2.addPart("uid", new StringBody(uid));
	        	reqEntity2.addPart("id_foto", new StringBody(id_foto));

	        	postRequest2.setEntity(reqEntity2);
			    
		        HttpResponse response = httpClient2.execute(postRequest2);         
		        BufferedReader reader2 = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		        
		        String sString = reader2.readLine();
		        if (sString == null) sString = "NO";
		        
		        System.out.println("Recibe : " + sString);
		        
		        str_denuncia = sString;
        } catch (Exception e) {
            Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));            
            str_denuncia = "NO";
        } finally {
            httpClient2.getConnectionManager().shutdown();
        }        
	}
	
	/**
	 * Opens VotacionGaleriaLugares; every caller stores the photo id in G.id_foto_votacion before
	 * calling this.
	 */
	public void activityVotacion(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(activity, VotacionGaleriaLugares.class.getName());		
		activity.startActivity(intent);
	}
	
	/**
	 * Fetches page contador of the place gallery; the reply is one line of '|'-separated records.
	 * Page 1 replaces G.user_string. A later page is appended only when the reply contains '#',
	 * and then the adapter is rebuilt and the selection restored to the previous last item.
	 */
	private void conexionGaleria(int contador, Activity activity) {
        HttpClient httpClient = new DefaultHttpClient();
        try{
				HttpPost postRequest = new HttpPost( G.base+"getGaleria.php" );
	        
	        	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        	reqEntity.addPart("tipo_foto", new StringBody("lugar"));
	        	reqEntity.addPart("contador", new StringBody(String.valueOf(contador)));
	        	postRequest.setEntity(reqEntity);
			    
		        HttpResponse response = httpClient.execute(postRequest);         
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		        
		        String sString = reader.readLine();
		        
		        System.out.println("Recibe : " + sString);
		        
		        if(contador == 1){
		        	G.user_string = sString.split("\\|");
		        }else{
		        	// The current records are rejoined with '|' by Utils.implode, the new page is
		        	// added after one more '|', and the result is split again into the new array;
		        	// pos keeps the old last index for setSelection.
		        	String prev = Utils.implode(G.user_string, "|");
		        	int pos = G.user_string.length - 1;
		        	if(sString.contains("#")){
		        		System.out.println("agregar "+sString);
		        		G.user_string = (prev + "|" + sString).split("\\|");
		        		System.out.println("agregando elementos: ahora son "+G.user_string.length);
		        		gallery.setAdapter(new ImageAdapterLugares(activity));
						gallery.setSelection(pos);
		        	}else{
		        		System.out.println("NO agregar " +sString);
		        	}
		        }
        } catch (Exception e) {            
        } finally {
        	// Any exception, including a null reply on page 1, is dropped and leaves G.user_string
        	// as it was; the client is shut down either way.
        	httpClient.getConnectionManager().shutdown();
        }
	}
	
	@Override
    public void onBackPressed() {
	      // Back goes to the home screen through a new-task intent instead of finishing this
	      // activity, so the activity stays in its task.
	      Intent intent = new Intent(Intent.ACTION_MAIN);
	      intent.addCategory(Intent.CATEGORY_HOME);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      startActivity(intent);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
         
        getMenuInflater().inflate(R.menu.main, menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu1 clears the image cache and menu2 logs out of Facebook; other items fall through to
		// the default handling.
		boolean retorno = false;
		switch (item.getItemId()) {
		case R.id.menu1:
			System.out.println("Limpiar caché");
			deleteCache(activity);
			retorno = true;
			break;
		case R.id.menu2:
			System.out.println("Borrar FB");
			G.facebookConnector.logout();
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		
		
		return retorno;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		System.out.println("MENÚ");
		// The cache size is shown in whole KB by integer division; for example, 5000 bytes shows
		// as 4 KB.
		String tam_cache = Long.toString(getCache() / 1024) + " KB";
		
		menu.findItem(R.id.menu1).setTitle("Limpiar Caché (" + tam_cache + ")");
		
		// The logout item is enabled only while the Facebook session is valid.
		boolean hayFB = G.facebookConnector.getFacebook().isSessionValid();
		
		if(hayFB){
			menu.findItem(R.id.menu2).setTitle("Cerrar sesión Facebook");
			menu.findItem(R.id.menu2).setEnabled(true);
		} else {
			menu.findItem(R.id.menu2).setTitle("Sesión Facebook no iniciada");
			menu.findItem(R.id.menu2).setEnabled(false);
		}
		
		return true;
	}
	
	/**
	 * Sums the lengths of the entries directly inside the ImageManager cache directory without
	 * walking nested directories. A null listing (not a directory, or an I/O error) gives 0.
	 */
	public long getCache(){
		File cacheDir = ImageManager.getInstance(activity).getCacheDir();
		long size = 0;
		System.out.println("borrar "+cacheDir.getPath());
		File[] files = cacheDir.listFiles();
		if(files != null){
			for (File f : files) {
				size += f.length();
			}
			return size;
		} else {
			return 0;
		}
	}
	
	/**
	 * Clears the ImageManager cache directory through deleteDir. A null or non-directory path only
	 * logs a message, and exceptions are printed rather than thrown.
	 */
	public static void deleteCache(Activity activity) {
		try {
			File dir = ImageManager.getInstance(activity).getCacheDir();
			if (dir!= null && dir.isDirectory()) {
				deleteDir(dir);
			} else {
				System.err.println("no se pudo borrar ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recursively deletes every file under dir but leaves the directories, dir included. It stops
	 * and returns false at the first file that can't be deleted, and returns true for null.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
				return true;
			} else {
				return dir.delete();
			}
		} else {
			return true;
		}
	}
	
}
