/*
 * Replacement of Google's geocoding (http://maps.googleapis.com/maps/api/geocode/json?address=...)
 * and directions (.../maps/api/directions/json?origin=lat,lng&destination=lat,lng&waypoints=a|b)
 * services, as GoogleGeolocalizationProxy calls and reads them. Addresses are matched against the
 * towns and streets of stubs/data/gazetteer.tsv; routes join their points by great circles.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.text.Normalizer;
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

final class GoogleMapsService {

	/** Words that don't tell places apart: street kinds and the country. */
	private static final Set<String> IGNORED = new HashSet<String>(Arrays.asList("ul", "ulica", "al", "aleja", "pl", "plac", "polska", "poland"));
	/** Spacing of the route line's points, km. */
	private static final double STEP = 5;

	private static final class Place {
		String town, gmina, powiat, province, postalCode, street, number;
		double lat, lng;
		Set<String> tokens = new HashSet<String>();
	}

	private final List<Place> mPlaces = new ArrayList<Place>();

	GoogleMapsService(Path data) throws IOException {
		Map<String, List<Place>> streets = new LinkedHashMap<String, List<Place>>();
		for (String[] row : StubServer.table(data.resolve("gazetteer.tsv"))) {
			Place p = place(row[0], row[1], row[2], row[3], row[4], row[5], row[6]);
			p.lat = Double.parseDouble(row[7]);
			p.lng = Double.parseDouble(row[8]);
			mPlaces.add(p);
			if (!p.street.isEmpty()) {
				streets.computeIfAbsent(p.street + "|" + p.town + "|" + p.gmina + "|" + p.province, k -> new ArrayList<Place>()).add(p);
			}
		}
		// Each street is also found as a whole, at the middle of its numbered addresses.
		for (List<Place> numbered : streets.values()) {
			Place first = numbered.get(0);
			Place street = place(first.town, first.gmina, first.powiat, first.province, "", first.street, "");
			for (Place p : numbered) {
				street.lat += p.lat / numbered.size();
				street.lng += p.lng / numbered.size();
			}
			mPlaces.add(street);
		}
	}

	private static Place place(String town, String gmina, String powiat, String province, String postalCode, String street, String number) {
		Place p = new Place();
		p.town = town;
		p.gmina = gmina;
		p.powiat = powiat;
		p.province = province;
		p.postalCode = postalCode;
		p.street = street;
		p.number = number;
		for (String part : new String[] { town, province, postalCode, street, number }) {
			p.tokens.addAll(tokens(part));
		}
		return p;
	}

	/** Lower-case words without accents (ł as l), so that "LODZ" finds "Łódź". */
	private static List<String> tokens(String text) {
		String folded = Normalizer.normalize(text.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		List<String> tokens = new ArrayList<String>();
		for (String t : folded.split("[^a-z0-9]+")) {
			if (!t.isEmpty() && !IGNORED.contains(t)) {
				tokens.add(t);
			}
		}
		return tokens;
	}

	/**
	 * The places whose words hold every typed word, that have their street (or, for a town, the
	 * town) among the typed words and their number, if any, too. Whole words first; when none
	 * match, typed words of 3 letters or more also match the start of a word.
	 */
	private List<Place> find(String address) {
		List<String> typed = tokens(address);
		List<Place> found = new ArrayList<Place>();
		for (int pass = 0; pass < 2 && found.isEmpty() && !typed.isEmpty(); pass++) {
			boolean whole = pass == 0;
			for (Place p : mPlaces) {
				boolean all = true;
				for (String t : typed) {
					all &= matches(p.tokens, t, whole);
				}
				boolean named = false;
				for (String t : typed) {
					named |= matches(tokens(p.street.isEmpty() ? p.town : p.street), t, whole);
				}
				if (all && named && (p.number.isEmpty() || typed.containsAll(tokens(p.number)))) {
					found.add(p);
				}
			}
		}
		return found;
	}

	private static boolean matches(Iterable<String> words, String typed, boolean whole) {
		for (String w : words) {
			if (w.equals(typed) || (!whole && typed.length() >= 3 && w.startsWith(typed))) {
				return true;
			}
		}
		return false;
	}

	/** A geocoding reply: one result a matching place; ZERO_RESULTS (and no results) for none. */
	JSONObject geocode(Map<String, String> query) throws JSONException {
		String address = query.get("address");
		if (address == null || address.trim().isEmpty()) {
			return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST");
		}
		String country = "pl".equals(query.get("language")) ? "Polska" : "Poland";
		JSONArray results = new JSONArray();
		for (Place p : find(address)) {
			JSONArray components = new JSONArray();
			component(components, p.number, "street_number");
			component(components, p.street, "route");
			component(components, p.town, "locality", "political");
			component(components, p.gmina, "administrative_area_level_3", "political");
			component(components, p.powiat, "administrative_area_level_2", "political");
			component(components, p.province, "administrative_area_level_1", "political");
			components.put(new JSONObject().put("long_name", country).put("types", new JSONArray().put("country").put("political")));
			component(components, p.postalCode, "postal_code");
			String formatted = p.street.isEmpty() ? p.town
					: p.street + (p.number.isEmpty() ? "" : " " + p.number) + ", " + (p.postalCode.isEmpty() ? "" : p.postalCode + " ") + p.town;
			results.put(new JSONObject().put("address_components", components).put("formatted_address", formatted + ", " + country)
					.put("geometry", new JSONObject().put("location", location(p.lat, p.lng))));
		}
		return new JSONObject().put("results", results).put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK");
	}

	private static void component(JSONArray components, String name, String... types) throws JSONException {
		if (!name.isEmpty()) {
			components.put(new JSONObject().put("long_name", name).put("types", new JSONArray(Arrays.asList(types))));
		}
	}

	private static JSONObject location(double lat, double lng) throws JSONException {
		return new JSONObject().put("lat", lat).put("lng", lng);
	}

	/**
	 * A directions reply: one route from the origin through the waypoints ("|"-separated) to the
	 * destination, each given as "lat,lng", one leg a pair of
	 * consecutive points with its great-circle distance in metres, and the whole line as an
	 * encoded polyline.
	 */
	JSONObject directions(Map<String, String> query) throws JSONException {
		List<String> stops = new ArrayList<String>();
		stops.add(query.get("origin"));
		String waypoints = query.get("waypoints");
		if (waypoints != null && !waypoints.isEmpty()) {
			stops.addAll(Arrays.asList(waypoints.split("\\|")));
		}
		stops.add(query.get("destination"));
		if (stops.contains(null)) {
			return new JSONObject().put("routes", new JSONArray()).put("status", "INVALID_REQUEST");
		}
		List<double[]> points = new ArrayList<double[]>();
		for (String stop : stops) {
			double[] point = latLng(stop);
			if (point == null) {
				return new JSONObject().put("routes", new JSONArray()).put("status", "NOT_FOUND");
			}
			points.add(point);
		}
		JSONArray legs = new JSONArray();
		List<double[]> line = new ArrayList<double[]>();
		line.add(points.get(0));
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			double km = StubServer.km(a[0], a[1], b[0], b[1]);
			legs.put(new JSONObject().put("distance", new JSONObject().put("value", Math.round(km * 1000))));
			greatCircle(a, b, km, line);
		}
		JSONObject route = new JSONObject().put("legs", legs).put("overview_polyline", new JSONObject().put("points", encode(line)));
		return new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK");
	}

	/** "lat,lng" as {lat, lng}, else null. */
	private static double[] latLng(String stop) {
		String[] parts = stop.split(",");
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Adds the points after a up to b along the great circle, at most STEP km apart. */
	private static void greatCircle(double[] a, double[] b, double km, List<double[]> line) {
		double lat1 = Math.toRadians(a[0]), lng1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[0]), lng2 = Math.toRadians(b[1]);
		double delta = km / 6371.0;
		int n = (int) Math.max(1, Math.ceil(km / STEP));
		for (int k = 1; k < n; k++) {
			double f = (double) k / n;
			double wa = Math.sin((1 - f) * delta) / Math.sin(delta), wb = Math.sin(f * delta) / Math.sin(delta);
			double x = wa * Math.cos(lat1) * Math.cos(lng1) + wb * Math.cos(lat2) * Math.cos(lng2);
			double y = wa * Math.cos(lat1) * Math.sin(lng1) + wb * Math.cos(lat2) * Math.sin(lng2);
			double z = wa * Math.sin(lat1) + wb * Math.sin(lat2);
			line.add(new double[] { Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x)) });
		}
		line.add(b);
	}

	/**
	 * The standard encoded polyline: per point the latitude then the longitude, each the change from
	 * the point before in 1e-5 degrees, zig-zag signed, in 5-bit groups from the lowest, each group
	 * with 0x20 when more follow, plus 63.
	 */
	static String encode(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encode(lat - lastLat, sb);
			encode(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encode(long delta, StringBuilder sb) {
		long v = delta < 0 ? ~(delta << 1) : delta << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
