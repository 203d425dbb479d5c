package pl.milania.common.helpers;

import pl.milania.common.Position;

/**
 * Interfej detektora współrzędnych
 *
 *
 */
public interface ICustomLocationListener {

    /**
     * Metoda wywołana po zakończeniu procesu lokalizacji
     *
     * @param p
     *            Obiekt Position ze zlokalizowanymi wspolrzednymi.
     */
    void localizationComplete(Position p);

    /**
     * Called when neither the GPS nor the network provider is enabled.
     */
    void alertNoLocationProviders();

    /**
     * Called when GPS timed out and the network provider is disabled.
     */
    void alertNoNetworkProvider();
}
