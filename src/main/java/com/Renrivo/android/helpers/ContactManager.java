/*
 * Searches the device contacts for postal addresses that match a typed term and turns each
 * matching row into a TKWYAddress. searchContacts normalizes the term and builds a LIKE selection
 * over the StructuredPostal rows of ContactsContract.Data. On API 11 and up it runs that query
 * first; when that finds nothing, or on older releases, a second query replaces it. Rows are then
 * read from whichever cursor is held, and on the first-query path the street field is also split
 * to recover street, city and postcode. The only shared state is the Context from the constructor,
 * which supplies the permission check and the ContentResolver.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;

import java.util.ArrayList;

public class ContactManager
{
	private Context													m_Context						= null;

	public ContactManager( Context _context )
	{
		m_Context = _context;
	}

	/**
	 * Returns a new list, which is empty when READ_CONTACTS is not granted or no row matches. An
	 * empty or null term lists every postal address, narrowed by the 48683 clause when
	 * SlitteApp.isTKWY() is true. _bFirstSearch turns on cutting the term at its first digit.
	 */
	public ArrayList<TKWYAddress> searchContacts( String _strSearchTerm, boolean _bFirstSearch )
	{
		Logger.enter();

		ArrayList<TKWYAddress> alContacts = new ArrayList<TKWYAddress>();

		// The permission is checked before the ContentResolver is touched, so without it the
		// method returns the empty list and runs no query.
		if( m_Context.checkCallingOrSelfPermission( "android.permission.READ_CONTACTS" ) != PackageManager.PERMISSION_GRANTED )
			return alContacts;

		Cursor contactList = null;
		boolean fContactsFound = false;

		if( !TextUtils.isEmpty( _strSearchTerm ) )
		{
			if( _bFirstSearch )
			{
				// Example: "Hauptstraße 12" has its first digit at index 12, so it becomes
				// "Hauptstraße" and later "%hauptstr%".
				int positionOfFirstDigit = -1;
				for( int i = 0; i < _strSearchTerm.length(); i++ )
				{
					final char c = _strSearchTerm.charAt( i );
					if( ( c >= '0' && c <= '9' ) )
					{
						positionOfFirstDigit = i;
						break;
					}
				}
				// The test is > 0, so a term that starts with a digit, such as a bare postcode, is
				// kept whole.
				if( positionOfFirstDigit > 0 )
				{
					_strSearchTerm = _strSearchTerm.substring( 0, positionOfFirstDigit ).trim();
				}
			}

			// These replacements run before toLowerCase, so only lowercase spellings are
			// shortened. The str% form lets LIKE accept any stored suffix that starts with str,
			// such as strasse once the SQL folds ß.
			if( _strSearchTerm.contains( "straße" ) )
				_strSearchTerm = _strSearchTerm.replace( "straße", "str%" );
			if( _strSearchTerm.contains( "strasse" ) )
				_strSearchTerm = _strSearchTerm.replace( "strasse", "str%" );
			if( _strSearchTerm.contains( "str." ) )
				_strSearchTerm = _strSearchTerm.replace( "str.", "str%" );

			// Umlauts and ß are folded the same way the SQL REPLACE chain folds the stored
			// columns, so both sides compare in one spelling. The surrounding % signs then make it
			// a contains match.
			_strSearchTerm = _strSearchTerm.toLowerCase();
			_strSearchTerm = _strSearchTerm.replace( "ä", "ae" );
			_strSearchTerm = _strSearchTerm.replace( "ö", "oe" );
			_strSearchTerm = _strSearchTerm.replace( "ü", "ue" );
			_strSearchTerm = _strSearchTerm.replace( "ß", "ss" );
			_strSearchTerm = "%" + _strSearchTerm + "%";
		}

		String[] FROM_COLUMNS = { ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredPostal.STREET,
				ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE };

		String[] selectionArgs = null;
		// By default only postal-address rows are selected; the branches below widen this with
		// text clauses.
		String selection = ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";

		if( Build.VERSION.SDK_INT >= 11 )
		{
			if( !TextUtils.isEmpty( _strSearchTerm ) )
			{
				if( SlitteApp.isTKWY() )
				{
					// display_name, data2 (type), data3 (label), data4 (street), data9 (postcode)
					// and data7 (city) are each lowercased, folded in SQL and tested with LIKE.
					// The ? placeholders are filled in order from selectionArgs.
					selection = "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(display_name), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data2), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data3), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data4), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data9), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" + " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data7), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" + " AND (" + ContactsContract.Data.MIMETYPE + "=?)";

					// The eighth argument binds the data4 clause appended on the next statement,
					// so the array order must follow the clause order.
					selectionArgs = new String[] { _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "%48683%" };

					selection = selection + " AND (data4 like ?)";
				}
				else
				{
					selection = "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(display_name), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data2), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data3), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data4), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data9), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" + " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data7), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" + " AND (" + ContactsContract.Data.MIMETYPE + "=?)";

					selectionArgs = new String[] { _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				}
			}
			else
			{
				selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				selection = ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";
				if( SlitteApp.isTKWY() )
				{
					// Here the value is written into the SQL instead of bound, because
					// selectionArgs holds only the MIME type.
					selection = selection + " AND data4 like '%48683%'";
				}
			}

			contactList = m_Context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, FROM_COLUMNS, selection, selectionArgs, null );

			// fContactsFound decides both whether the fallback query runs and whether street
			// fields are split later.
			if( contactList.moveToFirst() )
				fContactsFound = true;
		}

		// android <3.0 oder nichts gefunden: Suche mit Filter auf die Postleitzahl
		if( Build.VERSION.SDK_INT < 11 || !fContactsFound )
		{
			if( !TextUtils.isEmpty( _strSearchTerm ) )
			{
				if( SlitteApp.isTKWY() )
				{
					// This is the same text match as the first query, but the postcode must equal
					// 48683 exactly in data9 rather than appear inside data4.
					selection = "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(display_name), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data2), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data3), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data4), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data9), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" + " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data7), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" + " AND (" + ContactsContract.Data.MIMETYPE + "=?)" + " AND (data9=?)";

					selectionArgs = new String[] { _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "48683" };
				}
				else
				{
					selection = "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(display_name), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data2), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data3), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data4), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?"
							+ " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data9), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" + " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(data7), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" + " AND (" + ContactsContract.Data.MIMETYPE + "=?)";

					selectionArgs = new String[] { _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				}
			}
			else
			{
				selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				selection = ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";
				if( SlitteApp.isTKWY() )
				{
					selection = selection + " AND data9='48683'";
				}
			}

			// The empty first cursor is closed before it is replaced, so it is not left open.
			if( contactList != null )
				contactList.close();

			contactList = m_Context.getContentResolver().query( ContactsContract.Data.CONTENT_URI, FROM_COLUMNS, selection, selectionArgs, null );
		}

		String strZipCodeFromStreet = null;
		String strCityFromStreet = null;
		String strStreetFromStreet = null;

		// Rewinds whichever cursor is now held; after a first-query hit this restarts at the row
		// already checked.
		boolean hasData = contactList.moveToFirst();

		while( hasData )
		{
			TKWYAddress tkwyAddress = new TKWYAddress();
			// Reset for each row so that pieces split from one contact's street never carry into
			// the next address.
			strZipCodeFromStreet = null;
			strCityFromStreet = null;
			strStreetFromStreet = null;

			int index_name = contactList.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME );
			int index_street = contactList.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.STREET );
			int index_city = contactList.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY );
			int index_zipCode = contactList.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE );

			if( index_street != -1 )
			{
				String strStreet = contactList.getString( index_street );
				Logger.i( "Street: " + strStreet );

				// Ohne Postleitzahl-Filter gefunden: Straße, Ort und PLZ aus dem Straßenfeld herauslösen
				if( Build.VERSION.SDK_INT >= 11 && fContactsFound && strStreet != null )
				{
					// Example: "Hauptstr. 5, 12345 Berlin" splits into two segments. "5" makes
					// "Hauptstr. 5" the street; "12345" becomes the postcode and the following
					// "Berlin" the city.
					String[] straSplits = strStreet.split( ",|;" );
					if( straSplits != null && straSplits.length > 1 )
					{
						for( int i = 0; i < straSplits.length; i++ )
						{
							String strParts[] = straSplits[i].trim().split( " " );
							if( strParts != null && strParts.length > 1 )
							{
								for( int j = 0; j < strParts.length; j++ )
								{
									String strPart = strParts[j].trim();
									// An empty token also matches \\d*, so like a house number it
									// takes the else branch.
									if( strPart.matches( "\\d*" ) )
									{
										// A five-digit token is taken as the postcode and a
										// neighbouring word as the city: the next word when the
										// number leads, otherwise the word before it. Any city
										// found earlier moves to street.
										if( strPart.length() == 5 )
										{
											strZipCodeFromStreet = strPart;
											if( strParts.length > 1 )
											{
												if( strCityFromStreet != null )
													strStreetFromStreet = strCityFromStreet;
												if( j == 0 )
													strCityFromStreet = strParts[1].trim();
												else
													strCityFromStreet = strParts[j - 1].trim();
											}
										}
										else
										{
											// Other digit tokens mark the whole segment as the
											// street, and any earlier street moves to city.
											if( strStreetFromStreet != null )
												strCityFromStreet = strStreetFromStreet;
											strStreetFromStreet = straSplits[i].trim();
										}
									}
								}
							}
							else
							{
								// Segments of one word fill street first, then city.
								if( strStreetFromStreet == null )
									strStreetFromStreet = straSplits[i].trim();
								else
									strCityFromStreet = straSplits[i].trim();
							}
						}
					}
				}

				// The raw street field is used whenever splitting produced no street.
				if( TextUtils.isEmpty( strStreetFromStreet ) )
					tkwyAddress.setAddress( strStreet );
				else
					tkwyAddress.setAddress( strStreetFromStreet );
			}
			if( index_name != -1 )
			{
				String strName = contactList.getString( index_name );
				if( !TextUtils.isEmpty( strName ) )
					tkwyAddress.setName( strName );
			}

			// Cursor values take priority; split values fill city and postcode only when those
			// columns are empty.
			if( index_city != -1 )
			{
				String strCity = contactList.getString( index_city );
				if( !TextUtils.isEmpty( strCity ) )
					tkwyAddress.setCity( strCity );
				else if( strCityFromStreet != null )
					tkwyAddress.setCity( strCityFromStreet );
			}
			if( index_zipCode != -1 )
			{
				String strZipCode = contactList.getString( index_zipCode );
				if( !TextUtils.isEmpty( strZipCode ) )
					tkwyAddress.setZipCode( strZipCode );
				else if( strZipCodeFromStreet != null )
					tkwyAddress.setZipCode( strZipCodeFromStreet );
			}

			alContacts.add( tkwyAddress );

			hasData = contactList.moveToNext();
		}

		// Closes the cursor once all rows have been copied into the list.
		if( contactList != null )
			contactList.close();

		return alContacts;
	}

}
