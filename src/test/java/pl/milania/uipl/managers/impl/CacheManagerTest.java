package pl.milania.uipl.managers.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.milania.OrlenMobileApplication;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.IOHelper;
import pl.milania.models.Favorites;

/** Favourites and the device GUID, kept in the app's cache directory. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	private Context mApp;

	@Before
	public void emptyCache() throws Exception {
		// the app keeps the cache manager of its first start for the whole process
		Field context = CacheManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		mApp = (Context) context.get(OrlenMobileApplication.getMainManager().getCacheManager());
		new File(mApp.getCacheDir(), "favorites.json").delete();
		new File(mApp.getCacheDir(), "guid.dat").delete();
	}

	@Test
	public void favouritesAreKeptOnceEachAndRemovedById() throws Exception {
		assertTrue(Favorites.getAll().isEmpty());
		Favorites.add(101);
		Favorites.add(2);
		Favorites.add(205);
		Favorites.add(101);
		assertEquals(Arrays.asList(101, 2, 205), Favorites.getAll());

		// 2 is an id, not the position of 205
		Favorites.remove(2);
		Favorites.remove(999);
		assertTrue(Favorites.isFavorite(205));
		assertFalse(Favorites.isFavorite(2));
		// what the favourites list reads after a restart
		assertEquals(Arrays.asList(101, 205), new CacheManager(mApp).getFavoriteIds());

		Favorites.clear();
		assertTrue(new CacheManager(mApp).getFavoriteIds().isEmpty());

		IOHelper.stringToFile("[101,", new File(mApp.getCacheDir(), "favorites.json"));
		try {
			Favorites.getAll();
			throw new AssertionError("a damaged file is reported");
		} catch (OrlenMobileException e) {
			// the lists catch it and show no favourites
		}
	}

	@Test
	public void guidIsMadeOnceAndRemadeWhenTheCacheIsCleared() throws Exception {
		String guid = new CacheManager(mApp).getGUID();
		UUID.fromString(guid);
		assertEquals(guid, new CacheManager(mApp).getGUID());
		new File(mApp.getCacheDir(), "guid.dat").delete();
		String next = new CacheManager(mApp).getGUID();
		assertNotEquals(guid, next);
		assertEquals(next, new CacheManager(mApp).getGUID());
	}
}
