package pl.milania.common.ui;

/**
 * This interface is used in {@link pl.milania.ui.views.panels.RouteCreate}
 * in order to find out if keyboard is opened or closed.
 * 
 */
public interface IKeyboardVisibleChangedHandler {

    /**
     * This method should be raised in
     * {@link pl.milania.ui.views.panels.RouteCreate} after detecting state
     * of keyboard.
     * 
     * @param keyboardOpened
     *            - true if keyboard has been opened.
     */
    public void onKeyboardVisibleChanged(boolean keyboardOpened);

}
