/*
 * Holds one article group or article area and can be built from a server JSON object, from a
 * database cursor row, or from a Parcel. The cursor constructor tells a group row from an area row
 * by whether it has an "articleareaid" column, and marks areas with an article area id of -1. Only
 * id, name, sort id, area id, last article id and image id go through the Parcel. writeToParcel
 * and the Parcel constructor must keep the same order. The delete flag, the header, animation,
 * favorite and last-order flags, the special type and the held View are not written, so they come
 * back at their defaults.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleGroup implements Parcelable
{

	private long				m_lId					= 0;
	private String				m_strName				= null;
	private boolean				m_bDeleteFlag			= false;
	private long				m_lSortId				= 0;
	private long				m_lArticleAreaId		= 0;
	private long				m_lLastArticleId		= 0;
	private long				m_lAreaImageId			= 0;
	/**
	 * A View reference kept on the model by callers; it is never parceled, so a rebuilt instance
	 * starts with null here.
	 */
	private View				m_vConvertedView		= null;
	private boolean				m_bIsHeader				= false;
	private boolean				m_bAnimate				= false;
	private boolean				m_bFavoriteAndLastOrderHistory	= false;
    private SpecialType m_eSPecialType                  = SpecialType.NONE;
	private boolean misCollapsAnimated;
	private boolean misExpandanimated;
	private boolean m_bIsFavorite;
	private boolean m_bIsLastOrder;
	public static long ARTICLEGROUP_FAVORITES_ID = -5837;
	/**
	 * Every constructor leaves the type at NONE; ENDOFLIST is only ever set through
	 * setSpecialType.
	 */
	public enum SpecialType{
	    NONE,
        ENDOFLIST
    }

	public ArticleGroup()
	{
		super();
	}

	public ArticleGroup(long _lId)
	{
		super();
		m_lId = _lId;
	}

	/**
	 * Each key is optional, and a missing key leaves that field at its default. A JSONException,
	 * such as a value of the wrong type, is printed and ends parsing, so fields read after the
	 * failing key stay at their defaults. DeleteFlag is a number: 2 becomes true and 0 becomes
	 * false. SortID is read as an int and widened to long.
	 */
	public ArticleGroup(JSONObject _jsonArticleGroup)
	{
		super();
		try {
			if (_jsonArticleGroup.has("ArticleGroupID")) {
				m_lId = _jsonArticleGroup.getLong("ArticleGroupID");
			}
			if (_jsonArticleGroup.has("ArticleGroupName")) {
				m_strName = _jsonArticleGroup.getString("ArticleGroupName");
			}
			if (_jsonArticleGroup.has("DeleteFlag")) {
				m_bDeleteFlag = _jsonArticleGroup.getInt("DeleteFlag") > 0;
			}
			if (_jsonArticleGroup.has("SortID")) {
				m_lSortId = _jsonArticleGroup.getInt("SortID");
			}
			if (_jsonArticleGroup.has("ArticleAreaID")) {
				m_lArticleAreaId = _jsonArticleGroup.getLong("ArticleAreaID");
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A closed cursor returns an object with all defaults. Otherwise the cursor must already be on
	 * a row, and every column named in the chosen branch must exist in the query.
	 */
	public ArticleGroup(Cursor _cursor)
	{
		super();
		if(_cursor.isClosed()){
			return;
		}
		// rows with an article area column are groups, otherwise areas
		if(_cursor.getColumnIndex("articleareaid") != -1){
			m_lId = _cursor.getLong(_cursor.getColumnIndex("_id"));
			m_strName = _cursor.getString(_cursor.getColumnIndex("articlegroupname"));
			m_lSortId = _cursor.getInt(_cursor.getColumnIndex("sortid"));
			m_lLastArticleId = _cursor.getLong(_cursor.getColumnIndex("lastarticleid"));
			m_lArticleAreaId = _cursor.getLong(_cursor.getColumnIndex("articleareaid"));
		} else {
			m_lId = _cursor.getLong(_cursor.getColumnIndex("_id"));
			m_strName = _cursor.getString(_cursor.getColumnIndex("name"));
			m_lAreaImageId = _cursor.getLong(_cursor.getColumnIndex("imageid"));
			// Area rows have no article area, so -1 sets them apart from groups. A JSON group
			// without ArticleAreaID keeps 0 instead.
			m_lArticleAreaId = -1;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * mirrored in the other.
	 */
	protected ArticleGroup(Parcel in)
	{
		m_lId = in.readLong();
		m_strName = in.readString();
		m_lSortId = in.readLong();
		m_lArticleAreaId = in.readLong();
		m_lLastArticleId = in.readLong();
		m_lAreaImageId = in.readLong();
	}

	/**
	 * The Android Parcelable mechanism looks up this static CREATOR field to rebuild instances and
	 * arrays from a Parcel.
	 */
	public static final Creator<ArticleGroup>	CREATOR	= new Creator<ArticleGroup>()
														{
															@Override
															public ArticleGroup createFromParcel(Parcel in)
															{
																return new ArticleGroup(in);
															}

															@Override
															public ArticleGroup[] newArray(int size)
															{
																return new ArticleGroup[size];
															}
														};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Flags are ignored; the six values are written in the order the Parcel constructor reads them
	 * back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_lId);
		dest.writeString(m_strName);
		dest.writeLong(m_lSortId);
		dest.writeLong(m_lArticleAreaId);
		dest.writeLong(m_lLastArticleId);
		dest.writeLong(m_lAreaImageId);
	}

	public boolean hasDeleteFlag()
	{
		return m_bDeleteFlag;
	}

	public long getSortId()
	{
		return m_lSortId;
	}

	public long getLastArticleId()
	{
		return m_lLastArticleId;
	}

	public long getArticleAreaId()
	{
		return m_lArticleAreaId;
	}

	public long getId()
	{
		return m_lId;
	}

	public String getName()
	{
		return m_strName;
	}

	public long getAreaImageId()
	{
		return m_lAreaImageId;
	}

	public void setDeleteFlag(boolean _bFlag)
	{
		m_bDeleteFlag = _bFlag;
	}

	public void setSortId(long _lSortId)
	{
		m_lSortId = _lSortId;
	}

	public void setLastArticleId(long _lLastArticleId)
	{
		m_lLastArticleId = _lLastArticleId;
	}

	public void setArticleAreaId(long _lArticleAreaId)
	{
		m_lArticleAreaId = _lArticleAreaId;
	}

	public void setId(long _lId)
	{
		m_lId = _lId;
	}

	public void setName(String _strName)
	{
		m_strName = _strName;
	}

	public void setAreaImageId(long _lImageId)
	{
		m_lAreaImageId = _lImageId;
	}

	public void setIsHeader(boolean _bIs) {
		m_bIsHeader = _bIs;
	}

	public boolean isHeader() {
		return m_bIsHeader;
	}

	public void setAnimate(boolean _bIs)
	{
		m_bAnimate = _bIs;
	}

	public boolean isAnimate()
	{
		return m_bAnimate;
	}

	public void setFavoriteAndLastOrderHistory(boolean b)
	{
		m_bFavoriteAndLastOrderHistory = b;
	}

	public boolean getFavoriteAndLastOrderHistory()
	{
		return m_bFavoriteAndLastOrderHistory;
	}

	public void setIsFavorites(boolean b) {m_bIsFavorite = b;}
	public boolean isFavorites() { return m_bIsFavorite; }

	public void setIsLastOrder(boolean b) {m_bIsLastOrder = b;}
	public boolean isLastOrder() { return m_bIsLastOrder; }

    public SpecialType getSpecialType() {
        return m_eSPecialType;
    }

    public void setSpecialType(SpecialType _type) {
        m_eSPecialType = _type;
    }

	public View getConvertedView() {
		return m_vConvertedView;
	}

	public void setConvertedView(View _view) {
		m_vConvertedView = _view;
	}

	public void setIsExpandAnimated(boolean _value){
		misExpandanimated = _value;
	}
	public boolean isExpandAnimated(){
		return misExpandanimated;
	}
	public void setIsCollapseAnimated(boolean _value) {
		misCollapsAnimated = _value;
	}
	public boolean isCollapseAnimated(){
		return misCollapsAnimated;
	}
}
