/*
 * Represents one selectable article option with an id, a group id, a price in hundredths, a name
 * and a checked state. It can be built by copying another option, from JSON that may use several
 * key spellings, from a cursor row, or from a Parcel. toJSON writes it back for the server. Prices
 * are kept as integers: JSON decimals are multiplied by 100 and rounded, and toJSON divides them
 * back. writeToParcel and the Parcel constructor share one field order. The nested option list and
 * the option group are never parceled.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleOption implements Parcelable
{

	private long m_lArticleOptionId        = 0;
	private long m_lArticleOptionGroupId   = 0;
	private int                               m_iPriceBrutto            = 0;
	private String                            m_strArticleOptionName    = null;
	private boolean                           m_bChecked                = false;
	private int                               m_iListViewBackgroundId   = 0;
	private ArrayList<ArticleOption>          m_alArticleOptions        = null;
	private ArticleOptionGroup                m_ArticleOptionGroup      = null;

	/**
	 * Copies only id, group id, price, name and checked state. The background id, the nested
	 * option list and the option group stay at their defaults.
	 */
	public ArticleOption(ArticleOption _articleOption){
		super();
		m_lArticleOptionId = _articleOption.getArticleOptionId();
		m_lArticleOptionGroupId = _articleOption.getArticleOptionGroupId();
		m_iPriceBrutto = _articleOption.getPriceBrutto();
		m_strArticleOptionName = _articleOption.getArticleOptionName();
		m_bChecked = _articleOption.isChecked();
	}

	/**
	 * Alias keys are checked in a fixed order, and a later one overwrites an earlier one.
	 * ArticleOptID wins over ArticleOptionID. OptionText wins over Text, which wins over Name.
	 * OptionPriceBrutto wins over Price, which wins over PriceBrutto. A JSONException is printed
	 * and stops parsing, leaving later fields unset.
	 */
	public ArticleOption(JSONObject _jsonOption)
	{
		super();

		try {
			if (_jsonOption.has("ArticleOptionID"))
				m_lArticleOptionId = _jsonOption.getLong("ArticleOptionID");

			if (_jsonOption.has("ArticleOptID"))
				m_lArticleOptionId = _jsonOption.getLong("ArticleOptID");

			if (_jsonOption.has("ArticleOptionGroupID"))
				m_lArticleOptionGroupId = _jsonOption.getLong("ArticleOptionGroupID");

			if (_jsonOption.has("Name"))
				m_strArticleOptionName = _jsonOption.getString("Name");

			if (_jsonOption.has("Text"))
				m_strArticleOptionName = _jsonOption.getString("Text");

			if (_jsonOption.has("OptionText"))
				m_strArticleOptionName = _jsonOption.getString("OptionText");

			if (_jsonOption.has("PriceBrutto")) {
				// Converts a decimal price to hundredths: 2.5 becomes round(250.0) = 250, cast
				// from long to int.
				m_iPriceBrutto =  (int)Math.round(_jsonOption.getDouble("PriceBrutto")*100.0);
			}

			if (_jsonOption.has("Price")) {
				m_iPriceBrutto =  (int)Math.round(_jsonOption.getDouble("Price")*100.0);
			}

			if (_jsonOption.has("OptionPriceBrutto")) {
				m_iPriceBrutto =  (int)Math.round(_jsonOption.getDouble("OptionPriceBrutto")*100.0);
			}

			if (_jsonOption.has("Checked"))
				m_bChecked = _jsonOption.getBoolean("Checked");

			if (_jsonOption.has("BackgroundID"))
				m_iListViewBackgroundId = _jsonOption.getInt("BackgroundID");

			// The nested object is parsed by ArticleOptionGroup's own JSON constructor. The group
			// id field above is not filled from it.
			if(_jsonOption.has("ArticleOptionGroup")) {
				JSONObject voJsonOptionGroup = _jsonOption.getJSONObject("ArticleOptionGroup");
				m_ArticleOptionGroup = new ArticleOptionGroup(voJsonOptionGroup);
			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The cursor must already be on a row. pricebrutto is stored in hundredths, so it is not
	 * scaled, and checked counts as true for any value above 0.
	 */
	public ArticleOption(Cursor _cursor)
	{
		super();
		m_lArticleOptionId = _cursor.getLong(_cursor.getColumnIndex("_id"));
		m_lArticleOptionGroupId = _cursor.getLong(_cursor.getColumnIndex("articleoptiongroupid"));
		m_iPriceBrutto = _cursor.getInt(_cursor.getColumnIndex("pricebrutto"));
		m_strArticleOptionName = _cursor.getString(_cursor.getColumnIndex("articleoptionname"));
		m_bChecked = _cursor.getInt(_cursor.getColumnIndex("checked")) > 0;
	}

	public long getArticleOptionId()
	{
		return m_lArticleOptionId;
	}

	/**
	 * Takes an int and widens it to the long field, so ids above int range cannot be set here.
	 */
	public void setArticleOptionId(int _iArticleOptionId)
	{
		this.m_lArticleOptionId = _iArticleOptionId;
	}

	public long getArticleOptionGroupId()
	{
		return m_lArticleOptionGroupId;
	}

	public void setArticleOptionGroupId(int _iArticleOptionGroupId)
	{
		this.m_lArticleOptionGroupId = _iArticleOptionGroupId;
	}

	public int getPriceBrutto()
	{
		return m_iPriceBrutto;
	}

	public void setPriceBrutto(int _iPriceBrutto)
	{
		this.m_iPriceBrutto = _iPriceBrutto;
	}

	public String getArticleOptionName()
	{
		return m_strArticleOptionName;
	}

	public void setArticleOptionName(String _strArticleOptionName)
	{
		this.m_strArticleOptionName = _strArticleOptionName;
	}

	public boolean isChecked()
	{
		return m_bChecked;
	}

	public void setChecked(boolean _bChecked)
	{
		this.m_bChecked = _bChecked;
	}

	public int getListViewBackgroundId()
	{
		return m_iListViewBackgroundId;
	}

	public void setListViewBackgroundId(int _iListViewBackgroundId)
	{
		this.m_iListViewBackgroundId = _iListViewBackgroundId;
	}

	public ArrayList<ArticleOption> getArticleOptions()
	{
		return m_alArticleOptions;
	}

	public void setArticleOptions(ArrayList<ArticleOption> _alArticleOptions)
	{
		this.m_alArticleOptions = _alArticleOptions;
	}

	public ArticleOptionGroup getArticleOptionGroup() {
		return m_ArticleOptionGroup;
	}

	public void setArticleOptionGroup(ArticleOptionGroup m_ArticleOptionGroup) {
		this.m_ArticleOptionGroup = m_ArticleOptionGroup;
	}

	/**
	 * Uses the keys that the JSON constructor ranks highest, so parsing the result restores id,
	 * price and name. The price is rounded to two decimals: 250 gives 2.5, then 250.0, rounded to
	 * 250, then 2.5. The checked state and group id are not written, and a JSONException makes the
	 * method return null.
	 */
	public JSONObject toJSON(){
		JSONObject jsonoption = null;
		try {
			jsonoption = new JSONObject();
			jsonoption.put("ArticleOptID",m_lArticleOptionId);
			jsonoption.put("OptionPriceBrutto", (double)Math.round(m_iPriceBrutto/100d*100)/100d);
			jsonoption.put("OptionText", m_strArticleOptionName);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonoption = null;
		}
		return jsonoption;
	}

	/**
	 * Reads the six fields in the order writeToParcel writes them. The checked flag comes back
	 * from a single byte, where any nonzero value means true.
	 */
	protected ArticleOption(Parcel in)
	{
		m_lArticleOptionId = in.readLong();
		m_lArticleOptionGroupId = in.readLong();
		m_iPriceBrutto = in.readInt();
		m_strArticleOptionName = in.readString();
		m_bChecked = in.readByte() != 0;
		m_iListViewBackgroundId = in.readInt();
	}

	public static final Creator<ArticleOption>	CREATOR	= new Creator<ArticleOption>()
														{
															@Override
															public ArticleOption createFromParcel(Parcel in)
															{
																return new ArticleOption(in);
															}

															@Override
															public ArticleOption[] newArray(int size)
															{
																return new ArticleOption[size];
															}
														};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_lArticleOptionId);
		dest.writeLong(m_lArticleOptionGroupId);
		dest.writeInt(m_iPriceBrutto);
		dest.writeString(m_strArticleOptionName);
		// Parcel is written with a byte here, 1 for checked and 0 otherwise, matching the nonzero
		// test on the read side.
		dest.writeByte((byte) (m_bChecked ? 1 : 0));
		dest.writeInt(m_iListViewBackgroundId);
	}
}
