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

/**
 * Gallery adapter over G.stringPublicaciones, where field 1 of each '#'-separated entry is the
 * image URL.
 */
public class ImageAdapterPublicaciones extends BaseAdapter
{
	int mGalleryItemBackground;
	private Context mContext;
	/**
	 * This default yields a count of 1, so a gallery built before any publications are loaded
	 * shows one empty cell.
	 */
	private String[] mImageIds =
	{ "" };

	private Activity thisActivity;

	public ImageAdapterPublicaciones(Context c)
	{
		mContext = c;
		thisActivity = (Activity) c;

		if (G.stringPublicaciones != null)
		{
			mImageIds = G.stringPublicaciones;
		}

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
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ImageView imageView = new ImageView(mContext);
		// The click handler reads every cell's tag, the blank one's too.
		imageView.setTag("");
		// The adapter's own entries decide, not the global list, which may be set after the
		// adapter was built. Its default empty entry is a blank ImageView with no size set.
		if (mImageIds[position].length() > 0)
		{

			final String[] favToDisplay = mImageIds[position].split("\\#");
			imageView.setTag(favToDisplay[1]);
			ImageManager.getInstance(mContext).displayImage(favToDisplay[1], thisActivity, imageView);

			// Integer 50/100 gives the same height as the width. For example, with G.screenC = 721
			// both are 360.
			imageView.setLayoutParams(new Gallery.LayoutParams(G.screenC / 2, G.screenC * 50 / 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}
		return imageView;

	}
}
