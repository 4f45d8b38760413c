package com.Renrivo.android.slitte.data.model;

import java.util.Date;

/**
 * Beschreibt eine Bestellposition
 */
public class OrderItem implements Comparable<OrderItem>
{
    private Date m_OrderDate;
    private String m_strOrderText;
    private String m_strExtraText;
	private String m_strOrderGroupName;

    private float m_fArticlePrice;
    private float m_fRabatt; // Rabatt der Bestellposition

    private int m_iArticleCount;
    private int m_iOrderGroupID;

	/**
	 * Only setIsStackBooking changes this flag. No constructor takes it, so every new item starts
	 * with false.
	 */
	private boolean m_fIsStackBooking = false;

    /**
     * Konstruktor für leeres OrderItem
     */
    public OrderItem()
    {
        // The date and texts stay null here. compareTo throws on such an item until setOrderDate
        // has been called.
        m_iOrderGroupID = 0;
    }

    /**
     * Konstruktor für eine Bestellung
     * @param _OrderDate        Datum und Zeit der Bestellung
     * @param _strOrderText     Text der Bestellposition
     * @param _fArticlePrice    Preis des Artikels
     * @param _iArticleCount    Anzahl des bestellten Artikels
     * @param _fRabatt          Rabatt für die Bestellposition
     * @param _iOrderGroupID    OrderGroupID (Order ID der Kategorie, wenn es eine Tapp Bestellung ist, sonst OrderID oder 0 bei eTickets)
     * @param _strOrderGroupName OrderGroupName  (Kategoriebezeichnung, wenn es eine Tapp Bestellung ist, sonst OrderID oder String-Repräsentation bei eTickets)
     * @param _strExtraText     Zusätzlicher Text für die Bestellung (z.B. Seatplan-Name mit unterliegender Kategorie)
     */
    public OrderItem(Date _OrderDate, String _strOrderText, float _fArticlePrice, int _iArticleCount,
                     float _fRabatt, int _iOrderGroupID, String _strOrderGroupName, String _strExtraText)
    {
        m_OrderDate = _OrderDate;
        m_strOrderText = _strOrderText;
        m_fArticlePrice = _fArticlePrice;
        m_iArticleCount = _iArticleCount;
        m_fRabatt = _fRabatt;
        m_iOrderGroupID = _iOrderGroupID;
        m_strOrderGroupName = _strOrderGroupName;
        m_strExtraText = _strExtraText;
    }

    /**
     * Copyconstructor!
     * @param _orderItem Kopierte Orderitem
     */
    public OrderItem (OrderItem _orderItem)
    {
        // This is a shallow copy. The Date object is shared, so changing it in place affects both
        // items. The stack-booking flag is not taken over, and the copy starts with false.
        m_OrderDate = _orderItem.getOrderDate();
        m_strOrderText = _orderItem.getOrderText();
        m_fArticlePrice = _orderItem.getArticlePrice();
        m_iArticleCount = _orderItem.getArticleCount();
        m_fRabatt = _orderItem.getRabatt();
        m_iOrderGroupID = _orderItem.getOrderGroupID();
        m_strOrderGroupName = _orderItem.getOrderGroupName();
        m_strExtraText = _orderItem.getExtraText();
    }

    public Date getOrderDate()
    {
        return m_OrderDate;
    }

    public void setOrderDate(Date _orderDate)
    {
        m_OrderDate = _orderDate;
    }

    public String getOrderText()
    {
        return m_strOrderText;
    }

    public void setOrderText(String _strOrderText)
    {
        m_strOrderText = _strOrderText;
    }

    public float getArticlePrice()
    {
        return m_fArticlePrice;
    }

    public void setArticlePrice(float _fArticlePrice)
    {
        m_fArticlePrice = _fArticlePrice;
    }

    public int getArticleCount()
    {
        return m_iArticleCount;
    }

    public void setArticleCount(int _iArticleCount)
    {
        m_iArticleCount = _iArticleCount;
    }

    public float getRabatt()
    {
        return m_fRabatt;
    }

    public void setRabatt (float _fRabatt)
    {
        m_fRabatt = _fRabatt;
    }

    public int getOrderGroupID()
    {
        return m_iOrderGroupID;
    }

    public void setOrderGroupID(int _iOrderGroupID)
    {
        m_iOrderGroupID = _iOrderGroupID;
    }

    public String getOrderGroupName()
    {
        return m_strOrderGroupName;
    }

    public void setOrderGroupName(String _strOrderGroupName)
    {
        m_strOrderGroupName = _strOrderGroupName;
    }

    public void setIsStackBooking (boolean _fIsStackBooking)
    {
    	m_fIsStackBooking = _fIsStackBooking;
    }

    public boolean getIsStackBooking ()
    {
    	return m_fIsStackBooking;
    }

    /**
     * Sortiert aufsteigend nach Bestelldatum
     * @param another Anderes OrderItem (auch andere Erweiterungen von Bestellungen (z.B. OrderHistoryListItem))
     * @return -1 wenn sie älter sind, 1, wenn sie neuer sind, 0 bei Gleichheit
     */
    public int compareTo(OrderItem another)
    {
         // Equal dates give 0, so items with the same time keep their relative order in a stable
         // sort such as Collections.sort. A null date on either side throws.
         if (this.m_OrderDate.after(another.getOrderDate())) return 1;
         if (this.m_OrderDate.before(another.getOrderDate())) return -1;
         return 0;
    }

    /**
     * Getter für den Extra Text
     * @return	Extratext der Orderposition
     */
    public String getExtraText() {
        return m_strExtraText;
    }

    /**
     * Setter für den Extra Text
     * @param _strExtraText	Text welcher zusätzlich angezeigt werden soll
     */
    public void setExtraText(String _strExtraText) {
        m_strExtraText = _strExtraText;
    }
}
