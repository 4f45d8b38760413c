/*
 * Delivery address built from JSON or filled through setters, serialized by toJSON and checked by
 * isNotComplete. The JSON layout depends on app mode: TKWY mode sends flat coordinate keys, other
 * modes send "Street" and a nested GpsAddress. Optional key/value fields from "OrderAddressFields"
 * live in a map and are sent and validated only in order-location mode. toJSON may fill an empty
 * name from preferences and prefers a name typed into OrderArticleResManager.
 */
package com.Renrivo.android.slitte.data.model;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type that represents an TKWY Address
 *
 */
public class TKWYAddress
{
	private String m_strName = null;
	private String m_strAddress = null;
	private String m_strHouseNumber = null;
	private String m_strZipCode = null;
	private String m_strCity = null;
	private String m_strGPSAddress = null;
	private String m_strLatitude = null;
	private String m_strLongitude = null;
	private String m_strPhone = null;
	private String m_strRemarks = null;
	/**
	 * Created lazily and null until the first field arrives. A key ending in "!" marks a field
	 * that isNotComplete requires to be non-empty.
	 */
	private HashMap<String, String> m_strOptionalFields = null;
	
	/**
	 * Empty constructor of TKWYAddress
	 */
	public TKWYAddress()
	{
		Logger.e("TKWY Address Initialized");
	}
	
	/**
	 * Constructor which initializes the full address from given JSONObject
	 * @param _address
	 */
	public TKWYAddress(JSONObject _address)
	{
		Logger.e("TKWY Address JSON Initialized");
		
		// Each key has its own try, so one unreadable value does not stop the others. A null
		// object leaves every field null.
		if(_address != null)
		{
			if(_address.has("Name"))
			{
				try 
				{
					m_strName = _address.getString("Name");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("HouseNumber"))
			{
				try 
				{
					m_strHouseNumber = _address.getString("HouseNumber");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("ZipCode"))
			{
				try 
				{
					m_strZipCode = _address.getString("ZipCode");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("City"))
			{
				try 
				{
					m_strCity = _address.getString("City");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("Phone"))
			{
				try
				{
					m_strPhone = _address.getString("Phone");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("Remarks"))
			{
				try
				{
					m_strRemarks = _address.getString("Remarks");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("Address"))
			{
				try 
				{
					m_strAddress = _address.getString("Address");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			// fall back to "Street" when no "Address" was given
			if(TextUtils.isEmpty(m_strAddress) && _address.has("Street"))
			{
				try 
				{
					// The isEmpty check also covers an "Address" holding an empty string, so
					// {"Address":"","Street":"Main"} yields "Main".
					m_strAddress = _address.getString("Street");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("Latitude"))
			{
				try 
				{
					m_strLatitude = _address.getString("Latitude");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("Longitude"))
			{
				try 
				{
					m_strLongitude = _address.getString("Longitude");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(_address.has("GpsAddress"))
			{
				try 
				{
					m_strGPSAddress = _address.getString("GpsAddress");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			// If the value is not an array, getJSONArray throws, items stays null, and the whole
			// block is skipped.
			if(_address.has("OrderAddressFields"))
			{
				JSONArray items = null;
				try
				{
					items = _address.getJSONArray("OrderAddressFields");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if(items != null && items.length() > 0)
				{
					// The map is created only for a non-empty array, so an empty array leaves it
					// null.
					if(m_strOptionalFields == null)
					{
						m_strOptionalFields = new HashMap<String, String>();
					}
					
					for(int i=0; i<items.length(); i++)
					{
						JSONObject item = null;
						try
						{
							item = items.getJSONObject(i);		
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// Entries without both Key and Value are skipped. A repeated Key
						// overwrites the earlier value.
						if(item != null && item.has("Key") && item.has("Value"))
						{
							try
							{
								m_strOptionalFields.put(item.getString("Key"), item.getString("Value"));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null both when there is no map and when the key is absent.
	 */
	public String getOptionFieldValue(String _key)
	{
		String retval = null;
		
		if(m_strOptionalFields != null)
		{
			retval = m_strOptionalFields.get(_key);
		}
		
		return retval;
	}
	
	public String getName()
	{
		return m_strName;
	}

	public void setName(String _strName) 
	{
		this.m_strName = _strName;
	}

	public String getAddress()
	{
		return m_strAddress;
	}

	public void setAddress(String _strAddress) 
	{
		this.m_strAddress = _strAddress;
	}
	
	public String getHouseNumber() 
	{
		return m_strHouseNumber;
	}

	public void setHouseNumber(String _strHouseNumber) 
	{
		this.m_strHouseNumber = _strHouseNumber;
	}

	public String getZipCode()
	{
		return m_strZipCode;
	}

	public void setZipCode(String _strZipCode) 
	{
		this.m_strZipCode = _strZipCode;
	}
	
	public String getCity()
	{
		return m_strCity;
	}

	public void setCity(String _strCity) 
	{
		this.m_strCity = _strCity;
	}
	
	public String getGPSAddress()
	{
		return m_strGPSAddress;
	}

	public void setGPSAddress(String _strGPSAddress)
	{
		this.m_strGPSAddress = _strGPSAddress;
	}

	public String getLatitude()
	{
		return m_strLatitude;
	}
	
	public void setLatitude(String _strLatitude)
	{
		m_strLatitude = _strLatitude;
	}
	
	public String getLongitude()
	{
		return m_strLongitude;
	}

	public void setLongitude(String _strLongitude)
	{
		m_strLongitude = _strLongitude;
	}

	public String getPhone()
	{
		return m_strPhone;
	}

	public void setPhone(String _strPhone)
	{
		m_strPhone = _strPhone;
	}

	public String getRemarks()
	{
		return m_strRemarks;
	}

	public void setRemarks(String _strRemarks)
	{
		m_strRemarks = _strRemarks;
	}
	
	/**
	 * Creates the map on first use. An existing key gets the new value.
	 */
	public void addOptionalField(String _key, String _value)
	{
		if(m_strOptionalFields == null)
		{
			m_strOptionalFields = new HashMap<String, String>();
		}
		
		m_strOptionalFields.put(_key, _value);
	}

	/**
	 * Creates JSON Representation of this address
	 * @return
	 */
	public JSONObject toJSON()
	{
		Logger.enter();
		
		JSONObject jsonAddress = null;
		
		// This assigns the field itself, so a later getName returns the preference value.
		if(TextUtils.isEmpty(m_strName))
		{
		    m_strName = getNameFromPreferences();
		}
		
		// Read before the try and in every mode, though only TKWY mode sends it.
		String strFBUserName = getFBUserNameFromPreferences();
		
		try
		{
			jsonAddress = new JSONObject();
			
			if(!TextUtils.isEmpty(m_strName))
			{
			    // Precedence: a non-empty name from OrderArticleResManager beats m_strName. When
			    // both are empty, no "Name" key is written.
			    if(TextUtils.isEmpty(OrderArticleResManager.getInstance().getEditTextName()))
			    {
			        jsonAddress.put("Name", m_strName);
			    }
			    else
			    {
			        jsonAddress.put("Name", OrderArticleResManager.getInstance().getEditTextName());
			    }
			}
			else if(!TextUtils.isEmpty(OrderArticleResManager.getInstance().getEditTextName()))
		    {
                jsonAddress.put("Name", OrderArticleResManager.getInstance().getEditTextName());
		    }
			
			if(!TextUtils.isEmpty(m_strHouseNumber))
			{
				jsonAddress.put("HouseNumber", m_strHouseNumber);
			}
			
			if(!TextUtils.isEmpty(m_strZipCode))
			{
				jsonAddress.put("ZipCode", m_strZipCode);
			}
			
			if(!TextUtils.isEmpty(m_strCity))
			{
				jsonAddress.put("City", m_strCity);
			}
			
			if(!TextUtils.isEmpty(m_strPhone))
			{
				jsonAddress.put("Phone", m_strPhone);
			}
			
			if(!TextUtils.isEmpty(m_strRemarks))
			{
				jsonAddress.put("Remarks", m_strRemarks);
			}
			
			// TKWY mode sends Address and coordinates as flat keys. Other modes send "Street" and
			// never send m_strGPSAddress.
			if(SlitteApp.isTKWY())
			{
				if(!TextUtils.isEmpty(strFBUserName))
				{
					jsonAddress.put("FBUserName", strFBUserName);
				}
				
				if(!TextUtils.isEmpty(m_strAddress))
				{
					jsonAddress.put("Address", m_strAddress);
				}
				
				if(!TextUtils.isEmpty(m_strLatitude))
				{
					jsonAddress.put("Latitude", m_strLatitude);
				}
				
				if(!TextUtils.isEmpty(m_strLongitude))
				{
					jsonAddress.put("Longitude", m_strLongitude);
				}
				
				if(!TextUtils.isEmpty(m_strGPSAddress))
				{
					jsonAddress.put("GpsAddress", m_strGPSAddress);
				}
			}
			else
			{
				if(!TextUtils.isEmpty(m_strAddress))
				{
					jsonAddress.put("Street", m_strAddress);
				}
				
				// The nested object needs both coordinates. With only Latitude set, no GpsAddress
				// key is written.
				if(!TextUtils.isEmpty(m_strLatitude) && !TextUtils.isEmpty(m_strLongitude))
				{
					JSONObject jsonGpsAddress = new JSONObject();
					jsonGpsAddress.put("Latitude", m_strLatitude);
					jsonGpsAddress.put("Longitude", m_strLongitude);
					jsonAddress.put("GpsAddress", jsonGpsAddress);
				}
			}
			
			// Optional fields are sent only in order-location mode.
			if(SlitteApp.isOrderLocation())
			{
				if(m_strOptionalFields != null && m_strOptionalFields.size() > 0)
				{
					String[] keys = m_strOptionalFields.keySet().toArray(new String[m_strOptionalFields.size()]);
                    
                    if(keys != null)
                    {
                    	JSONArray optionFields = new JSONArray();
                    	
                    	for(int i=0; i<keys.length; i++)
                    	{
                        	// Empty values are left out. Spaces in keys become underscores, so
                        	// "Floor no" is sent as "Floor_no" and a trailing "!" is kept. Array
                        	// order follows HashMap iteration, not insertion order.
                        	if(this.m_strOptionalFields.get(keys[i]) != null && !TextUtils.isEmpty(this.m_strOptionalFields.get(keys[i])))
                        	{
                        		JSONObject field = new JSONObject();
                        		field.put("Key", keys[i].replace(" ", "_"));
                            	field.put("Value", m_strOptionalFields.get(keys[i]));
                            	optionFields.put(field);
                        	}	
                        }	
                    	
                    	// Added even when every value was empty, giving an empty array.
                    	jsonAddress.put("OrderAddressFields", optionFields);
                    }
				}
			}
				
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// On any put failure the caller gets null, not a partial object.
			jsonAddress = null;
		}
		
		return jsonAddress;
	}
	
	/**
	 * This method returns the stored user name, or the personID if no user name is stored
	 * @return
	 */
	private String getNameFromPreferences()
    {
    	Logger.enter();
    	
    	// Tries "user_name" first, then "person_id". Returns "" when neither is stored.
    	String strName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
    	
    	if(TextUtils.isEmpty(strName))
    	{
    		strName = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", "");	
    	}
    	
    	return strName;
    }

    /**
     * This method returns the username of the facebook user
     * @return
     */
    public String getFBUserNameFromPreferences()
    {
    	Logger.enter();
    	
    	// Joins the parts with one space only when both exist. "First" plus "Last" gives "First
    	// Last"; only "Last" gives "Last" with no leading space; neither gives "".
    	String strName = "";
    	String strFBFirstName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "");
    	String strFBLastName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
    	
    	if(!TextUtils.isEmpty(strFBFirstName))
    	{
    		strName += strFBFirstName;
    	}
    	
    	if(!TextUtils.isEmpty(strFBLastName))
    	{
    		if(!TextUtils.isEmpty(strName))
    		{
    			strName += " ";
    		}
    		
    		strName += strFBLastName;
    	}
    	
    	return strName;
    }
    
    /**
     * This method verifies whether the address is complete or not.
     * It checks each address field which is filled by the user, and it supports the validation
     * for OrderLocation but with a special datatype. This datatype is marked by a trailing ! which indicates,
     * that the value must not be empty.
     * @return - true, if the object is incomplete, otherwise false
     */
    public boolean isNotComplete()
    {
    	// Address, Name and City are always required, and ZipCode and HouseNumber only outside
    	// order-location mode. In order-location mode, every optional key ending in "!" needs a
    	// non-empty value. The name is checked as stored; the preference fallback happens only in
    	// toJSON.
    	boolean retval = false;
    	
    	if(m_strAddress == null || TextUtils.isEmpty(m_strAddress))
		{
			retval = true;
		}
		
		// The !retval guard skips later checks once one field is missing; the result stays true.
		if((m_strName == null || TextUtils.isEmpty(m_strName)) && !retval)
		{
			retval = true;
		}
		
		if((m_strCity == null || TextUtils.isEmpty(m_strCity)) && !retval)
		{
			retval = true;
		}
		
    	if(!SlitteApp.isOrderLocation())
		{
    		if((m_strZipCode == null || TextUtils.isEmpty(m_strZipCode)) && !retval)
    		{
    			retval = true;
    		}
			
			if((m_strHouseNumber == null || TextUtils.isEmpty(m_strHouseNumber)) && !retval)
			{
				retval = true;
			}
		}
		
		if(SlitteApp.isOrderLocation() && !retval && m_strOptionalFields != null)
		{
			String[] keys = m_strOptionalFields.keySet().toArray(new String[m_strOptionalFields.size()]);
            
            if(keys != null)
            {
            	for(int i=0; i<keys.length; i++)
                {
                	// "Floor!" gives lastIndex 5, which equals length 6 minus 1, so it is
                	// required. "A!b" gives 1, which is not 2, so it is not. An empty key gives -1
                	// on both sides and is treated as required.
                	int lastIndex = keys[i].lastIndexOf("!");
                    if(lastIndex == (keys[i].length()-1))
                    {
                    	if(this.m_strOptionalFields.get(keys[i]) == null || TextUtils.isEmpty(this.m_strOptionalFields.get(keys[i])))
                        {
                    		retval = true;
                        	break;
                        }	
                    }	
                }	
            }
		}
		
		return retval;
    }
}
