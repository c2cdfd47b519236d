/*
 * Lets the user pick one of two stickers and uploads a photo together with that choice to a server
 * endpoint. onCreate decodes the decoration images, scales them, and places the layout blocks in
 * proportion to G.screenG and G.screenC. It shows a preview from the camera bitmap in
 * G.foto_a_subir, or hands G.url_fb_pepsinometro_prev to ImageManager when there is none. A
 * sticker tap calls subir, which starts one MyAsyncTask; its background step posts a multipart
 * request through conexionWS (a URL string) or conexionWSCamara (JPEG bytes). onPostExecute frees
 * at1 and, on the reply "OK", clears G.foto_a_subir and opens PostStickerLugares; otherwise it
 * shows a toast.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.BotoneraLugares;
import cl.garsadex.pepsinometro.util.ImageManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class StickerLugares extends Activity{
	private Activity activity;
	/**
	 * Holds the upload task while one is pending or running, and is null otherwise. It is reset to
	 * null in onPostExecute and onCancelled, because an AsyncTask can execute only once and a
	 * retry needs a new instance.
	 */
	private MyAsyncTask at1;
	/**
	 * Holds the last sticker tapped, either "pepsi" or "pepno", which becomes the tipo_sticker
	 * form field.
	 */
	private String tipo_sticker="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sticker_lugares);
		activity=this;
		ImageView subir_foto = (ImageView) findViewById(R.id.subir_foto);
		ImageView txt_sticker = (ImageView) findViewById(R.id.txt_sticker);
		ImageView pepsi = (ImageView) findViewById(R.id.thumbs_up);
		
		ImageView lata = (ImageView) findViewById(R.id.lata);
		ImageView pepno = (ImageView) findViewById(R.id.thumbs_down);
		
		pepsi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipo_sticker="pepsi";
				subir(tipo_sticker);
				
			}
		});
		pepno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipo_sticker="pepno";
				subir(tipo_sticker);
				
			}
		});
		
		
		new BotoneraLugares(activity);
		Options options = new BitmapFactory.Options();
    	// With scaling off, the resource is decoded at its own pixel size rather than scaled for
    	// screen density, so the aspect ratios below use the real dimensions.
    	options.inScaled = false;
    	// Heights are given on a 960-unit scale of G.screenG, multiplied before dividing to keep
    	// precision; for a screenG of 1280, 130*1280/960 = 173 after integer division.
    	int altura_tsf= (130 * G.screenG) / 960;
        Bitmap bm_tsf = BitmapFactory.decodeResource(getResources(), R.drawable.subir_foto, options);
        // The width keeps the bitmap's aspect ratio. For example, a 400x200 source at height 173
        // gives 400*173/200 = 346.
        int ancho_tsf = bm_tsf.getWidth() * altura_tsf / bm_tsf.getHeight();
        BitmapDrawable bmd_tsf = new BitmapDrawable(Bitmap.createScaledBitmap(bm_tsf, ancho_tsf, altura_tsf, true));
        subir_foto.setImageDrawable(bmd_tsf);
        
        
        int altura_ts= (130 * G.screenG) / 960;
        Bitmap bm_ts = BitmapFactory.decodeResource(getResources(), R.drawable.txt_sticker, options);
        int ancho_ts = bm_ts.getWidth() * altura_ts / bm_ts.getHeight();
        BitmapDrawable bmd_ts = new BitmapDrawable(Bitmap.createScaledBitmap(bm_ts, ancho_ts, altura_ts, true));
        txt_sticker.setImageDrawable(bmd_ts);
        
        // The can image is the tallest element: 440 units, or 440 px on a 960 px high screen.
        int altura_lp= (440 * G.screenG) / 960;
        Bitmap bm_lp = BitmapFactory.decodeResource(getResources(), R.drawable.lata, options);
        int ancho_lp = bm_lp.getWidth() * altura_lp / bm_lp.getHeight();
        BitmapDrawable bmd_lp = new BitmapDrawable(Bitmap.createScaledBitmap(bm_lp, ancho_lp, altura_lp, true));
        lata.setImageDrawable(bmd_lp);
        
        int altura_tpsi= (365 * G.screenG) / 960;
        Bitmap bm_tpsi = BitmapFactory.decodeResource(getResources(), R.drawable.pepsi_sticker, options);
        int ancho_tpsi = bm_tpsi.getWidth() * altura_tpsi / bm_tpsi.getHeight();
        BitmapDrawable bmd_tpsi = new BitmapDrawable(Bitmap.createScaledBitmap(bm_tpsi, ancho_tpsi, altura_tpsi, true));
        pepsi.setImageDrawable(bmd_tpsi);
        
        int altura_tpno= (425 * G.screenG) / 960;
        Bitmap bm_tpno = BitmapFactory.decodeResource(getResources(), R.drawable.pepno_sticker, options);
        int ancho_tpno = bm_tpno.getWidth() * altura_tpno / bm_tpno.getHeight();
        BitmapDrawable bmd_tpno = new BitmapDrawable(Bitmap.createScaledBitmap(bm_tpno, ancho_tpno, altura_tpno, true));
        pepno.setImageDrawable(bmd_tpno);
        
        ImageView img_vp = (ImageView) findViewById(R.id.img_vista_previa);
        img_vp.setScaleType(ScaleType.FIT_XY);
        // A pending camera photo wins over the remote preview, so the preview matches what subir
        // will send.
        if(G.foto_a_subir!=null){
        	img_vp.setImageBitmap(G.foto_a_subir);
	    }else{
	    	img_vp.setTag(G.url_fb_pepsinometro_prev);
	    	ImageManager.getInstance(activity).displayImage(G.url_fb_pepsinometro_prev, activity, img_vp);
	    }
        
        LinearLayout vp = (LinearLayout) findViewById(R.id.lay_vista_previa);
        LayoutParams param_vp = (LayoutParams) vp.getLayoutParams();
        // The preview box is a square whose side is 250/960 of the screen height, centred
        // horizontally. With screenG 960 and screenC 640, the side is 250 and leftMargin is 320 -
        // 125 = 195.
        param_vp.topMargin = (int) (300.0*G.screenG/960.0);
        param_vp.height= (int) (250.0*G.screenG/960.0);
        param_vp.width= param_vp.height;
        param_vp.leftMargin=G.screenC/2 - param_vp.width/2;
        vp.setLayoutParams(param_vp);
        
        LinearLayout tsf = (LinearLayout) findViewById(R.id.tsf);
        LayoutParams param_tsf = (LayoutParams) tsf.getLayoutParams();
        param_tsf.topMargin = (int) (105.0*G.screenG/960.0);
        tsf.setLayoutParams(param_tsf);
        
        LinearLayout ts = (LinearLayout) findViewById(R.id.ts);
        LayoutParams param_ts = (LayoutParams) ts.getLayoutParams();
        param_ts.topMargin= (int) (200.0*G.screenG/960.0);
        ts.setLayoutParams(param_ts);
        
        LinearLayout lp = (LinearLayout) findViewById(R.id.lp);
        LayoutParams param_lp = (LayoutParams) lp.getLayoutParams();
        param_lp.topMargin= (int) (550.0*G.screenG/960.0);
        // Horizontal offsets use a 640-unit scale of G.screenC, so 20 units on a 720 px wide
        // screen gives (int) 22.5 = 22.
        param_lp.rightMargin= (int) (20.0*G.screenC/640.0);
        lp.setLayoutParams(param_lp);
        
        LinearLayout tpsi = (LinearLayout) findViewById(R.id.tpsi);
        LayoutParams param_tpsi = (LayoutParams) tpsi.getLayoutParams();
        param_tpsi.topMargin= (int) (600.0*G.screenG/960.0);
        tpsi.setLayoutParams(param_tpsi);
        
        LinearLayout tpno = (LinearLayout) findViewById(R.id.tpno);
        LayoutParams param_tpno = (LayoutParams) tpno.getLayoutParams();
        param_tpno.topMargin= (int) (570.0*G.screenG/960.0);
        param_tpno.leftMargin= (int) (400.0*G.screenC/640.0);
        tpno.setLayoutParams(param_tpno);
		
	}
	
	/**
	 * Builds the task lazily and starts it only while it is still PENDING. The source is chosen by
	 * G.foto_a_subir at tap time: non-null sends origin "camara", otherwise "facebook" with the
	 * G.url_fb_pepsinometro URL.
	 */
	private void subir(String tipo_sticker) {
		if(at1==null){
			at1 = new MyAsyncTask(activity);
		}
		// The status leaves PENDING at execute, so a second tap is ignored even before the
		// background thread has started.
		if(at1.getStatus()==AsyncTask.Status.PENDING){
			if(G.foto_a_subir!=null){
				
				// For "camara" the second argument is the literal text "G.foto_a_subir";
				// doInBackground ignores args[1] on that path and reads the bitmap from G
				// directly. The access token is fetched here on the UI thread.
				at1.execute(tipo_sticker,"G.foto_a_subir",G.uid,"camara",G.facebookConnector.getFacebook().getAccessToken());
   			}else{
   				at1.execute(tipo_sticker,G.url_fb_pepsinometro,G.uid,"facebook",G.facebookConnector.getFacebook().getAccessToken());
   			}	
		}else{
			// Reached when the current task has already started, so the tap only logs.
			System.out.println("ya está corriendo");
		}
	}
	/**
	 * Posts a multipart form to G.base + "saveImagenLugar.php" with every field as a text part,
	 * imagen_persona being a URL string. It returns the first line of the reply decoded as UTF-8,
	 * or "NO" on any exception. A new client is made per call and shut down in finally.
	 */
	private String conexionWS(String tipo_sticker, String imagen_persona,String id_usuario,String tipo_origen, String access_token){
		String sString="";
		HttpClient httpClient = new DefaultHttpClient();
		try {
	        HttpPost postRequest = new HttpPost(G.base + "saveImagenLugar.php");	        
	        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        reqEntity.addPart("descripcion", new StringBody(""));
	        reqEntity.addPart("titulo", new StringBody(""));
	        reqEntity.addPart("tipo_sticker", new StringBody(tipo_sticker));
	        reqEntity.addPart("imagen_persona", new StringBody(imagen_persona));
	        reqEntity.addPart("id_usuario", new StringBody(id_usuario));
	        reqEntity.addPart("tipo_origen", new StringBody(tipo_origen));
	    	reqEntity.addPart("access_token", new StringBody(access_token));
	        postRequest.setEntity(reqEntity);

	        HttpResponse response = httpClient.execute(postRequest);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
	        // Only the first line is read; onPostExecute compares it with "OK". An empty body
	        // makes readLine return null, which also leads to the failure toast.
	        sString = reader.readLine();
			System.out.println("asd : " + sString);
		} 
		catch (Exception e) {
			// The exception class name is the log tag, and String.valueOf turns a null message
			// into the text "null".
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			sString="NO";}
		finally { httpClient.getConnectionManager().shutdown(); }
		return sString;
	}
	/**
	 * Sends the same endpoint and fields as conexionWS, except that imagen_persona is a binary
	 * file part named "fotopepsi.jpg". A null bitmap throws inside the try and yields "NO".
	 */
	private String conexionWSCamara(String tipo_sticker, Bitmap bmp_imagen_persona,String id_usuario,String tipo_origen, String access_token){
		String sString="";
		HttpClient httpClient = new DefaultHttpClient();
		try {
            HttpPost postRequest = new HttpPost(G.base + "saveImagenLugar.php");

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is compressed to JPEG at quality 80 fully in memory, on the background
            // thread, since this runs from doInBackground.
            bmp_imagen_persona.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] data = bos.toByteArray();
            ByteArrayBody bab = new ByteArrayBody(data, "fotopepsi.jpg");

            reqEntity.addPart("imagen_persona", bab);
            reqEntity.addPart("descripcion", new StringBody(""));
	        reqEntity.addPart("titulo", new StringBody(""));
            reqEntity.addPart("tipo_sticker", new StringBody(tipo_sticker));
            reqEntity.addPart("id_usuario", new StringBody(id_usuario));
            reqEntity.addPart("tipo_origen", new StringBody(tipo_origen));
	    	reqEntity.addPart("access_token", new StringBody(access_token));
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            sString = reader.readLine();
            System.out.println("asd : " + sString);
        } 
        catch (Exception e) {
        	Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			sString="NO";
       }
		finally { httpClient.getConnectionManager().shutdown(); }
		return sString;
	}
	/**
	 * Takes five positional String arguments and yields the server's reply line as its result.
	 * Progress values are Integers.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, String>
	{
	    private ProgressDialog dialog;
	    private Activity act;
	    private boolean running;

	    public MyAsyncTask(Activity a) {
	    	act = a;
	    	running = false;
	       	// The dialog is built once per task and bound to the activity passed in.
	       	dialog = new ProgressDialog(a);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
	    }

	    @Override 
	    protected void onPreExecute() {
	        // ... nuestra barra de progreso
	    	System.out.println("Comenzado a ejecutar AsyncTask");
	        // Backing out of the spinner cancels the task with interruption. AsyncTask then calls
	        // onCancelled instead of onPostExecute, even if the HTTP call still completes.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	
	            public void onCancel(DialogInterface arg0) {

	          	  System.out.println("Dialog: cancelado");
	          	  
	          	  if(dialog.isShowing()){
        		    	dialog.dismiss();
	          	  }
	          	  cancel(true);
	            }
	        });
	        dialog.setMessage("Cargando...");
	        dialog.show();
	    }

	    @Override     
	    protected String doInBackground(String... args) {
	    	// running becomes true only once the background thread starts, and only onCancelled
	    	// sets it back to false; subir guards on the task's status instead.
	    	running = true;
	        // Método que se ejecuta en una thread secundario
	        String tipo_sticker = args[0]; 
	        String url_fb_pepsinometro = args[1];
	        String uid= args[2];
	        String tipo=args[3];
	        String access_token=args[4];
	        String response="";
	        // An origin other than "facebook" or "camara" leaves response empty, which
	        // onPostExecute treats as a failure.
	        if(tipo.equals("facebook")){
	        	response=conexionWS(tipo_sticker,url_fb_pepsinometro,uid,"facebook",access_token);
	        }else{
	        	if(tipo.equals("camara")){
	        		// G.foto_a_subir is read at this moment from the worker thread, not captured
	        		// when the sticker was tapped.
	        		response=conexionWSCamara(tipo_sticker,G.foto_a_subir,uid,"camara",access_token);
	        	}
	        }
	        
			if(running==false){

	        }
			return response;
	    }

	    @Override
	    protected void onProgressUpdate(Integer ... values){
	        // Va ir cambiando el progreso y también podría
	        // ir cambiado el texto del ProgressDialog
	        super.onProgressUpdate(values);
	        // Expects two values: index 0 is the current progress and index 1 the maximum; fewer
	        // would throw ArrayIndexOutOfBoundsException.
	        dialog.setMax(values[1]);
	        dialog.setProgress(values[0]);
	    }

	    @Override
	    protected void onCancelled(){
	        // Aquí pondriamos lo que queremos que se ejecute
	        // si se cancela la tarea asíncrona
	        super.onCancelled();
	        running = false;
	        if(dialog.isShowing()){
        		dialog.dismiss();
	    		}
	        System.out.println("CANCELADO");
	        // Clearing the field lets the next sticker tap build a fresh task.
	        at1=null;
	     }

	    @Override
	     protected void onPostExecute(String result){
	
	    	System.out.println("terminado: " + result);
	    	if(dialog.isShowing()){
    		    dialog.dismiss();
	    	}
	    	// at1 is cleared before the result check, so both success and failure allow another
	    	// attempt.
	    	at1=null;
	    	// The constant is on the left, so a null result from an empty reply simply fails the
	    	// check.
	    	if("OK".equals(result)){
	    		
	    		// Dropping the uploaded camera photo means a later visit previews the remote image
	    		// instead.
	    		G.foto_a_subir=null;
	    		
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		    // The target is set by class name, so the intent resolves to PostStickerLugares
    		    // whatever the ACTION_VIEW action says.
    		    intent.setClassName(activity, PostStickerLugares.class.getName());
    		    activity.startActivity(intent);
	    		
	    	}else{
	    		Toast.makeText(StickerLugares.this, "Imagen No Fue Guardada Correctamente", Toast.LENGTH_SHORT).show();
	    	}
			
	     }
	    
	 
	    /**
	     * Reports the flag set in doInBackground and cleared only in onCancelled. It stays true
	     * after a normal finish.
	     */
	    public boolean isRunning() {
			return running;
		}
	     
	}

}
