/*
 * Declares the cache operations: reading and replacing favourite ids, obtaining a GUID, and
 * getting, storing and checking popular-service images by an integer key.
 */
package pl.milania.uipl.managers;

import android.graphics.drawable.Drawable;

import java.util.List;

import pl.milania.common.exceptions.OrlenMobileException;

public interface ICacheManager
{
	public List<Integer> getFavoriteIds() throws OrlenMobileException;
	public void setFavoriteIds(List<Integer> aIds) throws OrlenMobileException;
	
	public String getGUID() throws OrlenMobileException;
	
	//Popular Services' images
    public Drawable getPopularServiceImage(Integer type);
    public void setPopularServiceImage(Integer id, Drawable image);
	public boolean existPopularServiceImage(Integer type);
}
