/*
 * Converts lists of station ids to and from JSON array text; for example, the list 3, 7 becomes
 * "[3,7]" and back.
 */
package pl.milania.common.helpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.milania.common.exceptions.DataException;
import pl.milania.common.helpers.Consts.ERRORS;

public class JSONParser {

    public static String saveStationList(List<Integer> list) {
        JSONArray stations = new JSONArray(list);
        return stations.toString();
    }

    public static List<Integer> parseStationList(String json) throws DataException {

        List<Integer> list = new ArrayList<Integer>();

        // Null input yields an empty list rather than an exception.
        if (json != null) {
            try {
                JSONArray stations = new JSONArray(json);

                int c = stations.length();
                for (int i = 0; i < c; i++) {
                    // An element that cannot be read as an int throws JSONException and aborts the
                    // whole parse, so no partial list is returned.
                    int stationId = stations.getInt(i);
                    list.add(stationId);
                }
            } catch (JSONException e) {
                // The raw text is kept in the exception so the bad data can be inspected.
                throw new DataException((json != null) ? json : "", e,
                        ERRORS.STATION_LIST_DATA_INCORRECT);
            }
        }

        return list;
    }
}
