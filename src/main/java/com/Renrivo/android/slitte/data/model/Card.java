/*
 * Holds a card holder's id, names and money values, which are parsed from JSON and converted to
 * cents. A caller may also attach a table number and a header flag. Cards sort by table number.
 * They can be passed between components as a Parcel, whose write and read methods use the same
 * field order.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to store a card
 */
public class Card implements Parcelable, Comparable<Card>
{
    private String m_strPersonId = null;
    private String m_strFirstName = null;
    private String m_strLastName = null;
    private int m_iDispo = 0;
    private int m_iAccountBalance = 0;

    /**
     * Neither field comes from JSON; both are set through the setters and are kept in the Parcel.
     */
    private String m_strTablenumber = null;
    private boolean m_bHeader = false;

    public Card(JSONObject _jsonCard)
    {
        try
        {
            // isNull is true both for a missing key and for a JSON null, so either case leaves the
            // field null.
            if (!_jsonCard.isNull("CardID"))
            {
                m_strPersonId = _jsonCard.getString("CardID");
            }

            if (!_jsonCard.isNull("Firstname"))
            {
                m_strFirstName = _jsonCard.getString("Firstname");
            }

            if (!_jsonCard.isNull("Lastname"))
            {
                m_strLastName = _jsonCard.getString("Lastname");
            }

            if(_jsonCard.has("Dispo"))
            {
                // The decimal amount is turned into whole cents with rounding: 12.5 gives 1250,
                // and 2.994 gives 299.4 which rounds to 299.
                m_iDispo = (int)Math.round(_jsonCard.getDouble("Dispo") * 100);
            }

            if(_jsonCard.has("AccountBalance"))
            {
                m_iAccountBalance = (int)Math.round(_jsonCard.getDouble("AccountBalance") * 100);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getPersonId()
    {
        return m_strPersonId;
    }

    public String getFirstName()
    {
        return m_strFirstName;
    }

    public String getLastName()
    {
        return m_strLastName;
    }

    public int getDispo()
    {
        return m_iDispo;
    }

    public int getAccountBalance()
    {
        return m_iAccountBalance;
    }

    /**
     * Adds the balance and the dispo, both in cents. For example, a balance of -500 and a dispo of
     * 2000 give 1500 cents available.
     */
    public int getAmountAvailable()
    {
        return m_iAccountBalance + m_iDispo;
    }

    public void setTablenumber(String _strTablenumber)
    {
        m_strTablenumber = _strTablenumber;
    }

    public String getTablenumber()
    {
        return m_strTablenumber;
    }

    public void setHeader(boolean _bHeader)
    {
        m_bHeader = _bHeader;
    }

    public boolean isHeader()
    {
        return m_bHeader;
    }

    /**
     * Compares an object with this card model
     * @param another
     * @return
     */
    @Override
    public int compareTo(Card another)
    {
        // Both table numbers must be set before cards are compared. If both parse as integers,
        // they are compared as numbers: "9" against "10" gives -1. If either one does not parse,
        // plain string order is used instead: "9" against "10A" compares '9' with '1' and gives a
        // positive result.
        int iReturn = -1;

        int iTablenumber1, iTablenumber2;
        try
        {
            iTablenumber1 = Integer.parseInt(m_strTablenumber);
            iTablenumber2 = Integer.parseInt(another.getTablenumber());
            iReturn = iTablenumber1 - iTablenumber2;
        }catch(NumberFormatException e)
        {
            //one or both are not a number
            iReturn = m_strTablenumber.compareTo(another.getTablenumber());
        }

        return iReturn;
    }

    //Parcelable
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>()
    {
        @Override
        public Card createFromParcel(Parcel _in)
        {
            return new Card(_in);
        }

        @Override
        public Card[] newArray(int size)
        {
            return new Card[size];
        }
    };

    /**
     * Field order must match writeToParcel; the header flag is stored as one byte, with 0 meaning
     * false.
     */
    protected Card(Parcel in)
    {
        m_strPersonId = in.readString();
        m_strFirstName = in.readString();
        m_strLastName = in.readString();
        m_iDispo = in.readInt();
        m_iAccountBalance = in.readInt();
        m_strTablenumber = in.readString();
        m_bHeader = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_strPersonId);
        dest.writeString(m_strFirstName);
        dest.writeString(m_strLastName);
        dest.writeInt(m_iDispo);
        dest.writeInt(m_iAccountBalance);
        dest.writeString(m_strTablenumber);
        dest.writeByte((byte) (m_bHeader ? 1 : 0));
    }
}
