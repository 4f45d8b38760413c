/*
 * Mutable pair of month and year. The two-argument constructor takes the month first, and the
 * empty constructor leaves both at 0; no range is checked.
 */
package com.Renrivo.android.slitte.data.model;

public class MonthlistItem {

    private int m_iYear;

    private int m_iMonth;

    public MonthlistItem(int _iMonth, int _iYear) {
        m_iMonth = _iMonth;
        m_iYear = _iYear;
    }

    public MonthlistItem() {
    }

    public int getMonth() {
        return m_iMonth;
    }

    public void setMonth(int _iMonth) {
        m_iMonth = _iMonth;
    }

    public int getYear() {
        return m_iYear;
    }

    public void setYear(int _iYear) {
        m_iYear = _iYear;
    }
}
