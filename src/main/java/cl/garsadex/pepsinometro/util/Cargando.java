/*
 * Shows and hides a fullscreen loading dialog from any thread, using a background polling thread
 * that hands the actual dialog calls to a Handler. show and hide only write the volatile state.
 * The thread started in the constructor notices each change and posts the matching runnable.
 */
package cl.garsadex.pepsinometro.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import cl.garsadex.pepsinometro.R;

public class Cargando extends Thread {
	private static int SHOW=1;
	private static int HIDE=0;
	private volatile int estado;
	private int estado_previo;	
	private Activity activity;
	private ProgressDialog dialog;
	private Handler mHandler;	
	public Cargando(Activity activity)
	{
		this.activity = activity;
		dialog = new ProgressDialog(this.activity , android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		estado=HIDE;
		estado_previo=HIDE;
		// The Handler binds to the constructing thread's Looper, so the object must be created on
		// the UI thread for the dialog calls to run there.
		mHandler = new Handler();
		this.start();

	}
	public void show()
	{
		System.out.println("--------- CARGANDO ---------");				
		estado=SHOW;
	}	
	public void hide()
	{
		System.out.println("---------   ok    ---------");				
		estado=HIDE;	
	}
	public void run()
	{
		// Ends when interrupted (the activity's onDestroy). It polls every 100 ms and posts only
		// when the state differs from the last one posted.
		while(true)
		{
			// A show followed by a hide within one sleep is never seen, so no dialog appears.
			if(estado!=estado_previo)
			{
				estado_previo=estado;
				if(estado==SHOW)
				{
					mHandler.post(prender);
				} else
				if(estado==HIDE)
				{
					mHandler.post(apagar);
				}else
				System.out.println("CARGANDO: estado indeterminado");									
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {return;}			
		}		
	}
	
	private Runnable prender = new Runnable() {
	    public void run() {
			System.out.println("prender");				
	        dialog.show();
			dialog.setContentView(R.layout.popup_cargando);
	    }
	};
	private Runnable apagar = new Runnable() {
	    public void run() {
			System.out.println("apagar");				
			dialog.dismiss();
	    }
	};	
}
