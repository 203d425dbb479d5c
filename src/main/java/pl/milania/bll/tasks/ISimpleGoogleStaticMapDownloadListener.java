/*
 * Callbacks marking the start and the end of a map image download.
 */
package pl.milania.bll.tasks;

import android.graphics.drawable.Drawable;

public interface ISimpleGoogleStaticMapDownloadListener
{
	public void startDownloadingGoogleMap();
	public void stopDownloadingGoogleMap(Drawable map);
	
}
