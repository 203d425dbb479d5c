/*
 * Groups the app's fixed values into nested holder classes: connection kinds, timeouts, bundle
 * extra keys, numeric error codes, preference keys with defaults, and cache file names.
 * ActivityDispatcher writes the stationID and mapMode extras, IOHelper and JSONParser pass ERRORS
 * codes into their exceptions, LocaleSwitcher reads SETT_chooseLanguage, and
 * OrlenMobileLocationManager builds its GPS timer from LOCALIZATION_GPS_TIMEOUT.
 */
package pl.milania.common.helpers;

public final class Consts {

    public final class CONNECTION {
        public static final byte NO = 0;
        public static final byte MOBILE = 1;
        public static final byte NO_WIFI = 2;
        public static final byte WIFI = 3;
    }

    public final class CONFIG {
        /**
         * OrlenMobileLocationManager turns this into a 4000 ms countdown before it asks the
         * network provider for a fix.
         */
        public static final int LOCALIZATION_GPS_TIMEOUT = 4; // w sekundach

        public static final int STATION_SEARCH_TIMEOUT_1 = 15;
        public static final int STATION_SEARCH_TIMEOUT_2 = 20;
    }

    public final class BUNDLE_EXTRA_KEY {
        /**
         * ActivityDispatcher stores the station id as an int under this key for both station
         * details screens.
         */
        public final static String stationID = "stationID";

        /**
         * showMapActivity stores the MapRunMode code under this key.
         */
        public final static String mapMode = "map_mode";

        public final static String mapReload = "mapReload";
    }

    /**
     * Codes are grouped by area in steps of ten and travel inside FileException or DataException.
     */
    public final class ERRORS {
        public static final int NO_ERROR = 0;

        public static final int GETTING_FAVORITES_STATIONS = 1;

        public static final int DISTANCE_TO_NONE_STATIONS = 2;

        public static final int STATIONS_COUNT = 3;

        public static final int FAILED_STATION_LIST_DOWNLOADING = 4;

        public static final int FAILED_STATIONS_DISTANCE_COUNT = 5;

        public static final int FAILED_ROUTE_DETERMINE = 6;

        public static final int FAILED_DETAILS_DOWNLOAD = 7;

        /**
         * JSONParser reports this when a stored station list cannot be parsed as a JSON array of
         * ints.
         */
        public static final int STATION_LIST_DATA_INCORRECT = 10;

        public static final int EMPTY_ADDRESS = 20;

        public static final int ADDRESS_WITHOUT_COORDINATES = 21;

        public static final int INVALID_SETTING_VALUE_1 = 30;
        public static final int INVALID_SETTING_VALUE_2 = 31;
        public static final int INVALID_SETTING_VALUE_3 = 32;
        public static final int INVALID_SETTING_VALUE_4 = 33;
        public static final int INVALID_SETTING_VALUE_5 = 34;
        public static final int INVALID_SETTING_VALUE_6 = 35;

        /**
         * IOHelper uses NO_FILE when the output file cannot be opened and IO_SAVE for other write
         * errors. Every read error, including a missing file, becomes IO_LOAD.
         */
        public static final int NO_FILE = 40;
        public static final int IO_SAVE = 41;

        public static final int IO_LOAD = 42;

        public static final int STATION_FEATURES_DOWNLOAD_ERROR = 50;
        public static final int NO_COORDINATES = 51;
        public static final int NO_STATION_ID = 52;
        
        public static final int NO_STATIONS_ID = 53;

        public final static int GEOCODING_ERROR = 60;

        public final static int NO_ACTIVE_PANEL = 80;

        public final static int UNHANDLED_BRAND_TYPE = 90;
    }

    public final class PREFERENCES {
        /**
         * LocaleSwitcher reads the chosen language under this key. When no value is stored, it
         * falls back to LocaleSwitcher.getDefaultLanguage().
         */
        public static final String SETT_chooseLanguage = "SETT_chooseLanguage";
        public static final String SETT_defaultMapView = "SETT_defaultMapView";

        public final class VALUES {
            public static final String defaultMapView = "ter";

            public static final String defaultLanguage = "en";
        }
    }

    public final class CACHE_FILE_NAMES {
        public static final String GUID = "guid.dat";

        public static final String FAVORITES = "favorites.json";
    }
};
