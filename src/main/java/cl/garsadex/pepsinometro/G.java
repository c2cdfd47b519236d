/*
 * Holds the app's shared state as static fields: configuration constants, the screen size, the
 * Facebook connector, and strings and arrays parsed from the web service, plus fields for photo,
 * album, friend and vote selections. PepsinometroActivity fills the screen size, device id,
 * connector, user_string and the instruction fields at startup, so until its onCreate and worker
 * threads have run they keep their defaults.
 */
package cl.garsadex.pepsinometro;

import android.graphics.Bitmap;

import cl.garsadex.pepsinometro.facebook.FacebookConnector;

public class G {
	
	  public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	  /**
	   * One comma-separated string; PepsinometroActivity passes it to FacebookConnector as a
	   * single-element array.
	   */
	  public static final String FACEBOOK_PERMISSION = "publish_stream, user_photos, friends_photos";
	  public static FacebookConnector facebookConnector;
	  
	  
		public static int screenW;
		public static int screenH;
		
		/**
		 * Longer and shorter screen side, whatever the orientation; an 800x480 display gives
		 * screenG 800 and screenC 480.
		 */
		public static int screenG;
		public static int screenC;

		public static String uid;
		
		public static String url_fb_pepsinometro = "";
		public static String url_fb_pepsinometro_prev = "";
		
		/**
		 * Prefix for web service requests; script names such as getGaleria.php are appended
		 * directly, so it has to end with a slash.
		 */
		public static String base = "http://www.webservice.example/WS/";
		public static String volver = null;
		
		public static boolean booleanGaleria = true;
		
		public static String app_actual = "";
		public static String app_bd = "";
		public static String existeInstruccion = "";
		/**
		 * Response of getInstructions.php split on '#'; elements 0 to 2 are copied into
		 * existeInstruccion, app_actual and app_bd.
		 */
		public static String[] instrucciones = null ;
		
		public static String imei = "";
		
		// Votaciones elegidas
		public static String tipo_origen = "";
		public static String tipo_voto = "";
		
		public static String str_ranking_persona = "";
		
		public static String[] arr_ranking_persona_individual = null;
		public static String rank_persona_individual = "";
		
		public static String[] user_string = null;
		
		public static String[] festival_string = null;
		
		public static String[] url_foto_personas = null;
		
		public static String[] stringPublicaciones = null;
		
		// Selector de las fotos del album
		public static String[] selector_fotos_id;
		public static String[] selector_fotos_imgurl;
		public static int[][] selector_fotos_imgurl_dimensiones;
		public static String[] selector_fotos_imgurl_grande;
		
		// Selector de todos los albums de fb
		public static String[] selector_albums_aid;
		public static String[] selector_albums_coverurl;
		public static int[][] selector_albums_coverurl_dimensiones;
		public static String[] selector_albums_nombre;
		
		public static String[] selector_amigos_nombre;
		public static String[] selector_amigos_uid;
		
		public static String uid_amigo_elegido;
		public static String album_elegido_aid;
		
		public static Bitmap foto_a_subir;
		public static String id_foto_votacion;

		public static String mode = "";
		
		// Estilo popup
		public static int estilo_popup = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
}
