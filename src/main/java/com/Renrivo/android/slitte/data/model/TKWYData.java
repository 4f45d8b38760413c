/*
 * Holds the result of a TKWY request: order ID, show ID, an options value, pick-up times, places
 * and a pick-up message. The default constructor reads options from the "tkwy_options" preference,
 * defaulting to 1. The JSON constructor writes a received Options value back to that preference,
 * so later default instances see it. The copy constructor copies the lists but shares their
 * elements.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type that represents data of an TKWY request
 */
public class TKWYData
{
	private String m_strOrderId = null;
	private int m_iShowId = 0;
	private int m_iOptions = 0;
	/**
	 * Null until a constructor or setTimes fills it. The places list is never null, because it is
	 * initialized here and never reassigned.
	 */
	private ArrayList<TKWYTime> m_alTimes = null;
	private ArrayList<Place> m_alPlaces = new ArrayList<Place>();
	private String m_strLocInfo = null;
	/**
	 * Replaced only by a non-null response status message.
	 */
	private String m_strPickUpText = "Abholung";
	
	public TKWYData()
	{
		super();
		
		m_iOptions = Preferences.getPreference(SlitteApp.getAppContext(), "tkwy_options", 1);
	}
	
	public TKWYData(TKWYData _data)
	{
		super();
		
		m_strOrderId = _data.getOrderId();
		m_iShowId = _data.getShowId();
		m_iOptions = _data.getOptions();
		// The JSON constructor never sets m_strLocInfo, because it turns "LocInfo" into a Place,
		// so copies of parsed objects carry null here.
		m_strLocInfo = _data.getLocInfo();	
		
		// m_alTimes is still null at this point, so a new list is always made. A source with null
		// times yields an empty list.
		if(m_alTimes == null)
		{
			m_alTimes = new ArrayList<TKWYTime>();
		}
		
		ArrayList<TKWYTime> times = _data.getTimes() != null ? _data.getTimes() : new ArrayList<TKWYTime>();
		Iterator<TKWYTime> iterator = times.iterator();
		while(iterator.hasNext())
		{
			TKWYTime t = iterator.next();
			m_alTimes.add(t);
		}
		
		if(m_alPlaces == null)
		{
			m_alPlaces = new ArrayList<Place>();
		}
		
		// Non-null for any source, since every TKWYData has a places list.
		ArrayList<Place> places = _data.getPlaces();
		Iterator<Place> placeIterator = places.iterator();
		while(placeIterator.hasNext())
		{
			Place t = placeIterator.next();
			// Only the list is new. Place and TKWYTime objects are shared with the source.
			m_alPlaces.add(t);
		}
	}
	
	/**
	 * Initializes a TKWYData object from the given JSONObject.
	 * @param _jsonResponse
	 */
	public TKWYData(JSONObject _jsonResponse)
	{
		Logger.enter();
		
		if(_jsonResponse != null)
		{
			try
			{
				if(!_jsonResponse.isNull("OrderID"))
	    		{
					m_strOrderId = _jsonResponse.getString("OrderID");
	    		}
				
				if(_jsonResponse.has("ShowId"))
				{
					m_iShowId = _jsonResponse.getInt("ShowId");
				}
				
				if(_jsonResponse.has("Options"))
				{
					m_iOptions = _jsonResponse.getInt("Options");
					// Persisting here is what lets the default constructor pick up the last
					// received options.
					Preferences.setPreference(SlitteApp.getAppContext(), "tkwy_options", m_iOptions);
				}
				
				JSONArray jsonTimes;
				JSONObject jsonTime;
				
				// "PickUpTimes" and "Times" both fill m_alTimes. If both are present, "Times"
				// replaces the list and the pick-up entries are dropped.
				if(!_jsonResponse.isNull("PickUpTimes"))
				{
					m_alTimes = new ArrayList<TKWYTime>();
					
					jsonTimes = _jsonResponse.getJSONArray("PickUpTimes");
	    			
	    			for(int i=0; i<jsonTimes.length(); i++)
	    			{
	    				jsonTime = jsonTimes.getJSONObject(i);
	    				m_alTimes.add(new TKWYTime(jsonTime));
	    			}
				}
				
				if(!_jsonResponse.isNull("Places"))
				{
					JSONArray jsonPlaces = _jsonResponse.getJSONArray("Places");
					
					for(int i=0; i<jsonPlaces.length(); i++)
					{
						Place place = new Place(jsonPlaces.getJSONObject(i));
						m_alPlaces.add(place);
					}
				}
				
				if(!_jsonResponse.isNull("LocInfo"))
				{
					// The LocInfo place is appended after the "Places" entries, so it ends up last
					// in the list.
					Place place = new Place(_jsonResponse.getJSONObject("LocInfo"));
					m_alPlaces.add(place);
				}

				if(!_jsonResponse.isNull("Times"))
				{
					m_alTimes = new ArrayList<TKWYTime>();
					
					jsonTimes = _jsonResponse.getJSONArray("Times");
	    			
	    			for(int i=0; i<jsonTimes.length(); i++)
	    			{
	    				jsonTime = jsonTimes.getJSONObject(i);
	    				m_alTimes.add(new TKWYTime(jsonTime));
	    			}
				}
				
				
				if(!_jsonResponse.isNull("ResponseStatus"))
	    		{
					ResponseStatus responseStatus = new ResponseStatus(_jsonResponse.getJSONObject("ResponseStatus"));
					
	    			// Keeps the default "Abholung" when the status has no message.
	    			if(responseStatus != null && responseStatus.getStatusMessage() != null)
	    			{
	    				m_strPickUpText = responseStatus.getStatusMessage();
	    			}
	    		}
			}
			catch (JSONException e)
			{
				// An exception stops the remaining parsing and earlier fields keep their values.
				// For example, a non-numeric ShowId means Options is neither read nor saved.
				e.printStackTrace();
			}
		}
	}

	/** 
	 * Gets the OrderID of this object
	 * @return
	 */
	public String getOrderId()
	{
		return m_strOrderId;
	}
	
	/**
	 * Gets the ShowId of this object
	 * @return
	 */
	public int getShowId()
	{
		return m_iShowId;
	}
	
	/**
	 * Gets the Options of this object
	 * @return
	 */
	public int getOptions()
	{
		return m_iOptions;
	}

	/**
	 * Gets an ArrayList with the Times of this object
	 * @return
	 */
	public ArrayList<TKWYTime> getTimes()
	{
		return m_alTimes;
	}
	
	/**
	 * Get the places
	 * @return
	 */
	public ArrayList<Place> getPlaces()
	{
		return m_alPlaces;
	}

	/**
	 * Get the LocInfo
	 * @return
	 */
	public String getLocInfo()
	{
		return m_strLocInfo;
	}
	
	/**
	 * Get the pick-up text, taken from the response status message if one was given
	 * @return
	 */
	public String getPickUpMessage()
	{
		return m_strPickUpText;
	}
	
	/**
	 * Sets a new list of TKWYTime objects to this object
	 * @param times
	 */
	public void setTimes(ArrayList<TKWYTime> times)
	{
		// Stores the given reference, not a copy. Null is accepted.
		m_alTimes = times;
	}
}
