/*
 * Builds a horizontal row of four image buttons and adds it to the given activity's window from
 * the constructor, so creating the object is all a caller does. Each button opens one of four
 * place screens, or only logs when the current activity is already that screen. All four buttons
 * are built the same way, and their normal bitmaps set the shared row height and the horizontal
 * spacing, which are computed once all four exist. Top padding pushes the row down so its tallest
 * button ends at G.screenG.
 */
package cl.garsadex.pepsinometro.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.lugares.PepsiLugares;
import cl.garsadex.pepsinometro.lugares.PublicacionesLugar;
import cl.garsadex.pepsinometro.lugares.RankingLugarMenu;
import cl.garsadex.pepsinometro.lugares.SubirFotoLugar;

public class BotoneraLugares {
	
	/**
	 * Activity the row is built for; the click listeners compare it against each target class and
	 * use it to start the next screen.
	 */
	private Activity thisActivity;
	private Resources thisResources;
	
	public BotoneraLugares (Activity act)
	{
		thisActivity=act;
		thisResources=act.getResources();	
		
		// Height of the tallest normal bitmap seen so far. Every button cell gets this height and
		// a vertical centering margin derived from it, so it must be final before the addView
		// calls below.
		int altura=0;
		LinearLayout layout = new LinearLayout(thisActivity);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
			
		    // The outer layout is the cell that receives the width, height and margins; the inner
		    // one only holds the image.
		    LinearLayout subirFoto_l1 = new LinearLayout(thisActivity);
		    LayoutParams subirFoto_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		    subirFoto_l1.setLayoutParams(subirFoto_params);
		        LinearLayout subirFoto_l2 = new LinearLayout(thisActivity);
		        subirFoto_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        
		            // The first bitmap is shown at rest and drives all layout sizes; MyImageView
		            // swaps in the second while the button is pressed.
		            Bitmap subirFoto_bmp1 = BitmapFactory.decodeResource(thisResources,R.drawable.foto);
		            Bitmap subirFoto_bmp2 = BitmapFactory.decodeResource(thisResources,R.drawable.foto_hover);
		            MyImageView subirFoto_img = new MyImageView(thisActivity, subirFoto_bmp1, subirFoto_bmp2);
		                    
		        subirFoto_l1.addView(subirFoto_l2);
		            subirFoto_l2.addView(subirFoto_img);
		            if(subirFoto_bmp1.getHeight()>altura)altura=subirFoto_bmp1.getHeight();
			    // When the current activity is already SubirFotoLugar, the tap only logs;
			    // otherwise an explicit intent starts it on top of the current activity without
			    // finishing it.
			    subirFoto_img.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						System.out.println("CLICK subirfoto "); 
						if(thisActivity instanceof SubirFotoLugar)
						{
							System.out.println("YA ESTAMOS ACÁ");
						} else{
			                 final Intent intent1 = new Intent(Intent.ACTION_VIEW);
			                 intent1.setClassName(thisActivity, SubirFotoLugar.class.getName());
			                 thisActivity.startActivity(intent1);						
						}
					}
			    });		
		            
        
        
		LinearLayout galeria_l1 = new LinearLayout(thisActivity);
		LayoutParams galeria_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    galeria_l1.setLayoutParams(galeria_params);
		    LinearLayout galeria_l2 = new LinearLayout(thisActivity);
		    galeria_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    
		        Bitmap galeria_bmp1 = BitmapFactory.decodeResource(thisResources,R.drawable.galeria);
		        Bitmap galeria_bmp2 = BitmapFactory.decodeResource(thisResources,R.drawable.galeria_hover);
		        MyImageView galeria_img = new MyImageView(thisActivity, galeria_bmp1, galeria_bmp2);
	                    
	        galeria_l1.addView(galeria_l2);
		        galeria_l2.addView(galeria_img);
		        if(galeria_bmp1.getHeight()>altura)altura=galeria_bmp1.getHeight();
		        galeria_img.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						System.out.println("CLICK galería"); 
						// Same pattern as the upload button, with PepsiLugares as the target.
						if(thisActivity instanceof PepsiLugares)
						{
							System.out.println("YA ESTAMOS ACÁ");
		    
						} else{
			                final Intent intent2 = new Intent(Intent.ACTION_VIEW);
			                intent2.setClassName(thisActivity, PepsiLugares.class.getName());
			                thisActivity.startActivity(intent2);
						}
					}
		        });     
		        		        
		        
		        
		        LinearLayout ranking_l1 = new LinearLayout(thisActivity);
		        LayoutParams ranking_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		        ranking_l1.setLayoutParams(ranking_params);
			    LinearLayout ranking_l2 = new LinearLayout(thisActivity);
			    ranking_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    
			        Bitmap ranking_bmp1 = BitmapFactory.decodeResource(thisResources,R.drawable.ranking);
			        Bitmap ranking_bmp2 = BitmapFactory.decodeResource(thisResources,R.drawable.ranking_hover);
			        MyImageView ranking_img = new MyImageView(thisActivity, ranking_bmp1, ranking_bmp2);
		                    
		        ranking_l1.addView(ranking_l2);
			        ranking_l2.addView(ranking_img);
			        if(ranking_bmp1.getHeight()>altura)altura=ranking_bmp1.getHeight();

				    ranking_img.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							System.out.println("CLICK ranking"); 
							// Same pattern, targeting RankingLugarMenu.
							if(thisActivity instanceof RankingLugarMenu)
							{
								System.out.println("YA ESTAMOS ACÁ");
			    
							} else{
				                final Intent intent3 = new Intent(Intent.ACTION_VIEW);
				                intent3.setClassName(thisActivity, RankingLugarMenu.class.getName());
				                thisActivity.startActivity(intent3);
							}
						}
				    });

				
				    //============MISPUBLICACIONES ================
				    
	
				    LinearLayout misPublicaciones_l1 = new LinearLayout(thisActivity);
				    LayoutParams misPublicaciones_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				    misPublicaciones_l1.setLayoutParams(misPublicaciones_params);
				        LinearLayout misPublicaciones_l2 = new LinearLayout(thisActivity);
				        misPublicaciones_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				        
				            Bitmap misPublicaciones_bmp1 = BitmapFactory.decodeResource(thisResources,R.drawable.publicaciones);
				            Bitmap misPublicaciones_bmp2 = BitmapFactory.decodeResource(thisResources,R.drawable.publicaciones_hover);
				            MyImageView misPublicaciones_img = new MyImageView(thisActivity, misPublicaciones_bmp1, misPublicaciones_bmp2);
				     			
				        misPublicaciones_l1.addView(misPublicaciones_l2);
				            misPublicaciones_l2.addView(misPublicaciones_img);
				            if(misPublicaciones_bmp1.getHeight()>altura)altura=misPublicaciones_bmp1.getHeight();
					    misPublicaciones_img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								System.out.println("CLICK misPublicaciones"); 
								// Same pattern, targeting PublicacionesLugar.
								if(thisActivity instanceof PublicacionesLugar)
								{
									System.out.println("YA ESTAMOS ACÁ");
				    
								} else{
					                final Intent intent1 = new Intent(Intent.ACTION_VIEW);
					                intent1.setClassName(thisActivity, PublicacionesLugar.class.getName());
					                thisActivity.startActivity(intent1);
								}
							}
					    });     
				
				    
				    // Insertion order sets the left-to-right order. Passing a width and height
				    // makes addView install this parent's LinearLayout.LayoutParams, which the
				    // casts below rely on.
				    layout.addView(subirFoto_l1,subirFoto_bmp1.getWidth(),altura);
				    layout.addView(galeria_l1,galeria_bmp1.getWidth(),altura);
				    layout.addView(ranking_l1,ranking_bmp1.getWidth(),altura);
				    layout.addView(misPublicaciones_l1,misPublicaciones_bmp1.getWidth(),altura);
				        
				    // The space left after the four widths is split into five equal gaps with
				    // integer division. Four become left margins and the fifth remains on the
				    // right. Example: G.screenC 480 and four 100-pixel bitmaps give (480-400)/5 =
				    // 16.
				    int margenH=(G.screenC-(subirFoto_bmp1.getWidth()+galeria_bmp1.getWidth()+ranking_bmp1.getWidth()+misPublicaciones_bmp1.getWidth()))/5;
				    
				    LayoutParams p=(LayoutParams) subirFoto_l1.getLayoutParams();
				    // Centers the cell vertically within altura. With altura 80 and a 60-pixel
				    // bitmap the top margin is (80-60)/2 = 10, and the tallest bitmap gets 0.
				    p.topMargin=0+(altura-subirFoto_bmp1.getHeight())/2;
				    p.leftMargin=margenH;
				    subirFoto_l1.setLayoutParams(p);
				    
				    
				    
				    LayoutParams p1=(LayoutParams) galeria_l1.getLayoutParams();
				    p1.topMargin=0+(altura-galeria_bmp1.getHeight())/2;
				    p1.leftMargin=margenH;
				    galeria_l1.setLayoutParams(p1);
				    
				    

				    LayoutParams p2=(LayoutParams) ranking_l1.getLayoutParams();
				    p2.topMargin=0+(altura-ranking_bmp1.getHeight())/2;
				    p2.leftMargin=margenH;
				    ranking_l1.setLayoutParams(p2);
				    
				    LayoutParams p3=(LayoutParams) misPublicaciones_l1.getLayoutParams();
				    p3.topMargin=0+(altura-misPublicaciones_bmp1.getHeight())/2;
				    p3.leftMargin=margenH;
				    misPublicaciones_l1.setLayoutParams(p3);
				    
			    
		    layout.setOrientation(LinearLayout.HORIZONTAL);			
		    // Top padding of G.screenG minus altura places the tallest cell so its bottom edge
		    // lands at G.screenG; for example, 800 and 80 give a padding of 720.
		    layout.setPadding(0, G.screenG-altura, 0, 0);
		    // addContentView adds the row over the existing content instead of replacing it.
		    // Because setContentView clears the content area, this constructor has to run after
		    // the activity's own setContentView.
		    thisActivity.addContentView(layout, layout.getLayoutParams());

	}
}
