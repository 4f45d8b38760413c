/*
 * Models one group of article options: its id, name, selection type, delete and mandatory flags,
 * and the list of ArticleOption objects in it. A group can be built from a database row, a server
 * JSON object, a Parcel or another group. It can go back out as JSON or a Parcel. The JSON and
 * copy constructors hand each child option to ArticleOption for parsing or copying. The Parcel
 * write and read methods must handle the fields in the same order.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for article option groups
 */
public class ArticleOptionGroup implements Parcelable
{
    //Parcelable
    public static final Parcelable.Creator<ArticleOptionGroup> CREATOR = new Parcelable.Creator<ArticleOptionGroup>()
    {
        // Called by the framework when a group is unparcelled; it hands the Parcel to the
        // protected constructor below.
        @Override
        public ArticleOptionGroup createFromParcel(Parcel _in)
        {
            return new ArticleOptionGroup(_in);
        }

        @Override
        public ArticleOptionGroup[] newArray(int size)
        {
            return new ArticleOptionGroup[size];
        }
    };
    private int m_iArticleOptionGroupId;
    private String m_strArticleOptionGroupName;
    private OptionGroupType m_OptionGroupType;
    private boolean m_bDeleteFlag;
    private boolean m_bMandatoryFlag;

    /**
     * Stays null for groups built from a cursor or the no-arg constructor, and for JSON without a
     * non-empty "Options" array, so callers of getOptions must handle null.
     */
    private ArrayList<ArticleOption> m_alArticleOptions;

    /**
     * Only columns present in the cursor are read, so a narrower query leaves those fields at
     * their defaults. No delete flag column is read, so m_bDeleteFlag stays false and the option
     * list stays null.
     */
    public ArticleOptionGroup(Cursor _cursor)
    {
        Logger.enter();

        int iIndex;

        iIndex = _cursor.getColumnIndex("_id");
        if(iIndex != -1)
        {
            m_iArticleOptionGroupId = _cursor.getInt(iIndex);
        }

        iIndex = _cursor.getColumnIndex("articleoptiongroupname");
        if(iIndex != -1)
        {
            m_strArticleOptionGroupName = _cursor.getString(iIndex);
        }

        iIndex = _cursor.getColumnIndex("optiontype");
        if(iIndex != -1)
        {
            // The stored integer is used as an ordinal, so it must be 0 to 2: for example 2 gives
            // OptionGroupTypeCheckbox. Any other value throws ArrayIndexOutOfBoundsException.
            m_OptionGroupType = OptionGroupType.values()[_cursor.getInt(iIndex)];
        }

        iIndex = _cursor.getColumnIndex("mandatoryflag");
        if(iIndex != -1)
        {
            // Only positive values count as set: 1 gives true, while 0 or -1 give false.
            m_bMandatoryFlag = _cursor.getInt(iIndex) > 0 ? true : false;
        }
    }

    public ArticleOptionGroup(JSONObject _jsonArticleOptionGroup)
    {
        // A JSONException, for example from a key holding a non-numeric value, is only printed.
        // Fields parsed before it keep their values and later ones keep their defaults.
        try
        {
            if(_jsonArticleOptionGroup.has("ArticleOptionGroupID"))
            {
                m_iArticleOptionGroupId = _jsonArticleOptionGroup.getInt("ArticleOptionGroupID");
            }

            if(_jsonArticleOptionGroup.has("ArticleOptionGroupName"))
            {
                m_strArticleOptionGroupName = _jsonArticleOptionGroup.getString("ArticleOptionGroupName");
            }else{
                m_strArticleOptionGroupName = null;
            }

            if(_jsonArticleOptionGroup.has("OptionType"))
            {
                m_OptionGroupType = OptionGroupType.values()[_jsonArticleOptionGroup.getInt("OptionType")];
            }

            if(_jsonArticleOptionGroup.has("DeleteFlag"))
            {
                m_bDeleteFlag = _jsonArticleOptionGroup.getInt("DeleteFlag") > 0 ? true : false;
            }else{
                m_bDeleteFlag = false;
            }

            if(_jsonArticleOptionGroup.has("MandatoryFlag"))
            {
                m_bMandatoryFlag = _jsonArticleOptionGroup.getInt("MandatoryFlag") > 0 ? true : false;
            }else{
                m_bMandatoryFlag = false;
            }

            // A missing key, a JSON null or an empty array all leave m_alArticleOptions null
            // rather than an empty list.
            if(_jsonArticleOptionGroup.has("Options") && !_jsonArticleOptionGroup.isNull("Options"))
            {
                //parse the options and create ArticleOption-objects
                ArticleOption articleOption;
                JSONArray jsonOptions;
                int i;

                //get the array of options
                jsonOptions = _jsonArticleOptionGroup.getJSONArray("Options");

                //get the article options
                if(jsonOptions != null && jsonOptions.length() > 0)
                {
                    m_alArticleOptions = new ArrayList<ArticleOption>();

                    for(i = 0; i < jsonOptions.length(); i++)
                    {
                        articleOption = new ArticleOption(jsonOptions.getJSONObject(i));
                        // Each child is stamped with this group's id, which works only because
                        // "ArticleOptionGroupID" is parsed earlier in this constructor.
                        articleOption.setArticleOptionGroupId(m_iArticleOptionGroupId);

                        //add the article option
                        m_alArticleOptions.add(articleOption);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Enum for option types
     */
    public enum OptionGroupType
    {
        OptionGroupTypeUnknown,
        OptionGroupTypeCombobox,
        OptionGroupTypeCheckbox
    }

    public ArticleOptionGroup()
    {
    }

    public ArrayList<ArticleOption> getOptions()
    {
        return m_alArticleOptions;
    }

    public void setOptions(ArrayList<ArticleOption> _alOptions)
    {
        m_alArticleOptions = _alOptions;
    }

    public int getArticleOptionGroupId()
    {
        return m_iArticleOptionGroupId;
    }

    public void setArticleOptionGroupId(int _iArticleOptionGroupId)
    {
        m_iArticleOptionGroupId = _iArticleOptionGroupId;
    }

    public String getArticleOptionGroupName()
    {
        return m_strArticleOptionGroupName;
    }

    public void setArticleOptionGroupName(String _strName)
    {
        m_strArticleOptionGroupName = _strName;
    }

    public OptionGroupType getOptionGroupType()
    {
        return m_OptionGroupType;
    }

    public void setOptionGroupType(OptionGroupType _OptionGroupType)
    {
        m_OptionGroupType = _OptionGroupType;
    }

    public boolean hasDeleteFlag()
    {
        return m_bDeleteFlag;
    }

    public void setDeleteFlag(boolean _bDeleteFlag)
    {
        this.m_bDeleteFlag = _bDeleteFlag;
    }

    public boolean getMandatoryFlag()
    {
        return m_bMandatoryFlag;
    }

    public void setMandatoryFlag(boolean _bMandatoryFlag)
    {
        this.m_bMandatoryFlag = _bMandatoryFlag;
    }

    /**
     * Serialises only the id, name, type ordinal and mandatory flag; the delete flag and the
     * options are not included. When the type is null, a null value is put, which org.json treats
     * as removing "OptionType", so the key is left out.
     */
    public JSONObject toJSON()
    {
        JSONObject jsonThis = null;

        try
        {
            jsonThis = new JSONObject();
            jsonThis.put("ArticleOptionGroupID", m_iArticleOptionGroupId);
            jsonThis.put("ArticleOptionGroupName", m_strArticleOptionGroupName);
            jsonThis.put("OptionType", m_OptionGroupType != null ? m_OptionGroupType.ordinal() : null);
            jsonThis.put("MandatoryFlag", m_bMandatoryFlag ? 1 : 0);
        } catch (JSONException e)
        {
            e.printStackTrace();
            jsonThis = null;
        }

        return jsonThis;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here is the read order in the Parcel constructor; adding or moving a
        // field means changing both.
        dest.writeTypedList(m_alArticleOptions);
        dest.writeInt(m_iArticleOptionGroupId);
        dest.writeString(m_strArticleOptionGroupName);
        // -1 marks a null type, because a valid ordinal is never negative; the reader maps any
        // negative value back to null.
        dest.writeInt(m_OptionGroupType != null ? m_OptionGroupType.ordinal() : -1);
        dest.writeByte((byte) (m_bDeleteFlag ? 1 : 0));
        dest.writeByte((byte) (m_bMandatoryFlag ? 1 : 0));
    }

    //Parcelable
    protected ArticleOptionGroup(Parcel in)
    {
        // readTypedList fills the list it is given, so a fresh list is created first.
        m_alArticleOptions = new ArrayList<ArticleOption>();
        in.readTypedList(m_alArticleOptions, ArticleOption.CREATOR);
        m_iArticleOptionGroupId = in.readInt();
        m_strArticleOptionGroupName = in.readString();
        int iOptionType = in.readInt();
        m_OptionGroupType = iOptionType >= 0 ? OptionGroupType.values()[iOptionType] : null;
        m_bDeleteFlag = in.readByte() != 0;
        m_bMandatoryFlag = in.readByte() != 0;
    }

    /**
     * Makes a deep copy: each option is duplicated through ArticleOption's copy constructor, so
     * changing the copy's options leaves the source alone. The copy always has a non-null list,
     * which is empty when the source list was null.
     */
    public ArticleOptionGroup(ArticleOptionGroup _optionGroup)
    {
        m_iArticleOptionGroupId = _optionGroup.getArticleOptionGroupId();
        m_strArticleOptionGroupName = _optionGroup.getArticleOptionGroupName();
        m_OptionGroupType = _optionGroup.getOptionGroupType();
        m_bDeleteFlag = _optionGroup.m_bDeleteFlag;
        m_bMandatoryFlag = _optionGroup.getMandatoryFlag();

        m_alArticleOptions = new ArrayList<>();

        //groups without options have no option list
        if(_optionGroup.getOptions() != null)
        {
            for(ArticleOption option: _optionGroup.getOptions())
            {
                m_alArticleOptions.add(new ArticleOption(option));
            }
        }
    }
}
