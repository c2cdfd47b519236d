package cl.garsadex.pepsinometro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads images off the UI thread, from its own file cache or by downloading the URL into that
 * cache, and shows them in the view that still waits for them.
 */
public class ImageManager {

	private static ImageManager instance;

	private final Context context;
	private final File cacheDir;

	/**
	 * One instance for the app, kept as long as the application context is the same.
	 */
	public static synchronized ImageManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ImageManager(app);
		}
		return instance;
	}

	private ImageManager(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "imagenes");
		cacheDir.mkdirs();
	}

	public File getCacheDir() {
		return cacheDir;
	}

	public void displayImage(String url, Activity activity, ImageView imageView) {
		displayImage(url, activity, imageView, 0, 0);
	}

	/**
	 * Shows the image only if the view's tag still holds the url, and then tags it "ok." + url.
	 * A width and height above 0 decode it to about that size; a failed load leaves the view as
	 * it is.
	 */
	public void displayImage(final String url, final Activity activity, final ImageView imageView, final int width, final int height) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = cargar(url, width, height);
				if (bitmap == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("ok." + url);
						}
					}
				});
			}
		}.start();
	}

	private Bitmap cargar(String url, int width, int height) {
		File archivo = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!archivo.exists()) {
				descargar(url, archivo);
			}
		} catch (IOException e) {
			System.out.println("No se pudo descargar " + url + ": " + e);
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(archivo.getPath(), o);
		// Halves while both sides stay at or above the size asked for.
		int escala = 1;
		while (width > 0 && height > 0 && o.outWidth / (escala * 2) >= width && o.outHeight / (escala * 2) >= height) {
			escala *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = escala;
		return BitmapFactory.decodeFile(archivo.getPath(), o2);
	}

	// Written to a file of its own first, so an interrupted download leaves no entry.
	private void descargar(String url, File archivo) throws IOException {
		cacheDir.mkdirs();
		File parcial = File.createTempFile(archivo.getName(), ".tmp", cacheDir);
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(parcial);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		if (!parcial.renameTo(archivo)) {
			throw new IOException("no se pudo guardar " + archivo);
		}
	}
}
