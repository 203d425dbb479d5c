/*
 * Sends Apache HttpClient requests and returns the whole response body as a string, and offers a
 * small URL escaping helper. Both request methods tag the request as JSON, replace the client's
 * parameters with HTTP/1.1, UTF-8 and long timeouts, execute the request, read the entity fully
 * through IOHelper and then release it. Network and protocol errors go to the caller unchanged.
 */
package pl.milania.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import pl.milania.common.helpers.IOHelper;

public class HttpConnector {

	// Declare header we'll use commonly thoughout application.
	public static Header mJSONHeader = new BasicHeader("Content-Type", "application/json"); 
	
	/**
	 * Trims and escapes only spaces and pipes, e.g. " a b|c " becomes "a%20b%7Cc"; other
	 * characters that need escaping are left as they are.
	 */
	public static String convertURL(String URL){
		return URL.trim().replace(" ", "%20").replace("|", "%7C");
	}

	/**
	 * The status code is not examined, so an error response's body is returned like any other.
	 * Apart from the header, request and client are used as passed in.
	 */
	public static String executePostRequest(HttpRequestBase httpRequest, URI url, DefaultHttpClient httpClient) throws UnsupportedEncodingException, ClientProtocolException, IOException {
		
		// addHeader appends, so passing the same request object again adds a second Content-Type
		// header.
		httpRequest.addHeader(mJSONHeader);
		
		// Create new default HttpParams
		final HttpParams params = new BasicHttpParams(); 
		
		// Set the protocol version, charset and timeouts (in milliseconds) for the client
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8"); 
		// 400000 ms is a read timeout of about 6.7 minutes, and the 800000 ms connect timeout is
		// about 13.3 minutes.
		HttpConnectionParams.setSoTimeout(params, 400000); 			// time-out because the phone dont responde
		HttpConnectionParams.setConnectionTimeout(params, 800000); 	// time-out to answer connection
		
		// setParams replaces the client's whole parameter set, so anything set on httpClient
		// beforehand is discarded.
		httpClient.setParams(params);
		
		String response = new String();

		try  {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream in = httpEntity.getContent();
			response = IOHelper.inputStreamToString(in);
			// Consuming the entity releases the connection after the stream has been read, so the
			// client can serve the next request.
			httpEntity.consumeContent();
			
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		
		return response;		
	}

	/**
	 * Same steps as executePostRequest; the request's method and target come entirely from
	 * httpRequest.
	 */
	public static String executeGetRequest(HttpRequestBase httpRequest,DefaultHttpClient httpClient) throws UnsupportedEncodingException, ClientProtocolException, IOException {
		
		httpRequest.addHeader(mJSONHeader);
		
		// Create new default HttpParams
		final HttpParams params = new BasicHttpParams(); 
		
		// Set the protocol version, charset and timeouts (in milliseconds) for the client
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8"); 
		HttpConnectionParams.setSoTimeout(params, 400000); 			// time-out because the phone dont responde
		HttpConnectionParams.setConnectionTimeout(params, 800000); 	// time-out to answer connection
		
		httpClient.setParams(params);
		
		String response = new String();
	
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream in = httpEntity.getContent();
			response = IOHelper.inputStreamToString(in);
			httpEntity.consumeContent();
			
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		
		return response;		
	}
}
