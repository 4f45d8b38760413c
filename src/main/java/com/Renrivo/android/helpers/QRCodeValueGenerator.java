/*
 * Turns LocationID, PersonID and Timestamp into a text value and back. encodeForAccount joins the
 * three public fields with '|', appends their CRC32 in hex, XORs the UTF-16LE bytes with a fixed
 * key through cryptB, and Base64-encodes the result. decodeForAccount reverses these steps,
 * verifies the checksum and writes the parsed values into the same fields.
 */
package com.Renrivo.android.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class QRCodeValueGenerator {

	private static final Charset UNICODE_CHARSET = Charset.forName("UTF-16LE");
	
	private static final int CHECKSUM_LENGTH = 8;

	private static final String PWD = "Tobit913AABETDH%$(!\"§(&/%/%&/&%$&%$/";

	public int LocationID;
	public String PersonID;
	public long Timestamp;

	public QRCodeValueGenerator() {
		LocationID = 0;
		PersonID = null;
		Timestamp = 0;
	}

	public enum DESERILAZIONSTATE {
		OK,
		FAILED,
		CHECKSUMFAILED,
		DATAFAILED
	}

	/**
	 * XORs each byte with the key character at the same index modulo the key length, so applying
	 * it twice with the same key restores the input.
	 */
	public static byte[] cryptB(byte[] data, String pwd) {
		int dlen = data.length;
		int plen = pwd.length();
		byte[] rdat = new byte[dlen];
		for (int i = 0; i < dlen; i++)
			rdat[i] = (byte) (data[i] ^ pwd.charAt(i % plen));
		return rdat;
	}
	
	public DESERILAZIONSTATE decodeForAccount(String _value){
		if(_value != null ){
			
			byte[] bs;
			try{
				bs = Base64.decode(_value, Base64.DEFAULT);	
			} catch(Exception ex){
				ex.printStackTrace();	
				return DESERILAZIONSTATE.DATAFAILED;
			}
			
			//den base64 encodeten string nun wieder entschlüsseln
			byte[] dataUnicode = cryptB(bs, PWD);
					
			String dataString = null;
			try {
				dataString = new String(dataUnicode, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(dataString == null){ 
				return DESERILAZIONSTATE.DATAFAILED;
			}

			//die checksumme abschneiden
			int indexOfStoredChecksum = dataString.lastIndexOf("|")+1;
			if(indexOfStoredChecksum <= 0){
				return DESERILAZIONSTATE.DATAFAILED;
			}
			String storedChecksum = dataString.substring(indexOfStoredChecksum);
			long lCheckSum;
			try{
				// The '#' prefix makes Long.decode read hex, which matches the Long.toHexString
				// output of encodeForAccount; for example, "1a2b" becomes 6699.
				lCheckSum = Long.decode("#"+ storedChecksum);
			} catch(NumberFormatException ex){
				return DESERILAZIONSTATE.DATAFAILED;
			}
			// For "5|p|9|ab" the index is 6, which gives checksum "ab" and data "5|p|9".
			dataString = dataString.substring(0,indexOfStoredChecksum-1);
			
			//checksummen überprüfen
			CRC32 crc = new CRC32();
			crc.update(dataString.getBytes(UNICODE_CHARSET));
			if(lCheckSum != crc.getValue()){
				return DESERILAZIONSTATE.CHECKSUMFAILED;
			}
			 
			// The fields are set one by one, so a bad Timestamp returns DATAFAILED after
			// LocationID and PersonID have already changed.
			String[] data = dataString.split("\\|");
			try{
				LocationID = Integer.valueOf(data[0]);
			} catch(Exception ex){
				ex.printStackTrace();	
				return DESERILAZIONSTATE.DATAFAILED;
			}
			
			PersonID = data[1];
			
			try{
				Timestamp = Long.valueOf(data[2]);
			} catch(Exception ex){
				ex.printStackTrace();	
				return DESERILAZIONSTATE.DATAFAILED;		
			}						
		}		
		
		// A null input also reports OK and leaves the fields untouched.
		return DESERILAZIONSTATE.OK;
		
	}
			
	public String encodeForAccount(){	
		String value = LocationID + "|" + PersonID + "|" + Timestamp;		
		CRC32 crc = new CRC32();
		crc.update(value.getBytes(UNICODE_CHARSET));
		long checksum = crc.getValue();
		String hexChecksum = Long.toHexString(checksum);
		value = value + "|" + hexChecksum;

		return Base64.encodeToString(cryptB(value.getBytes(UNICODE_CHARSET), PWD), Base64.DEFAULT);
		
	}

}
