/*
 * Supplies the Gallery cells for album covers, one per entry of a URL array that is indexed in
 * step with a width and height array. Each cell is a new ImageView that ImageManager fills from
 * the cover URL, sized from the matching dimensions and framed with the theme's gallery item
 * background.
 */
package cl.garsadex.pepsinometro.selector_albumes;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cl.garsadex.pepsinometro.G;
import cl.garsadex.pepsinometro.R;
import cl.garsadex.pepsinometro.util.ImageManager;

public class ImageAdapterAlbums extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;

    private String[] imagenes;
    private int dimensiones[][];

    /**
     * images and dimens are parallel: dimens[i] holds {width, height} for images[i], so both must
     * have the same length and order.
     */
    public ImageAdapterAlbums(Context c, String images[], int[][] dimens) {
        mContext = c;
        imagenes = images;
        dimensiones = dimens;

        // Reads galleryItemBackground from the Galeria styleable; 0 means none was set, and
        // recycle releases the TypedArray.
        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
        mGalleryItemBackground = attr.getResourceId(R.styleable.Galeria_android_galleryItemBackground, 0);
        attr.recycle();
    }

    public int getCount() {
        return imagenes.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        
        // A null URL only logs, leaving an empty ImageView with no size or background.
        if (imagenes[position] == null) {
        	System.out.println("nula la " + position);
        } else {
        	imageView.setTag(imagenes[position]);
	        ImageManager.getInstance(mContext).displayImage(imagenes[position], (Activity) mContext, imageView);        		
	        // Each side is clamped on its own to half of G.screenG: with G.screenG 480, MAX is
	        // 240, so a 320x200 cover gets a 240x200 cell and FIT_CENTER scales the image inside
	        // it.
	        int MAX = G.screenG / 2;	// limita el alto y el ancho
	        int wW = dimensiones[position][0] < MAX ? dimensiones[position][0] : MAX;
	        int hH = dimensiones[position][1] < MAX ? dimensiones[position][1] : MAX;
	        imageView.setLayoutParams(new Gallery.LayoutParams(wW, hH));
	        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        imageView.setBackgroundResource(mGalleryItemBackground);	// borde del item del gallery
        }
        return imageView;
    }
}
