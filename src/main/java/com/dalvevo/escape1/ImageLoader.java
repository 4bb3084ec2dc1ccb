/*
 * Fetches a promotion image, decodes it into the activity's bitmap field and hands the result to
 * an ImageSetter run on the UI thread. run() does network I/O, so Android requires it to run off
 * the UI thread. It first stores the appnew ImageView in the activity.
 */
package com.dalvevo.escape1;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class ImageLoader implements Runnable {
	final ControlActivities activity;

	ImageLoader(ControlActivities activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.imageView = (ImageView) activity.findViewById(R.id.appnew);

		URL url = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				url = new URL("https://game-studio.example/pr/and_d_new.png");
			} else {
				url = new URL("http://game-studio.example/pr/and_d_new.png");
			}
			Log.d("setImageBitmap", "url1");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("setImageBitmap", "printStackTrace");
		}
		// Cleared before the download so a failed fetch leaves null rather than an earlier bitmap;
		// decodeStream also returns null for data it cannot decode.
		activity.bitmap = null;
		// The stream is closed once decoded.
		try (InputStream in = url.openConnection().getInputStream()) {
			activity.bitmap = BitmapFactory.decodeStream(in);
			Log.d("setImageBitmap", "bmp");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("setImageBitmap", "printStackTrace2");
		}
		// Hand the loaded bitmap over to the UI thread.
		activity.runOnUiThread(new ImageSetter(this));
		Log.d("setImageBitmap", "setImageBitmap");
	}
}
