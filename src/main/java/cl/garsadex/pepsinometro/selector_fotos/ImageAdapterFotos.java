/*
 * Supplies the gallery with one ImageView per thumbnail URL, loads each image through ImageManager
 * and sizes each cell from the stored width and height.
 */
package cl.garsadex.pepsinometro.selector_fotos;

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

public class ImageAdapterFotos extends BaseAdapter {

    int mGalleryItemBackground;
    private Context mContext;
    private String[] imagenes;
    int[][] dimensiones;

    public ImageAdapterFotos(Context c, String[] imagenes, int[][] dimensiones, String aid) {

        mContext = c;
        this.imagenes = imagenes;
        this.dimensiones = dimensiones;

        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
        // The themed gallery item background is read once and shared by all cells; it falls back
        // to 0 when the theme lacks it.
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
        // A fresh ImageView is built on every call.
        ImageView i = new ImageView(mContext);
        // A null URL yields a blank view with no tag, size or background.
        if (imagenes[position] == null) {
            System.out.println("nula la " + position);
        } else {
            i.setTag(imagenes[position]);
            ImageManager.getInstance(mContext).displayImage(imagenes[position], (Activity) mContext, i);
            
            // Limita cada lado a la mitad de la pantalla
            int max = G.screenG / 2;
            // Each side is capped separately. Example: with screenG 480 the cap is 240, so a
            // 320x180 thumbnail gets a 240x180 cell.
            int w, h;
            if (dimensiones[position][0] < max)
                w = dimensiones[position][0];
            else
                w = max;
            if (dimensiones[position][1] < max)
                h = dimensiones[position][1];
            else
                h = max;
            
            i.setLayoutParams(new Gallery.LayoutParams(w, h));
            // FIT_CENTER keeps the picture's proportions inside a cell whose own shape may have
            // changed through the cap.
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setBackgroundResource(mGalleryItemBackground);
        }
        return i;
    }
}
