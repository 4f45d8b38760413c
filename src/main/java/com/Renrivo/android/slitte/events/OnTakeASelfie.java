package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the user wants to take a selfie.
 *
 */
public class OnTakeASelfie
{
	/**
	 * Constructor of the OnTakeASelfie.
	 */
	public OnTakeASelfie()
	{
		
	}
}
