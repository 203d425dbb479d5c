/*
 * Fixed addresses of the gas-station web service. getWSURI builds a root URI from the scheme, the
 * host and port 80, with no path. Each endpoint getter returns a complete literal URI, so changing
 * WS_HOST or WS_PATH does not change those endpoints.
 */
package pl.milania.bll;

import java.net.URI;
import java.net.URISyntaxException;

public class  WSUri{
	public static final boolean		WS_IS_TEST					= false;
	
	public static final String WS_SCHEME = "http";
	public static final String WS_HOST = "ws.stations.example";
	public static final String WS_IMAGE_PATH = "/gasstations/";
	public static final String WS_PATH = "/gasstations/GasStations.svc/";
	
	
	
	 public static final String getWsHost() 
	 { 
	  return WS_HOST;
	 }  
	 
	 public static final int getWsPort() 
	 { 
	  return 80;
	 }
	 
	 public static final String getWsScheme()
	 { 
	  return WS_SCHEME;
	 }  
	 
	 public static URI getWSURI() throws URISyntaxException
	 {
		 // No user info, path, query or fragment is given, so the result holds only scheme, host
		 // and port.
		 return new URI(getWsScheme(), null, getWsHost(), getWsPort(), null, null, null);
	 }
	 
	 /**
	  * Each endpoint getter parses a constant string, so the declared URISyntaxException can arise
	  * only if that string is edited into an invalid URI.
	  */
	 public static URI getRegionalizedGasStationQueryURI() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/GetRegionalizedGasStation");
	 }
	 
	 public static URI getCountPOIUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/CountPOI");
	 }
	 
	 public static URI getCountPOIByPointsUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/CountPOIByPoints");
	 }
	 
	 public static URI getRegionalizedDictionaryItemsUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/GetRegionalizedDictionaryItems");
	 }
	 
	 public static URI getRegionalizedMainCategoriesUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/GetRegionalizedMainCategories");
	 }
	 
	 public static URI getFindPOIDetailsUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/FindPOIDetails");
	 }
	 
	 public static URI getFindPOIDetailsByPointsUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/FindPOIDetailsByPoints");
	 }
	 
	 /**
	  * AppStartInfoRequest posts its start-up statistics to this endpoint.
	  */
	 public static URI getAppStartInfoUri() throws URISyntaxException
	 {
		 return new URI("http://ws.stations.example/gasstations/GasStations.svc/SetStatistics");
	 }
}
