/*
 * Downloads an image on a background thread and shows it in the ImageView given to the
 * constructor: doInBackground fetches params[0] as a URL string, and onPostExecute sets the
 * drawable and makes the view visible.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownLoadImage extends AsyncTask {
	private ImageView imageView;
	
	// the raw AsyncTask delivers the result as Object
	@Override
	protected void onPostExecute(Object result) {
		// The framework calls this Object overload on the UI thread; it casts and forwards to the
		// Drawable overload.
		onPostExecute((Drawable) result);
	}

	protected void onPostExecute(Drawable result) {
		imageView.setImageDrawable(result);
		imageView.setVisibility(ImageView.VISIBLE);
	}
	public DownLoadImage(ImageView contentView) {
		this.imageView = contentView;
	}

	// download picture from the url
	private Drawable LoadImageFromWebOperations(String url) {
		// Any failure to open or decode is printed and yields null, so the view is then cleared
		// but still made visible.
		Drawable drawable = null;
		InputStream is = null;
		try {
			is = (InputStream)new URL(url).getContent();
			drawable = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		return drawable;
	}

	// do background thread
	@Override
	protected Object doInBackground(Object... params) {
		String url = (String)params[0];
		Drawable drawable = null;
		try {
			drawable = LoadImageFromWebOperations(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

}
