package com.Renrivo.android.slitte.data.model;

import java.io.Serializable;

/**
 * Ein Bild einer News (URL und Originalgroesse aus news_images).
 * Serializable, da News die Bilder mit writeList/readList(list, null) parcelt:
 * ohne ClassLoader findet Parcel nur Serializable-Klassen der App sicher wieder.
 */
public class NewsImage implements Serializable
{
	/**
	 * A fixed id keeps serialized images readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int		m_iWidth;
	private int		m_iHeight;
	private String	m_strURL;

	public NewsImage(int _iWidth, int _iHeight, String _strURL)
	{
		m_iWidth	= _iWidth;
		m_iHeight	= _iHeight;
		m_strURL	= _strURL;
	}

	public String getURL()
	{
		return m_strURL;
	}

	public int getWidth()
	{
		return m_iWidth;
	}

	public int getHeight()
	{
		return m_iHeight;
	}

	/**
	 * Zwei Bilder sind gleich, wenn URL und Groesse gleich sind (News.equalBaseInfos vergleicht die Listen)
	 */
	@Override
	public boolean equals(Object _other)
	{
		if (_other == this)
		{
			return true;
		}
		if (!(_other instanceof NewsImage))
		{
			return false;
		}

		NewsImage image = (NewsImage)_other;

		// Two images with null URLs count as equal when their sizes match.
		return m_iWidth == image.m_iWidth
				&& m_iHeight == image.m_iHeight
				&& (m_strURL == null ? image.m_strURL == null : m_strURL.equals(image.m_strURL));
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal images always hash equally. A null URL
		// contributes 0.
		int iHash = m_strURL == null ? 0 : m_strURL.hashCode();
		iHash = 31 * iHash + m_iWidth;
		iHash = 31 * iHash + m_iHeight;
		return iHash;
	}
}
