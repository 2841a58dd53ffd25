package com.ralsadex.kwktv.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralsadex.kwktv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pictures of list rows off the UI thread: from memory, else from the app's cache
 * folder, else over HTTP; and sets each on its ImageView on the UI thread. Until then the view
 * shows the stub picture. Rows are recycled, so a picture is set only if it is still the last one
 * asked for that view, and, where the caller tags the view with a URL, only if it is that URL.
 */
public class ImageLoader {
	/**
	 * Soft references let the system free bitmaps under memory pressure; a freed entry reads as a
	 * miss and is loaded again.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Weak keys let discarded views be collected; the value is the URL last asked for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final File cacheDir;
	private final int stub_id = R.drawable.stub;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(stub_id);
			executorService.submit(new PhotoLoader(url, activity, imageView));
		}
	}

	private Bitmap getBitmap(String url) {
		// The file is named after the URL's hash code; once it exists it is decoded without any
		// network access.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				os.write(CreatUID.readFromInput(is));
				os.close();
			} catch (Exception e) {
				// Removes a partly written file, so a later call downloads it again instead of
				// decoding a broken one.
				f.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	private boolean isWanted(String url, ImageView imageView) {
		Object tag = imageView.getTag();
		return url.equals(imageViews.get(imageView)) && (!(tag instanceof String) || url.equals(tag));
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final Activity activity;
		private final ImageView imageView;

		PhotoLoader(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the work if the view was rebound to another URL while the task waited in the
			// queue.
			if (!isWanted(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because the view can be rebound during the download; a null
					// bitmap leaves the stub in place.
					if (bitmap != null && isWanted(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
