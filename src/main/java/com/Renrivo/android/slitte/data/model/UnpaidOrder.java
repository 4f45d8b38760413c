/*
 * Represents an unpaid order with an ID, a table number and its articles. It is Parcelable so it
 * can travel in a Parcel, and Comparable so orders sort by table and then by time. The text
 * helpers build an article summary, an article-count line and a euro total. The parcel constructor
 * must read fields in the exact order writeToParcel writes them.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

public class UnpaidOrder implements Parcelable, Comparable<UnpaidOrder>
{
	private long m_lOrderId = 0;
	private String m_strTablenumber = null;
	private ArrayList<Article> m_alArticles = null;

	public UnpaidOrder( long _lOrderId, String _strTablenumber, ArrayList<Article> _alArticles)
	{
		m_lOrderId = _lOrderId;
		m_strTablenumber = _strTablenumber;
		m_alArticles = _alArticles;
	}
	
	/**
	 * Reads long, string, then typed list, matching writeToParcel; a fresh list is created, so
	 * unparcelled orders never hold a null list.
	 */
	protected UnpaidOrder(Parcel in)
	{
		m_lOrderId = in.readLong();
		m_strTablenumber = in.readString();
		m_alArticles = new ArrayList<Article>();
		in.readTypedList(m_alArticles, Article.CREATOR);
	}

	public static final Creator<UnpaidOrder> CREATOR = new Creator<UnpaidOrder>()
	{
		@Override
		public UnpaidOrder createFromParcel(Parcel in)
		{
			return new UnpaidOrder(in);
		}

		@Override
		public UnpaidOrder[] newArray(int size)
		{
			return new UnpaidOrder[size];
		}
	};


	public long getOrderId()
	{
		return m_lOrderId;
	}
	

	public String getTablenumber()
	{
		return m_strTablenumber;
	}

	public ArrayList<Article> getArticles()
	{
		return m_alArticles;
	}
	
	public void addArticle(Article _article)
	{
		m_alArticles.add(_article);
	}
	
	/**
	 * Uses the first article's order time as the order's time; returns -1 when there are no
	 * articles.
	 */
	public long getTimestamp()
	{
		if (m_alArticles == null || m_alArticles.isEmpty() )
		{
			return -1;
		}
		
		return m_alArticles.get(0).getOrderTime();
	}

	/**
	 * Counts articles by getOrderArticleId rather than by equals, keeping the first object seen as
	 * the key. Then it joins "countx name" entries with ", " in the order returned by
	 * entriesSortedByValues. Example: IDs A, B, A give A→2 and B→1.
	 */
	public String getArticleText()
	{
		String strText = "";
		HashMap<Article, Integer> hmArticleCounts = new HashMap<Article, Integer>();

		if( m_alArticles != null && !m_alArticles.isEmpty() )
		{
			for(Article article : m_alArticles)
			{
				boolean bContains = false;
								
				// Linear scan over existing keys, so grouping costs quadratic time in the article
				// count.
				for(Article mapArticle : hmArticleCounts.keySet())
				{				
					if(mapArticle.getOrderArticleId() == article.getOrderArticleId())
					{
						bContains = true;
						
						Integer iCount = hmArticleCounts.get(mapArticle);
						hmArticleCounts.put(mapArticle, iCount+1);
						break;
					}						
				}
				
				if( !bContains )
				{
					hmArticleCounts.put(article, 1);
				}
			}
			

			
			SortedSet<Map.Entry<Article,Integer>> ssArticleCounts =  StaticMethods.entriesSortedByValues(hmArticleCounts);
			int iCounter = 0;	
			for (Iterator<Map.Entry<Article,Integer>> it = ssArticleCounts.iterator(); it.hasNext();) {
				iCounter++;
				Map.Entry<Article,Integer> entry = (Map.Entry<Article,Integer>) it.next();
				Article article = entry.getKey();
				int iCount = entry.getValue();

				strText += iCount + "x ";
				strText += article.getArticleName();

				// Comparing the counter with the map size leaves the comma off the last entry.
				if( iCounter < hmArticleCounts.size() )
				{
					strText +=", ";
				}
			}
			
			
			
			
		}
		
		
		return strText;
	}

	public int getArticleCount()
	{
		int iArticleCount = 0;

		if (m_alArticles != null)
			iArticleCount = m_alArticles.size();

		return iArticleCount;
	}

	public String getArticleCountText()
	{
		String strText = null;

		int iArticleCount = getArticleCount();
		strText = SlitteApp.getAppContext().getString(R.string.number_article_text, iArticleCount);

		return strText;
	}

	/**
	 * Sums getTotalPrice(true) and divides by 100 for two decimals, so 1250 becomes "12.50 €" (the
	 * separator follows the default locale). Returns null when there are no articles.
	 */
	public String getTotalPriceText()
	{
		String strText = null;

		int iPriceTotal = 0;

		if (m_alArticles != null && !m_alArticles.isEmpty())
		{
			for(Article article : m_alArticles)
			{
				int iPrice = article.getTotalPrice(true);
				iPriceTotal += iPrice;
			}

			strText = String.format("%1.2f", iPriceTotal / 100f) + " \u20ac";
		}

		return strText;
	}

	/**
	 * Numeric table numbers compare by subtraction, so "2" vs "10" gives -8. If either number
	 * fails to parse, plain string comparison is used. Ties fall back to the difference between
	 * the first articles' order times, cast to int, so both orders need at least one article.
	 */
	@Override
	public int compareTo(UnpaidOrder another)
	{
		int iReturnValue = 0;

		try
		{
			int iTablenumber1 = Integer.parseInt(m_strTablenumber);
			int iTablenumber2 = Integer.parseInt(another.getTablenumber());

			iReturnValue = iTablenumber1 - iTablenumber2;
		}
		catch (NumberFormatException e)
		{

			iReturnValue = m_strTablenumber.compareTo(another.getTablenumber());
		}

		if (iReturnValue == 0)
		{
			iReturnValue = (int)(m_alArticles.get(0).getOrderTime() - another.getArticles().get(0).getOrderTime());
		}

		return iReturnValue;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_lOrderId);
		dest.writeString(m_strTablenumber);
		dest.writeTypedList(m_alArticles);
	}

	public void setArticles(ArrayList<Article> articles)
	{
		m_alArticles = articles;
	}

}
