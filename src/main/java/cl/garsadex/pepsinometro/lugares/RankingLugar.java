/*
 * Shows up to ten ranked entries from the pipe-separated ranking string in G that the menu screen
 * fetches, and lets each filled row open the gallery screen for its entry. onCreate parses
 * G.str_ranking_persona into G.arr_ranking_persona_individual and writes one numbered line per
 * row. It leaves cant as the count of rows it filled. Each row's listener checks that count when
 * tapped, copies its raw entry into G.rank_persona_individual and calls irRanking, so the next
 * screen reads its data from G rather than from the intent. The rest sizes images and margins to
 * G.screenG and shows only the sticker panel that matches G.tipo_voto.
 */
package cl.garsadex.pepsinometro.lugares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.BotoneraLugares;

public class RankingLugar extends Activity {

	/**
	 * This activity, kept so that irRanking can start the next screen when it is called from the
	 * row listeners.
	 */
	private Activity activity;
	// The number of rows filled; the rows past it stay empty and do nothing when tapped.
	private int cant;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.ranking_lugar);
		
		this.activity = this;
		
		 ImageView txt_ranking = (ImageView) findViewById(R.id.txt_ranking);
		 ImageView lugares_up = (ImageView) findViewById(R.id.lugares_up);
		 ImageView lugares_down = (ImageView) findViewById(R.id.lugares_down);
		
		
		// Maps a row index to its TextView id, so ranking entry i is written to the view numbered
		// i+1.
		int txt_id[] = new int[10];
		
		txt_id[0] = R.id.textView1;
		txt_id[1] = R.id.textView2;
		txt_id[2] = R.id.textView3;
		txt_id[3] = R.id.textView4;
		txt_id[4] = R.id.textView5;
		txt_id[5] = R.id.textView6;
		txt_id[6] = R.id.textView7;
		txt_id[7] = R.id.textView8;
		txt_id[8] = R.id.textView9;
		txt_id[9] = R.id.textView10;
		
		// String.split drops trailing empty strings, so a ranking string ending in '|' adds no
		// empty entry. The array is stored in G because the row listeners index it later.
		G.arr_ranking_persona_individual = G.str_ranking_persona.split("\\|");
		
		cant = G.arr_ranking_persona_individual.length;
		
		// The layout has only ten rows, so further entries are ignored: with 14 entries cant
		// becomes 10.
		if(cant > 10){
			cant = 10;
		}
		
		// The displayed rank, always one more than the row index i.
		int j = 1;
		
		// Each entry is split on '#'. Field 1 is the name. Field 3 ("si") or field 4 (otherwise)
		// is shown in brackets, trimmed. The list ends at the first entry with fewer than the five
		// fields of a record, such as the single empty entry of an empty ranking.
		if(G.tipo_voto.equalsIgnoreCase("si")){
			
			for (int i = 0; i < cant; i++) {
				String nombre [] = G.arr_ranking_persona_individual[i].split("\\#");
				if(nombre.length < 5){ cant = i; break; }
				
				TextView txt = (TextView) findViewById(txt_id[i]);
				txt.setTextColor(Color.WHITE);
				// For the entry "x#Name#a#12 #b" this shows "1.- Name [12]", since field 3 is "12
				// " before the trim.
				txt.setText(j+".- "+nombre[1]+" ["+nombre[3].trim()+"]");
				j++;
				
				
			}
		}
		else{
			for (int i = 0; i < cant; i++) {
				String nombre [] = G.arr_ranking_persona_individual[i].split("\\#");
				if(nombre.length < 5){ cant = i; break; }
				
				TextView txt = (TextView) findViewById(txt_id[i]);
				txt.setTextColor(Color.WHITE);
				txt.setText(j+".- "+nombre[1]+" ["+nombre[4].trim()+"]");
				j++;
				
			}
		}
		
		
		
		
		// Every row listener reads cant when tapped, after the loops above may have lowered it, so
		// row n acts only if at least n entries were shown. It hands the whole unsplit entry to
		// the next screen, not just the parsed name.
		TextView rank1 = (TextView) findViewById(R.id.textView1);
		rank1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 1) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[0];
				irRanking();
				
			}
		});
		
		TextView rank2 = (TextView) findViewById(R.id.textView2);
		rank2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 2) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[1];
				irRanking();
				
			}
		});
		
		TextView rank3 = (TextView) findViewById(R.id.textView3);
		rank3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(cant < 3) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[2];
				irRanking();
				
			}
		});
		
		TextView rank4 = (TextView) findViewById(R.id.textView4);
		rank4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 4) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[3];
				irRanking();
				
			}
		});
		TextView rank5 = (TextView) findViewById(R.id.textView5);
		rank5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 5) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[4];
				irRanking();
				
			}
		});
		TextView rank6 = (TextView) findViewById(R.id.textView6);
		rank6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 6) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[5];
				irRanking();
				
			}
		});
		TextView rank7 = (TextView) findViewById(R.id.textView7);
		rank7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 7) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[6];
				irRanking();
				
			}
		});
		TextView rank8 = (TextView) findViewById(R.id.textView8);
		rank8.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 8) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[7];
				irRanking();
				
			}
		});
		TextView rank9 = (TextView) findViewById(R.id.textView9);
		rank9.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 9) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[8];
				irRanking();
				
			}
		});
		TextView rank10 = (TextView) findViewById(R.id.textView10);
		rank10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cant < 10) return;
				G.rank_persona_individual = G.arr_ranking_persona_individual[9];
				irRanking();
				
			}
		});
		
		
			// With inScaled off, each resource decodes at its stored pixel size, so the aspect
			// ratios below use its real dimensions rather than density-scaled ones.
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inScaled = false;
			
	        // Heights are scaled against a 960 reference, and widths keep the bitmap's aspect
	        // ratio with integer division. With G.screenG at 1920 the height is 260, so a 400x200
	        // image becomes 520x260.
	        int altura_rank = (G.screenG * 130)/960;
			Bitmap bm_rank = BitmapFactory.decodeResource(getResources(), R.drawable.ranking2, options);
		    int ancho_rank = (bm_rank.getWidth() * altura_rank) / bm_rank.getHeight();
		    
		    BitmapDrawable bmd_rank = new BitmapDrawable(Bitmap.createScaledBitmap(bm_rank, ancho_rank, altura_rank, true));
		    
		    txt_ranking.setImageDrawable(bmd_rank);
		    
		    // Both stickers use 285 of 960 units, which is 570 pixels when G.screenG is 1920.
		    int altura_up = (G.screenG * 285)/960;
			Bitmap bm_up = BitmapFactory.decodeResource(getResources(), R.drawable.pepsi_sticker, options);
		    int ancho_up = (bm_up.getWidth() * altura_up) / bm_up.getHeight();
		    
		    BitmapDrawable bmd_up = new BitmapDrawable(Bitmap.createScaledBitmap(bm_up, ancho_up, altura_up, true));
		    
		    lugares_up.setImageDrawable(bmd_up);
		    
		    int altura_down = (G.screenG * 285)/960;
			Bitmap bm_down = BitmapFactory.decodeResource(getResources(), R.drawable.pepno_sticker, options);
		    int ancho_down = (bm_down.getWidth() * altura_down) / bm_down.getHeight();
		    
		    BitmapDrawable bmd_down = new BitmapDrawable(Bitmap.createScaledBitmap(bm_down, ancho_down, altura_down, true));
		    
		    lugares_down.setImageDrawable(bmd_down);
		   	
			
			// Margins use the same 960-based ratio in double arithmetic and are then truncated to
			// int: 150 units is 300 pixels for G.screenG 1920. The casts need each container's
			// parent to be a LinearLayout.
			LinearLayout linearRankingPersonaUp = (LinearLayout) findViewById(R.id.linearRankingUp2);
			android.widget.LinearLayout.LayoutParams parametro_ranking_up = (android.widget.LinearLayout.LayoutParams) linearRankingPersonaUp.getLayoutParams();
			parametro_ranking_up.topMargin = (int) (150D * G.screenG / 960D);      
			linearRankingPersonaUp.setLayoutParams(parametro_ranking_up);
			
			LinearLayout linearRankingPersonaDown = (LinearLayout) findViewById(R.id.linearRankingDown2);
			android.widget.LinearLayout.LayoutParams parametro_ranking_down = (android.widget.LinearLayout.LayoutParams) linearRankingPersonaDown.getLayoutParams();
			parametro_ranking_down.topMargin = (int) (150D * G.screenG / 960D);      
			linearRankingPersonaDown.setLayoutParams(parametro_ranking_down);
			
			LinearLayout linearTxtTitulo= (LinearLayout) findViewById(R.id.linearTxtRanking2);
			android.widget.LinearLayout.LayoutParams parametros_txt_ranking = (android.widget.LinearLayout.LayoutParams) linearTxtTitulo.getLayoutParams();
			parametros_txt_ranking.topMargin = (int) (100D * G.screenG / 960D);      
			linearTxtTitulo.setLayoutParams(parametros_txt_ranking);
			
			LinearLayout linearFondoRanking= (LinearLayout) findViewById(R.id.linearFondoRanking_out2);
			android.widget.LinearLayout.LayoutParams parametros_fondo_rank = (android.widget.LinearLayout.LayoutParams) linearFondoRanking.getLayoutParams();
			parametros_fondo_rank.topMargin = (int) (275D * G.screenG / 960D);      
			linearFondoRanking.setLayoutParams(parametros_fondo_rank);
			
			LinearLayout linearRanking= (LinearLayout) findViewById(R.id.linearRanking2);
			android.widget.LinearLayout.LayoutParams parametros_rank = (android.widget.LinearLayout.LayoutParams) linearRanking.getLayoutParams();
			parametros_rank.topMargin = (int) (80D * G.screenG / 960D);      
			linearRanking.setLayoutParams(parametros_rank);
			
			
			// Only the panel for the current vote type stays, and GONE also frees the hidden
			// panel's space in the layout.
			if(G.tipo_voto.equalsIgnoreCase("si")){
				linearRankingPersonaDown.setVisibility(View.GONE);
			}
			else{
				linearRankingPersonaUp.setVisibility(View.GONE);
			}
			
		  // Built with this activity and not kept in a field.
		  new BotoneraLugares(activity);
		
	}
	
	/**
	 * Starts GaleriaRankingLugar by explicit class name. The chosen entry travels only in
	 * G.rank_persona_individual, so callers must set it first.
	 */
	public void irRanking(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(activity, GaleriaRankingLugar.class.getName());
		activity.startActivity(intent);
	}

}
