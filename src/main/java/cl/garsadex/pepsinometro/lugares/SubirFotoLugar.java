/*
 * Lets the user pick a photo for a place from the camera, the device gallery or their Facebook
 * albums, then hands it on to the sticker screen. onCreate scales each decorative image and
 * positions each block using G.screenG and G.screenC, then makes sure a Facebook session exists.
 * onLoginOK, which runs only after a valid or newly granted session, is what attaches the three
 * button click handlers. Camera and gallery results return through onActivityResult, which decodes
 * a downsampled bitmap into G.foto_a_subir and opens StickerLugares. The Facebook button instead
 * sets G fields and opens GaleriaAlbumes.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.facebook.SessionEvents;
import cl.garsadex.pepsinometro.selector_albumes.GaleriaAlbumes;
import cl.garsadex.pepsinometro.util.BotoneraLugares;
import cl.garsadex.pepsinometro.util.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SubirFotoLugar extends Activity {

	private Activity activity;
	/**
	 * Request codes passed to startActivityForResult; they must differ so onActivityResult can
	 * tell a camera result from a gallery result.
	 */
	private int CAPTURE_IMAGE = 111;
	private int GALERIA_IMAGE = 112;	
	/**
	 * Set only when a gallery result arrives.
	 */
	private Uri currImageURI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.subir_foto_lugar);
		activity = this;

		//ajustamos las imagenes de la pantalla
		ImageView subir_foto  = (ImageView) findViewById(R.id.subir_foto);
		ImageView boton_camara   = (ImageView) findViewById(R.id.boton_camara);
		ImageView boton_galeria  = (ImageView) findViewById(R.id.boton_galeria);
		ImageView boton_facebook = (ImageView) findViewById(R.id.boton_facebook);
		ImageView pepsi          = (ImageView) findViewById(R.id.thumbs_up);
		ImageView lata           = (ImageView) findViewById(R.id.lata);
		ImageView pepno          = (ImageView) findViewById(R.id.thumbs_down);											
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, resources decode at their stored pixel size, so the width/height
		// ratio used below matches the file and not a density-scaled copy.
		options.inScaled = false;		
		
		// Multiplying before dividing keeps integer precision: with G.screenG 800, 800*130/960 is
		// 108.
		int altura_tsf    = G.screenG * 130 / 960;
		Bitmap bm_tsf     = BitmapFactory.decodeResource(getResources(), R.drawable.subir_foto, options);
		// Width keeps the aspect ratio at the new height: a 300x150 bitmap at height 108 becomes
		// 300*108/150 = 216 wide.
		int ancho_tsf     = ((bm_tsf.getWidth()*altura_tsf)/bm_tsf.getHeight());
		BitmapDrawable bmd_tsf = new BitmapDrawable( Bitmap.createScaledBitmap( bm_tsf, ancho_tsf, altura_tsf, true ) );
		subir_foto.setImageDrawable(bmd_tsf);
		
		int altura_bc    = G.screenG * 130 / 960;
		Bitmap bm_bc     = BitmapFactory.decodeResource(getResources(), R.drawable.sf_camara, options);
		int ancho_bc     = ((bm_bc.getWidth()*altura_bc)/bm_bc.getHeight());
		BitmapDrawable bmd_bc = new BitmapDrawable( Bitmap.createScaledBitmap( bm_bc, ancho_bc, altura_bc, true ) );
		boton_camara.setImageDrawable(bmd_bc);
		
		int altura_bg    = G.screenG * 130 / 960;
		Bitmap bm_bg     = BitmapFactory.decodeResource(getResources(), R.drawable.sf_galeria, options);
		int ancho_bg     = ((bm_bg.getWidth()*altura_bg)/bm_bg.getHeight());
		BitmapDrawable bmd_bg = new BitmapDrawable( Bitmap.createScaledBitmap( bm_bg, ancho_bg, altura_bg, true ) );
		boton_galeria.setImageDrawable(bmd_bg);
		
		int altura_bf    = G.screenG * 130 / 960;
		Bitmap bm_bf     = BitmapFactory.decodeResource(getResources(), R.drawable.sf_facebook, options);
		int ancho_bf     = ((bm_bf.getWidth()*altura_bf)/bm_bf.getHeight());
		BitmapDrawable bmd_bf = new BitmapDrawable( Bitmap.createScaledBitmap( bm_bf, ancho_bf, altura_bf, true ) );
		boton_facebook.setImageDrawable(bmd_bf);

		// The can and the two stickers use larger height fractions (440, 365 and 425 of 960) than
		// the 130 shared by the title and buttons.
		int altura_lp    = G.screenG * 440 / 960;
		Bitmap bm_lp     = BitmapFactory.decodeResource(getResources(), R.drawable.lata, options);
		int ancho_lp     = ((bm_lp.getWidth()*altura_lp)/bm_lp.getHeight());
		BitmapDrawable bmd_lp = new BitmapDrawable( Bitmap.createScaledBitmap( bm_lp, ancho_lp, altura_lp, true ) );
		lata.setImageDrawable(bmd_lp);
		
		int altura_tpsi  = G.screenG * 365 / 960;
		Bitmap bm_tpsi   = BitmapFactory.decodeResource(getResources(), R.drawable.pepsi_sticker, options);
		int ancho_tpsi   = ((bm_tpsi.getWidth()*altura_tpsi)/bm_tpsi.getHeight());
		BitmapDrawable bmd_tpsi = new BitmapDrawable( Bitmap.createScaledBitmap( bm_tpsi, ancho_tpsi, altura_tpsi, true ) );
		pepsi.setImageDrawable(bmd_tpsi);

		int altura_tpno  = G.screenG * 425 / 960;
		Bitmap bm_tpno   = BitmapFactory.decodeResource(getResources(), R.drawable.pepno_sticker, options);
		int ancho_tpno   = ((bm_tpno.getWidth()*altura_tpno)/bm_tpno.getHeight());
		BitmapDrawable bmd_tpno = new BitmapDrawable( Bitmap.createScaledBitmap( bm_tpno, ancho_tpno, altura_tpno, true ) );
		pepno.setImageDrawable(bmd_tpno);

		
		LinearLayout tsf = (LinearLayout) findViewById(R.id.tsf);		
  		LinearLayout.LayoutParams param_tsf = (LinearLayout.LayoutParams) tsf.getLayoutParams();
		// The product is an int, then divided by a double and truncated: 105*800/960.0 is 87.5,
		// giving 87.
		param_tsf.topMargin = (int)(105 * G.screenG/960.0);		
		tsf.setLayoutParams(param_tsf);

		LinearLayout bc = (LinearLayout) findViewById(R.id.bc);
  		LinearLayout.LayoutParams param_bc = (LinearLayout.LayoutParams) bc.getLayoutParams();
		param_bc.topMargin = (int)(200 * G.screenG/960.0);		
		bc.setLayoutParams(param_bc);
		
		LinearLayout bg = (LinearLayout) findViewById(R.id.bg);
  		LinearLayout.LayoutParams param_bg = (LinearLayout.LayoutParams) bg.getLayoutParams();
		param_bg.topMargin = (int)(300 * G.screenG/960.0);		
		bg.setLayoutParams(param_bg);
		
		LinearLayout bf = (LinearLayout) findViewById(R.id.bf);
  		LinearLayout.LayoutParams param_bf = (LinearLayout.LayoutParams) bf.getLayoutParams();
		param_bf.topMargin = (int)(400 * G.screenG/960.0);		
		bf.setLayoutParams(param_bf);
		
		LinearLayout lp = (LinearLayout) findViewById(R.id.lp);
  		LinearLayout.LayoutParams param_lp = (LinearLayout.LayoutParams) lp.getLayoutParams();
		param_lp.topMargin = (int)(550 * G.screenG/960.0);		
		// Horizontal margins scale with G.screenC over 640, while vertical ones scale with
		// G.screenG over 960.
		param_lp.rightMargin = (int)(20 * G.screenC/640.0);
		lp.setLayoutParams(param_lp);

		LinearLayout tpsi = (LinearLayout) findViewById(R.id.tpsi);
  		LinearLayout.LayoutParams param_tpsi = (LinearLayout.LayoutParams) tpsi.getLayoutParams();
		param_tpsi.topMargin = (int)(525 * G.screenG/960.0);		
		tpsi.setLayoutParams(param_tpsi);
		
		LinearLayout tpno = (LinearLayout) findViewById(R.id.tpno);
  		LinearLayout.LayoutParams param_tpno = (LinearLayout.LayoutParams) tpno.getLayoutParams();
		param_tpno.topMargin = (int)(525 * G.screenG/960.0);		
		param_tpno.leftMargin = (int)(400 * G.screenC/640.0);
		tpno.setLayoutParams(param_tpno);
		
		// Built only for its side effects on this activity; the reference is not kept.
		new BotoneraLugares(activity); //botonera
		
		//Activamos el listener para la sesion de facebook (si no esta activo ya)
		G.facebookConnector.setActivityContext(activity, getApplicationContext());			
		// With a valid session the buttons are wired at once; otherwise the listener is registered
		// before login() so the outcome is not missed.
		if (G.facebookConnector.getFacebook().isSessionValid()) {			
			G.uid = G.facebookConnector.getUidFb();
			onLoginOK();
		} else {
			//si no tenemos session pedimos login
			System.out.println("-- sin sesión, loguear");
			SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
				public void onAuthSucceed() {					
					// The listener removes itself on either outcome, so it handles a single login
					// attempt.
					SessionEvents.removeAuthListener(this);
					G.uid = G.facebookConnector.getUidFb();
					onLoginOK();
				}
				public void onAuthFail(String error) {
					SessionEvents.removeAuthListener(this);
					// After a failed login onLoginOK is never called, so the three buttons have no
					// click handlers on this screen.
					Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
				}
			});
			G.facebookConnector.login();			
		}	
			
	} //onCreate
	
	/**
	 * Only attaches click handlers; a second call replaces the earlier ones.
	 */
	public void onLoginOK() {
		
		ImageView boton_camara   = (ImageView) findViewById(R.id.boton_camara);
		ImageView boton_galeria  = (ImageView) findViewById(R.id.boton_galeria);
		ImageView boton_facebook = (ImageView) findViewById(R.id.boton_facebook);
			
		boton_facebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				G.tipo_origen = "facebook";
			    // The album gallery reads these G fields after it starts, so they are set before
			    // startActivity.
			    G.uid_amigo_elegido = "me";
			    Intent intent = new Intent(Intent.ACTION_VIEW);
         		intent.setClassName(activity, GaleriaAlbumes.class.getName());
         		activity.startActivity(intent);				
			}
		});
		
		boton_galeria.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both device sources set tipo_origen to "camara", so later screens cannot tell
				// the gallery from the camera by this field.
				G.tipo_origen = "camara";
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);    	
				startActivityForResult(intent, GALERIA_IMAGE);    	
			}
		});
		boton_camara.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				G.tipo_origen = "camara";
				// No EXTRA_OUTPUT is given, so the camera app returns a small bitmap in the "data"
				// extra instead of writing a file.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				startActivityForResult(intent, CAPTURE_IMAGE);    	
			}
		});    				
	}

	//se ejecuta al volver de la galería/camara
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  		
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result of either request does not match these branches and falls
		// to the final else.
		if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK) {
			try {			
				// The returned bitmap is written to the cache as "foto_camara.jpg", replacing any
				// earlier one, and read back because decodeFile only reads paths.
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				File cacheDir = ImageManager.getInstance(activity).getCacheDir();
				File f = new File(cacheDir, "foto_camara.jpg"); 		
				boolean ret = writeFile(bmp, f);
				if (ret) {
					// With a target of 500, the image is halved only while both halved sides stay
					// at least 500, so a bitmap with a side under 1000 decodes at full size.
					G.foto_a_subir = decodeFile(f.toString(),500);
    				Intent intent = new Intent(Intent.ACTION_VIEW);
             		intent.setClassName(activity, StickerLugares.class.getName());
             		activity.startActivity(intent);		
				} 			
				else 
					Toast.makeText(activity, "No se pudo guardar la foto", Toast.LENGTH_LONG).show();			
			} catch (Exception e) {
				// Any exception, including missing extras, ends with the same toast as a failed
				// write.
				e.printStackTrace();
				Toast.makeText(activity, "No se pudo guardar la foto", Toast.LENGTH_LONG).show();					
			} 
		} else if (requestCode == GALERIA_IMAGE && resultCode == RESULT_OK) {
		    // The gallery returns a content Uri, which is turned into a file path because
		    // decodeFile only reads paths. No path or a file that cannot be read gives no bitmap.
		    currImageURI = data.getData();
			G.foto_a_subir = decodeFile(getRealPathFromURI(currImageURI),500);
			if (G.foto_a_subir != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(activity, StickerLugares.class.getName());
				activity.startActivity(intent);
			} else
				Toast.makeText(activity, "No se pudo abrir la foto", Toast.LENGTH_LONG).show();
		} else {
			// Also reached when the user cancels the camera or gallery.
			System.out.println("ORIGEN DE FOTO DESCONOCIDO");
		}

	}

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Reads the path from the first row of the DATA column; null when there is no row or no path.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        // getColumnIndexOrThrow throws if the provider has no DATA column; the cursor comes from
        // managedQuery, so the activity manages its lifecycle.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }

	private Bitmap decodeFile(String fileName) {
		// Uses a target size of 100 pixels.
		return decodeFile(fileName, 100);
	}	

	/**
	 * Reads the file twice: once for dimensions only, then again to decode with a power-of-two
	 * sample size.
	 */
	private Bitmap decodeFile(String fileName, int req_size) {
		//Desodifica un archivo para un tamaño cercano a req_size en pixeles
	    // Stays null when fileName is null or the file cannot be opened or read.
	    Bitmap bitmap=null;
		try {
			//Decode image size
			File f = new File(fileName);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in,null,o);
			in.close();
			final int requiredSize = req_size;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			// Example with 2048x1536 and 500: 1024 and 768 are both at least 500, so scale becomes
			// 2; then 384 is below 500, so the loop stops and the image decodes at about 1024x768.
			while(true){
			    if(width_tmp/2<requiredSize || height_tmp/2<requiredSize)
			        break;
			    width_tmp/=2;
			    height_tmp/=2;
			    scale*=2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (Exception e) {}
	    return bitmap;
	}	
	
	/**
	 * Writes bmp as JPEG at quality 80 and returns true once compress returns without throwing and
	 * the stream closes without error.
	 */
	private boolean writeFile(Bitmap bmp, File f) {
	    FileOutputStream out = null;
	    boolean ok = false;
	    try {
	    	out = new FileOutputStream(f);
	    	bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
	    	ok = true;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	// out stays null when opening the file threw, so there is nothing to close.
	    	if (out != null) {
            	try { out.close();
	        	}
	        	catch(Exception e) {
	        		e.printStackTrace();
	        		// A failure while closing can leave the file incomplete, so it also counts as
	        		// a failed write.
	        		ok = false;
	        	}
	    	}
		}
	    return ok;
	}	
	
}
