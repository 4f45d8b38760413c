package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Beschreibt einen Eintrag der Liste für verschiedene Zeiten
 * innerhalb des gleichen Tages
 */
public class OrderAtSameDayItem implements Comparable<OrderAtSameDayItem>
{
    private Date m_orderTime;
    private ArrayList<OrderAtSameTimeItem> m_alAllOrdersOfTheDay;

    /**
     * Konstruktor für ein Listenobjekt für verschiedene Zeiten innerhalb des gleichen Tages
     * @param _date                     Datum der Bestellung
     * @param _allOrdersForTheDay       ArrayList mit allen Bestellungen des Tages
     */
    public OrderAtSameDayItem (Date _date, ArrayList<OrderAtSameTimeItem> _allOrdersForTheDay)
    {
        Logger.enter();
        // Keeps the caller's list itself, not a copy, so changes on either side are shared.
        m_orderTime = _date;
        m_alAllOrdersOfTheDay = _allOrdersForTheDay;
    }

    /**
     * Konstruktor für ein Listenobjekt für verschiedene Zeiten innerhalb des gleichen Tages
     * @param _date                     Datum der Bestellung
     */
    public OrderAtSameDayItem (Date _date)
    {
        Logger.enter();
        m_orderTime = _date;
        // Starts with an empty list, which can be filled through getAllOrdersOfTheDay.
        m_alAllOrdersOfTheDay = new ArrayList<OrderAtSameTimeItem>();
    }

    public Date getOrderTime()
    {
        return m_orderTime;
    }

    public void setOrderTime(Date m_orderTime)
    {
        this.m_orderTime = m_orderTime;
    }

    public ArrayList<OrderAtSameTimeItem> getAllOrdersOfTheDay()
    {
        return m_alAllOrdersOfTheDay;
    }

    public void setM_alAllOrdersOfTheDay(ArrayList<OrderAtSameTimeItem> _alAllOrdersOfTheDay)
    {
        m_alAllOrdersOfTheDay = _alAllOrdersOfTheDay;
    }

    /**
     * Sorting Methode
     * @param another Anderes Objekt
     * @return -1 wenn sie neuer sind, 1, wenn sie älter sind, 0 bei Gleichheit
     */
    public int compareTo(OrderAtSameDayItem another)
    {
        Logger.enter();
        // Sorts the newest day first, the opposite of OrderAtSameTimeItem. A null order time on
        // either side throws.
        if (this.m_orderTime.after(another.getOrderTime())) return -1;
        if (this.m_orderTime.before(another.getOrderTime())) return 1;
        return 0;
    }
}
