package com.Renrivo.android.SAXParser;

import java.io.InputStream;

/**
 * Basis der XML-Parser: haelt die zu parsende Eingabe
 */
public abstract class BaseFeedParser
{
	/**
	 * Stored as given. This class neither reads nor closes the stream.
	 */
	protected final InputStream source;

	protected BaseFeedParser(InputStream _source)
	{
		this.source = _source;
	}
}
