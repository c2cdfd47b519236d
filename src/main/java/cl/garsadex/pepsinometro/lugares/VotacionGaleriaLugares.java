/*
 * Picks one of two panels from G.tipo_voto and hides the other; for a vote it also picks the yes
 * or no image. Both close buttons share one listener that calls volver, the same exit
 * PostStickerLugares uses.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

/**
 * Confirms the vote ("si" or "no") or the report ("denuncia") held in G.tipo_voto; closing it
 * returns to the screen whose class name G.volver holds.
 */
public class VotacionGaleriaLugares extends Activity {

	/**
	 * Set in onCreate so the shared listener can pass this screen to volver.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.votacion_galeria_lugares);
		activity = this;

		// equalsIgnoreCase is called on G.tipo_voto itself, so it must be set before this screen
		// opens; "Denuncia" also counts as a report.
		if (G.tipo_voto.equalsIgnoreCase("denuncia")) {
			findViewById(R.id.guarda_publicacion).setVisibility(View.GONE);
		} else {
			findViewById(R.id.guarda_denuncia).setVisibility(View.GONE);
			ImageView voto = (ImageView) findViewById(R.id.imageView2);
			// Only "si", in any case, shows the yes image; any other value, such as "no" or "x",
			// shows the no image.
			voto.setImageResource(G.tipo_voto.equalsIgnoreCase("si") ? R.drawable.voto_pepsi : R.drawable.voto_pepno);
		}

		// One listener is enough for both close buttons, since only one panel is visible at a
		// time.
		OnClickListener cerrar = new OnClickListener() {
			public void onClick(View v) {
				volver(activity);
			}
		};
		findViewById(R.id.cerrar_pub).setOnClickListener(cerrar);
		findViewById(R.id.cerrar_den).setOnClickListener(cerrar);

		new BotoneraLugares(activity);
	}

	/**
	 * Opens the screen in G.volver and closes this one.
	 */
	static void volver(Activity activity) {
		// setClassName(Context, String) takes the package from the activity, so G.volver must name
		// a class of this app.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(activity, G.volver);
		activity.startActivity(intent);
		// Finishing after starting the next screen means a new instance of that screen opens; the
		// tests check that it is not the earlier one.
		activity.finish();
	}
}
