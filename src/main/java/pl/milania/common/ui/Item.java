package pl.milania.common.ui;

/**
 * Class represent element in ListView.
 */
public class Item<T> implements ListDataItem<T> {

    /* Parameter indicates which layout should be a current one. */
    private StationListItemType mType;
    /* Data which is presented with represented layout */
    private T mData;

    /**
     * Constructor
     *
     * @param data data which will be represented in particular list element.
     * @param type parameter indicates which layout should be displayed.
     */
    public Item(T data, StationListItemType type) {
        // The type may change later through changeType. The data stays fixed.
        this.mType = type;
        this.mData = data;
    }

    @Override
    public StationListItemType getType() {
        return mType;
    }

    public T getData() {
        return mData;
    }

    /**
     * This method changes current view type.
     */
    public void changeType() {
        // Toggles only between DATA_ITEM and FLING_ITEM. A SEPARATOR_ITEM always keeps its type.
        if (mType == StationListItemType.DATA_ITEM) {
            mType = StationListItemType.FLING_ITEM;
        } else if (mType == StationListItemType.FLING_ITEM) {
            mType = StationListItemType.DATA_ITEM;
        }
    }

}
