/*
 * Parses a place from JSON. The surcharge string, coordinates and delivery time are read in every
 * mode. ID, numeric surcharge and display name come from different keys depending on whether
 * SlitteApp reports TKWY mode or delivery-service mode. A null object leaves every field at its
 * default.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type that represents a Place
 */
public class Place
{
	/**
	 * Stays 0 when neither mode applies or the ID key is absent.
	 */
	private int m_iPlaceId = 0;
	private String m_strPlaceName = null;
	/**
	 * Surcharge in hundredths, so 2.5 becomes 250.
	 */
	private int m_iExtraChargeValue = 0;
	private String m_strExtraCharge = null;
	private String m_strLatitude = null;
	private String m_strLongitude = null;
	private String m_strDeliveryTime = null;
	
	public Place(JSONObject _jsonPlace)
	{
		Logger.enter();
		
		if(_jsonPlace != null)
		{
			try
			{
				// isNull is also true for absent keys, so each of these reads only keys that exist
				// with a non-null value.
				if(!_jsonPlace.isNull("ExtraCharge"))
	    		{
					m_strExtraCharge = _jsonPlace.getString("ExtraCharge");
	    		}
				
				if(!_jsonPlace.isNull("Latitude"))
	    		{
					m_strLatitude = _jsonPlace.getString("Latitude");
	    		}
				
				if(!_jsonPlace.isNull("Longitude"))
	    		{
					m_strLongitude = _jsonPlace.getString("Longitude");
	    		}
				
				if(!_jsonPlace.isNull("DeliveryTime"))
	    		{
					m_strDeliveryTime = _jsonPlace.getString("DeliveryTime");
	    		}
				
				// The two mode checks are separate ifs. If both modes report true, the
				// delivery-service block runs second and overwrites ID, surcharge and name.
				if(SlitteApp.isTKWY())
				{
					if(_jsonPlace.has("PlaceID"))
					{
						m_iPlaceId = _jsonPlace.getInt("PlaceID");	
					}
					
					if(_jsonPlace.has("ExtraChargeValue"))
					{
						// Math.round gives a long that is cast to int. 1.5 times 100 is 150.
						m_iExtraChargeValue = (int)Math.round(_jsonPlace.getDouble("ExtraChargeValue") * 100);
					}
					
					if(!_jsonPlace.isNull("PlaceName"))
					{
						m_strPlaceName = _jsonPlace.getString("PlaceName");
					}
				}
				
				if(SlitteApp.isDeliverService())
				{
					if(_jsonPlace.has("ID"))
					{
						m_iPlaceId = _jsonPlace.getInt("ID");	
					}
					
					// The same "ExtraCharge" key feeds both the raw string above and this number.
					// A non-numeric string makes getDouble throw, which skips the Address read.
					if(!_jsonPlace.isNull("ExtraCharge"))
					{
						m_iExtraChargeValue = (int)Math.round(_jsonPlace.getDouble("ExtraCharge") * 100);
					}
					
					if(!_jsonPlace.isNull("Address"))
					{
						m_strPlaceName = _jsonPlace.getString("Address");
					}
				}
			}
			catch (JSONException e)
			{
				// Fields read before the failing key keep their values; the rest stay at their
				// defaults.
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the m_iPlaceId
	 */
	public int getPlaceId() {
		return m_iPlaceId;
	}

	/**
	 * @return the m_strPlaceName
	 */
	public String getPlaceName() {
		return m_strPlaceName;
	}

	public int getExtraChargeValue() {
		return m_iExtraChargeValue;
	}

	public String getExtraCharge() {
		return m_strExtraCharge;
	}

	public String getLatitude() {
		return m_strLatitude;
	}

	public String getLongitude() {
		return m_strLongitude;
	}
	
	public String getDeliveryTime()
	{
		return m_strDeliveryTime;
	}
}
