package pl.milania.common.ui;

/**
 * Callers should check the result of cancel, because cancelling can fail.
 */
public interface ICancelable {

    /**
     * Method cancels particular element.
     *
     * @return true if cancel was successful.
     */
    public boolean cancel();
}
