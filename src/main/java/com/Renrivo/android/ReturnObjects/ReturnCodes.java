package com.Renrivo.android.ReturnObjects;

/**
 *	<b>ReturnCodes</b><br><br>
 * <u>Basis Codes:</u><br>
 * <table>
 * 		<tr><td>0</td><td>OK (kein Fehler)</td></tr>
 * 		<tr><td>101000</td><td>NullPointer Exception</td></tr>
 * 		<tr><td>102000</td><td>Empty File found</td></tr>
 * 		<tr><td>103000</td><td>Error: Conversion Exception</td></tr>
 * 		<tr><td>104000</td><td>Null Value</td></tr>
 * 		<tr><td>105000</td><td>Stop Application</td></tr>
 * 		<tr><td>106000</td><td>Invalid value</td></tr>
 * 		<tr><td>111000</td><td>XML: Element kann nicht geparst werden</td></tr>
 * 		<tr><td>112000</td><td>XML: Tag wurde nicht gefunden</td></tr>
 * 		<tr><td>121000</td><td>NO INTERNET CONNECTION</td></tr>
 * 		<tr><td>122000</td><td>Verbindung ist keine HTTP Verbindung</td></tr>
 * 		<tr><td>123000</td><td>Error: Could not connect to the Server (Connection refused...)</td></tr>
 * 		<tr><td>124000</td><td>HTTP Error 404: File not found</td></tr>
 * 		<tr><td>125000</td><td>HTTP Client Protocol Exception</td></tr>
 * 		<tr><td>131000</td><td>DB Fehler (SQLException)</td></tr>
 * 		<tr><td>132000</td><td>Datenbank ist nicht geoeffnet</td></tr>
 * 		<tr><td>133000</td><td>Fehler bei Datenbankzugriff</td></tr>
 * 		<tr><td>134000</td><td>Der Wert existiert nicht in Datenbank</td></tr>
 * 		<tr><td>141000</td><td>IOException (unbestimmt)</td></tr>
 * 		<tr><td>142000</td><td>Keine Schreibrechte auf der SD Karte</td></tr>
 * 		<tr><td>143000</td><td>Keine Leserechte auf der SD Karte</td></tr>
 * 		<tr><td>666000</td><td>Unbekannter Fehler</td></tr>
 * </table>
 * 
 */
public class ReturnCodes {
	/**
	 * The only code for which RO.ok becomes true.
	 */
	public static final int OK 						= 0;			// kein Error
    /**
     * Every code below is a multiple of this offset. base() keeps the multiple and discards the
     * remainder, the low three digits.
     */
    public static final int RETURN_CODES_OFFSET		= 1000;			// Ein returncode muss duch RETURN_CODES_OFFSET teilbar sein
    public static final int STOP_APPLICATION 		= 105000;		// Flag um anzuzeigen das die Gesamte Anwendung geschlossen werden soll
    
    public static final int NULL_VALUE				= 104000;		// Value auf der Nullpointer entstand
    public static final int VALUE_NOT_ALLOWED		= 106000;		// Value ist nicht zulaessig, bspw. Negatives Alter

    
    // 100000 Diese Codes sind fuer NullPointer Exceptions.
    public static final int NULL_POINTER_EXCEPTION 	= 101000;	// NULL POINTER EXCEPTION
    public static final int EMPTY_FILE 				= 102000;	// Die Datei ist Leer
    public static final int CONVERSION_EXCEPTION 	= 103000;	// Conversion Exception
    
    
    // 110000 Diese Codes sind fuer XML Parser Fehler
    // Element kann nicht geparsed werden?
    public static final int XML_COULD_NOT_PARSE 	= 111000; // XML_EXCEPTION
    // Element wurde nicht gefunden
    public static final int XML_TAG_NOT_FOUND 		= 112000; // XML_TAG_NOT_FOUND
    
    
    // Uebertragungs Codes
    // 120000 Diese Codes sind fuer Uebertragungen gedacht
 	public static final int NET_NO_INTERNET_CONNECTION 		= 121000; //keine Verbindung
    public static final int NET_NOT_AN_HTTP_CONNECTION 		= 122000; //Verbindung ist keine HTTP Verbindung 
    public static final int NET_COULD_NOT_CONNECT 	= 123000; // Could not connect to the Server (Connection refused...)
    public static final int NET_FILE_NOT_FOUND_404 	= 124000;
    public static final int NET_CLIENT_PROTOCOL_EX 	= 125000;
 	
 	
 	// DB Fehler, 130000 DBCodes
 	public static final int DB_SQL_EXCEPTION 		= 131000; // DBERROR
    public static final int DB_NOT_OPEN				= 132000; // Datenbank ist nicht offen
    public static final int DB_ACCESS				= 133000;
    public static final int DB_NO_SUCH_VALUE		= 134000; // Der Wert existiert nicht in Datenbank
    
    
 	// IO Codes, Fehler beim Lesen oder Schreiben
 	public static final int IO_EXCEPTION 			= 141000;  		// Fehler IOException (unbestimmt)
    public static final int IO_SDCARD_NO_WRITE		= 142000;		// Keine Schreibrechte auf der SD Karte
    public static final int IO_SDCARD_NO_READ 		= 143000;		// Keine Leserechte auf der SD Karte
    
    
 	
    
 	/**
 	 * Lies outside the 101000-143000 groups, so a base() check against those groups never matches
 	 * it.
 	 */
 	public static final int UNKNOWN_ERR 			= 666000; // Unbekannter Fehler

 	
 	
 	// kann phasenweise auf ok getestet werden:
	public static int base(int _nReturnCode) { return _nReturnCode / RETURN_CODES_OFFSET * RETURN_CODES_OFFSET; }
	

 	
}
