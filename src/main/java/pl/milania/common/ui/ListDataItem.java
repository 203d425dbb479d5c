package pl.milania.common.ui;

/**
 * Interface which instance cares about the type of layout data that has
 * to be presented in particular list element.
 */
interface ListDataItem<T> {
    /**
     * This method returns StationListItemType instance that should represent
     * type of view of this object.
     *
     * @return instance that indicates view of particular object - could be one
     * of three right now: DATA_ITEM (simple list item), SEPARATOR_ITEM (special
     * TextView that indicates changing of categories), FLING_ITEM (such list
     * item that was "flinged" to represent more "things we could do with it"
     * view.
     */
    public StationListItemType getType();

    /**
     * This method returns any piece of data that we would like to present
     * in particular view.
     */
    public T getData();

    /**
     * This method is used in case we would like to change view of this object.
     */
    public void changeType();
}
