package pl.milania.common.ui;

/**
 * Enum represents currents stations list types.
 */
public enum StationListItemType {
    /* List element is simple data item. */
    DATA_ITEM,
    /* List element is Separator */
    SEPARATOR_ITEM,
    /* List element is stretched. */
    FLING_ITEM,

}
