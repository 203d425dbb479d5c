package pl.milania.common.ui;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Klasa bazowa dla adapterow list stacji
 * @see ListDataItem
 */
public abstract class BaseStationListAdapter extends BaseAdapter{
	
	/**
	 * Lista elementow listy 
	 */
	protected List<ListDataItem<?>> mItemsList;

	/**
	 * @param item Element dodany do listy
	 */
	public void addItem(ListDataItem<?> item){
			// mItemsList must already be set by the subclass, since the base class never creates
			// it.
			mItemsList.add(item);
	}

	/**
	 * @param flinged pozycja przesunietego wiersza, -1 gdy brak
	 */
	public abstract void setFlinged(int flinged);
}
