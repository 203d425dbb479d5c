/*
 * Calls the public Google Maps Directions and Geocoding JSON services over one shared HTTP client.
 * It fills road distances from a start point to stations, builds a route through given points and
 * turns an address into candidate locations. Each request method keeps its GET in the volatile
 * mRequest while it runs, so cancelRequest on another thread can abort it. Route shapes arrive as
 * encoded polylines, which reversEncodedPolyline and getCoordinate decode into alternating
 * latitude and longitude degrees.
 */
package pl.milania.bll;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.HttpConnector;
import pl.milania.common.Position;
import pl.milania.models.StationDescription;

public class GoogleGeolocalizationProxy {

	private DefaultHttpClient mHttpClient = null;

	private volatile HttpRequestBase mRequest;

	private static GoogleGeolocalizationProxy mInstance = null;

	private GoogleGeolocalizationProxy() {

		mHttpClient = new DefaultHttpClient();
	}

	public static GoogleGeolocalizationProxy getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleGeolocalizationProxy();
		}

		return mInstance;
	}

	/**
	 * Sets each station's distance in metres from the Directions distance.value field and returns
	 * the same array. One station gets a plain origin-to-station request, and an empty array is
	 * returned untouched. Longer lists are sent four at a time, with waypoints alternating station
	 * and origin so the route goes out and back. In that layout the even-indexed legs are the
	 * origin-to-station ones, and distances missing from a reply stay 0.
	 */
	public StationDescription[] calculateStationsDistans(Position startPosition, StationDescription[] ssd)throws IOException, JSONException {

		String origin = Position.convertPositionToGoogleAPIFormat(startPosition);

		String[] via;

		if (ssd.length == 1) {
			String destination = ssd[ssd.length - 1].getLatitude() + "," + ssd[ssd.length - 1].getLongitude();
			via = null;
			JSONObject direction = getDirection(origin, destination, via);
			int[] tableOfDistance = getDistanceFromJSON(direction, 1);

			ssd[0].setDistance(tableOfDistance[0]);
		} else if (ssd.length >= 2) {
			int part = 4;

			// With 6 stations the loop runs for v = 0 and 1. The first group takes stations 0 to 3
			// with destination ssd[3]; the second gets length 6 - 4 = 2, stations 4 and 5,
			// destination ssd[5].
			for (int v = 0; v < ((ssd.length / part) + 1); v++) {
				int length = 0;
				if ((v + 1) * part < ssd.length)
					length = part;
				else
					length = ssd.length - (part * v);

				String destination = ssd[(v * part) + length - 1].getLatitude()
						+ "," + ssd[(v * part) + length - 1].getLongitude();
				// trasa: start -> stacja -> start -> stacja ... -> ostatnia stacja
				if (length > 1) {
					// For a group of four the waypoints are s0, origin, s1, origin, s2, origin,
					// with destination s3. The legs are then origin-s0, s0-origin, origin-s1 and
					// so on, so legs 0, 2, 4 and 6 hold the wanted distances.
					via = new String[(length * 2) - 2];
					for (int i = 0; i < via.length; i++) {
						if ((i % 2) == 0)
							via[i] = ssd[(v * part) + ((i) / 2)].getLatitude() + "," + ssd[(v * part) + ((i) / 2)].getLongitude();
						else
							via[i] = origin;
					}
				} else {
					via = null;
				}
				JSONObject direction = getDirection(origin, destination, via);
				// Four distances are always requested; for a shorter group the extra legs are
				// absent and only the first length values are copied.
				int[] tableOfDistance = getDistanceFromJSON(direction, part);

				for (int i = 0; i < length; i++) {
					ssd[(v * part + i)].setDistance(tableOfDistance[i]);
				}
			}
		}
		return ssd;
	}

	/**
	 * Expects at least two points: the first is the origin, the last the destination, and those
	 * between become via points, an empty array when there are exactly two. Each consecutive pair
	 * is fetched as its own fragment and the decoded points are appended in order.
	 */
	public Position[] determineRoute(Position[] points) throws IOException, JSONException, Exception {

		String origin = Position.convertPositionToGoogleAPIFormat(points[0]);
		String destination = Position.convertPositionToGoogleAPIFormat(points[points.length - 1]);

		String[] via = new String[points.length - 2];
		for (int i = 1, j = 0; i <= (points.length - 2); i++, j++) {
			via[j] = Position.convertPositionToGoogleAPIFormat(points[i]);
		}

		ArrayList<Position> positionsList = getRoute(origin, destination, via);

		Position[] positions = new Position[positionsList.size()];
		positions = positionsList.toArray(positions);
		return positions;
	}

	public ExtendedLocation[] geocodeAddress(String address) throws JSONException, IOException {
		return getLocationFromJson(getGeocode(address));
	}

	/**
	 * Decodes the overview polyline of the first route returned and passes each pair to the
	 * Position constructor longitude first, then latitude. Any parse failure yields an empty
	 * fragment instead of failing the whole route.
	 */
	private ArrayList<Position> getRouteFragment(String orgin, String destination) throws UnsupportedEncodingException,
			ClientProtocolException, SAXException, ParserConfigurationException,IOException{
		String URL = "http://maps.googleapis.com/maps/api/directions/json";
		String parms = "?";
		parms = parms + "origin=" + orgin;
		parms = parms + "&destination=" + destination;
		parms = parms + "&sensor=false";

		String requestVal = URL + HttpConnector.convertURL(parms);

		mRequest = new HttpGet(requestVal);

		String response = HttpConnector.executeGetRequest(mRequest, mHttpClient);

		mRequest = null;

		ArrayList<Position> route = new ArrayList<Position>();

		try {
			String polyline = new JSONObject(response).getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline")
					.getString("points");
			double[] points = reversEncodedPolyline(polyline);
			for (int i = 0; i < points.length / 2; i++) {
				route.add(new Position(points[i * 2 + 1], points[i * 2]));
			}
		} catch (Exception e) {

		}
		return route;
	}

	private ArrayList<Position> getRoute(String orgin, String destination, String[] via)
			throws UnsupportedEncodingException, ClientProtocolException, IOException, SAXException,
			ParserConfigurationException {
		ArrayList<Position> route = new ArrayList<Position>();
		ArrayList<String> addresses = new ArrayList<String>();
		addresses.add(orgin);
		if (via != null) {
			for (String s : via) {
				addresses.add(s);
			}
		}
		addresses.add(destination);

		for (int i = 1; i < addresses.size(); i++) {
			route.addAll(getRouteFragment(addresses.get(i - 1), addresses.get(i)));
		}

		return route;
	}

	/**
	 * A null via omits the waypoints parameter; otherwise the points are joined with | in the
	 * given order, which getDistanceFromJSON relies on when it picks legs by index.
	 */
	private JSONObject getDirection(String orgin, String destination, String[] via) throws IOException, JSONException {
		String URL = "http://maps.googleapis.com/maps/api/directions/json?";
		String parms = "origin=" + orgin + "&destination=" + destination;

		if (via != null) {
			parms = parms + "&waypoints=";
			for (int i = 0; i < via.length; i++) {
				if (i > 0) {
					parms = parms + "|";
				}
				parms = parms + via[i];
			}
		}
		parms = parms + "&language=pl";
		parms = parms + "&sensor=false";

		String requestVal = URL + HttpConnector.convertURL(parms);

		mRequest = new HttpGet(requestVal);

		String response = HttpConnector.executeGetRequest(mRequest, mHttpClient);

		mRequest = null;

		return new JSONObject(response);

	}

	/**
	 * The address is inserted into the query as given, and the whole URL, not only the query,
	 * passes through convertURL.
	 */
	private JSONObject getGeocode(String adddress) throws IOException, JSONException {
		String URL = "http://maps.googleapis.com/maps/api/geocode/json?address=" + adddress
				+ "&language=pl&region=pl&sensor=false";

		String requestVal = HttpConnector.convertURL(URL);

		mRequest = new HttpGet(requestVal);

		String response = HttpConnector.executeGetRequest(mRequest, mHttpClient);

		mRequest = null;

		return new JSONObject(response);

	}

	/**
	 * Reads results by index until one access throws JSONException, which normally means the end
	 * of the array. A result lacking formatted_address or a location also ends the loop, dropping
	 * it and every later result. For each address component only its first type is checked, and a
	 * later component of the same type overwrites an earlier one.
	 */
	private ExtendedLocation[] getLocationFromJson(JSONObject jscon) throws JSONException {
		int i;
		Vector<ExtendedLocation> locations = new Vector<ExtendedLocation>();
		int j = 0;
		// kolejne wyniki sa czytane az do wyjatku (koniec tablicy)
		while (true) {
			try {
				// The value is discarded; this only probes that result j and its component list
				// exist, throwing to end the outer loop.
				jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components");
				String no = "";
				String street = "";
				String place = "";
				String community = "";
				String district = "";
				String province = "";

				i = 0;
				try {
					while (true) {
						String typ = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
								.getJSONObject(i).getJSONArray("types").getString(0);

						if (typ.equals("locality")) {
							place = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						} else if (typ.equals("route")) {
							street = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						} else if (typ.equals("street_number")) {
							no = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						} else if (typ.equals("administrative_area_level_3")) {
							community = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						} else if (typ.equals("administrative_area_level_2")) {
							district = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						} else if (typ.equals("administrative_area_level_1")) {
							province = jscon.getJSONArray("results").getJSONObject(j).getJSONArray("address_components")
									.getJSONObject(i).getString("long_name");
						}
						i++;
					}
				} catch (JSONException e) {

				}

				String address = jscon.getJSONArray("results").getJSONObject(j).getString("formatted_address");

				double latitude = Double.parseDouble(jscon.getJSONArray("results").getJSONObject(j).getJSONObject("geometry")
						.getJSONObject("location").getString("lat"));
				double longitude = Double.parseDouble(jscon.getJSONArray("results").getJSONObject(j).getJSONObject("geometry")
						.getJSONObject("location").getString("lng"));

				locations.addElement(new ExtendedLocation(no, street, place, community, district, province, address,
						latitude, longitude));

				j++;
			} catch (JSONException e) {
				break;
			}
		}

		int k = locations.size();
		ExtendedLocation[] lokacjeTab = new ExtendedLocation[k];
		for (i = 0; i < k; i++) {
			lokacjeTab[i] = locations.elementAt(i);
		}
		return lokacjeTab;
	}

	/**
	 * Fills k slots from legs 0, 2, 4 and so on of the first route, matching the out-and-back
	 * waypoint layout; a missing leg leaves its slot 0.
	 */
	private int[] getDistanceFromJSON(JSONObject json, int k) {
		int[] tab = new int[k];
		for (int i = 0; i < tab.length; i++) {
			try {
				tab[i] = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(i * 2).getJSONObject("distance")
						.getInt("value");
			} catch (JSONException e) {
			}
		}
		return tab;
	}

	public void cancelRequest() {
		// Reading the field once into a local means a concurrent clear between the null check and
		// abort cannot cause a null dereference.
		HttpRequestBase request = mRequest;
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * @param value
	 *            - polyline encode jako string
	 * @return <b>double[]</b> tablica ze wspolrzednymi: szerokosc dlugosc ...
	 */
	public static double[] reversEncodedPolyline(String value) {
		// Each character minus 63 gives a 6-bit chunk. A chunk with bit 32 set is followed by more
		// chunks of the same number, and one without it ends the number, which getCoordinate then
		// decodes. The decoded numbers are deltas, latitude at even and longitude at odd
		// positions. For example, "A@" gives chunks 2 and 1, decoded to 0.00001 and -0.00001.
		Vector coordinates = new Vector();
		// Dzieli polyline na 'chunki" (jeden chunk - jeden znak).
		int[] numberChanks = new int[value.length()];
		for (int i = 0; i < numberChanks.length; i++) {
			numberChanks[i] = value.charAt(i);
			numberChanks[i] -= 63;
		}

		Vector oneCoordinateNumbers = new Vector();
		for (int i = 0; i < numberChanks.length; i++) {

			oneCoordinateNumbers.addElement(new Integer(numberChanks[i]));

			// Chunks left at the end of the string with bit 32 still set are never decoded.
			if ((numberChanks[i] & 32) != 32) {
				int[] numbers = new int[oneCoordinateNumbers.size()];
				System.out.println(oneCoordinateNumbers.size());
				for (int j = 0; j < numbers.length; j++) {
					numbers[j] = ((Integer) oneCoordinateNumbers.elementAt(j)).intValue();
				}
				coordinates.addElement(new Double(getCoordinate(numbers)));
				oneCoordinateNumbers = new Vector();
			}
		}

		double[] resultCoordinates = new double[coordinates.size()];
		for (int i = 0; i < resultCoordinates.length; i++) {
			resultCoordinates[i] = ((Double) coordinates.elementAt(i)).doubleValue();
		}

		// Running sums turn deltas into degrees: deltas 0.00001, -0.00001, 0.00002, 0 become
		// 0.00001, -0.00001, 0.00003, -0.00001.
		double lastLat = 0;
		double lastLon = 0;
		for (int i = 0; i < resultCoordinates.length; i++) {
			if ((i % 2) == 0) {
				resultCoordinates[i] += lastLat;
				lastLat = resultCoordinates[i];
			} else {
				resultCoordinates[i] += lastLon;
				lastLon = resultCoordinates[i];
			}
		}
		return resultCoordinates;
	}

	/**
	 * 
	 * @param chunks
	 *            - tablica z fragmentami jednej wspolrzednej (5 bitow danych
	 *            i bit kontynuacji)
	 * @return <b>double</b> wartosc koordynatu w formacje dziesietnym
	 */

	private static double getCoordinate(int[] chunks) {
		// Clears the continuation bit from every chunk but the last, leaving five data bits in
		// each; the caller's array is modified.
		for (int i = 0; i < chunks.length; i++) {
			if (i != (chunks.length - 1)) {
				chunks[i] &= ~32;// zdejmuje 6 bit z prawej
			}
		}

		for (int i = 0; i < chunks.length; i++) {
			System.out.print(" " + Integer.toBinaryString(chunks[i]));
		}

		String number = "";

		// The first chunk holds the lowest five bits, so chunks are joined last to first, each
		// padded to five digits. For example, chunks 34 and 1 become 2 and 1 after clearing, and
		// "00001" + "00010" parses as 34.
		for (int i = 0; i < chunks.length; i++) {
			String byteString = Integer.toBinaryString(chunks[(chunks.length - i) - 1]);
			while (byteString.length() < 5) {
				byteString = "0" + byteString;
			}
			number += byteString;
		}

		while (number.length() < 32) {
			number = "0" + number;
		}

		int value = Integer.parseInt(number, 2);
		// Bit 0 is the sign. An odd value has all its other bits flipped before the shift drops
		// bit 0, so 34 gives 17, or 0.00017 degrees, while 1 gives -1, or -0.00001.
		if ((value & 1) == 1)
			value = value ^ ((1 << 31) - 1 << 1);// U2
		value = value >> 1;
		return (double) value / 100000.0;
	}
}
