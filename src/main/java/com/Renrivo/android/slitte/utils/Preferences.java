/*
 * Wraps the app's default shared preferences with typed getters and setters that commit
 * synchronously, and keeps a bounded set of favorite orders as one JSON string. The orders live
 * under a key given by the caller, as a JSON object that maps decimal order numbers to article
 * arrays, and a second key holds the last issued number. Each favorite method reads the whole
 * object into a map sorted newest first, changes it in memory and writes it back in full. The
 * methods are synchronized on the class, so these read-modify-write cycles do not interleave
 * within the process.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Renrivo.android.helpers.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typisierter Zugriff auf die Default-SharedPreferences der App
 * und die gespeicherten letzten Bestellungen (Favoriten).
 */
public class Preferences
{
	// ####################### Lesen ##########################

	public static String getPreference(Context _context, String _strKey, String _strDefault)
	{
		// The overload is chosen by the type of the default argument, so a null default must be
		// cast to String.
		return getSharedPreferences(_context).getString(_strKey, _strDefault);
	}

	public static boolean getPreference(Context _context, String _strKey, boolean _bDefault)
	{
		return getSharedPreferences(_context).getBoolean(_strKey, _bDefault);
	}

	public static int getPreference(Context _context, String _strKey, int _iDefault)
	{
		// getInt throws ClassCastException when the key holds another type, for example a long
		// stored by the long overload.
		return getSharedPreferences(_context).getInt(_strKey, _iDefault);
	}

	public static long getPreference(Context _context, String _strKey, long _lDefault)
	{
		return getSharedPreferences(_context).getLong(_strKey, _lDefault);
	}

	public static boolean exists(Context _context, String _strKey)
	{
		return getSharedPreferences(_context).contains(_strKey);
	}

	// ####################### Schreiben ##########################

	/**
	 * Speichert einen String; null entfernt den Eintrag.
	 */
	public static void setPreference(Context _context, String _strKey, String _strValue)
	{
		// commit writes to disk synchronously and blocks the calling thread, and its boolean
		// result is ignored.
		getSharedPreferences(_context).edit().putString(_strKey, _strValue).commit();
	}

	public static void setPreference(Context _context, String _strKey, boolean _bValue)
	{
		getSharedPreferences(_context).edit().putBoolean(_strKey, _bValue).commit();
	}

	public static void setPreference(Context _context, String _strKey, int _iValue)
	{
		getSharedPreferences(_context).edit().putInt(_strKey, _iValue).commit();
	}

	public static void setPreference(Context _context, String _strKey, long _lValue)
	{
		getSharedPreferences(_context).edit().putLong(_strKey, _lValue).commit();
	}

	public static void removePreference(Context _context, String _strKey)
	{
		getSharedPreferences(_context).edit().remove(_strKey).commit();
	}

	// ####################### Favoriten (letzte Bestellungen) ##########################

	/**
	 * Liefert die gespeicherten Bestellungen, neueste zuerst (Schlüssel = laufende Nummer aus _strCountKey).
	 *
	 * @param _strKey      Preference mit den Bestellungen (JSON)
	 * @param _strCountKey Preference mit der zuletzt vergebenen Nummer
	 * @return die Bestellungen oder null, wenn keine gespeichert sind
	 */
	public static synchronized SortedMap<Long, JSONArray> getFavoriteOrders(Context _context, String _strKey, String _strCountKey)
	{
		Logger.enter();
		SortedMap<Long, JSONArray> smOrders = readFavoriteOrders(_context, _strKey);

		// An empty map is reported as null, whether nothing was stored or the stored string failed
		// to parse, so callers must check for null.
		if (smOrders.isEmpty())
		{
			return null;
		}
		return smOrders;
	}

	/**
	 * Speichert eine Bestellung als neueste (_lKey == -1) oder ersetzt die Bestellung mit der Nummer _lKey.
	 * Es bleiben höchstens _iMax Bestellungen erhalten, die ältesten fallen heraus.
	 */
	public static synchronized void setFavoriteOrder(Context _context, JSONArray _jsonOrder, long _lKey, String _strKey, String _strCountKey, int _iMax)
	{
		Logger.enter();
		// An empty or null order is ignored, and the counter stays untouched.
		if (_jsonOrder == null || _jsonOrder.length() == 0)
		{
			return;
		}

		SortedMap<Long, JSONArray> smOrders = readFavoriteOrders(_context, _strKey);
		long lKey = _lKey;

		if (lKey == -1)
		{
			// Numbers continue from the stored counter and start at 1 when none exists; counter 7
			// gives key 8 and stores 8. Deletions never lower the counter.
			lKey = getPreference(_context, _strCountKey, 0L) + 1;
			setPreference(_context, _strCountKey, lKey);
		}
		// With an explicit key, that entry is replaced, or added if the number is not present.
		smOrders.put(lKey, _jsonOrder);

		// älteste Bestellungen entfernen
		while (smOrders.size() > _iMax)
		{
			// The map is in descending order, so lastKey is the oldest number; with _iMax 3 and
			// keys 9, 8, 7, 6, the loop drops 6.
			smOrders.remove(smOrders.lastKey());
		}

		writeFavoriteOrders(_context, _strKey, smOrders);
	}

	/**
	 * Entfernt einen Artikel aus allen gespeicherten Bestellungen; leere Bestellungen werden gelöscht.
	 */
	public static synchronized void deleteArticleFromFavoriteOrder(Context _context, long _lArticleId, String _strKey, String _strCountKey)
	{
		Logger.enter();
		SortedMap<Long, JSONArray> smOrders = readFavoriteOrders(_context, _strKey);
		Iterator<Map.Entry<Long, JSONArray>> iterator = smOrders.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<Long, JSONArray> entry = iterator.next();
			JSONArray jsonOrder = entry.getValue();
			// Each order is rebuilt rather than edited in place. Only article objects whose
			// ArticleID differs are kept, non-object entries are dropped as well, and an article
			// without ArticleID counts as -1.
			JSONArray jsonNewOrder = new JSONArray();

			for (int i = 0; i < jsonOrder.length(); i++)
			{
				JSONObject jsonArticle = jsonOrder.optJSONObject(i);
				if (jsonArticle != null && jsonArticle.optLong("ArticleID", -1) != _lArticleId)
				{
					jsonNewOrder.put(jsonArticle);
				}
			}

			if (jsonNewOrder.length() == 0)
			{
				// Removing through the iterator avoids ConcurrentModificationException while the
				// entry set is being walked.
				iterator.remove();
			}
			else
			{
				entry.setValue(jsonNewOrder);
			}
		}

		// The map is written back even when nothing matched; if every order became empty, the
		// preference is removed.
		writeFavoriteOrders(_context, _strKey, smOrders);
	}

	// ####################### Hilfsmethoden ##########################

	private static SharedPreferences getSharedPreferences(Context _context)
	{
		return PreferenceManager.getDefaultSharedPreferences(_context);
	}

	/**
	 * Liest die Bestellungen aus der Preference: {"<Nummer>": [Artikel, ...], ...}
	 */
	private static SortedMap<Long, JSONArray> readFavoriteOrders(Context _context, String _strKey)
	{
		// neueste (höchste Nummer) zuerst
		SortedMap<Long, JSONArray> smOrders = new TreeMap<Long, JSONArray>(Collections.<Long>reverseOrder());
		String strOrders = getPreference(_context, _strKey, (String) null);

		if (strOrders != null)
		{
			try
			{
				// Malformed JSON is logged and yields an empty map, because the constructor fails
				// before anything is added.
				JSONObject jsonOrders = new JSONObject(strOrders);
				Iterator<String> keys = jsonOrders.keys();

				while (keys.hasNext())
				{
					String strOrderKey = keys.next();
					// Values that are not arrays are skipped.
					JSONArray jsonOrder = jsonOrders.optJSONArray(strOrderKey);
					if (jsonOrder != null)
					{
						smOrders.put(Long.valueOf(strOrderKey), jsonOrder);
					}
				}
			}
			catch (JSONException e)
			{
				Logger.e("readFavoriteOrders: " + e.getMessage());
			}
		}
		return smOrders;
	}

	private static void writeFavoriteOrders(Context _context, String _strKey, SortedMap<Long, JSONArray> _smOrders)
	{
		if (_smOrders.isEmpty())
		{
			// An empty map removes the key instead of storing an empty object, which
			// getFavoriteOrders reports as null.
			removePreference(_context, _strKey);
			return;
		}

		JSONObject jsonOrders = new JSONObject();
		try
		{
			for (Map.Entry<Long, JSONArray> entry : _smOrders.entrySet())
			{
				// Keys are written as decimal strings, and JSONObject keeps no order, so the
				// newest-first order is rebuilt only by the sorted map on reading.
				jsonOrders.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		catch (JSONException e)
		{
			Logger.e("writeFavoriteOrders: " + e.getMessage());
		}
		setPreference(_context, _strKey, jsonOrders.toString());
	}
}
