/*
 * Replacement of the station web service at
 * http://ws.stations.example/gasstations/GasStations.svc/<Operation>, as WebServiceProxy and
 * AppStartInfoRequest call it: POST with a JSON body, the payload of every reply under "d".
 * Stations come from stubs/data/stations.tsv; the filter dictionaries, the popular services and
 * their names in the languages the app sends (PL EN CZ DE LT) from stubs/data/features.tsv.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StationService {

	private static final List<String> LANGUAGES = Arrays.asList("PL", "EN", "CZ", "DE", "LT");
	private static final int POPULAR = 3, SERVICES = 4, GAS = 5, FOOD = 6, FACILITIES = 7, CARDS = 8, STATION_TYPES = 9;
	/** The café food, which the app reads as the StopCafe flag. */
	private static final int CAFE = 1374;
	/** A widened radius grows in the slider's 5 km steps, up to this many km. */
	private static final int RADIUS_STEP = 5, MAX_RADIUS = 300;

	private static final class Feature {
		int dict;
		int id;
		String image;
		List<Integer> related = new ArrayList<Integer>();
		String[] names;
	}

	private static final class Station {
		int id, localId, brand;
		double lat, lon;
		String street, number, postalCode, city, phone, fax, mobile;
		Set<Integer> features = new HashSet<Integer>();
	}

	private final Map<Integer, Feature> mFeatures = new LinkedHashMap<Integer, Feature>();
	private final List<Station> mStations = new ArrayList<Station>();

	StationService(Path data) throws IOException {
		for (String[] row : StubServer.table(data.resolve("features.tsv"))) {
			Feature f = new Feature();
			f.dict = Integer.parseInt(row[0]);
			f.id = Integer.parseInt(row[1]);
			f.image = row[2];
			if (!row[3].equals("-")) {
				for (String id : row[3].split(",")) {
					f.related.add(Integer.valueOf(id.trim()));
				}
			}
			f.names = Arrays.copyOfRange(row, 4, 4 + LANGUAGES.size());
			mFeatures.put(f.id, f);
		}
		for (String[] row : StubServer.table(data.resolve("stations.tsv"))) {
			Station s = new Station();
			s.id = Integer.parseInt(row[0]);
			s.localId = Integer.parseInt(row[1]);
			s.brand = Integer.parseInt(row[2]);
			s.lat = Double.parseDouble(row[3]);
			s.lon = Double.parseDouble(row[4]);
			s.street = row[5];
			s.number = row[6];
			s.postalCode = row[7];
			s.city = row[8];
			s.phone = row[9];
			s.fax = row[10];
			s.mobile = row[11];
			for (String id : row[12].split(",")) {
				s.features.add(Integer.valueOf(id.trim()));
			}
			mStations.add(s);
		}
	}

	/** The payload of the operation's reply (put under "d"), or null for an unknown operation. */
	Object handle(String operation, JSONObject body) throws JSONException {
		switch (operation) {
		case "GetRegionalizedMainCategories":
			return wrap(mainCategories(language(body)));
		case "GetRegionalizedDictionaryItems":
			return wrap(dictionary(body.getInt("dictionary"), language(body)));
		case "GetRegionalizedGasStation":
			return wrap(station(body.getInt("gasStationId"), language(body)));
		case "FindPOIDetails":
		case "FindPOIDetailsByPoints":
			return wrap(find(body, operation.endsWith("ByPoints")));
		case "CountPOI":
		case "CountPOIByPoints":
			return wrap(find(body, operation.endsWith("ByPoints")).getInt("Count"));
		case "SetStatistics":
			StubServer.record(body);
			return wrap(JSONObject.NULL);
		default:
			return null;
		}
	}

	private static JSONObject wrap(Object payload) throws JSONException {
		return new JSONObject().put("d", payload);
	}

	/** Index of the body's language in the data files' columns; English when absent or unknown. */
	private static int language(JSONObject body) {
		int index = LANGUAGES.indexOf(body.optString("languageCode", "EN").toUpperCase(Locale.ROOT));
		return index < 0 ? LANGUAGES.indexOf("EN") : index;
	}

	private String name(int id, int language) {
		Feature f = mFeatures.get(id);
		return f == null ? "" : f.names[language];
	}

	private JSONArray mainCategories(int language) throws JSONException {
		JSONArray popular = new JSONArray();
		for (Feature f : mFeatures.values()) {
			if (f.dict == POPULAR) {
				popular.put(new JSONObject().put("CategoryId", f.id).put("CategoryName", f.names[language])
						.put("ImageUrl", f.image).put("RelatedFilterId", new JSONArray(f.related)));
			}
		}
		return popular;
	}

	private JSONArray dictionary(int dict, int language) throws JSONException {
		JSONArray items = new JSONArray();
		for (Feature f : mFeatures.values()) {
			if (f.dict == dict) {
				items.put(new JSONObject().put("Key", f.id).put("Value", f.names[language]));
			}
		}
		return items;
	}

	/** The station's features of one dictionary, in the dictionary's order, as Key/Value pairs. */
	private JSONArray features(Station s, int dict, int language) throws JSONException {
		JSONArray items = new JSONArray();
		for (Feature f : mFeatures.values()) {
			boolean has = dict == POPULAR ? !f.related.isEmpty() && s.features.containsAll(f.related) : s.features.contains(f.id);
			if (f.dict == dict && has) {
				items.put(new JSONObject().put("Key", f.id).put("Value", f.names[language]));
			}
		}
		return items;
	}

	/** The station's full description, or JSON null for an unknown id. */
	private Object station(int id, int language) throws JSONException {
		for (Station s : mStations) {
			if (s.id == id) {
				JSONObject d = address(s);
				String brand = name(s.brand, language);
				d.put("BrandTypeDictionaryId", s.brand).put("BrandTypeName", brand)
						.put("Name", brand + " " + s.city + (s.street.isEmpty() ? "" : " " + s.street))
						.put("Country", name(0, language)).put("Fax", s.fax).put("Mobile", s.mobile)
						.put("MainServices", features(s, POPULAR, language)).put("Services", features(s, SERVICES, language))
						.put("Gas", features(s, GAS, language)).put("Food", features(s, FOOD, language))
						.put("Facilities", features(s, FACILITIES, language)).put("Cards", features(s, CARDS, language));
				return d;
			}
		}
		return JSONObject.NULL;
	}

	/** Fields shared by a search result and a full description; coordinates as strings. */
	private static JSONObject address(Station s) throws JSONException {
		return new JSONObject().put("Id", s.id).put("LocalId", s.localId)
				.put("Latitude", String.valueOf(s.lat)).put("Longitude", String.valueOf(s.lon))
				.put("StreetAddress", s.street).put("StreetNumber", s.number).put("PostalCode", s.postalCode)
				.put("City", s.city).put("Phone", s.phone);
	}

	/**
	 * Stations within "distance" km of the search, nearest first, at most "topN" (absent or not
	 * positive: no limit), having every checked service, facility, gas, food and card and being of
	 * a checked station type. The search is the "points" (ByPoints), else the route in "polyline"
	 * ("lon lat, lon lat, ..."; distance to its segments), else the "point". With
	 * automaticallyIncreaseDistanceRadius and nothing in range, the radius grows to the nearest
	 * matching station; the radius used is SearchRadius.
	 */
	private JSONObject find(JSONObject body, boolean byPoints) throws JSONException {
		List<double[]> points = new ArrayList<double[]>();
		boolean route = false;
		if (byPoints) {
			JSONArray array = body.getJSONArray("points");
			for (int i = 0; i < array.length(); i++) {
				points.add(point(array.getString(i)));
			}
		} else if (!body.isNull("polyline") && !body.getString("polyline").trim().isEmpty()) {
			for (String p : body.getString("polyline").split(",")) {
				points.add(point(p));
			}
			route = points.size() > 1;
		} else {
			points.add(point(body.getString("point")));
		}
		Set<Integer> services = ids(body, "services"), food = ids(body, "food"), cards = ids(body, "cards");
		Set<Integer> types = ids(body, "gasStationType");

		List<Station> matching = new ArrayList<Station>();
		Map<Station, Double> distance = new LinkedHashMap<Station, Double>();
		for (Station s : mStations) {
			if (s.features.containsAll(services) && s.features.containsAll(food) && s.features.containsAll(cards)
					&& (types.isEmpty() || types.contains(s.brand))) {
				matching.add(s);
				distance.put(s, route ? toRoute(s, points) : toPoints(s, points));
			}
		}
		matching.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));

		int radius = body.optInt("distance", RADIUS_STEP);
		if (body.optBoolean("automaticallyIncreaseDistanceRadius", false) && !matching.isEmpty()
				&& distance.get(matching.get(0)) > radius && distance.get(matching.get(0)) <= MAX_RADIUS) {
			radius = (int) Math.ceil(distance.get(matching.get(0)) / RADIUS_STEP) * RADIUS_STEP;
		}
		int topN = body.optInt("topN", -1);
		JSONArray results = new JSONArray();
		for (Station s : matching) {
			if (distance.get(s) > radius || (topN > 0 && results.length() == topN)) {
				break;
			}
			// A find carries no language: the station type is named in the first one (brand names).
			results.put(address(s).put("GasStationType", name(s.brand, 0)).put("GasStationTypeId", s.brand)
					.put("StopCafe", s.features.contains(CAFE)));
		}
		return new JSONObject().put("Count", results.length()).put("Results", results).put("SearchRadius", radius);
	}

	/** A point in the app's station-service format, "<longitude> <latitude>"; as {lat, lon}. */
	private static double[] point(String text) {
		String[] parts = text.trim().split("\\s+");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a \"<longitude> <latitude>\" point: \"" + text + "\"");
		}
		return new double[] { Double.parseDouble(parts[1]), Double.parseDouble(parts[0]) };
	}

	private static Set<Integer> ids(JSONObject body, String key) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		JSONArray array = body.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.getInt(i));
		}
		return ids;
	}

	private static double toPoints(Station s, List<double[]> points) {
		double min = Double.MAX_VALUE;
		for (double[] p : points) {
			min = Math.min(min, StubServer.km(s.lat, s.lon, p[0], p[1]));
		}
		return min;
	}

	/** Km to the nearest segment of the route, on a local flat projection around the station. */
	private static double toRoute(Station s, List<double[]> route) {
		double kx = 111.195 * Math.cos(Math.toRadians(s.lat)), ky = 111.195;
		double min = Double.MAX_VALUE;
		for (int i = 1; i < route.size(); i++) {
			double ax = (route.get(i - 1)[1] - s.lon) * kx, ay = (route.get(i - 1)[0] - s.lat) * ky;
			double bx = (route.get(i)[1] - s.lon) * kx, by = (route.get(i)[0] - s.lat) * ky;
			double dx = bx - ax, dy = by - ay, length = dx * dx + dy * dy;
			double t = length == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / length));
			min = Math.min(min, Math.hypot(ax + t * dx, ay + t * dy));
		}
		return min;
	}
}
