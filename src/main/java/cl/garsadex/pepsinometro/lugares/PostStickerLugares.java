/*
 * A full-screen view without a title bar whose close button reuses VotacionGaleriaLugares.volver,
 * so both confirmation screens leave the same way, with the button bar built for this activity.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

/**
 * Confirms an upload; closing it returns to the screen whose class name G.volver holds.
 */
public class PostStickerLugares extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android refuses the feature once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.post_sticker_lugares);

		// The click calls volver, which finishes this activity after starting the next one, so the
		// confirmation does not stay in the back stack.
		findViewById(R.id.cerrar_sticker).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				VotacionGaleriaLugares.volver(PostStickerLugares.this);
			}
		});

		new BotoneraLugares(this);
	}
}
