/*
 * Formats a distance in meters as a display string; zero or negative input gives "".
 */
package pl.milania.common.helpers;

public class MetricsHelper {

    public static String getReadableDistance(int meters) {
        String result = "";

        if (meters <= 0) {
            result = "";
        } else if (meters < 100) {
            // Below 100 m the meters are shown whole, e.g. 57 → "57 m". From 100 up, kilometers
            // are shown with one decimal, e.g. 1234 → "1.2 km".
            result = meters + " m";
        } else {
            double kilometers = meters / 1000.0;
            result = String.format("%.1f km", kilometers);
        }
        return result;
    }

    public static String getReadableDistanceInKm(int meters) {
        String result = "";

        if (meters <= 0) {
            result = "";
        } else {
            double kilometers = meters / 1000.0;

            // Below 10 km one decimal is kept, e.g. 2500 → "2.5"; otherwise none, e.g. 12400 →
            // "12". No unit is added, and the decimal separator follows the default locale.
            if (kilometers < 10) {
                result = String.format("%.1f", kilometers);
            } else {
                result = String.format("%.0f", kilometers);
            }
        }
        return result;
    }   
}
