/*
 * Encodes an account value from a location id, person id and timestamp, decodes it into a fresh
 * generator and expects OK with the same three fields. Changing one character of the value must
 * then give CHECKSUMFAILED.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeValueGeneratorTest
{
	@Test
	public void accountValueRoundTripsAndATamperedValueIsRefused()
	{
		QRCodeValueGenerator generator = new QRCodeValueGenerator();
		generator.LocationID = 1514;
		generator.PersonID = "1514-0002";
		generator.Timestamp = 1717300000L;
		String strValue = generator.encodeForAccount();

		QRCodeValueGenerator decoded = new QRCodeValueGenerator();
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, decoded.decodeForAccount(strValue));
		assertEquals(1514, decoded.LocationID);
		assertEquals("1514-0002", decoded.PersonID);
		assertEquals(1717300000L, decoded.Timestamp);

		// one character of the data part changed: the checksum no longer matches
		char c = strValue.charAt(4);
		// Character 4 becomes 'A', or 'B' when it already is 'A', so the value differs in exactly
		// one place.
		String strTampered = strValue.substring(0, 4) + (c == 'A' ? 'B' : 'A') + strValue.substring(5);
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.CHECKSUMFAILED, new QRCodeValueGenerator().decodeForAccount(strTampered));
	}
}
