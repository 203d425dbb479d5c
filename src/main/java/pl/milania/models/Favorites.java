/*
 * Static helpers that keep favorite station ids in the cache manager. Each change reads the whole
 * id list, edits it and writes the whole list back.
 */
package pl.milania.models;

import java.util.List;

import pl.milania.OrlenMobileApplication;
import pl.milania.common.exceptions.OrlenMobileException;

public class Favorites {
	
	private Favorites() { }
	
	public static void add(Integer stationId) throws OrlenMobileException {
		List<Integer> stationsIds = OrlenMobileApplication.getMainManager().getCacheManager().getFavoriteIds();
		if (!isExist(stationId, stationsIds)) {
			// Already present ids are skipped, so each id appears at most once.
			stationsIds.add(stationId);
		}
		// The list is written back even when nothing changed.
		OrlenMobileApplication.getMainManager().getCacheManager().setFavoriteIds(stationsIds);
	}
	
	public static void remove(Integer stationId) throws OrlenMobileException {
		List<Integer> stationsIds = OrlenMobileApplication.getMainManager().getCacheManager().getFavoriteIds();
		if (isExist(stationId, stationsIds)) {
			// Because stationId is an Integer, remove(Object) removes by value, not by index.
			stationsIds.remove(stationId);
		}
		OrlenMobileApplication.getMainManager().getCacheManager().setFavoriteIds(stationsIds);
	}
	
	public static List<Integer> getAll() throws OrlenMobileException {
		return OrlenMobileApplication.getMainManager().getCacheManager().getFavoriteIds();
	}
	
	public static boolean isFavorite(Integer id) throws OrlenMobileException {
		List<Integer> stationsIds = getAll();
		return isExist(id, stationsIds);
	}
	
	private static boolean isExist(Integer stationId, List<Integer> stationsIds) {
		// indexOf uses equals, so Integer ids compare by value.
		return stationsIds.indexOf(stationId) != -1;
	}

	public static void clear() throws OrlenMobileException {
		List<Integer> stationsIds = OrlenMobileApplication.getMainManager().getCacheManager().getFavoriteIds();		
		stationsIds.clear();
		OrlenMobileApplication.getMainManager().getCacheManager().setFavoriteIds(stationsIds);
	}

}
