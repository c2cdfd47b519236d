/*
 * Wraps a Facebook SDK session for an Android activity. The constructor restores a saved session
 * and registers one listener for auth and logout events, so completed auth saves the session and a
 * finished logout clears the store. Each Graph call checks that the session is valid and starts
 * login instead when it is not. getUidFb caches the user id, which logout resets; on a fresh fetch
 * it also posts the user's profile to a web service as a multipart form. All calls block except
 * logout, which runs in the background and reports back through a Handler.
 */
package cl.garsadex.pepsinometro.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.util.Utils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnector {
	 private Facebook facebook = null;
	 private SessionListener mSessionListener = new SessionListener();
	 private Context context;
	 private String uid;
	 private Handler mHandler;
	 private String[] permissions;
	 private Activity activity;
	 
	 /**
	  * The Handler is created here, so it binds to the constructing thread's Looper; the
	  * constructor must run on a thread that has one, and logout-finish callbacks will run on that
	  * thread.
	  */
	 public FacebookConnector(String FB_APP_ID,Activity activity,Context context, String[] permissions) {
		 facebook = new Facebook(FB_APP_ID);
         // Restoring before any other call lets isSessionValid accept a token saved by an earlier
         // run without showing the login dialog.
         SessionStore.restore(facebook, context);
         SessionEvents.addAuthListener(mSessionListener);
         SessionEvents.addLogoutListener(mSessionListener);
         this.context = context;
         this.permissions = permissions;
         mHandler = new Handler();
         this.activity = activity;
	 }
	 
	 public void login() {
         if (!facebook.isSessionValid()) {
        	 System.out.println("FB Login");
        	 // LoginDialogListener only turns the dialog outcome into SessionEvents notifications;
        	 // this method returns before the user finishes.
        	 facebook.authorize(activity, permissions, -1, new LoginDialogListener());

         }
         
         else
        	 System.out.println("FB Login Válido");
     }
	 
	 public void logout(){
		 SessionEvents.onLogoutBegin();
	     // The runner performs logout off the calling thread; LogoutRequestListener clears uid and
	     // hands the finish event back through mHandler.
	     AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	     asyncRunner.logout(context, new LogoutRequestListener());
	 }
    
	 
	 
	 /**
	  * Without a valid session the message is not sent; login is started and the caller must post
	  * again afterwards.
	  */
	 public void postMessageOnWall(String msg) {
	        if (facebook.isSessionValid()) {
	            Bundle parameters = new Bundle();
	            parameters.putString("message", msg);
	            try {
	            	// facebook.request makes the HTTP call synchronously, so this blocks until the
	            	// Graph response arrives.
	            	String response = facebook.request("me/feed", parameters, "POST");
	            	System.out.println(response); 
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } else {
	            login();
	        }
	    }
	 
	 /**
	  * Returns the raw JSON text of me/albums, or null both when there is no session (login is
	  * started) and when the request throws IOException.
	  */
	 public String getAlbumList(){
		 String res = ""; 
		 if (facebook.isSessionValid()) {
			 try{ 
				res = facebook.request("me/albums");
				System.out.println("RESPONSE ALBUMS = "+res);
				return res;
				} catch (IOException e) {
					e.printStackTrace();
				}
		 }else{
			 login();
		 }
		 return null;
	 }
	 
	 /**
	  * Same contract as getAlbumList for any Graph id or path: raw JSON text, or null on no
	  * session or IOException.
	  */
	 public String getById(String id){
		 String res = "";
		 if (facebook.isSessionValid()) {
			 try{ 
			 	res = facebook.request(id);
			 	System.out.println("RESPONSE BY ID "+id+" = "+res);
			 	return res;
			 } catch (IOException e) {
			 	System.out.println("RESPONSE ERROR ID "+id+": "+e.toString());
			}
		 }else{
			 login();
		 }
		 return null;
	 }
	 
	 /**
	  * Replaces the activity and context later used by login, logout and SessionStore, for example
	  * after the activity is recreated.
	  */
	 public void setActivityContext(Activity a, Context c){
		 activity = a;
		 context = c;
	 }
	 
	 public Facebook getFacebook(){
		 return facebook;
	 }
    /**
     * One instance listens to both auth and logout events.
     */
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
        @Override
        public void onAuthSucceed() {
            SessionStore.save(facebook, context);
        }

        @Override
        public void onAuthFail(String error) {
 
        }

		@Override
		public void onLogoutBegin() {
			
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(context);
		}
    }
    
    /**
     * onComplete runs on the runner's background thread; uid is cleared there so the next getUidFb
     * fetches again.
     */
    public class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			uid=null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
			}
		});
	}
}
    
    private final class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        @Override
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
    
    /**
     * Returns null without a session and the cached uid when it has more than one character.
     * Otherwise it fetches me; on any caught exception uid becomes "", whose length 0 makes the
     * next call retry.
     */
    public String getUidFb() {
		if(facebook.isSessionValid()){
			System.out.println("FB Sesión OK, obtener UID");
			if(uid!=null && uid.length()> 1){
				System.out.println("UID ya asgignado = "+uid);
				return uid;
			}else{
				try {
					System.out.println("FB Preguntar por me/");
					String userRequest = facebook.request("me");
					JSONObject userRequestObj = Util.parseJson(userRequest);
					// optString yields "" when id is absent.
					uid = userRequestObj.optString("id");
					System.out.println("FB UID = "+uid);
					// isNull is true for an absent key or a JSON null, so each field stays ""
					// instead of optString's "null" text.
					String nombre = "";
					if(!userRequestObj.isNull("name"))
						nombre = userRequestObj.optString("name");
					String mail = "";
					if(!userRequestObj.isNull("email"))
						mail = userRequestObj.optString("email");
					String genero = "";
					if(!userRequestObj.isNull("gender"))
						genero = userRequestObj.optString("gender");
					String fecha_nacimiento = "";
					if(!userRequestObj.isNull("birthday"))
						fecha_nacimiento = userRequestObj.optString("birthday");
					System.out.println("guardar usuario "+uid+" "+nombre+" "+mail+" "+genero+" "+fecha_nacimiento);
					// The service's reply is ignored; uid stays set whether or not the save
					// succeeded.
					conexionWS(uid, nombre, mail, genero, fecha_nacimiento);
				} catch (MalformedURLException e) {
					System.out.println("FB Exception");
					e.printStackTrace();
					this.uid="";
				} catch (IOException e) {
					System.out.println("FB Exception");
					e.printStackTrace();
					this.uid="";
				} catch (JSONException e) {
					System.out.println("FB Exception");
					e.printStackTrace();
					this.uid="";
				}catch (FacebookError e) {
					System.out.println("FB Exception");
					e.printStackTrace();
					this.uid="";
				}
				System.out.println("UID obtenido = "+uid);
				return this.uid;
			}
		}else{
			System.out.println("UID sin sesión = "+this.uid);
			return null;
		}
	}
    
    /**
     * Sends the five profile fields as a browser-compatible multipart POST, with only nombre
     * passed through Utils.correcionCaracteres. Returns the first response line, or "NO" when any
     * exception occurs.
     */
    private String conexionWS(String uid, String nombre, String mail, String genero, String fecha_nacimiento) {
		String sString;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postRequest = new HttpPost(G.base+"saveUsuario.php");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("uid", new StringBody(uid));
			reqEntity.addPart("nombre", new StringBody(Utils.correcionCaracteres(nombre)));
			reqEntity.addPart("mail", new StringBody(mail));
			reqEntity.addPart("genero", new StringBody(genero));
			reqEntity.addPart("fecha_nacimiento", new StringBody(fecha_nacimiento));
			System.out.println("Usuario a Guardar"+nombre);
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// readLine returns null on an empty body, so the result can also be null.
			sString = reader.readLine();
			System.out.println("asd : " + sString);
		} catch (Exception e) {
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			sString = "NO";
		} finally {
			// Shutting down in finally releases the connections even on failure; each call builds
			// its own client.
			httpClient.getConnectionManager().shutdown();
		}
		return sString;
	}
 }
