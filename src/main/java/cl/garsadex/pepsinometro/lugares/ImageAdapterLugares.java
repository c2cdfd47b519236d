/*
 * Feeds a Gallery with one image cell per entry of G.user_string, an array read once at
 * construction. Each entry is "#"-separated; field 2 is the image URL loaded into a new ImageView
 * with the theme's gallery background.
 */
package cl.garsadex.pepsinometro.lugares;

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

public class ImageAdapterLugares extends BaseAdapter
{
	int mGalleryItemBackground;
	private Context mContext;

	private String[] mImageIds;

	private Activity thisActivity;

	public ImageAdapterLugares(Context c)
	{
		mContext = c;
		thisActivity = (Activity) c;
		// Only the array reference is held, so a later reassignment of G.user_string does not
		// reach this adapter.
		mImageIds = G.user_string;

		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
		attr.recycle();
	}

	public int getCount()
	{
		return mImageIds.length;
	}

	public String getnom(int position)
	{
		return mImageIds[position];
	}

	public Object getItem(int position)
	{
		// Item and id are both just the position; getnom returns the raw entry.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new ImageView is built on every call; convertView is not reused.
		ImageView imageView = new ImageView(mContext);
		// The escaped "#" splits on the literal character; entries need at least three fields.
		final String[] favToDisplay = mImageIds[position].split("\\#");
		imageView.setTag(favToDisplay[2]);
		ImageManager.getInstance(mContext).displayImage(favToDisplay[2], thisActivity, imageView);

		// Square cells of half of G.screenC, e.g. 720 gives 360 by 360.
		imageView.setLayoutParams(new Gallery.LayoutParams(G.screenC / 2, G.screenC / 2));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(mGalleryItemBackground);
		return imageView;
	}

}
