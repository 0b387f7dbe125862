/*
 * Sends a request to a named service under a host, reads the reply body as JSON and turns it into
 * a DialNeoData with success flag, message, PIN code and password. All state lives in static
 * fields: the one client, its cookie-carrying context, and the latest POST, GET and image
 * requests, which abort cancels. createInstance always builds a fresh instance and resets those
 * fields, while sharedHttp reuses the existing one. Exceptions in a call are caught, not thrown,
 * and come back as a DialNeoData whose mErrorCode carries a message.
 */
package com.nordanex.dialneo.login;

import android.content.Context;

import com.nordanex.dialneo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpWrapper {
	/**
	 * Every field is static, so all holders of any instance share this state, and createInstance
	 * replaces it for all of them.
	 */
	private static HttpWrapper singleton = null;
	/**
	 * Used here only to load message strings from resources.
	 */
	private static Context mContext; 
	/**
	 * Host of the last getDialNeoData call; getImage builds its URL from it.
	 */
	private static String mHost;
	
	private static HttpClient mHttpClient;
	private static HttpContext mLocalContext;
	/**
	 * Latest request of each kind, kept so abort can reach whichever is in flight; each new call
	 * overwrites the previous one.
	 */
	private static HttpPost mPostRequest;
	private static HttpGet mGetRequest;
	private static HttpGet mImageRequest;
	
	
	/**
	 * Always replaces the singleton, so client, cookie store and request fields start afresh and
	 * cookies from earlier calls are dropped; LoginBackgroundTask calls this before every task.
	 */
	public static HttpWrapper createInstance(Context context) {
		singleton = new HttpWrapper(context);
		return singleton; 
	}
	
	/**
	 * Creates the instance on first use only; later calls ignore the context they are given.
	 */
	public static HttpWrapper sharedHttp(Context context) {
		if (singleton == null)
			singleton = new HttpWrapper(context);
		return singleton;		
	}
	
	
	private HttpWrapper(Context context) {
		mContext = context;
		mGetRequest   = null;
		mPostRequest  = null;
		mImageRequest = null;
		mHttpClient 	= getNewHttpClient();
		mLocalContext   = new BasicHttpContext();
		
		// Attaching the store to the shared context lets cookies set by one reply go out with
		// later requests through this instance.
		CookieStore mCookieStore = new BasicCookieStore();
		mLocalContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
	}
	
	
	/**
	 * Registers plain sockets on port 80 and the platform's default SSL factory on 443 behind a
	 * thread-safe connection manager, with HTTP/1.1 and UTF-8 content. If any of that setup
	 * throws, a DefaultHttpClient with its own defaults is returned instead.
	 */
	public HttpClient getNewHttpClient() {
		DefaultHttpClient client;
		
		try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        client = new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        client = new DefaultHttpClient();
	    }
		
		return client;
	}

	
	public DialNeoData getDialNeoData(String address, String service, String[] paramKeys, String[] paramValues, boolean POSTmessage) {
	    DialNeoData dialneoData = new DialNeoData();
	    
		mHost = address;
		try {
			String getQuery  = address + "/" + service;
			
			ArrayList<NameValuePair> nameValuePairs = null;
			// Null keys mean no parameters: no query string and no request body.
			if (paramKeys != null) {
				nameValuePairs = new ArrayList<NameValuePair>();
				for(int i=0; i<paramKeys.length; i++ ) {
					nameValuePairs.add(new BasicNameValuePair(paramKeys[i], paramValues[i])); 
				}								
			}

			
			HttpEntity httpEntity;
			if ( POSTmessage ) { // POST ------------------------------------------------------------------------------------------------------------------------
				mPostRequest = new HttpPost( getQuery );
				mPostRequest.setHeader("User-Agent", "dialneo");
				mPostRequest.setHeader("Accept", "application/json");
				mPostRequest.setHeader("Connection", "keep-alive");
				
				if (nameValuePairs != null) {
					UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
					mPostRequest.setEntity(postParams);					
				}
				
				// The shared local context carries the cookie store into every request.
				HttpResponse httpResponse = mHttpClient.execute(mPostRequest, mLocalContext);
				
			    httpEntity = httpResponse.getEntity();

			} else {            // GET  ------------------------------------------------------------------------------------------------------------------------
				if (nameValuePairs != null)
					getQuery += "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8");
				
				mGetRequest = new HttpGet( getQuery );
				mGetRequest.setHeader("User-Agent", "dialneo");
				mGetRequest.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = mHttpClient.execute(mGetRequest, mLocalContext);
			    httpEntity = httpResponse.getEntity();
		    }
	
			InputStream inputStream = httpEntity.getContent();
	        // readLine drops line breaks, so a multi-line body is joined into one string before
	        // parsing.
	        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"), 8);
	        StringBuilder builder = new StringBuilder();
	        String line = null;
	        while ((line = bufferedReader.readLine()) != null) {
	        	builder.append(line);
	        }
	        
	        JSONObject jsonObject;
	        try {
		        // A body that is not a JSON object leaves mSuccess at its "false" default.
		        jsonObject = new JSONObject( builder.toString() );
		        
	            // get results
	            
	            // preset error message, replaced by the success flag if present
	            dialneoData.mSuccess = mContext.getString(R.string.msg_error_invalid_content);
	            // If "success" is missing, mSuccess keeps the error text, so callers that test for
	            // "true" treat it as a failure just like "false".
	            try { dialneoData.mSuccess = jsonObject.getString("success");} catch (JSONException e) {}
	            // return message
	            try { dialneoData.mErrorCode = jsonObject.getString("msg"); }  catch (JSONException e) {}
	            
	            // The user object is read only on success; a missing "user" object or missing
	            // fields leave mPinCode and mPassword as empty strings.
	            if ( dialneoData.mSuccess.equals("true") ) {
		            JSONObject jsonUser;
		            try {
		            	jsonUser = jsonObject.getJSONObject ("user");
		            	
		            	// return pin code
			            try { dialneoData.mPinCode = jsonUser.getString("pincode"); }  catch (JSONException e) {}
			            // return password
			            try { dialneoData.mPassword = jsonUser.getString("password"); }  catch (JSONException e) {}		            	
		            } catch (JSONException e) {}
		        }
	        } catch (JSONException e1) {
	        	// a body that is not JSON is a failure with the invalid-content message
	        	dialneoData.mErrorCode = mContext.getString(R.string.msg_error_invalid_content);
			}

		} catch (Exception e) {
			// Network, I/O and parameter errors land here; getLocalizedMessage may return null,
			// which leaves mErrorCode null.
			dialneoData.mErrorCode = e.getLocalizedMessage();
		}	    
        	
		return dialneoData;
	}
	
	/**
	 * Meant to be called from another thread than the request; an aborted execute ends in an
	 * exception that getDialNeoData turns into an error result.
	 */
	public void abort() {
		if ( mPostRequest != null ) mPostRequest.abort();
		if ( mGetRequest != null ) mGetRequest.abort();
		if ( mImageRequest != null ) mImageRequest.abort();		
	}
	
	
	/**
	 * Fetches raw bytes from a path under the last host used by getDialNeoData; any exception
	 * yields null.
	 */
	private byte[] getImage(String link) {
		byte[] byteArray = null;
		
		try {
			String getQuery  = mHost + "/" + link;
			mImageRequest = new HttpGet( getQuery );
			mImageRequest.setHeader("Content-type", "application/octet-stream");
			HttpResponse resp 				= mHttpClient.execute(mImageRequest, mLocalContext);                                    
		    HttpEntity ent 					= resp.getEntity();
		    byteArray = EntityUtils.toByteArray(ent);
		    
		  } catch (Exception e) {
		  }
			
		return byteArray;
	}	
}
