/*
 * Holds one booked line from a JSON response along with a local pay count: how many of the booked
 * articles are chosen for payment. setPayCountMax, increasePayCount and decrementPayCount keep
 * that count between 0 and the article count. toJSON sends the pay count instead of the booked
 * count. The pay count is not read from JSON but does travel through a Parcel.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking implements Parcelable
{
    private String m_strArticleNoFull = null;
    private int m_iArticleCount = 0;
    private int m_iGutscheinRabattFlag = 0;
    private String m_strBookingText = null;
    private int m_iAmountCent = 0;
    private int m_iEPreisCent = 0;
    /**
     * Starts at 0 for every JSON-built booking and is only changed by the pay-count methods below.
     */
    private int m_iPayCount = 0;


    /**
     * Defined booking object
     *
     * @param _jsonBooking
     */
    public Booking(JSONObject _jsonBooking)
    {
        // Keys that are missing keep the field defaults above. A JSONException stops parsing at
        // the key that fails, so every key after it keeps its default as well.
        try
        {
            if (_jsonBooking.has("ArticleNoFull"))
            {
                m_strArticleNoFull = _jsonBooking.getString("ArticleNoFull");
            }

            if (_jsonBooking.has("ArticleCount"))
            {
                m_iArticleCount = _jsonBooking.getInt("ArticleCount");
            }

            if (_jsonBooking.has("GutscheinRabattFlag"))
            {
                m_iGutscheinRabattFlag = _jsonBooking.getInt("GutscheinRabattFlag");
            }

            // Only this key is checked for JSON null, so a null "BookingText" leaves the field
            // null rather than storing the text "null".
            if (_jsonBooking.has("BookingText") && !_jsonBooking.isNull("BookingText"))
            {
                m_strBookingText = _jsonBooking.getString("BookingText");
            }

            if (_jsonBooking.has("AmountCent"))
            {
                m_iAmountCent = _jsonBooking.getInt("AmountCent");
            }

            if (_jsonBooking.has("EPreisCent"))
            {
                m_iEPreisCent = _jsonBooking.getInt("EPreisCent");
            }

        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getArticleCount()
    {
        return m_iArticleCount;
    }

    public void setArticleCount(int _iCount)
    {
        m_iArticleCount = _iCount;
    }

    public int getGutscheinRabattFlag()
    {
        return m_iGutscheinRabattFlag;
    }

    public String getBookingText()
    {
        return m_strBookingText;
    }

    public int getAmountCent()
    {
        return m_iAmountCent;
    }

    public int getEPreisCent()
    {
        return m_iEPreisCent;
    }

    public int getPayCount()
    {
        return m_iPayCount;
    }

    /**
     * true selects every booked article: with ArticleCount 3 the pay count becomes 3. false resets
     * it to 0.
     */
    public void setPayCountMax(boolean _bMax)
    {
        if(_bMax)
        {
            m_iPayCount = m_iArticleCount;
        }else{
            m_iPayCount = 0;
        }
    }

    /**
     * Increases the pay count when not maximum
     * @return returns true when pay count was increased
     */
    public boolean increasePayCount()
    {
        boolean bIncreased = false;

        // With ArticleCount 2 and pay count 2 nothing changes and false is returned; with pay
        // count 1 it becomes 2 and true is returned.
        if(m_iPayCount < m_iArticleCount)
        {
            m_iPayCount++;
            bIncreased = true;
        }

        return bIncreased;
    }

    /**
     * Decreases the pay count by 1 when > 0
     * @return returns true when paycount was decremented
     */
    public boolean decrementPayCount()
    {
        boolean bDecremented = false;

        if(m_iPayCount > 0)
        {
            m_iPayCount--;
            bDecremented = true;
        }

        return bDecremented;
    }

    public JSONObject toJSON()
    {
        Logger.enter();

        JSONObject jsonThis = new JSONObject();

        try
        {
            // The server gets the pay count under "ArticleCount": a booking of 3 articles with 1
            // selected sends 1. The full article number goes out under the shorter key
            // "ArticleNo".
            jsonThis.put("ArticleCount", m_iPayCount);
            jsonThis.put("ArticleNo", m_strArticleNoFull);
            jsonThis.put("EPreisCent", m_iEPreisCent);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        return jsonThis;
    }

    //Parcelable
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>()
    {
        @Override
        public Booking createFromParcel(Parcel _in)
        {
            return new Booking(_in);
        }

        @Override
        public Booking[] newArray(int size)
        {
            return new Booking[size];
        }
    };

    protected Booking(Parcel in)
    {
        // Reads fields in exactly the order writeToParcel writes them, including m_iPayCount, so a
        // selection survives being parcelled.
        m_strArticleNoFull = in.readString();
        m_iArticleCount = in.readInt();
        m_iGutscheinRabattFlag = in.readInt();
        m_strBookingText = in.readString();
        m_iAmountCent = in.readInt();
        m_iEPreisCent = in.readInt();
        m_iPayCount = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_strArticleNoFull);
        dest.writeInt(m_iArticleCount);
        dest.writeInt(m_iGutscheinRabattFlag);
        dest.writeString(m_strBookingText);
        dest.writeInt(m_iAmountCent);
        dest.writeInt(m_iEPreisCent);
        dest.writeInt(m_iPayCount);
    }
}
