/*
 * Sends a named method call with a JSON payload to the PayBit system endpoint and returns the
 * parsed JSON reply. It also builds the usual payload of card, profile, location, device name and
 * device ID. Both methods read the app context and location through SlitteApp. The send method
 * checks the inherited stop flag before sending, while reading and again before parsing.
 */
package com.Renrivo.android.slitte.network;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class PayBitSystemInterface extends NetworkConnectorInterface {
	/**
	 * Synchronized, so calls on one instance run one at a time. It returns null on any failure, on
	 * cancellation, on an empty body or when there is no network.
	 */
	protected synchronized JSONObject sendPayBitSystemRequest(String _strMethod, JSONObject _jsonObject) {
		Logger.enter();
		
		// init Method retry feature
		int iMaxRetries = 1;
		// With iMaxRetries at 1 there is at most one attempt, and none at all without a network
		// connection.
		for (int iCounter = 0; StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) && (iCounter < iMaxRetries); iCounter++) {
			// check if data transfer has been canceld
			if (isDataTransferStoped() == true) {
				break;
			}
			
			// create new Httprequest
			HttpPost httppost = new HttpPost("https://paybit.example/paybitsystem/CallWBSMethod.aspx");	
			try {
				Logger.i("-----> JSON-REQUEST " + _strMethod + ": " + _jsonObject.toString(3));

				// build request
				StringBuilder sb = new StringBuilder();
			    // The JSON payload is URL-encoded so that its quotes, braces and ampersands cannot
			    // break the form fields.
			    sb.append("encoding=utf8").append("&method=").append(_strMethod).append("&reqData=").append(URLEncoder.encode(_jsonObject.toString(), "UTF-8"));

				StringEntity entity = new StringEntity(sb.toString(),"UTF-8");
			    httppost.setEntity(entity);

				// add headers
				httppost.setHeader("Accept-Encoding", "gzip,deflate");
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httppost.setHeader("Connection", "Keep-Alive");
			
				// set timeout
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParameters = httpClient.getParams();
				// set timeout to 30 s
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
	
			  	// execute the request
			    HttpResponse response = httpClient.execute(httppost);
			    HttpEntity entityResponse = response.getEntity();
			    
				InputStream resInput = entityResponse.getContent();
	            Header contentEncoding = response.getFirstHeader("Content-Encoding");
	            // A reply whose Content-Encoding is gzip is unwrapped before it is read.
	            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	            	resInput = new GZIPInputStream(resInput);
	    		}
			    
	            // read in the string from the response
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(resInput));
				StringBuilder sbObject = new StringBuilder();
	    		
				String line;
	    		// Lines are joined without separators; a stop request ends reading early, and the
	    		// partial text is then discarded by the check below.
	    		while ((line = reader.readLine()) != null && isDataTransferStoped() == false) {
	    			// append the string to a StringBuilder
	    			sbObject.append(line);
	    		}
	    		
				resInput.close();
	    	
	    		// convert string to JSON object
	    		if (sbObject != null && sbObject.length() > 0 && isDataTransferStoped() == false) {
	    			try {
	    				return new JSONObject(sbObject.toString());
	    	        } catch (Throwable e) {
	    	        	Logger.e(ExceptionUtils.getStackTrace(e));
	    	        	AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(e), false);
	    	        }
	    		}
	        } catch (Throwable e) {
				Logger.e(ExceptionUtils.getStackTrace(e));
				AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(e), false);
	        }
		}
		
		// Reached on every path that did not return parsed JSON.
		Logger.e("Fehler beim Empfangen des JSON-Response!");
		return null;
	}

	/**
	 * Returns null when no location is set. Otherwise CardID is added only for a non-null card and
	 * ProfileID only for a non-empty profile. If a put throws, the exception is logged and the
	 * partly filled object is still returned.
	 */
	protected JSONObject getPayBitSystemRequestData(String _strProfileId, String _strDestinationCardId) {		
		Logger.enter();
		JSONObject jsonRequestData = null;

		// check current location
		if (SlitteApp.getLocation() == null) {
			Logger.e("Location == null");
		} else {
			jsonRequestData = new JSONObject();
			try {
				// create request
				if (_strDestinationCardId != null) {
					jsonRequestData.put("CardID", _strDestinationCardId);
				}
				jsonRequestData.put("ClientVersion", StaticMethods.getVersionCode(SlitteApp.getAppContext()));
				
				if (_strProfileId != null && _strProfileId.length() > 0) {
					jsonRequestData.put("ProfileID", _strProfileId);
				}
				
				jsonRequestData.put("BarforceLocationID", SlitteApp.getLocation().getLocationId());
				
				String strComputerName = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEVICE_NAME", null);
				// Falls back to "slittepro" when the kiosk device-name preference is unset or
				// empty.
				if (strComputerName == null || TextUtils.isEmpty(strComputerName)) {
					// default computer name
					strComputerName = "slittepro";
				}
				
				jsonRequestData.put("ComputerName", strComputerName);
				jsonRequestData.put("UDID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
			} catch (Throwable e) {
				Logger.e(ExceptionUtils.getStackTrace(e));
				AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(e), false);
			}
		}
		
		return jsonRequestData;
	}
}
