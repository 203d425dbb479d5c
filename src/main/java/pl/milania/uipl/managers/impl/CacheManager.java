/*
 * Stores favourite ids and the GUID as files in the app's cache directory, and keeps
 * popular-service images in a PopularServiceImagesStore owned by this instance. Favourites pass
 * through JSONParser for conversion and IOHelper for file access. The GUID is generated on first
 * request and read back from its file afterwards.
 */
package pl.milania.uipl.managers.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.milania.common.PopularServiceImagesStore;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.CACHE_FILE_NAMES;
import pl.milania.common.helpers.IOHelper;
import pl.milania.common.helpers.JSONParser;
import pl.milania.uipl.managers.ICacheManager;

public class CacheManager implements ICacheManager {
    private Context mContext = null;
    private PopularServiceImagesStore mPopularServiceImages;

	/**
	 * The context must not be null, because every file method calls getCacheDir on it.
	 */
	public CacheManager(Context context) {
		mContext = context;
        clearUserCache();
        mPopularServiceImages = new PopularServiceImagesStore();
	}

    public void clearUserCache()
    {
    }

    @Override
    public boolean existPopularServiceImage(Integer type)
    {
        Drawable drawable = mPopularServiceImages.getImage(type);
        return drawable != null;
    }

    @Override
    public Drawable getPopularServiceImage(Integer type)
    {
        return mPopularServiceImages.getImage(type);
    }

    @Override
    public void setPopularServiceImage(Integer id, Drawable image)
    {
        mPopularServiceImages.addImage(id, image);
    }

	@Override
	public List<Integer> getFavoriteIds() throws OrlenMobileException
	{
        List<Integer> stationslist;
		File favs = new File(mContext.getCacheDir(),CACHE_FILE_NAMES.FAVORITES);
        if (favs.exists()) {
            String favsJSON = IOHelper.stringFromFile(favs);
            stationslist = JSONParser.parseStationList(favsJSON);
        } else {
            stationslist = new ArrayList<Integer>();
        }
		return stationslist;
	}

	@Override
	public void setFavoriteIds(List<Integer> aIds) throws OrlenMobileException
	{
		String favsJSON = JSONParser.saveStationList(aIds);
		File favs = new File(mContext.getCacheDir(),CACHE_FILE_NAMES.FAVORITES);
		IOHelper.stringToFile(favsJSON, favs);
	}
	
	@Override
	public String getGUID() throws OrlenMobileException
	{
		String strGuid = null;
		File guidFile = new File(mContext.getCacheDir(),CACHE_FILE_NAMES.GUID);
		// The file's presence decides the path, so the same GUID comes back while the file
		// remains.
		if (guidFile.exists())
		{
			//read from cache
			strGuid = IOHelper.stringFromFile(guidFile);
		}
		else
		{
			//generate new GUID
			strGuid = UUID.randomUUID().toString();
			IOHelper.stringToFile(strGuid, guidFile);
		}
		
		return strGuid;
	}
	
}
