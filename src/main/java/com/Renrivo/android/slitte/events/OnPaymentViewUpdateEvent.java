package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an payment event comes.
 * 
 *
 */
public class OnPaymentViewUpdateEvent
{
	/**
	 * Defaults to 1, which the no-argument constructor keeps; the int constructor replaces it.
	 */
	private int m_iCancelType = 1;
	
	/**
     * Constructor of the OnPaymentViewUpdateEvent.
     */
	public OnPaymentViewUpdateEvent()
	{
		
	}
	
	/**
	 * Constructor of the OnPaymentViewUpdateEvent.
	 * 
	 * @param CancelType Return, what kind of cancel open.
	 */
	public OnPaymentViewUpdateEvent(int CancelType)
	{
		m_iCancelType = CancelType;
	}
	
	public int getCancelType() {
		return m_iCancelType;
	}
	  
}
