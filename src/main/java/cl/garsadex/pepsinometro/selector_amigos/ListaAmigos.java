/*
 * Loads the signed-in user's Facebook friends on a worker thread, lists each one's name and
 * profile picture, and on a tap stores that friend's id in G.uid_amigo_elegido and opens
 * GaleriaAlbumes. onCreate shows dialog 1, whose creation starts a 200 ms ticker, then starts con1
 * either at once or after a successful login. con1 fills G.selector_amigos_uid and
 * G.selector_amigos_nombre, updating the shared counters cuanto and cuantos, and posts either
 * avanzar or no_avanzar back to the UI thread. avanzar builds the list adapter, whose constructor
 * closes the dialog; no_avanzar closes it and shows an error toast.
 */
package cl.garsadex.pepsinometro.selector_amigos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.selector_albumes.GaleriaAlbumes;
import cl.garsadex.pepsinometro.util.ImageManager;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Actividad que lista a amigos de facebook con fotos
 */
public class ListaAmigos extends Activity {

	/**
	 * Static, so each new instance overwrites it; listeners and the adapter use it to start
	 * activities and load images.
	 */
	private static Activity thisActivity;
	private static Context context;
	private boolean threadBreaker;
	/**
	 * cuanto counts friends stored so far and cuantos the friends with an id; con1 writes both and
	 * progressHandler reads them on the UI thread.
	 */
	private int cuanto, cuantos;
	private String datos_amigo;
    ProgressDialog progDialog;
    ProgressThread progThread;	
    private static String images[] = null;
    
    private Handler mHandler = new Handler();

	/**
	 * Makes two passes over data. The first counts entries with a non-null id to size the arrays,
	 * and the second fills them in the same order, so index j matches in both. For example, 3
	 * entries with one lacking id give arrays of length 2.
	 */
	private Thread con1 = new Thread() {
		@Override
		public void run() {
	       	JSONObject json = null;
			String amigos = G.facebookConnector.getById("me/friends");
			System.out.println("amigos = " + amigos);
			// Results go back through mHandler so that dialog and toast work happens on the UI
			// thread.
			if (amigos == null)
				mHandler.post(no_avanzar);
			else {
    	    	try {
    	            // A FacebookError is only logged and json stays null, so the getJSONArray call
    	            // below throws, and the outer catch posts no_avanzar.
    	            try {
    	                json = Util.parseJson(amigos);
    	            } catch (FacebookError e) {
    	            	System.out.println("EXCEPCIÓn FB " + e.toString());
    	            }
    	    		JSONArray data = json.getJSONArray("data");
    	    		int j = 0;
    	    		datos_amigo = "";
    	    		// contar los amigos con id, para dimensionar los arreglos
    	    		for (int i = 0; i < data.length(); i++) {
    	    			JSONObject json_amigo = new JSONObject(data.get(i).toString());
    	    			if (!json_amigo.isNull("id"))
    	    				j++;
    	    		}
    	    		cuantos = j;
    	    		j = 0;

					G.selector_amigos_uid = new String[cuantos];
					G.selector_amigos_nombre = new String[cuantos];
					
					for(int i = 0; i < data.length() ; i++) {
						JSONObject json_amigo = new JSONObject(data.get(i).toString()); 	// uid, nombre
						if (!json_amigo.isNull("id")) {
							String auid = json_amigo.getString("id");
							String anombre = json_amigo.getString("name");
							G.selector_amigos_uid[j] = auid; 
							G.selector_amigos_nombre[j] = anombre;
							j++;
							cuanto++;
			                // Each stored friend also pushes an immediate progress refresh,
			                // besides the ticker's.
			                progressHandler.sendMessage(progressHandler.obtainMessage());
						}
						// threadBreaker is set by MyDialog's back press; returning here posts
						// neither avanzar nor no_avanzar.
						if (threadBreaker)
							return;
	        	    }
    	    		datos_amigo = j + "---" + datos_amigo;
    	    		mHandler.post(avanzar);
				} catch (Exception e) {
    	    		System.out.println("Excepción en json array = " + e.toString());
    	    		mHandler.post(no_avanzar);	// algo paso, no avanzar
				}
			}
		}
    };
    
    /**
     * Never dismisses the dialog; EfficientAdapter's constructor or no_avanzar does that. It only
     * stops the ticker once every friend has been counted.
     */
    private Handler progressHandler = new Handler() {
    	// Because onCreate sets both counters to 0, a tick that arrives before con1 has counted
    	// already meets cuanto >= cuantos and stops the ticker; later updates then come only from
    	// con1's messages.
    	public void handleMessage(Message msg) {
    		progDialog.setMax(cuantos);
    		progDialog.setProgress(cuanto);
    		if (cuanto >= cuantos)
    			progThread.setState(ProgressThread.DONE);
    	}
    };
    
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
		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listaamigos);
		context = getApplicationContext();
		thisActivity = this;
		cuanto = 0;
		cuantos = 0;
		threadBreaker = false;

    	G.facebookConnector.setActivityContext(thisActivity, getApplicationContext());
    	// Without a valid session, a one-shot AuthListener removes itself and then takes the same
    	// start path once login succeeds.
    	if (G.facebookConnector.getFacebook().isSessionValid()) {
		  	G.uid = G.facebookConnector.getUidFb();
			// The first showDialog(1) runs onCreateDialog synchronously, so progDialog and
			// progThread exist before con1 can message progressHandler.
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
	}
	
	private void onThreadOK() {
		String amigos_uid[] = G.selector_amigos_uid;
		String amigos_nombre[] = G.selector_amigos_nombre;
		int nros_amigos = amigos_uid.length;
		String[] img_urls = new String[nros_amigos];
		for (int i = 0; i < nros_amigos; i++) {
			img_urls[i] = "http://graph.facebook.com/" + amigos_uid[i] + "/picture";
		}
		images = img_urls;

		ListView l1 = (ListView) findViewById(R.id.ListView01);
		// Creating the adapter also dismisses dialog 1.
		l1.setAdapter(new EfficientAdapter(ListaAmigos.this, images, amigos_nombre));
		l1.setClickable(true);
		l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		    	  System.out.println("click en amigo " + position + " uid=" + G.selector_amigos_uid[position] + " nombre=" + G.selector_amigos_nombre[position]);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// GaleriaAlbumes reads G.uid_amigo_elegido in its onCreate, so it must be set
					// before startActivity.
					G.uid_amigo_elegido = G.selector_amigos_uid[position];
					intent.setClassName(thisActivity, GaleriaAlbumes.class.getName());
					thisActivity.startActivity(intent);
		      }
		    });
	}
    
	/**
	 * Rows come from the parallel images and amigos_nombre arrays, and the row count is the length
	 * of images.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] images;
		private String[] amigos_nombre;

		public EfficientAdapter(Context context, String[] images, String[] amigos_nombre) {

			mInflater = LayoutInflater.from(context);
			
			this.images = images;
			this.amigos_nombre = amigos_nombre;
			
			dismissDialog(1);
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int index) {
			return index;
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Inflates a row only when convertView is null; a ViewHolder stored as the row's tag keeps
		 * the two child views, so recycled rows skip findViewById.
		 */
		public View getView(final int index, View convertView, ViewGroup parent) {
			System.out.println("GET VIEW " + amigos_nombre[index]);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listaamigos_row, null);
				holder = new ViewHolder();
				
				holder.imgAmigo = (ImageView) convertView.findViewById(R.id.imgAmigo);				
				holder.txtNombreAmigo = (TextView) convertView.findViewById(R.id.txtNombre);				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtNombreAmigo.setText(amigos_nombre[index]);
			convertView.setTag(holder);			
			// The URL is set as the ImageView's tag before the load is requested through
			// ImageManager.
			holder.imgAmigo.setTag(images[index]);
			ImageManager.getInstance(context).displayImage(images[index], thisActivity, holder.imgAmigo);
			return convertView;
		}
		

		class ViewHolder {
			ImageView imgAmigo;
			TextView txtNombreAmigo;
		}
		
	}
    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	
	
	@Override
	public void onResume() {
	    super.onResume();

	}

			
	
    /**
     * The id is not checked; only id 1 is shown. Managed dialogs are created once per id, so
     * normally one dialog and one ticker are built per activity.
     */
    protected Dialog onCreateDialog(int id) {
    	progDialog = new MyDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setMax(cuantos);
        progDialog.setMessage("Descargando Amigos desde Facebook");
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
     * A ticker that sends progressHandler a message every 200 ms, carrying a decreasing "total" in
     * its bundle, until another thread calls setState(DONE).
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

    		// After DONE is set, the current pass still sleeps and sends one more message before
    		// the loop exits.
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
