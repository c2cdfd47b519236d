/*
 * Downloads the photo list of the album chosen earlier, shows it in a horizontal gallery, and
 * hands the tapped photo to the sticker screen. onCreate makes sure a Facebook session exists,
 * then opens the progress dialog and starts the worker thread con1. con1 parses the album's photos
 * into the shared arrays in G and raises cuanto once per stored photo. A ticker thread and each
 * stored photo send messages to progressHandler, which redraws the dialog on the main thread from
 * cuanto and cuantos and closes it once every photo is counted. The worker then posts avanzar to
 * build the gallery, or no_avanzar on failure, and a back press in the dialog sets threadBreaker
 * to stop it.
 */
package cl.garsadex.pepsinometro.selector_fotos;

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
import cl.garsadex.pepsinometro.lugares.StickerLugares;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriaFotos extends Activity {

    private Activity thisActivity;
    private String aid;
    TextView titulo;
    ProgressDialog progDialog;
    ProgressThread progThread;
    /**
     * Photos stored so far; written by con1 on its own thread and read by progressHandler on the
     * main thread.
     */
    private int cuanto;
    /**
     * Total photos to store; starts at 1 so the dialog max is non-zero and the check 0 >= 1 keeps
     * the dialog open until con1 has counted the real total.
     */
    private int cuantos;
    /**
     * Set by a back press in the dialog; con1 checks it after each entry and quits.
     */
    private boolean threadBreaker;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.galeriafotos);

        thisActivity = this;
        cuanto = 0;
        cuantos = 1;
        threadBreaker = false;
        
        // Copied before con1 runs, because con1 builds its request path "<aid>/photos" from this
        // field.
        aid = G.album_elegido_aid;

        G.facebookConnector.setActivityContext(thisActivity, getApplicationContext());
        if (G.facebookConnector.getFacebook().isSessionValid()) {
            G.uid = G.facebookConnector.getUidFb();

            // Must run before con1.start(): progDialog and progThread are only assigned in
            // onCreateDialog, and con1 and progressHandler both use them.
            showDialog(1);
            con1.start();

        } else {
            System.out.println("-- sin sesión, loguear");
            SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                public void onAuthSucceed() {
                    SessionEvents.removeAuthListener(this);
                    G.uid = G.facebookConnector.getUidFb();

                    showDialog(1);
                    // con1 is a single Thread object and can be started only once: the listener
                    // removes itself, so only one of the two paths reaches this call, once.
                    con1.start();
                }

                public void onAuthFail(String error) {
                    SessionEvents.removeAuthListener(this);
                    Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
                }
            };
            SessionEvents.addAuthListener(listener);
            // The result arrives through the listener above; on failure only a toast is shown, and
            // neither the dialog nor the worker is started.
            G.facebookConnector.login();
        }

        new BotoneraLugares(thisActivity);
    }

    /**
     * Runs on the main thread through avanzar after con1 has filled the G arrays, and binds those
     * arrays to the gallery.
     */
    private void onThreadOK() {
        //ya descargue las imágenes
        String aid = G.album_elegido_aid;
        String[] imagenes = G.selector_fotos_imgurl;
        int[][]dimensiones = G.selector_fotos_imgurl_dimensiones;

        if (aid == null) {
            Toast.makeText(this, "Error en álbum", Toast.LENGTH_SHORT).show();
        } else {
            /*
             * Creacion de galeria
             */
            Gallery gallery = (Gallery) findViewById(R.id.gallery_albums);
            gallery.setAdapter(new ImageAdapterFotos(this, imagenes, dimensiones, aid));

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // position indexes the same compacted arrays con1 filled, so the large URL
                    // here and the thumbnail read two lines down belong to the same photo.
                    String url = G.selector_fotos_imgurl_grande[position];
                    System.out.println("guardar foto con uid = --" + G.uid + "--");
                    G.url_fb_pepsinometro = url;
                    G.url_fb_pepsinometro_prev = G.selector_fotos_imgurl[position];
                    // Cleared so that only the two URLs just set describe the chosen photo when
                    // the sticker screen opens.
                    G.foto_a_subir = null;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setClassName(thisActivity, StickerLugares.class.getName());
                    startActivity(intent);
                }
            });

            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View v, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }
    private Handler mHandler = new Handler();
    /**
     * Runs off the main thread, so every UI change goes through mHandler or progressHandler. It
     * makes two passes over data: the first counts entries that have a picture so the arrays can
     * be sized, and the second fills them at the compacted index j. Example: with 4 entries where
     * the third has no picture, cuantos is 3 and the fourth entry lands at index 2.
     */
    private Thread con1 = new Thread() {
        @Override
        public void run() {
            System.out.println("thread!!!!");
            JSONObject json = null;
            String fotos = G.facebookConnector.getById(aid + "/photos");
            // No reply from the photos request goes straight to the error path.
            if (fotos == null) {
                mHandler.post(no_avanzar);
            } else {
                try {
                    try {
                        json = Util.parseJson(fotos);
                    } catch (FacebookError e) {
                        System.out.println("EXCEPCIón FB " + e.toString());
                    }
                    // If parsing threw FacebookError, json is still null here, so this call throws
                    // and the outer catch posts no_avanzar.
                    JSONArray data = json.getJSONArray("data");
                    int j = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json_foto = new JSONObject(data.get(i).toString());
                        if (!json_foto.isNull("picture")) {
                            j ++;
                        }
                    }
                    // Set before the first progress message, so progressHandler uses the real
                    // maximum from then on.
                    cuantos = j;

                    G.selector_fotos_id = new String[cuantos];
                    G.selector_fotos_imgurl = new String[cuantos];
                    G.selector_fotos_imgurl_dimensiones = new int[cuantos][2];
                    G.selector_fotos_imgurl_grande = new String[cuantos];

                    j = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json_foto = new JSONObject(data.get(i).toString());
                        String id_foto = json_foto.getString("id");
                        if (!json_foto.isNull("picture")) {
                            JSONArray images = json_foto.getJSONArray("images");
                            // The thumbnail is the second entry of "images", or the only one when
                            // there is a single size.
                            JSONObject foto = new JSONObject(images.get(Math.min(1, images.length() - 1)).toString());
                            String imgurl = foto.getString("source");
                            // Width and height are read as strings and parsed, and they size the
                            // gallery cell in ImageAdapterFotos.
                            int ancho = Integer.parseInt(foto.getString("width"));
                            int alto = Integer.parseInt(foto.getString("height"));
                            
                            G.selector_fotos_id[j]=id_foto;
                            G.selector_fotos_imgurl[j]=imgurl;
                            G.selector_fotos_imgurl_dimensiones[j][0]=ancho;
                            G.selector_fotos_imgurl_dimensiones[j][1]=alto;
                            // The large URL comes from the entry's own "source", not from its
                            // images list.
                            G.selector_fotos_imgurl_grande[j] = json_foto.getString("source");
                            j++;
                            cuanto++;
                            // One message per stored photo; the handler ignores the message itself
                            // and reads cuanto directly.
                            progressHandler.sendMessage(progressHandler.obtainMessage());
                        }
                        // Checked after every entry, including entries without a picture.
                        // Returning stops the ticker but posts neither avanzar nor no_avanzar, so
                        // no gallery is built.
                        if (threadBreaker) {
                            progThread.setState(ProgressThread.DONE);
                            return;
                        }
                    }
                    mHandler.post(avanzar);
                } catch (Exception e) {
                    System.out.println("Excepción en json array = " + e.toString());
                    mHandler.post(no_avanzar);
                }

            }
        }
    };
    /**
     * Handles ticker and per-photo messages alike on the main thread. Example: with 5 photos, the
     * message sent after the fifth is stored sees cuanto 5 >= cuantos 5, closes the dialog and
     * stops the ticker.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            progDialog.setMax(cuantos);
            progDialog.setProgress(cuanto);
            if (cuanto >= cuantos) {
                dismissDialog(1);
                progThread.setState(ProgressThread.DONE);
            }
        }
    };

    private class MyDialog extends ProgressDialog {

        public MyDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            // Set before the dialog closes, so con1 stops at its next check; the activity's own
            // back handling then runs.
            threadBreaker = true;
            super.onBackPressed();
            thisActivity.onBackPressed();
        }
    }
    private Runnable avanzar = new Runnable() {

        public void run() {
            onThreadOK();
        }
    };
    private Runnable no_avanzar = new Runnable() {

        public void run() {
            // Closes the dialog and stops the ticker before the error toast is shown.
            dismissDialog(1);
            progThread.setState(ProgressThread.DONE);
            Toast.makeText(thisActivity, "Error en conexión a Facebook", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Sends four text fields as a multipart form to saveImagenPersona.php under G.base and returns
     * the first line of the reply. It returns "NO" if any step throws, and null if the reply body
     * is empty, because readLine gives null at end of stream.
     */
    private String conexionWS(String imagen_persona, String id_usuario, String tipo_origen, String access_token) {
        String sString = "NO";
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(G.base + "saveImagenPersona.php");
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            StringBody sb_imagen_persona = new StringBody(imagen_persona);
            reqEntity.addPart("imagen_persona", sb_imagen_persona);

            StringBody sb_id_usuario = new StringBody(id_usuario);
            reqEntity.addPart("id_usuario", sb_id_usuario);

            StringBody sb_tipo_origen = new StringBody(tipo_origen);
            reqEntity.addPart("tipo_origen", sb_tipo_origen);
            
            StringBody sb_access_token = new StringBody(access_token);
            reqEntity.addPart("access_token", sb_access_token);
            
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);
            /* Checking response */
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            sString = in.readLine();
            System.out.println("asd : " + sString);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
        }
        return sString;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this the first time showDialog(1) runs; 1 is the only dialog id used here.
        // It also starts the ticker, so progDialog and progThread both exist from this point on.
        progDialog = new MyDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setMax(cuantos);
        progDialog.setMessage("Descargando Fotos desde Facebook");
        progThread = new ProgressThread(progressHandler, cuantos);
        progThread.start();
        return progDialog;
    }

    /**
     * Ticks every 200 ms while RUNNING, so the dialog is redrawn even between photos.
     * setState(DONE), called from other threads, ends the loop after the current sleep.
     */
    private class ProgressThread extends Thread {

        Handler mHandler;
        final static int DONE = 0;
        final static int RUNNING = 1;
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
                    // An interrupt is only logged; the loop carries on while the state is RUNNING.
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
    }
}
