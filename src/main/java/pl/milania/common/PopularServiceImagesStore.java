/*
 * In-memory cache of one image per popular service id, backed by a HashMap that a later addImage
 * with the same id overwrites.
 */
package pl.milania.common;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class PopularServiceImagesStore {
    private Map<Integer, Drawable> mImagesOfPopularServices;

    public PopularServiceImagesStore() {
        mImagesOfPopularServices = new HashMap<Integer, Drawable>();
    }


    public void addImage(Integer popularServiceId, Drawable image) {
        mImagesOfPopularServices.put(popularServiceId, image);
    }


    public Drawable getImage(Integer popularServiceId) {
        return mImagesOfPopularServices.get(popularServiceId);
    }


    /**
     * getImage returns null both for an unknown id and for one stored with a null image; this
     * check tells the two apart.
     */
    public boolean containsKey(Integer popularServiceId) {
        return mImagesOfPopularServices.containsKey(popularServiceId);
    }
}
