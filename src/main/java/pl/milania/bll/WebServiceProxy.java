/*
 * Sends the app's web-service calls as JSON POST bodies and turns the JSON replies into station
 * and feature models. Every call follows one pattern: build a JSONObject, wrap it in an HttpPost
 * kept in mLastRequest, hand it to HttpConnector with the shared DefaultHttpClient, clear
 * mLastRequest, then read the payload. Most calls read that payload under the reply's "d" key;
 * GetDictionaryItems and the Popular fetch in getFeatures pass on the whole reply. The search and
 * count calls read the user's chosen filters from the FilterManager singleton against the
 * FeatureSet singleton, which getFeatures fills. The two search calls write the server's
 * SearchRadius back into FilterManager, so the next request starts from that radius.
 */
package pl.milania.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.milania.common.HttpConnector;
import pl.milania.common.Position;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.models.FeatureCategory;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationDescription;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFeatureCategory;
import pl.milania.models.StationFullDescription;
import pl.milania.models.filters.FilterManager;

/**
 * Process-wide proxy reached through getInstance; every public call blocks until the server
 * replies, and cancelRequest is the way to stop one early from another thread.
 */
public class WebServiceProxy {
	/**
	 * Created lazily on the first getInstance call and then reused for the life of the process.
	 */
	private static WebServiceProxy mInstance = null;
	private DefaultHttpClient mHttpClient = null;
	/**
	 * Holds the request currently being executed, or null between calls; volatile so that
	 * cancelRequest, running on another thread, sees the request the worker thread just stored.
	 */
	private volatile HttpRequestBase mLastRequest;
	/**
	 * Only used by getLanguageCode to reach the default shared preferences.
	 */
	private Context mContext;
	
	private WebServiceProxy(Context context) {
		mHttpClient = new DefaultHttpClient();
		mContext = context;
	}

	/**
	 * The context given on the first call is the one kept; contexts passed on later calls are
	 * ignored once the instance exists.
	 */
	public static WebServiceProxy getInstance(Context context) 
	{
		if(mInstance==null)
			mInstance = new WebServiceProxy(context);
		
		return mInstance;
	}
	
	/**
	 * Later calls use the new client; a request already running keeps the client it was handed,
	 * because each call passes mHttpClient as an argument when it starts.
	 */
	public void resetConnection(){
		mHttpClient = new DefaultHttpClient();
	}
	
	/**
	 * Fetches one station's full record; the template number and the upper-cased language code
	 * from preferences travel with the station id in the request body.
	 */
	public StationFullDescription GetGasStation (int gasStationId, int gasStationTemplate) throws JSONException, IOException, URISyntaxException{
	
		URI uri = WSUri.getRegionalizedGasStationQueryURI();
		JSONObject json = new JSONObject();
		json.put("gasStationId", gasStationId);
		json.put("gasStationTemplate", gasStationTemplate);
		json.put("languageCode", this.getLanguageCode());
		
		//w tym miejscu musze sobie sam utworzyc obiekt HttpPost
		this.mLastRequest = new HttpPost(uri);
		
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
				
		// Storing the request in mLastRequest before this blocking call is what lets cancelRequest
		// abort it meanwhile.
		String response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);
		// Cleared right after the reply arrives so a later cancelRequest has nothing to abort once
		// this call is finished.
		this.mLastRequest = null;
		JSONObject responseJson = new JSONObject(response);
		
		// The station object sits under the reply's "d" key; a missing key or any missing field
		// below makes the JSON getters throw JSONException instead of returning a partial station.
		JSONObject obj = responseJson.getJSONObject("d");
		
		int id = obj.getInt("Id");
		// Coordinates are read as strings and parsed, so a non-numeric value ends in
		// NumberFormatException rather than JSONException.
		double latitude = Double.parseDouble(obj.getString("Latitude"));
		double longitude = Double.parseDouble(obj.getString("Longitude"));
		String city = obj.getString("City");
		int localId = obj.getInt("LocalId");
		String phone = obj.getString("Phone");
		String postalCode = obj.getString("PostalCode");
		String streetAddress = obj.getString("StreetAddress");
		String streetNumber = obj.getString("StreetNumber");
		int brandTypeDictionaryId = obj.getInt("BrandTypeDictionaryId");
		String brandTypeName = obj.getString("BrandTypeName");
		// Each feature group (Cards, Facilities, Food, Gas, MainServices, Services) is turned into
		// its own list by getFeatueList, keeping the server's order.
		List<StationFeature>  cards = getFeatueList(obj.getJSONArray("Cards"));
		String country = obj.getString("Country");
		List<StationFeature>  facilities = getFeatueList(obj.getJSONArray("Facilities"));
		String fax = obj.getString("Fax");
		List<StationFeature>  food = getFeatueList(obj.getJSONArray("Food"));
		List<StationFeature>  gas = getFeatueList(obj.getJSONArray("Gas"));
		List<StationFeature>  mainServices = getFeatueList(obj.getJSONArray("MainServices"));
		String name = obj.getString("Name");
		List<StationFeature>  services = getFeatueList(obj.getJSONArray("Services"));
		String mobile = obj.getString("Mobile");

		return new StationFullDescription(id, latitude, longitude, city, localId, phone, postalCode, streetAddress, streetNumber, brandTypeDictionaryId, brandTypeName, cards, country, facilities, fax, food, gas, mainServices, name, services, mobile);
	}
	
	/**
	 * Builds one StationFeature per array element in index order; an empty array yields an empty
	 * list, and an element that is not a JSON object throws JSONException.
	 */
	private List<StationFeature> getFeatueList(JSONArray jsonArray) throws JSONException{
		int length = jsonArray.length();
		List<StationFeature> featurelist = new ArrayList<StationFeature>(length);
		for(int i = 0; i < length; i++){
			StationFeature feature = StationFeature.createFromJSONObject(jsonArray.getJSONObject(i));
			featurelist.add(feature);
		}
		return featurelist;
	}
	
	/**
	 * Fills and returns the FeatureSet singleton with the Popular category plus every category in
	 * FeatureCategory.getFilteredFeatures, one POST per category, run one after another.
	 */
	public FeatureSet getFeatures() throws JSONException, URISyntaxException, UnsupportedEncodingException, ClientProtocolException, IOException{
			// The same body (fixed template plus language code) is sent only for the Popular
			// request; the other categories go through GetDictionaryItems, which builds its own
			// body.
			JSONObject json = new JSONObject();
			json.put("gasStationTemplate", 10);
			json.put("languageCode", this.getLanguageCode());
			
			FeatureSet featureSet = FeatureSet.getInstance();
			// Emptied first, so the existCategory checks below run against the set as clear leaves
			// it rather than against data from an earlier language or call.
			featureSet.clear();
			JSONObject categoryPopular;
			JSONObject category;
			
			// Popular comes from its own main-categories endpoint and is built with
			// PopularCategoryBuilder from the whole reply, not from a "d" payload.
			if(!featureSet.existCategory(FeatureCategory.Popular))
			{
				URI uri = WSUri.getRegionalizedMainCategoriesUri();
				
				this.mLastRequest = new HttpPost(uri);
				((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
				String response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);
				this.mLastRequest = null;				
				categoryPopular = new JSONObject(response);
				
				//inicjujemy Popular
				featureSet.putCategoryFeatures(FeatureCategory.Popular, new StationFeatureCategory.PopularCategoryBuilder().
						category(categoryPopular).
						id(FeatureCategory.Popular).
						build());
			}

			// Each missing category costs one blocking dictionary request; because each call
			// overwrites mLastRequest, cancelRequest aborts whichever category is currently
			// loading.
			EnumSet<FeatureCategory> filterableServices = FeatureCategory.getFilteredFeatures();	
			
			for(FeatureCategory cat : filterableServices){
				if(!featureSet.existCategory(cat))
				{
					// The enum's id selects the server dictionary; the raw reply is handed to
					// CategoryBuilder unchanged.
					category = GetDictionaryItems(cat.getId());				
					featureSet.putCategoryFeatures(cat, 
							new StationFeatureCategory.CategoryBuilder().
							category(category).
							id(cat).
							build());
				}
			}
			// Returns the shared instance itself, so later FilterManager lookups that read
			// FeatureSet.getInstance see these categories.
			return featureSet;
	}

	/**
	 * Searches stations along a polyline or around a point using the current filters, returns one
	 * StationDescription per result, and stores the server's final search radius in FilterManager.
	 */
	public StationDescription[] FindPOIDetails(String polyline, String keyWords, String point, int topN, boolean automaticallyIncreaseDistanceRadius) throws JSONException, IOException, URISyntaxException  {	
		JSONObject json = new JSONObject();
		
		json.put("polyline", polyline);
		json.put("keyWords", keyWords);
		
		FilterManager filterManager = FilterManager.getInstance();
		FeatureSet features = FeatureSet.getInstance();
		
		List<Integer> facilities = filterManager.getChosenFiltersByCategory(FeatureCategory.Facilities,  features);		
		List<Integer> services = filterManager.getChosenFiltersByCategory(FeatureCategory.Services, features);
		List<Integer> gas = filterManager.getChosenFiltersByCategory(FeatureCategory.Gas, features);
		
		// When no Services, Facilities or Gas filter is chosen, the key is sent as JSON null
		// rather than as an empty array.
		if(services.isEmpty() && facilities.isEmpty() && gas.isEmpty())
			json.put("services", JSONObject.NULL);
		else{
			// The three categories are merged into one array in the order Services, Facilities,
			// Gas; for example services [3], facilities [7] and gas [] give [3,7].
			JSONArray serv = new JSONArray();
			
			for(Integer id : services){
				serv.put(id);
			}
			
			for(Integer id : facilities){
				serv.put(id);
			}
			
			for(Integer id : gas){
				serv.put(id);
			}

			json.put("services", serv);
		}
		
		// Station types, food and cards each get their own key, and each falls back to JSON null
		// when nothing in that category is chosen.
		List<Integer> gasStationType = filterManager.getChosenFiltersByCategory(FeatureCategory.GasStationType, features);

		if(!gasStationType.isEmpty()){
			
			JSONArray gasStation = new JSONArray();
			for(Integer id : gasStationType){												
				gasStation.put(id);	
			}

			json.put("gasStationType", gasStation);
			
		}
		else{
			json.put("gasStationType", JSONObject.NULL);
		}
		
		json.put("point", point);
		
		List<Integer> food = filterManager.getChosenFiltersByCategory(FeatureCategory.Food, features);

		if(!food.isEmpty()){
			JSONArray foo = new JSONArray();
			for(Integer id : food){				
				foo.put(id);
			}
			json.put("food", foo);

		}
		else
			json.put("food", JSONObject.NULL);
		
		List<Integer> cards = filterManager.getChosenFiltersByCategory(FeatureCategory.Cards, features);
		if(!cards.isEmpty()){
			JSONArray card = new JSONArray();
			for(Integer id : cards){
				card.put(id);
			}

			json.put("cards", card);
		}
		else
			json.put("cards", JSONObject.NULL);
		
		// The radius comes from FilterManager, which holds whatever SearchRadius the previous
		// search returned.
		json.put("distance", filterManager.getStationSearchRadius());
				
		if(topN != -1) // jezeli null nie ustawiaj
			json.put("topN", topN);

		json.put("automaticallyIncreaseDistanceRadius", automaticallyIncreaseDistanceRadius);

		URI uri = WSUri.getFindPOIDetailsUri();
		
		this.mLastRequest = new HttpPost(uri);
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
				
		String _response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);
		this.mLastRequest = null;
		// The reply wraps its payload in "d", which holds Count, Results and SearchRadius.
		json = new JSONObject(_response);
	    json = json.getJSONObject("d");
		int count = json.getInt("Count");
		// The array is sized from Count rather than from the Results length, so a Results array
		// shorter than Count makes getJSONObject throw JSONException; a Count of zero returns an
		// empty array.
		StationDescription[] statDescr = new StationDescription[count];
		
		String gasStationT;
		int gasStationTypeId;
		int id;
		double latitude;
		double longitude;
		boolean stopCafe; 
		String city;
		int localId;
		String phone;
		String postalCode;
		String streetAddress;
		String streetNumber;
		
		JSONArray tab = json.getJSONArray("Results");
		JSONObject obj;
		
		
	    // Each result is copied field by field into a new StationDescription at the same index;
	    // coordinates again arrive as strings and are parsed.
	    for(int i =0; i<count; i++){
	    	
	    	obj = tab.getJSONObject(i);

	    	gasStationT = obj.getString("GasStationType");
	    	gasStationTypeId = obj.getInt("GasStationTypeId");
	    	id = obj.getInt("Id");
	    	latitude = Double.parseDouble(obj.getString("Latitude"));
	    	longitude = Double.parseDouble(obj.getString("Longitude"));
	    	stopCafe = obj.getBoolean("StopCafe");
	    	city = obj.getString("City");
	    	localId = obj.getInt("LocalId");
	    	phone = obj.getString("Phone");
	    	postalCode = obj.getString("PostalCode");
	    	streetAddress = obj.getString("StreetAddress");
	    	streetNumber = obj.getString("StreetNumber");	    	
	    	statDescr[i] = new StationDescription(gasStationT, gasStationTypeId, id , latitude, longitude, stopCafe, city, localId, phone, postalCode, streetAddress, streetNumber);
		}
	    // Written back after the results are parsed, so the radius used by the server, possibly
	    // enlarged when automaticallyIncreaseDistanceRadius is true, becomes the starting distance
	    // for the next search or count.
	    int radius = json.getInt("SearchRadius");
	    FilterManager.getInstance().setStationSearchRadius(radius);
	    
	    return statDescr;
	}
	
	/**
	 * Same search as FindPOIDetails, but the area is given as a list of positions under "points"
	 * instead of a polyline and a point; the filters, reply parsing and radius write-back work the
	 * same way.
	 */
	public StationDescription[] FindPOIDetailsByPoints(Position[] points, String keyWords, int topN, int distance, boolean automaticallyIncreaseDistanceRadius) throws JSONException, IOException, URISyntaxException  {	
		JSONObject json = new JSONObject();
		
		json.put("keyWords", keyWords);
		
		FilterManager filterManager = FilterManager.getInstance();
		FeatureSet features = FeatureSet.getInstance();
		
		List<Integer> facilities = filterManager.getChosenFiltersByCategory(FeatureCategory.Facilities,  features);		
		List<Integer> services = filterManager.getChosenFiltersByCategory(FeatureCategory.Services, features);
		List<Integer> gas = filterManager.getChosenFiltersByCategory(FeatureCategory.Gas, features);
		
		if(services.isEmpty() && facilities.isEmpty() && gas.isEmpty())
			json.put("services", JSONObject.NULL);
		else{
			JSONArray serv = new JSONArray();
			
			for(Integer id : services){
				serv.put(id);
			}
			
			for(Integer id : facilities){
				serv.put(id);
			}
			
			for(Integer id : gas){
				serv.put(id);
			}

			json.put("services", serv);
		}
		
		List<Integer> gasStationType = filterManager.getChosenFiltersByCategory(FeatureCategory.GasStationType, features);

		if(!gasStationType.isEmpty()){
			
			JSONArray gasStation = new JSONArray();
			for(Integer id : gasStationType){												
				gasStation.put(id);	
			}

			json.put("gasStationType", gasStation);
			
		}
		else{
			json.put("gasStationType", JSONObject.NULL);
		}
		
		// Positions keep their input order; each one is turned into the service's format by
		// Position.convertPositionToWSFormat, and an empty input sends an empty array.
		JSONArray pointsArray = new JSONArray();
		for(Position pos : points)
		{
			pointsArray.put(Position.convertPositionToWSFormat(pos));
		}
		
		json.put("points", pointsArray);
		
		List<Integer> food = filterManager.getChosenFiltersByCategory(FeatureCategory.Food, features);

		if(!food.isEmpty()){
			JSONArray foo = new JSONArray();
			for(Integer id : food){				
				foo.put(id);
			}
			json.put("food", foo);

		}
		else
			json.put("food", JSONObject.NULL);
		
		List<Integer> cards = filterManager.getChosenFiltersByCategory(FeatureCategory.Cards, features);
		if(!cards.isEmpty()){
			JSONArray card = new JSONArray();
			for(Integer id : cards){
				card.put(id);
			}

			json.put("cards", card);
		}
		else
			json.put("cards", JSONObject.NULL);
		
		// The sent distance is the one stored in FilterManager, as in FindPOIDetails.
		json.put("distance", filterManager.getStationSearchRadius());
				
		if(topN != -1) // jezeli null nie ustawiaj
			json.put("topN", topN);

		json.put("automaticallyIncreaseDistanceRadius", automaticallyIncreaseDistanceRadius);

		URI uri = WSUri.getFindPOIDetailsByPointsUri();
		
		this.mLastRequest = new HttpPost(uri);
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
				
		String _response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);
		this.mLastRequest = null;
		// Parsed exactly as in FindPOIDetails: Count sizes the result array and Results supplies
		// the entries.
		json = new JSONObject(_response);
	    json = json.getJSONObject("d");
		int count = json.getInt("Count");
		StationDescription[] statDescr = new StationDescription[count];
		
		String gasStationT;
		int gasStationTypeId;
		int id;
		double latitude;
		double longitude;
		boolean stopCafe; 
		String city;
		int localId;
		String phone;
		String postalCode;
		String streetAddress;
		String streetNumber;
		
		JSONArray tab = json.getJSONArray("Results");
		JSONObject obj;
		
		
	    for(int i =0; i<count; i++){
	    	
	    	obj = tab.getJSONObject(i);

	    	gasStationT = obj.getString("GasStationType");
	    	gasStationTypeId = obj.getInt("GasStationTypeId");
	    	id = obj.getInt("Id");
	    	latitude = Double.parseDouble(obj.getString("Latitude"));
	    	longitude = Double.parseDouble(obj.getString("Longitude"));
	    	stopCafe = obj.getBoolean("StopCafe");
	    	city = obj.getString("City");
	    	localId = obj.getInt("LocalId");
	    	phone = obj.getString("Phone");
	    	postalCode = obj.getString("PostalCode");
	    	streetAddress = obj.getString("StreetAddress");
	    	streetNumber = obj.getString("StreetNumber");	    	
	    	statDescr[i] = new StationDescription(gasStationT, gasStationTypeId, id , latitude, longitude, stopCafe, city, localId, phone, postalCode, streetAddress, streetNumber);
		}
	    // As in FindPOIDetails, the returned radius replaces the stored one before the stations
	    // are returned.
	    int radius = json.getInt("SearchRadius");
	    FilterManager.getInstance().setStationSearchRadius(radius);
	    return statDescr;
	}	

	/**
	 * Returns the whole parsed reply for one dictionary id with the language code attached;
	 * callers such as getFeatures take the structure from there.
	 */
	public JSONObject GetDictionaryItems(int dictionary) throws JSONException, IOException, URISyntaxException{
		
		JSONObject json = new JSONObject();
		json.put("dictionary", dictionary);
		json.put("languageCode", this.getLanguageCode());
		
		URI uri = WSUri.getRegionalizedDictionaryItemsUri();
		
		this.mLastRequest = new HttpPost(uri);
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
		
		String response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);
		this.mLastRequest = null;
		return new JSONObject(response);
	}
	
	/**
	 * Counts matching stations with the same filter body as FindPOIDetails, but returns only the
	 * number under "d" and leaves the stored search radius unchanged.
	 */
	public int CountPOI(String polyline, String keyWords, String point, int topN, boolean automaticallyIncreaseDistanceRadius) throws JSONException, IOException, URISyntaxException  {	
		JSONObject json = new JSONObject();
		
		json.put("polyline", polyline);
		json.put("keyWords", keyWords);
		
		FilterManager filterManager = FilterManager.getInstance();
		FeatureSet features = FeatureSet.getInstance();
		
		List<Integer> facilities = filterManager.getChosenFiltersByCategory(FeatureCategory.Facilities,  features);		
		List<Integer> services = filterManager.getChosenFiltersByCategory(FeatureCategory.Services, features);
		List<Integer> gas = filterManager.getChosenFiltersByCategory(FeatureCategory.Gas, features);
		
		if(services.isEmpty() && facilities.isEmpty() && gas.isEmpty())
			json.put("services", JSONObject.NULL);
		else{
			JSONArray serv = new JSONArray();
			
			for(Integer id : services){
				serv.put(id);
			}
			
			for(Integer id : facilities){
				serv.put(id);
			}
			
			for(Integer id : gas){
				serv.put(id);
			}

			json.put("services", serv);
		}
		
		List<Integer> gasStationType = filterManager.getChosenFiltersByCategory(FeatureCategory.GasStationType, features);

		if(!gasStationType.isEmpty()){
			
			JSONArray gasStation = new JSONArray();
			for(Integer id : gasStationType){												
				gasStation.put(id);	
			}

			json.put("gasStationType", gasStation);
			
		}
		else{
			json.put("gasStationType", JSONObject.NULL);
		}
		
		json.put("point", point);
		
		List<Integer> food = filterManager.getChosenFiltersByCategory(FeatureCategory.Food, features);

		if(!food.isEmpty()){
			JSONArray foo = new JSONArray();
			for(Integer id : food){				
				foo.put(id);
			}
			json.put("food", foo);

		}
		else
			json.put("food", JSONObject.NULL);
		
		List<Integer> cards = filterManager.getChosenFiltersByCategory(FeatureCategory.Cards, features);
		if(!cards.isEmpty()){
			JSONArray card = new JSONArray();
			for(Integer id : cards){
				card.put(id);
			}

			json.put("cards", card);
		}
		else
			json.put("cards", JSONObject.NULL);
		
		json.put("distance", filterManager.getStationSearchRadius());
		// Unlike the search calls, topN is always sent here, including the value -1 that
		// FindPOIDetails leaves out.
		json.put("topN", topN);
		
		json.put("automaticallyIncreaseDistanceRadius", automaticallyIncreaseDistanceRadius);
		
		URI uri = WSUri.getCountPOIUri();
		
		this.mLastRequest = new HttpPost(uri);
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
		String response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);	
		this.mLastRequest = null;
		json = new JSONObject(response);
		
	    // A "d" value that is not a number makes getInt throw JSONException.
	    return json.getInt("d");
	}
	
	/**
	 * Point-list variant of CountPOI: the filters and the "points" array are built as in
	 * FindPOIDetailsByPoints, and only the count is returned.
	 */
	public int CountPOIByPoints(Position[] points, String keyWords, int topN, boolean automaticallyIncreaseDistanceRadius) throws JSONException, IOException, URISyntaxException  {	
		JSONObject json = new JSONObject();
		
		json.put("keyWords", keyWords);
		
		FilterManager filterManager = FilterManager.getInstance();
		FeatureSet features = FeatureSet.getInstance();
		
		List<Integer> facilities = filterManager.getChosenFiltersByCategory(FeatureCategory.Facilities,  features);		
		List<Integer> services = filterManager.getChosenFiltersByCategory(FeatureCategory.Services, features);
		List<Integer> gas = filterManager.getChosenFiltersByCategory(FeatureCategory.Gas, features);
		
		if(services.isEmpty() && facilities.isEmpty() && gas.isEmpty())
			json.put("services", JSONObject.NULL);
		else{
			JSONArray serv = new JSONArray();
			
			for(Integer id : services){
				serv.put(id);
			}
			
			for(Integer id : facilities){
				serv.put(id);
			}
			
			for(Integer id : gas){
				serv.put(id);
			}

			json.put("services", serv);
		}
		
		List<Integer> gasStationType = filterManager.getChosenFiltersByCategory(FeatureCategory.GasStationType, features);

		if(!gasStationType.isEmpty()){
			
			JSONArray gasStation = new JSONArray();
			for(Integer id : gasStationType){												
				gasStation.put(id);	
			}

			json.put("gasStationType", gasStation);
			
		}
		else{
			json.put("gasStationType", JSONObject.NULL);
		}
		
		JSONArray pointsArray = new JSONArray();
		for(Position pos : points)
		{
			pointsArray.put(Position.convertPositionToWSFormat(pos));
		}
		
		json.put("points", pointsArray);
		
		List<Integer> food = filterManager.getChosenFiltersByCategory(FeatureCategory.Food, features);

		if(!food.isEmpty()){
			JSONArray foo = new JSONArray();
			for(Integer id : food){				
				foo.put(id);
			}
			json.put("food", foo);

		}
		else
			json.put("food", JSONObject.NULL);
		
		List<Integer> cards = filterManager.getChosenFiltersByCategory(FeatureCategory.Cards, features);
		if(!cards.isEmpty()){
			JSONArray card = new JSONArray();
			for(Integer id : cards){
				card.put(id);
			}

			json.put("cards", card);
		}
		else
			json.put("cards", JSONObject.NULL);
		
		json.put("distance", filterManager.getStationSearchRadius());
		// topN is sent unconditionally, as in CountPOI.
		json.put("topN", topN);
		
		json.put("automaticallyIncreaseDistanceRadius", automaticallyIncreaseDistanceRadius);
		
		URI uri = WSUri.getCountPOIByPointsUri();
		
		this.mLastRequest = new HttpPost(uri);
		((HttpPost) this.mLastRequest).setEntity(new StringEntity(json.toString(), "utf-8"));
		String response = HttpConnector.executePostRequest(this.mLastRequest, uri, mHttpClient);	
		this.mLastRequest = null;
		json = new JSONObject(response);
		
	    // Reads only "d", so no radius is written back to FilterManager.
	    return json.getInt("d");
	}
	
	/**
	 * Meant to be called from another thread while a request is blocking; with no request running
	 * it does nothing.
	 */
	public void cancelRequest(){
		// The volatile field is copied into a local first, so the worker thread clearing it
		// between the null check and abort cannot cause a NullPointerException.
		HttpRequestBase request = this.mLastRequest;
		if(request!=null)
			request.abort();
	}
	
	/**
	 * Reads the language chosen in app settings, falling back to the LocaleSwitcher default when
	 * none is stored.
	 */
	private String getLanguageCode()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String val = sharedPreferences.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
		// Upper-cased before sending, so a stored "pl" goes out as "PL".
		return val.toUpperCase();
	}
	
}
