package com.Renrivo.android.slitte;

/**
 * App-weite Aufzählungen; die Ordinalzahlen von eDataTypes, eRequestCodes und PayMethod reisen in Intents und Preferences
 */
public class Globals
{
	/**
	 * Add new values only at the end. Reordering changes the stored ordinals.
	 */
	public enum eDataTypes {None, All, Ticker, Events, Album, Articles, Tabs}

	public enum eLoadingTypes {Unloaded, Loading, Loaded}

	public enum eTKWYOrderTypes {Pickup, Delivery, Service}

	public enum ePlayServiceStatus {DISCONNECTED, CONNECTED, FAILED}

	public enum eRequestCodes {PushRegistration, PushMessage, InterComNoti}

	public enum PayMethod {DEBIT, PAYPAL}
}
