package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Beschreibt einen Eintrag der Liste für gleiche Zeiten
 */
public class OrderAtSameTimeItem implements Comparable<OrderAtSameTimeItem>
{
    private Date m_orderTime;
    private ArrayList<OrderItem> m_alAllOrders;

    /**
     * Konstruktor für ein Listenobjekt, welches alle Bestellungen mit gleicher Zeit hat
     * @param _date             Datum, wann die Bestellung stattfand
     * @param _alAllOrders      Liste mit allen Bestellungen, welche zu _date stattfanden
     */
    public OrderAtSameTimeItem (Date _date, ArrayList<OrderItem> _alAllOrders)
    {
        Logger.enter();
        m_orderTime = _date;
        // Keeps the caller's list itself, not a copy.
        m_alAllOrders = _alAllOrders;
    }

    /**
     * Konstruktor für ein Listenobjekt, welches alle Bestellungen mit gleicher Zeit hat
     * @param _date             Datum, wann die Bestellung stattfand
     */
    public OrderAtSameTimeItem (Date _date)
    {
        Logger.enter();
        m_orderTime = _date;
        // Starts empty and can be filled through getAllOrders.
        m_alAllOrders = new ArrayList<OrderItem>();
    }

    // Getter und Setter:

    public Date getOrderTime()
    {
        return m_orderTime;
    }

    public void setOrderTime(Date _orderTime)
    {
        m_orderTime = _orderTime;
    }

    public ArrayList<OrderItem> getAllOrders()
    {
        return m_alAllOrders;
    }

    public void setAllOrders(ArrayList<OrderItem> _alAllOrders)
    {
        m_alAllOrders = _alAllOrders;
    }

    /**
     * Sorting Methode
     * @param another Anderes Objekt
     * @return -1 wenn sie älter sind, 1, wenn sie neuer sind, 0 bei Gleichheit
     */
    public int compareTo(OrderAtSameTimeItem another)
    {
        Logger.enter();
        // Sorts the oldest time first, the opposite of OrderAtSameDayItem. Times within a day
        // therefore run ascending while days run descending. A null order time throws.
        if (this.m_orderTime.after(another.getOrderTime())) return 1;
        if (this.m_orderTime.before(another.getOrderTime())) return -1;
        return 0;
    }
}
