/*
 * Asks a remote version-check service whether this app build may still be used, and reports a
 * status and message to the callback given to the public constructor. checkVersion does the whole
 * check in one call: it checks connectivity, posts app, device, locale and OS details as form
 * pairs through InternetConnector, accepts only a reply whose Response-Type header is
 * "Versioncheck", reads the full body, then looks for RESULT=OK, RESULT=STOP or RESULT=WARNING in
 * that order. Each path ends in handleResult, so results reach the caller only through the
 * callback and never as a return value.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientVersionChecker
{
	/**
	 * Statuses handed to the callback; UNKNOWN is used only when the device is offline, while
	 * ERROR covers transport, header and body-format problems.
	 */
	public enum eVersionCheckStati
	{
		OK,
		WARNING,
		STOP,
		ERROR,
		UNKNOWN,

	}

	/**
	 * Receives every result; handleResult calls it without a null check, so it must be set before
	 * checkVersion runs.
	 */
	private IClientVersionChecker m_callback = null;

	protected ClientVersionChecker()
	{

	}
	public ClientVersionChecker( IClientVersionChecker _callback )
	{
		m_callback = _callback;
	}

	public void checkVersion( Context _context )
	{
		Logger.enter();

		// Characters requested per read from the response body.
		final int BUFFER_SIZE = 2000;
		String strReturnedText = "";

		// Offline: no request is sent and the callback gets UNKNOWN with an empty message.
		if( !InternetConnector.isOnline( _context ) )
		{
			handleResult( eVersionCheckStati.UNKNOWN, "" );
		}
		else
		{
			String strDeviceID = DeviceIdentifier.getDeviceIdentifier( _context );
			Configuration config = _context.getResources().getConfiguration();

			// werte als namevaluepairs hochladen.
			String strLocale = "";
			// With no locale an empty string is posted; otherwise Locale.toString gives values
			// such as "de_DE".
			if( config.locale != null )
				strLocale = config.locale.toString();

			List<NameValuePair> postNameValuePairs = new ArrayList<NameValuePair>();
			postNameValuePairs.add( new BasicNameValuePair( "appname", _context.getString( R.string.location_name ) ) );
			postNameValuePairs.add( new BasicNameValuePair( "vintern", String.valueOf( StaticMethods.getVersionCode( _context ) ) ) );

			// The "id" field is always sent, using the placeholder text when no identifier is
			// available.
			if( strDeviceID == null )
				strDeviceID = "not_from_market";

			BasicNameValuePair pair = null;
			pair = new BasicNameValuePair( "id", strDeviceID );

			postNameValuePairs.add( pair );
			postNameValuePairs.add( new BasicNameValuePair( "lang", strLocale ) );
			postNameValuePairs.add( new BasicNameValuePair( "language", strLocale ) );
			postNameValuePairs.add( new BasicNameValuePair( "sysver", Build.VERSION.RELEASE ) );
			postNameValuePairs.add( new BasicNameValuePair( "sysname", "Android" ) );
			// Joins two string resources with a hyphen, e.g. "A" and "B" become "A-B".
			postNameValuePairs.add( new BasicNameValuePair( "siteid", _context.getString( R.string.site_id1 ) + "-" + _context.getString( R.string.site_id2 ) ) );

			postNameValuePairs.add( new BasicNameValuePair( "appenv", "distribution" ) );

			InternetConnector theInternetConnector = new InternetConnector();
			RO<HttpResponse> ro_theResponse = theInternetConnector.postData( "https://updates.example/iphonerep/versioncheck/versioncheck.aspx", postNameValuePairs );

			// A failed post becomes ERROR with a localized message taken from the application
			// context.
			if( !ro_theResponse.ok )
			{
				handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.postdata_failed ) );
			}
			else
			{
				HttpResponse theResponse = ro_theResponse.getObject();

				// ---------------------------------------------------------------------------------------
				// Response-Type prüfen, nur wenn dieser bekannt ist, wird weitergemacht
				// ---------------------------------------------------------------------------------------

				// Response-Type Header herausfischen
				Header theHeader = theResponse.getFirstHeader( "Response-Type" );
				if( theHeader == null )
				{
					handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.response_get_first_header_failed ) );
				}
				else
				{
					String strResponseType = theHeader.getValue();
					// compareTo is case-sensitive, so only the exact value "Versioncheck"
					// continues; anything else is ERROR.
					if( strResponseType.compareTo( "Versioncheck" ) != 0 )
					{
						handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.no_version_check ) );
					}
					else
					{
						// ------------------------------------------------------
						// Es steht Versioncheck im Header
						// ------------------------------------------------------

						// Content holen
						HttpEntity theEntity = theResponse.getEntity();

						InputStreamReader isr;
						try
						{
							// No charset is passed, so the body is decoded with the platform
							// default charset.
							isr = new InputStreamReader( theEntity.getContent() );
						}
						catch( Exception e1 )
						{
							handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.input_stream_reader_failed ) );
							return;
						}

						char[] inputBuffer = new char[BUFFER_SIZE];

						// Empfangenen String auslesen
						try
						{
							// read returns -1 at end of stream, which ends the loop; each chunk is
							// copied into a new String before being appended, so the whole body is
							// in strReturnedText before parsing.
							while( true )
							{
								int charRead = isr.read( inputBuffer );

								if( charRead <= 0 )
									break;

								String readString = String.copyValueOf( inputBuffer, 0, charRead );
								strReturnedText = strReturnedText + readString;
								inputBuffer = new char[BUFFER_SIZE];
							}
						}
						catch( IOException e )
						{
							handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.ioexception ) );
							return;
						}

						// Text-String parsen
						if( strReturnedText.contains( "RESULT=OK" ) )
						{
							// Prüfen, ob es INTROTEXT und INTROTEXTTS gibt, sonst ERROR melden
							if( strReturnedText.length() > 0 && strReturnedText.contains( "INTROTEXT=" ) )
							{
								// OK with intro text needs both INTROTEXT= and INTROTEXTTS=; OK
								// without INTROTEXT= is reported as OK with a null message further
								// down.
								if( strReturnedText.length() > 0 && strReturnedText.contains( "INTROTEXTTS=" ) )
								{
									// Introtext bis "#END" ermitteln
									int start = strReturnedText.indexOf( "INTROTEXT=" ) + 10;
									// The intro text runs from just after "INTROTEXT=" (10
									// characters) up to the first "#END"; if "#END" is missing or
									// comes before that point the text is empty. Example:
									// "INTROTEXT=Hallo#END" gives "Hallo".
									int end = strReturnedText.indexOf( "#END" );
									String strIntroText = end >= start ? strReturnedText.substring( start, end ) : "";
									strIntroText = ReplaceHTMLCharacters( strIntroText );

									// Timestamp ermitteln
									start = strReturnedText.indexOf( "INTROTEXTTS=" ) + 12;
									// The timestamp runs from just after "INTROTEXTTS=" (12
									// characters) to the end of the body and is trimmed, so it has
									// to be the last field; "INTROTEXTTS= 123 " gives "123".
									end = strReturnedText.length();
									String strIntroTextTimestamp = strReturnedText.substring( start, end ).trim();
									strIntroTextTimestamp = ReplaceHTMLCharacters( strIntroTextTimestamp );

									// Only emptiness is tested here; the timestamp is not passed
									// to the callback, only the intro text is.
									if( strIntroText.length() == 0 )
									{
										handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_ok_but_no_text ) );
									}
									else if( strIntroTextTimestamp.length() == 0 )
									{
										handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_ok_but_no_timestamp ) );
									}
									else
									{
										try
										{
											handleResult( eVersionCheckStati.OK, strIntroText );
										}
										catch( NumberFormatException e )
										{
											handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_ok_but_no_timestamp ) );
										}
									}
								}
								else
								{
									// Schlüssel INTROTEXTTS fehlt
									handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_ok_but_no_timestampfield ) );
								}
							}
							else
							{
								// A plain OK reply without intro text reaches the callback with a
								// null message, so the callback has to handle null.
								handleResult( eVersionCheckStati.OK, null );
							}
						}
						else if( strReturnedText.contains( "RESULT=STOP" ) )
						{
							// STOP takes everything after the first "TEXT=" up to the end of the
							// body as its message, e.g. "RESULT=STOP TEXT=Bitte aktualisieren"
							// gives "Bitte aktualisieren".
							if( strReturnedText.length() > 0 && strReturnedText.contains( "TEXT=" ) )
							{
								strReturnedText = strReturnedText.substring( strReturnedText.indexOf( "TEXT=" ) + 5 );
								strReturnedText = ReplaceHTMLCharacters( strReturnedText );

								if( strReturnedText.length() == 0 )
								{
									handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_stop_but_no_text ) );
								}
								else
								{
									handleResult( eVersionCheckStati.STOP, strReturnedText );
								}
							}
							else
							{
								handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_stop_but_no_textfield ) );
							}
						}
						else if( strReturnedText.contains( "RESULT=WARNING" ) )
						{
							// WARNING parses its message the same way as STOP, taking everything
							// after the first "TEXT=".
							if( strReturnedText.length() > 0 && strReturnedText.contains( "TEXT=" ) )
							{
								strReturnedText = strReturnedText.substring( strReturnedText.indexOf( "TEXT=" ) + 5 );
								strReturnedText = ReplaceHTMLCharacters( strReturnedText );

								if( strReturnedText.length() == 0 )
								{
									handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_warning_but_no_text ) );
								}
								else
								{
									handleResult( eVersionCheckStati.WARNING, strReturnedText );
								}
							}
							else
							{
								handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.result_warning_but_no_textfield )

								);
							}
						}
						else
						{
							// No known RESULT marker: the raw body is appended after the localized
							// error text.
							handleResult( eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString( R.string.unknown_fullversionchecker_answer ) + strReturnedText

							);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns only the seven German umlaut and sharp-s named entities into characters and leaves
	 * every other entity, such as "&amp;", unchanged; the patterns contain no regex
	 * metacharacters, so replaceAll matches them literally.
	 */
	private String ReplaceHTMLCharacters( String _strWithHtml )
	{
		Logger.enter();

		_strWithHtml = _strWithHtml.replaceAll( "&auml;", "ä" );
		_strWithHtml = _strWithHtml.replaceAll( "&Auml;", "Ä" );
		_strWithHtml = _strWithHtml.replaceAll( "&ouml;", "ö" );
		_strWithHtml = _strWithHtml.replaceAll( "&Ouml;", "Ö" );
		_strWithHtml = _strWithHtml.replaceAll( "&uuml;", "ü" );
		_strWithHtml = _strWithHtml.replaceAll( "&Uuml;", "Ü" );
		_strWithHtml = _strWithHtml.replaceAll( "&szlig;", "ß" );

		return _strWithHtml;
	}

	/**
	 * Single exit point for every outcome of checkVersion.
	 */
	private void handleResult( eVersionCheckStati _eVersionCheckStatus, String _strMessage )
	{
		Logger.enter();

		m_callback.callbackClientVersionCheckResult( _eVersionCheckStatus, _strMessage );
	}
}
