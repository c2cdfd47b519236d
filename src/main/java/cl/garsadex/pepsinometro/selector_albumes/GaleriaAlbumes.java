package cl.garsadex.pepsinometro.selector_albumes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.selector_fotos.GaleriaFotos;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad que lista los albumes del usuario (uid_amigo_elegido)
 */
public class GaleriaAlbumes extends Activity {

	private Activity thisActivity;
	private String uid;
	private boolean threadBreaker;
	private int cuanto, cuantos;
    ProgressDialog progDialog;
    ProgressThread progThread;
    private String datos_albums;
    private Handler mHandler = new Handler();

    TextView titulo;
	
	/**
	 * Runs off the UI thread. UI work goes back through mHandler posts, and progress goes through
	 * progressHandler messages.
	 */
	private Thread con1 = new Thread() {
		@Override
		public void run() {			
			JSONObject json = null;
			String albums = G.facebookConnector.getById(uid + "/albums");
			System.out.println("albums = " + albums);
			if (albums == null)
				mHandler.post(no_avanzar);
			else {
    	    	try {
    	            try {
    	                json = Util.parseJson(albums);
    	            } catch (FacebookError e) {
    	            	System.out.println("EXCEPCIÓn FB " + e.toString());
    	            }
    	    		JSONArray data = json.getJSONArray("data");
    	    		int j = 0;
    	    		datos_albums = "";
    	    		// objetivo: obtener todos los albumnes con al menos una foto de portada
    	    		// hay que ver si existe primero, para hacer el DIM bien
    	    		for (int i = 0; i < data.length(); i++) {
    	    			JSONObject json_album = new JSONObject(data.get(i).toString());
    	    			if (!json_album.isNull("cover_photo"))
    	    				j++;
    	    		}
    	    		// This replaces the initial 1 set in onCreate. progressHandler reads it as the
    	    		// dialog maximum.
    	    		cuantos = j;
    	    		j = 0;

					G.selector_albums_aid = new String[cuantos];
					G.selector_albums_nombre = new String[cuantos];
					G.selector_albums_coverurl = new String[cuantos];
					G.selector_albums_coverurl_dimensiones = new int[cuantos][2];	// guarda los width y height de cada imagen de albumes
					
					// The second pass uses the same cover_photo test as the count, so j never goes
					// past cuantos and the four arrays stay index-aligned.
					for(int i = 0; i < data.length() ; i++) {
						JSONObject json_album = new JSONObject(data.get(i).toString()); 	// aid, nombre
						String aid = json_album.getString("id");
						String anombre = json_album.getString("name");
						if (!json_album.isNull("cover_photo")) {
							String acover = json_album.getString("cover_photo");	// id de la foto de portada
							
							// One extra Graph request is made on this thread for every album that
							// has a cover.
							String coverphoto = G.facebookConnector.getById(acover); 	// datos de la foto, para obtener imagenes de distintos tamaños
							JSONObject json3_coverphoto = new JSONObject(coverphoto);
							JSONArray images = json3_coverphoto.getJSONArray("images");
							// Takes the entry at index 1, or the only one when there is a single size.
							JSONObject foto = new JSONObject(images.get(Math.min(1, images.length() - 1)).toString());
							String acoverphoto = foto.getString("source");
							int ancho = Integer.parseInt(foto.getString("width"));
							int alto = Integer.parseInt(foto.getString("height"));
	
							G.selector_albums_aid[j] = aid; 
							G.selector_albums_nombre[j] = anombre;
							G.selector_albums_coverurl[j] = acoverphoto;
							G.selector_albums_coverurl_dimensiones[j][0] = ancho;
							G.selector_albums_coverurl_dimensiones[j][1] = alto;
							
							datos_albums = datos_albums + aid + " " + anombre + " " + acoverphoto + "---------";
							j++;
							cuanto++;
			                // Each stored album raises cuanto and asks for a dialog refresh. When
			                // cuanto reaches cuantos, the dialog is dismissed.
			                progressHandler.sendMessage(progressHandler.obtainMessage());
						}
						// Checked after every album, with or without a cover, so Back stops the
						// loop within one iteration. The arrays stay partly filled and avanzar is
						// never posted.
						if (threadBreaker) {
							progThread.setState(ProgressThread.DONE);
							return;
						}
	        	    }
    	    		// Count prefix, e.g. "2---aid name url---------aid name url---------".
    	    		datos_albums = j + "---" + datos_albums;
    	    		mHandler.post(avanzar);
				} catch (Exception e) {
    	    		System.out.println("Excepción en json array = " + e.toString());
    	    		mHandler.post(no_avanzar);	// algo paso, no avanzar
				}
			}
		}
    };
    
    /**
     * Runs on the UI thread and is fed both by con1 and by the 200 ms ticker. Dismissing dialog 1
     * and stopping the ticker happens once every album has been counted, or in no_avanzar.
     */
    private Handler progressHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		progDialog.setMax(cuantos);
    		progDialog.setProgress(cuanto);
    		if (cuanto >= cuantos) {
    			dismissDialog(1);
        		GaleriaAlbumes.this.progThread.setState(ProgressThread.DONE);
        		
    		}
    	}
    };
    
    /**
     * Posted through mHandler, so onThreadOK runs on the UI thread.
     */
    private Runnable avanzar = new Runnable() {
		public void run() {
			onThreadOK();
		}
    };
    
    private Runnable no_avanzar = new Runnable() {
		public void run() {
			dismissDialog(1);
			progThread.setState(ProgressThread.DONE);
			Toast.makeText(thisActivity, "Error en conexión a Facebook", Toast.LENGTH_LONG).show();
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galeriaalbums);	
		
		thisActivity = this;
		
		cuanto = 0;
		// Starts at 1 so that cuanto >= cuantos (0 >= 1) stays false until con1 has counted the
		// real albums.
		cuantos = 1;
		threadBreaker = false;

		// a diferencia de los albumnes del usuario, aquí usamos un uid particular de un amigo
		uid = G.uid_amigo_elegido;
    	
	    G.facebookConnector.setActivityContext(thisActivity, getApplicationContext());
    	// Both branches call showDialog(1) before con1.start(), so progDialog exists before the
    	// first progress message arrives. con1 can be started only once per activity.
    	if (G.facebookConnector.getFacebook().isSessionValid()) {
		  	G.uid = G.facebookConnector.getUidFb();
			showDialog(1);
			con1.start();
    	} else {
    		// no esta conectado a facebook: loguear
    		System.out.println("-- sin sesión, loguear");
    		SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                public void onAuthSucceed() {
                	SessionEvents.removeAuthListener(this);
                	G.uid = G.facebookConnector.getUidFb();
        			showDialog(1);
        			con1.start();
        	    }

                public void onAuthFail(String error) {
                    SessionEvents.removeAuthListener(this);
                    Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
                }
            };
            SessionEvents.addAuthListener(listener);
            G.facebookConnector.login();
    	}    	

    	// mantener siempre
		new BotoneraLugares(thisActivity);
		
	}
		
	@Override
	public void onBackPressed() {
		// con1 reads this flag between albums.
		threadBreaker = true;
		super.onBackPressed();		
	}
	
	/**
	 * Reads the G arrays filled by con1. A gallery position is an index into them.
	 */
	private void onThreadOK() {
		String images[] = G.selector_albums_coverurl;
		int dimensiones[][] = G.selector_albums_coverurl_dimensiones;			
		Gallery gallery = (Gallery) findViewById(R.id.gallery_albums);
		gallery.setAdapter(new ImageAdapterAlbums(this, images, dimensiones));

		/* cuando un album es elegido */
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Valid because the adapter shows selector_albums_coverurl, which was filled in
				// the same order as selector_albums_aid.
				G.album_elegido_aid = G.selector_albums_aid[position];
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(thisActivity, GaleriaFotos.class.getName());
				startActivity(intent);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
    /**
     * showDialog creates the dialog only once per id, so progDialog and the ticker are set up on
     * the first showDialog(1) only.
     */
    protected Dialog onCreateDialog(int id) {
    	progDialog = new MyDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setMax(cuantos);
        progDialog.setMessage("Descargando Álbumes desde Facebook");
        progThread = new ProgressThread(progressHandler, cuantos);
        progThread.start();
      return progDialog;
    }
    
    /**
     * Dialog personalizado que captura el backpressed
     *
     */
    private class MyDialog extends ProgressDialog {
    	public MyDialog(Context context) {     
    		 	super(context);
    	}
    	public void onBackPressed() {		// cuando hago el "volver", dialog cierra y corta el thread, entonces la actividad tambien recibe un backpressed
    		threadBreaker = true;			// por eso es q pongo breaker a true
    		super.onBackPressed();	    		
    		thisActivity.onBackPressed();	// si no, la actividad queda viva detras del dialogo
    	}
    }
    
    /**
     * A ticker that sends one message to the handler every 200 ms until setState(DONE). total is
     * only counted down; the handler ignores it.
     */
    private class ProgressThread extends Thread {
    	static final int DONE = 0;
    	static final int RUNNING = 1;

    	Handler mHandler;
    	int mState;
    	int total;

    	ProgressThread(Handler h, int total) {
    		mHandler = h;
    		this.total = total;
    	}

    	public void run() {
    		mState = RUNNING;   

    		while (mState == RUNNING) {
    			try {
    				Thread.sleep(200);
    			} catch (InterruptedException e) {
    				Log.e("ERROR", "Thread was Interrupted");
    			}
    			Message msg = mHandler.obtainMessage();
    			Bundle b = new Bundle();
    			b.putInt("total", total);
    			msg.setData(b); 
    			mHandler.sendMessage(msg);
    			total--;
    		}
    	}

    	public void setState(int state) {
    		mState = state;
    	}
    };
}
