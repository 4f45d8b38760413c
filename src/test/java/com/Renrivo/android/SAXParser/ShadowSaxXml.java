package com.Renrivo.android.SAXParser;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Robolectric has no native Expat behind android.util.Xml.parse (robolectric issue #1996):
 * this shadow parses with the JDK's namespace-aware SAX parser, as Expat does on a device.
 */
@Implements(Xml.class)
public class ShadowSaxXml
{
	@Implementation
	protected static void parse(InputStream _in, Xml.Encoding _encoding, ContentHandler _handler) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness the JDK parser passes empty local names to the handler.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(_handler);
		InputSource source = new InputSource(_in);
		// Xml.Encoding constants use underscores, such as UTF_8, while InputSource expects the
		// hyphenated name, such as "UTF-8".
		source.setEncoding(_encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
