/*
 * An ImageView that shows its pressed bitmap from touch-down until release or cancel, and its
 * normal bitmap otherwise.
 */
package cl.garsadex.pepsinometro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView{
	Bitmap bmp_normal;
	Bitmap bmp_hover;	
	public MyImageView(Context context,Bitmap bmp1,Bitmap bmp2) {
		super(context);
		bmp_normal=bmp1;
		bmp_hover=bmp2;
		this.setImageBitmap(bmp_normal);
		
	}
	@Override   
    public boolean onTouchEvent(MotionEvent event){
        // Calling the superclass keeps ImageView click handling, so an attached OnClickListener
        // still fires on release.
        super.onTouchEvent(event);
        
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        	this.setImageBitmap(bmp_hover);
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        	this.setImageBitmap(bmp_normal);            
        // Consuming every event keeps the rest of the gesture, including the up event, coming
        // here.
        return true;
    }
}
