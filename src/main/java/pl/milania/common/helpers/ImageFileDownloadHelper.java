/*
 * Fetches an image from a URL and decodes it into a Drawable.
 */
package pl.milania.common.helpers;

import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageFileDownloadHelper {

	public static Drawable DownloadImageFile(String url) {
		Drawable drawable = null;
		try {
			URL url_icon = new URL(url);
			URLConnection ucon = url_icon.openConnection();
			ucon.connect();
			InputStream is = new BufferedInputStream(
					url_icon.openStream());
			// createFromStream yields null if the bytes cannot be decoded as an image.
			drawable = Drawable.createFromStream(is, "StreamName");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

}
