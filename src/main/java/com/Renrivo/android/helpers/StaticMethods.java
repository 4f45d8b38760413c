package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.android.gms.location.LocationClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Statische Hilfsmethoden (Netzwerk, Version, Zeitformate, Umrechnungen, Preise, Passwoerter, Preferences)
 *
 * Zeiten: News- und Event-Zeitstempel (Sekunden) liefert der Server als Ortszeit der Location, die als UTC
 * gezaehlt ist (siehe Event.getTimeString), sie werden deshalb in UTC formatiert. InterCom-Zeitstempel sind
 * echte Unix-Zeiten und werden in der Zeitzone des Geraets formatiert.
 */
public class StaticMethods
{
	public static final String PREF_C2DM_REGISTRATION_ID = "C2DMRegistrationID";
	public static final String PREF_C2DM_REGISTRATION_STATUS = "C2DMRegistrationStatus";
	public static final String PREF_LOCATION_LONG = "PREF_LOCATION_LONG";
	public static final String PREF_LOCATION_LAT = "PREF_LOCATION_LAT";

	/**
	 * Seconds per day, used to detect midnight in the server's local-time-as-UTC timestamps.
	 */
	private static final int DAY_IN_S = 86400;

	private StaticMethods()
	{
	}

	// ------------------------------------------------------------------
	// Geraet / App
	// ------------------------------------------------------------------

	/**
	 * @return true wenn eine Netzwerkverbindung besteht
	 */
	public static boolean hasNetworkConnection(Context _context)
	{
		Logger.enter();
		ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only an established connection counts, not one that is still connecting.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return versionCode der App (0 wenn nicht ermittelbar)
	 */
	public static int getVersionCode(Context _context)
	{
		Logger.enter();
		try
		{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e("getVersionCode: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * @return Bildschirmdiagonale in Zoll
	 */
	public static double getDisplaySize(Context _context)
	{
		Logger.enter();
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		// Inches are pixels divided by dpi: 1080/400 = 2.7 and 1920/400 = 4.8 give a diagonal of
		// about 5.51.
		double dWidth = dm.widthPixels / (double) dm.xdpi;
		double dHeight = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(dWidth * dWidth + dHeight * dHeight);
	}

	/**
	 * @return true wenn das Geraet NFC hat
	 */
	public static boolean isNFCCompatible(Context _context)
	{
		Logger.enter();
		// This checks only that NFC hardware exists, not whether it is switched on.
		return NfcAdapter.getDefaultAdapter(_context) != null;
	}

	/**
	 * Play-Services-Pruefung: die Ortung laeuft ueber den LocationClient-Ersatz auf dem LocationManager,
	 * sie ist nutzbar, wenn das Geraet einen LocationManager hat.
	 */
	public static boolean checkPlayServices(Activity _activity)
	{
		Logger.enter();
		return _activity.getSystemService(Context.LOCATION_SERVICE) != null;
	}

	/**
	 * letzte bekannte Position in PREF_LOCATION_LONG / PREF_LOCATION_LAT speichern
	 */
	public static void saveLastKownLocation(LocationClient _locationClient)
	{
		Logger.enter();
		Location location = _locationClient.getLastLocation();
		// Without a known location, the previously stored values stay unchanged.
		if (location != null)
		{
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_LOCATION_LONG, String.valueOf(location.getLongitude()));
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_LOCATION_LAT, String.valueOf(location.getLatitude()));
		}
	}

	/**
	 * Timer beenden (null erlaubt)
	 */
	public static void stopTimer(Timer _timer)
	{
		Logger.enter();
		if (_timer != null)
		{
			// purge removes the cancelled tasks from the timer's queue.
			_timer.cancel();
			_timer.purge();
		}
	}

	/**
	 * Doppelklicks verhindern: View fuer _iMillis ms deaktivieren
	 */
	public static void antiDendering(Handler _handler, final View _view, int _iMillis)
	{
		Logger.enter();
		// The view is enabled again on the handler's thread after the delay.
		_view.setEnabled(false);
		_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				_view.setEnabled(true);
			}
		}, _iMillis);
	}

	// ------------------------------------------------------------------
	// Push (C2DM/GCM)
	// ------------------------------------------------------------------

	public static String getC2DMRegistrationIDFromPrefs(Context _context)
	{
		Logger.enter();
		return Preferences.getPreference(_context, PREF_C2DM_REGISTRATION_ID, "");
	}

	public static void setC2DMRegistrationIDInPrefs(Context _context, String _strRegistrationId)
	{
		Logger.enter();
		// null is stored as "", the same value the getter returns when no id is set.
		Preferences.setPreference(_context, PREF_C2DM_REGISTRATION_ID, _strRegistrationId == null ? "" : _strRegistrationId);
	}

	/**
	 * Registrierungsstatus (Name des Enum-Werts) speichern
	 */
	public static void setC2DMStatusInPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _eStatus)
	{
		Logger.enter();
		// The enum name is stored, so renaming a constant makes old stored values unreadable.
		Preferences.setPreference(_context, PREF_C2DM_REGISTRATION_STATUS, _eStatus.name());
	}

	// ------------------------------------------------------------------
	// Zeitformate
	// ------------------------------------------------------------------

	/**
	 * Datum und Uhrzeit einer News / eines Events, z.B. "24.12.2014, 18:30"
	 * @param _lTimestamp Sekunden (Ortszeit als UTC)
	 */
	public static String getNewsDateTime(long _lTimestamp)
	{
		Logger.enter();
		// UTC is used here because the seconds already hold local time; the device zone would
		// shift the result.
		return formatUTC("dd.MM.yyyy, HH:mm", _lTimestamp);
	}

	/**
	 * Tag des Monats, z.B. "24"
	 * @param _lTimestamp Sekunden (Ortszeit als UTC)
	 */
	public static CharSequence getUTCDay(long _lTimestamp)
	{
		Logger.enter();
		return formatUTC("d", _lTimestamp);
	}

	/**
	 * abgekuerzter Monat, z.B. "Dez"
	 * @param _lTimestamp Sekunden (Ortszeit als UTC)
	 */
	public static CharSequence getUTCMonth(long _lTimestamp)
	{
		Logger.enter();
		String strMonth = formatUTC("MMM", _lTimestamp);
		// The German short month can end with a dot, as in "Dez.", which is stripped.
		if (strMonth.endsWith("."))
		{
			strMonth = strMonth.substring(0, strMonth.length() - 1);
		}
		return strMonth;
	}

	/**
	 * Uhrzeit einer InterCom-Nachricht, z.B. "18:30"
	 * @param _iTimestamp Unix-Zeit in Sekunden
	 */
	public static String getOnlyTime(int _iTimestamp)
	{
		Logger.enter();
		return formatLocal("HH:mm", _iTimestamp);
	}

	/**
	 * Tagesueberschrift im InterCom-Verlauf, z.B. "Mittwoch, 24. Dezember 2014"
	 * @param _iTimestamp Unix-Zeit in Sekunden
	 */
	public static String getInterComMessageHeaderTime(int _iTimestamp)
	{
		Logger.enter();
		return formatLocal("EEEE, d. MMMM yyyy", _iTimestamp);
	}

	/**
	 * Zeit eines InterCom-Threads: heute nur die Uhrzeit, sonst das Datum
	 * @param _iTimestamp Unix-Zeit in Sekunden
	 */
	public static String getInterComTimeString(int _iTimestamp)
	{
		Logger.enter();
		Calendar calDate = Calendar.getInstance();
		// The 1000L keeps the multiplication in long; int * 1000 overflows for any current
		// timestamp.
		calDate.setTimeInMillis(_iTimestamp * 1000L);
		Calendar calNow = Calendar.getInstance();

		// Today means the same year and day of year in the device zone; a message from yesterday
		// shows its date.
		if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) && calDate.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR))
		{
			return formatLocal("HH:mm", _iTimestamp);
		}
		return formatLocal("dd.MM.yy", _iTimestamp);
	}

	private static String formatUTC(String _strPattern, long _lTimestamp)
	{
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.GERMANY
		// fixes the day and month names.
		SimpleDateFormat sdf = new SimpleDateFormat(_strPattern, Locale.GERMANY);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(_lTimestamp * 1000L));
	}

	private static String formatLocal(String _strPattern, long _lTimestamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(_strPattern, Locale.GERMANY);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(_lTimestamp * 1000L));
	}

	/**
	 * Event in den Kalender eintragen (oeffnet die Kalender-App mit den Eventdaten)
	 */
	public static void addEventToCalendar(Event _event, Activity _activity)
	{
		Logger.enter();
		long lStart = _event.getStartTimeInt();
		long lEnd = _event.getEndTimeInt();

		// ganztaegig wie in Event.getTimeString
		boolean bAllDay = lEnd > lStart && lStart % DAY_IN_S == 0 && lEnd % DAY_IN_S == 0;

		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, _event.getName());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, _event.getDescription());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, _event.getLocation());
		// All-day requires both times on UTC midnight and an end after the start, for example 0
		// and 86400.
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, bAllDay);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, toCalendarMillis(lStart, bAllDay));
		// Without a later end time, no end is passed and the calendar app picks one.
		if (lEnd > lStart)
		{
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toCalendarMillis(lEnd, bAllDay));
		}

		try
		{
			_activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.e("addEventToCalendar: keine Kalender-App: " + e.getMessage());
		}
	}

	/**
	 * Event-Zeit (Ortszeit als UTC-Sekunden) in echte Millisekunden; ganztaegige Termine bleiben UTC-Mitternacht
	 */
	private static long toCalendarMillis(long _lTimeInS, boolean _bAllDay)
	{
		// All-day values stay at UTC midnight. Others are local wall time counted as UTC.
		long lMillis = _lTimeInS * 1000L;
		if (_bAllDay)
		{
			return lMillis;
		}
		TimeZone tz = TimeZone.getDefault();
		// The zone offset is subtracted to get the real instant. It is looked up near that instant
		// so DST is right: at UTC+2, 18:30 becomes 16:30 UTC.
		return lMillis - tz.getOffset(lMillis - tz.getRawOffset());
	}

	// ------------------------------------------------------------------
	// Dimensionen
	// ------------------------------------------------------------------

	/**
	 * dp-Dimension in Pixel nach der echten Bildschirmdichte (horizontal: xdpi, vertikal: ydpi)
	 * @param _iDimenResId Id einer dimen-Ressource in dp
	 */
	public static int dpToPx(int _iDimenResId, boolean _bHorizontal)
	{
		Logger.enter();
		DisplayMetrics dm = SlitteApp.getAppContext().getResources().getDisplayMetrics();
		// getDimension returns pixels at the nominal density; dividing by density gives dp back,
		// and the real dpi/160 then gives pixels. For example, 10 dp at xdpi 320 gives 20 px.
		float fDp = SlitteApp.getAppContext().getResources().getDimension(_iDimenResId) / dm.density;
		float fDpi = _bHorizontal ? dm.xdpi : dm.ydpi;
		return Math.round(fDp * fDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * sp-Dimension in Pixel
	 * @param _iDimenResId Id einer dimen-Ressource in sp
	 */
	public static int spToPx(int _iDimenResId)
	{
		Logger.enter();
		return SlitteApp.getAppContext().getResources().getDimensionPixelSize(_iDimenResId);
	}

	/**
	 * Hoehe einer Web-Angabe (CSS-Pixel, d.h. dp in der WebView) in Geraete-Pixel fuer LayoutParams
	 */
	public static int pxToDp(int _iPx)
	{
		Logger.enter();
		float fDensity = SlitteApp.getAppContext().getResources().getDisplayMetrics().density;
		// The input is CSS pixels, which equal dp in the WebView, so this multiplies: 100 at
		// density 2.0 gives 200.
		return Math.round(_iPx * fDensity);
	}

	// ------------------------------------------------------------------
	// Bilder
	// ------------------------------------------------------------------

	/**
	 * Bild auf die Breite _iWidth skalieren (Seitenverhaeltnis bleibt)
	 */
	public static Bitmap fitInX(Bitmap _bitmap, int _iWidth)
	{
		Logger.enter();
		// With the same width, the same instance is returned, not a copy.
		if (_bitmap.getWidth() == _iWidth)
		{
			return _bitmap;
		}
		// Height keeps the aspect ratio and is at least 1: 800x600 scaled to width 400 gives 300.
		int iHeight = Math.max(1, Math.round(_bitmap.getHeight() * (_iWidth / (float) _bitmap.getWidth())));
		return Bitmap.createScaledBitmap(_bitmap, _iWidth, iHeight, true);
	}

	/**
	 * Hintergrundbild mit dem Branding-Bild (falls gespeichert) ueberlagern
	 */
	public static Bitmap createBackgroundImageWithBranding(Bitmap _bmpBackground)
	{
		Logger.enter();
		if (_bmpBackground == null)
		{
			return null;
		}

		File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage,
				FileManager.BACKGROUND_IMAGE_BRANDING_NAME));
		// A missing or undecodable branding file returns the background unchanged.
		if (!fileBranding.exists())
		{
			return _bmpBackground;
		}

		Bitmap bmpBranding = BitmapFactory.decodeFile(fileBranding.getAbsolutePath());
		if (bmpBranding == null)
		{
			return _bmpBackground;
		}

		// Canvas needs a mutable bitmap, so a copy is drawn on and the background stays untouched.
		// The branding is stretched over the whole image.
		Bitmap bmpResult = _bmpBackground.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmpResult);
		canvas.drawBitmap(bmpBranding, null, new Rect(0, 0, bmpResult.getWidth(), bmpResult.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		bmpBranding.recycle();
		return bmpResult;
	}

	// ------------------------------------------------------------------
	// URLs und Texte
	// ------------------------------------------------------------------

	/**
	 * URL fuer HttpGet aufbereiten: Leerzeichen, Umlaute und andere unzulaessige Zeichen prozentkodieren
	 * (bereits kodierte %xx bleiben erhalten)
	 */
	public static String convertURL(String _strUrl)
	{
		Logger.enter();
		String strUrl = _strUrl.trim();
		StringBuilder sbUrl = new StringBuilder(strUrl.length());
		for (int i = 0; i < strUrl.length(); i++)
		{
			char c = strUrl.charAt(i);
			// Printable ASCII outside the listed characters is kept, including '%', so existing
			// %xx escapes survive. Space, control characters and non-ASCII are encoded: "ü" gives
			// "%C3%BC".
			if (c > 0x20 && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0)
			{
				sbUrl.append(c);
			}
			else
			{
				int iEnd = i + 1;
				// A surrogate pair is encoded as one code point; a high surrogate at the end is
				// encoded alone.
				if (Character.isHighSurrogate(c) && iEnd < strUrl.length())
				{
					iEnd++;
				}
				try
				{
					for (byte b : strUrl.substring(i, iEnd).getBytes("UTF-8"))
					{
						sbUrl.append('%').append(String.format("%02X", b & 0xFF));
					}
				}
				catch (UnsupportedEncodingException e)
				{
					Logger.e(e.getMessage());
				}
				// This skips the characters just encoded; the loop's i++ moves past them.
				i = iEnd - 1;
			}
		}
		return sbUrl.toString();
	}

	/**
	 * Text (Empfaenger, Verwendungszweck) fuer die Ueberweisungs-URL kodieren
	 */
	public static String convertTextForTransferMoney(String _strText)
	{
		Logger.enter();
		if (_strText == null)
		{
			return "";
		}
		try
		{
			// URLEncoder writes a space as "+". A literal "+" is already "%2B", so the replace
			// affects only spaces: "A B+C" gives "A%20B%2BC".
			return URLEncoder.encode(_strText.trim(), "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.e(e.getMessage());
			return _strText;
		}
	}

	/**
	 * Leerzeichen und Steuerzeichen aus Benutzereingaben (Benutzername, Passwort, PersonID) entfernen
	 */
	public static String removeInvalidChars(String _strText)
	{
		Logger.enter();
		if (_strText == null)
		{
			return null;
		}
		StringBuilder sbText = new StringBuilder(_strText.length());
		for (int i = 0; i < _strText.length(); i++)
		{
			char c = _strText.charAt(i);
			// isSpaceChar also catches spaces such as the no-break space, which isWhitespace
			// misses. The result may be empty.
			if (!Character.isWhitespace(c) && !Character.isSpaceChar(c) && !Character.isISOControl(c))
			{
				sbText.append(c);
			}
		}
		return sbText.toString();
	}

	// ------------------------------------------------------------------
	// Passwoerter
	// ------------------------------------------------------------------

	/**
	 * MD5 des Passworts als Hex (Kleinbuchstaben), fuer Login- und Konto-URLs
	 */
	public static String createMD5Password(String _strPassword)
	{
		Logger.enter();
		// This is the same digest as getOrderMD5Password; the two formats differ only in letter
		// case.
		return md5Hex(_strPassword).toLowerCase(Locale.US);
	}

	/**
	 * MD5 des Passworts als Hex (Grossbuchstaben), PasswordHash der Bestellung (AccountingData)
	 */
	public static String getOrderMD5Password(String _strPassword)
	{
		Logger.enter();
		return md5Hex(_strPassword).toUpperCase(Locale.US);
	}

	private static String md5Hex(String _strText)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The password is hashed as UTF-8 bytes. On failure "" is returned, not an exception.
			byte[] baDigest = md.digest(_strText.getBytes("UTF-8"));
			StringBuilder sbHex = new StringBuilder(baDigest.length * 2);
			for (byte b : baDigest)
			{
				// The 0xFF mask removes sign extension, and %02x keeps leading zeros, so the
				// result is always 32 characters.
				sbHex.append(String.format("%02x", b & 0xFF));
			}
			return sbHex.toString();
		}
		catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
			Logger.e("md5: " + e.getMessage());
			return "";
		}
	}

	// ------------------------------------------------------------------
	// Preise
	// ------------------------------------------------------------------

	/**
	 * Preis mit Komma und zwei Nachkommastellen, z.B. "1,50" bzw. "1,50 €"
	 * @param _dPrice Preis in Euro
	 * @param _bWithCurrency mit Waehrungszeichen
	 */
	public static String createPriceString(double _dPrice, boolean _bWithCurrency)
	{
		Logger.enter();
		// German symbols give a decimal comma and "0.00" always gives two decimals without
		// grouping: 1234.5 gives "1234,50".
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
		String strPrice = df.format(_dPrice);
		return _bWithCurrency ? strPrice + " €" : strPrice;
	}

	// ------------------------------------------------------------------
	// Views / Collections
	// ------------------------------------------------------------------

	/**
	 * Textfarbe eines NumberPickers setzen (Eingabefeld und Auswahlrad)
	 */
	public static void setNumberPickerTextColor(NumberPicker _numberPicker, int _iColor)
	{
		Logger.enter();
		for (int i = 0; i < _numberPicker.getChildCount(); i++)
		{
			View child = _numberPicker.getChildAt(i);
			if (child instanceof EditText)
			{
				((EditText) child).setTextColor(_iColor);
			}
		}

		// From API 29 a public setter exists; below that, the wheel's private paint is set through
		// reflection, and a failure only leaves the wheel's color unchanged.
		if (Build.VERSION.SDK_INT >= 29)
		{
			_numberPicker.setTextColor(_iColor);
		}
		else
		{
			try
			{
				Field fieldPaint = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
				fieldPaint.setAccessible(true);
				((Paint) fieldPaint.get(_numberPicker)).setColor(_iColor);
			}
			catch (Exception e)
			{
				Logger.w("setNumberPickerTextColor: " + e.getMessage());
			}
		}
		// This redraws the wheel with the new color.
		_numberPicker.invalidate();
	}

	/**
	 * Eintraege einer Map aufsteigend nach Wert sortiert (bei gleichem Wert nach Schluessel)
	 */
	public static <K extends Comparable<? super K>, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> _map)
	{
		Logger.enter();
		SortedSet<Map.Entry<K, V>> ssEntries = new TreeSet<Map.Entry<K, V>>(new Comparator<Map.Entry<K, V>>()
		{
			@Override
			public int compare(Map.Entry<K, V> _entry1, Map.Entry<K, V> _entry2)
			{
				// The TreeSet drops entries that compare as 0. Ties are therefore broken by key
				// and then by identity, so every map entry is kept. The set is a snapshot and does
				// not follow later map changes.
				int iResult = _entry1.getValue().compareTo(_entry2.getValue());
				if (iResult == 0)
				{
					iResult = _entry1.getKey().compareTo(_entry2.getKey());
				}
				if (iResult == 0 && _entry1.getKey() != _entry2.getKey())
				{
					// verschiedene Schluessel mit gleichem Namen nicht zusammenfassen
					iResult = Integer.compare(System.identityHashCode(_entry1.getKey()), System.identityHashCode(_entry2.getKey()));
				}
				return iResult;
			}
		});
		ssEntries.addAll(_map.entrySet());
		return ssEntries;
	}
}
