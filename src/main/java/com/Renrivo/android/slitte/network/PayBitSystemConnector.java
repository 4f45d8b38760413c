/*
 * Singleton gateway that turns app state (preferences, OrderArticleResManager and its own delivery
 * fields) into HTTP requests against the account, payment and order web services. It maps the
 * replies back into shared managers, EventBus events and dialogs. sendOrderRequest,
 * tkwyCancelOrder and tkwyCancelOrderFromTicker queue their work on TaskExecutor and return at
 * once; the other request methods run the HTTP call on the calling thread. Dialogs and activity
 * finishing are handed to the activity's UI thread. The instance fields carry the delivery flow
 * between calls: place, time, service type, extra charge, cancel type, last applied address, one
 * shared dialog and a busy flag.
 */
package com.Renrivo.android.slitte.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.SAXParser.AndroidSaxFeedParser;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IUnpaidArticleListChange;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.Card;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Place;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.data.model.UnpaidOrder;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnAddressFoundEvent;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.events.OnArticleAmountErrorEvent;
import com.Renrivo.android.slitte.events.OnDeliveryAddressValidationEvent;
import com.Renrivo.android.slitte.events.OnDeliveryChangeVisibilityEvent;
import com.Renrivo.android.slitte.events.OnDoNewOrderEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnLinkedAccountsEvent;
import com.Renrivo.android.slitte.events.OnMinOrderAmountEvent;
import com.Renrivo.android.slitte.events.OnOrderServiceStartSelectionEvent;
import com.Renrivo.android.slitte.events.OnRemoveCardEvent;
import com.Renrivo.android.slitte.events.OnSendOrderCompleteEvent;
import com.Renrivo.android.slitte.events.OnStartTimerEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.events.OnTKWYButtonTimeUpDateEvent;
import com.Renrivo.android.slitte.events.OnTKWYChangeVisibilityEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.data.AccountingData;
import com.Renrivo.android.slitte.network.data.RespData;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.network.data.TerminalProfileData;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON calls here go through the inherited sendRequest, sendPayBitSystemRequest,
 * getRequestData and getPayBitSystemRequestData helpers. The account login and the open-order
 * check build their own Apache HttpClient requests instead.
 */
public class PayBitSystemConnector extends PayBitSystemInterface
{
	// static
	private static PayBitSystemConnector m_Instance = null;

	/**
	 * Place id chosen in the delivery flow. It is set by setTKWYPlaceId and
	 * tkwySetDeliveryAddress, and addPickUpTimes sends it as PlaceID and reports it in its final
	 * progress event.
	 */
	private int m_iTKWYPlaceId = 0;
	/**
	 * Extra charge taken from Place.getExtraChargeValue. addPickUpTimes reports it in
	 * OnStopProgressBarEvent once the times have loaded.
	 */
	private int m_iTKWYExtraCharge = 0;
	/**
	 * Time the user chose. sendOrderRequest treats a non-null value, or a place id of 5 or 6, as
	 * the signal to confirm the reservation instead of creating or updating one.
	 */
	private TKWYTime m_TKWYTime = null;
	private boolean m_bTKWYUpdateGPSPosition = false;
	/**
	 * Delivery service type, sent as Type. tkwySetDeliveryAddress sets it to 2 after an accepted
	 * address, and sendOrderRequest adds LocationID only for type 2.
	 */
	private int m_iDeliverserviceType = 0;
	/**
	 * When true, tkwySetDeliveryAddress runs even without a network connection. It also keeps the
	 * address and shows no dialog when the server rejects it.
	 */
	private boolean m_bTKWYAddressFromGPS = false;
	/**
	 * Starts true and is only exposed through setTKWYGPSUpdateOn and isTKWYGPSUpdateOn.
	 */
	private boolean m_bTKWYGPSUpdateOn = true;
	/**
	 * Cancel type sent with cancel requests. A value of 0 also makes tkwyCancelOrder clear the
	 * local order data at once and, on success, ask for a new order instead of reloading times.
	 */
	private int m_iTKWYCancelType = 0;
	/**
	 * The single dialog this class shows at a time. Methods check it before showing another so
	 * that messages do not stack. It is written from UI-thread runnables and from timer threads.
	 */
	private Dialog m_dOneDialog = null;
	/**
	 * Last address whose reply was applied. tkwySetDeliveryAddress compares a new address to it,
	 * ignoring case, to skip resending the same address in TKWY mode.
	 */
	private TKWYAddress m_tkwyAddressOld = null;
	/**
	 * Busy flag. tkwySetDeliveryAddress and tkwyCancelOrder do nothing while it is set.
	 * sendOrderRequest sets it and clears it at the end of its task; tkwySetDeliveryAddress clears
	 * it with a 300 ms timer.
	 */
	private boolean m_bInUse = false;


	/**
	 * Konstruktor.
	 */
	public PayBitSystemConnector()
	{
		// The constructor is public, so getInstance does not prevent other instances. Each
		// instance would have its own dialog, busy flag and delivery state.
		Logger.enter();
	}


	/**
	 * Gibt nur eine Instanz der Klasse zurück.
	 *
	 * @return Eine Instanz der Klasse
	 */
	public static PayBitSystemConnector getInstance()
	{
		// The instance is created on the first call and returned on every later call, so the
		// delivery fields persist across screens.
		if (m_Instance == null)
		{
			m_Instance = new PayBitSystemConnector();
		}
		return m_Instance;
	}


	/**
	 * Holt sich die PersonDaten.
	 *
	 * @param _strRFId        String der RFId
	 * @param _bShowMessages  Wird nicht ausgewertet.
	 * @return PersonData
	 */
	public PersonData getPersonData(String _strRFId, boolean _bShowMessages)
	{
		// Sends GetPersonData keyed by the card id and builds PersonData only for status 1000. An
		// empty id, a null reply, any other status or a JSONException all yield null.
		Logger.enter();
		PersonData personData = null;

		if (!TextUtils.isEmpty(_strRFId))
		{
			try
			{
				String strProfileId = null;
				JSONObject jsonRequest = new JSONObject();

				jsonRequest.put("CardID", _strRFId);
				jsonRequest.put("RequestTypeID", 4);
				jsonRequest.put("IncludeFacebookData", 0);
				TerminalProfileData terminalProfileData = SlitteApp.getTerminalProfileData();

				if (terminalProfileData != null)
				{
					strProfileId = terminalProfileData.getTerminalProfileId();
				}

				// ReqData carries the terminal profile id, which is null when no profile is
				// loaded, and no person id.
				jsonRequest.put("ReqData", getPayBitSystemRequestData(strProfileId, null));
				JSONObject jsonResponse = sendPayBitSystemRequest("GetPersonData", jsonRequest);

				if (jsonResponse != null)
				{
					RespData respData = new RespData(jsonResponse);
					// 1000 is the only status accepted as success here. Other statuses log only
					// when the reply has no response text.
					if (respData.getStatus() == 1000)
					{
						personData = new PersonData(jsonResponse);
					}
					else
					{
						if (respData.getResponseText() == null)
						{
							Logger.e("getPersonData(): invalid respData");
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return personData;
	}


	/**
	 * Update die PersonData.
	 *
	 * @return Boolean ob es erfolg hatte.
	 */
	public boolean updatePersonData()
	{
		// Prefers the stored "person_id" and falls back to "user_name"; with neither it returns
		// false without any request. The login is checked first through validateAccountData, and
		// only then is the person data fetched and written to SlitteApp. A null fetch result is
		// written too, so a failed fetch clears the stored person.
		Logger.enter();
		boolean bOK = false;
		String strUsername = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null);
		if (TextUtils.isEmpty(strUsername))
		{
			strUsername = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", null);
			if (TextUtils.isEmpty(strUsername))
			{
				return bOK;
			}
		}

		if (validateAccountData())
		{
			PersonData personData = getPersonData(strUsername, false);
			SlitteApp.setPersonData(personData);

			if (personData != null)
			{
				bOK = true;
			}
		}
		return bOK;
	}

	/**
	 * Prüft ob man erfolgreich angemeldet ist
	 * @param _strUserName Benutzername
	 * @param _strPassword Passwort
	 * @param _strVIntern  Interne Versionsnummer
	 * @return Boolean ob man erfolgreich angemeldet ist
	 */
	public boolean validateAccountData(String _strUserName, String _strPassword, String _strVIntern)
	{
		// Checks the credentials with a GET. The query carries the cleaned, URI-encoded nickname,
		// the value from StaticMethods.createMD5Password of the cleaned password, and the version
		// string as given. Only HTTP 200 counts as valid, and the response body is never read. A
		// protocol or I/O failure returns false.
		Logger.enter();
		final String strBASEURL = "https://accounts.example/login/NetApp/GetAccountData.aspx?";

		String strUserName = StaticMethods.removeInvalidChars(_strUserName);
		String strPassword = StaticMethods.createMD5Password(StaticMethods.removeInvalidChars(_strPassword));
		String strURL = strBASEURL + "nickname=" + Uri.encode(strUserName) + "&" + "password=" + strPassword + "&" + "vintern=" + _strVIntern;
		HttpGet getRequest = new HttpGet(strURL);
		HttpClient client = new DefaultHttpClient();

		try
		{
			HttpResponse response = client.execute(getRequest);
			int iStatusCode = response.getStatusLine().getStatusCode();

			if (iStatusCode == HttpStatus.SC_OK)
			{
				return true;
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Prüft ob Profildaten dem Gerät zugeordnet werden können
	 *
	 * @return Boolean ob Profildaten dem Gerät zugeordnet werden können
	 */
	private boolean validateAccountData()
	{
		// Posts the stored credentials as a form. The social-login token and id take priority over
		// user name and password when both pairs exist, the reverse of getAccountData. With
		// neither pair complete it sends nothing and returns false. Version code, device id and
		// app name are added to every request it sends, and only HTTP 200 yields true.
		Logger.enter();
		final String strBASEURL = "https://accounts.example/login/NetApp/GetAccountData.aspx?";
		boolean bReturn = false;
		String strFBAccessToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null);
		String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", null);
		String strUserName = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null);
		// The user name comes from "person_id" first, then from "user_name".
		if (TextUtils.isEmpty(strUserName))
		{
			strUserName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", null);
		}
		String strPassword = Preferences.getPreference(SlitteApp.getAppContext(), "password", null);

		if ((!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId)) ||
			(!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword)))
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId))
			{
				nameValuePairs.add(new BasicNameValuePair("accessToken", strFBAccessToken));
				nameValuePairs.add(new BasicNameValuePair("FacebookID", strFBUserId));
			}
			else
			{
				if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword))
				{
					String strMD5Password = StaticMethods.createMD5Password(strPassword);
					nameValuePairs.add(new BasicNameValuePair("nickname", strUserName));
					nameValuePairs.add(new BasicNameValuePair("password", strMD5Password));
				}
			} // Ende: if

			nameValuePairs.add(new BasicNameValuePair("vintern", Integer.toString(StaticMethods.getVersionCode(SlitteApp.getAppContext()))));
			nameValuePairs.add(new BasicNameValuePair("id", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext())));
			nameValuePairs.add(new BasicNameValuePair("appname", SlitteApp.getAppName()));
			HttpPost postRequest = new HttpPost(strBASEURL);
			try
			{
				postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			HttpClient client = new DefaultHttpClient();
			try
			{
				HttpResponse response = client.execute(postRequest);
				int iStatusCode = response.getStatusLine().getStatusCode();

				if (iStatusCode == HttpStatus.SC_OK)
				{
					bReturn = true;
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		} // Ende: if

		return bReturn;
	}

	/**
	 * Sendet den OrderRequest an den Server
	 * @param _activity         Activitiy der Activity die den Request absendet
	 * @param _iPlaceID         Int Platz-ID
	 */
	public void sendOrderRequest(final Activity _activity, final int _iPlaceID)
	{
		// Builds the order and sends it on a TaskExecutor worker, returning at once. Results come
		// back through OrderArticleResManager.setOrderSendOK, EventBus events, dialogs, and
		// finishing _activity with RESULT_OK. Order state is read from OrderArticleResManager and
		// from m_TKWYTime and m_iDeliverserviceType, so these must be set before the call. Without
		// a network connection the task only clears the busy flag.
		Logger.enter();
		// Sets the busy flag that tkwySetDeliveryAddress and tkwyCancelOrder check. This method
		// itself runs even when the flag was already set.
		if (!m_bInUse)
		{
			m_bInUse = true;
		}

		OrderArticleResManager.getInstance().setOrderSendOK(false);
		// Snapshot of the order map, taken on the calling thread before the task is queued. Later
		// additions or removals do not change what is sent or saved as the last order. The
		// ArrayList values are the same objects, not copies.
		final LinkedHashMap<String, ArrayList<Article>> lhmOrderlist = new LinkedHashMap<String, ArrayList<Article>>(OrderArticleResManager.getInstance().getOrderList());


		// sending OrderRequest in a seperate Thread
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			// Time the progress hint was shown. It stays 0 on the delivery paths, so the 2000 ms
			// checks below see a huge elapsed time and dismiss at once.
			private long m_lDialogTime;

			@Override
			public void run()
			{
				OrderArticleResManager.getInstance().setOrderSendOK(false);
				if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
				{
					try
					{
						// Clears any stored minimum-order notice; it is set again below only when
						// this reply calls for it.
						OrderArticleResManager.getInstance().setOnMinOrderAmountEvent(null);
						JSONObject jsonOrderRequest = new JSONObject();

						// hole Tischnummer
						String strTablenumber = null;
						// -1 means no table. TableNo is then put as null, which org.json drops
						// from the object.
						if (OrderArticleResManager.getInstance().getTableNumber() != -1)
						{
							strTablenumber = "" + OrderArticleResManager.getInstance().getTableNumber();
						}

						// Order-location mode sends the delivery address, or an empty TKWYAddress
						// when none is set, plus the normal pickup time instead of a table number.
						if (SlitteApp.isOrderLocation())
						{
							TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();

							if (tkwyAddress == null)
							{
								tkwyAddress = new TKWYAddress();
							}

							// Adresse einfuegen
							jsonOrderRequest.put("Address", tkwyAddress.toJSON());
							jsonOrderRequest.put("OrderPickupTime", OrderArticleResManager.getInstance().getNormalOrderTime());
						}
						else
						{
							// Tischnummer einfuegen
							jsonOrderRequest.put("TableNo", strTablenumber);
						}

						// The free-text remark is attached only outside TKWY and deliver-service
						// mode. Deliver-service confirmations carry the comment inside Remarks
						// instead.
						if (SlitteApp.isTKWY() || SlitteApp.isDeliverService())
						{
						}
						else
						{
							String strOrderComment = OrderArticleResManager.getInstance().getComment();
							Logger.e("Comment: " + strOrderComment);
							jsonOrderRequest.put("OrderRemark", strOrderComment);
						}

						jsonOrderRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));

						// Accounting data is added in pro mode or when net payment is on.
						// getAccountingData may return null, and the key is then omitted.
						if (SlitteApp.isSlittePro() || Preferences.getPreference(_activity, "net_payment_activated", false))
						{
							AccountingData accountingData = getAccountingData();

							if (accountingData != null)
							{
								jsonOrderRequest.put("AccountingData", accountingData.toJSON());
							}
						}

						// orderToJSON returns null on a JSON error, and org.json then leaves
						// OrderArticles out.
						JSONArray jsonOrder = orderToJSON(lhmOrderlist);
						jsonOrderRequest.put("OrderArticles", jsonOrder);
						boolean bIsReservation = false;
						boolean bToTKWY = false;
                        String strFunction = null;

						// Delivery modes choose between confirming and reserving. With TKWYData
						// from an earlier reservation and either a chosen time or place id 5 or 6,
						// the order is confirmed. Otherwise it is a reservation, whose reply
						// supplies the TKWYData for the next step.
						if (SlitteApp.isTKWY() || SlitteApp.isDeliverService())
						{
							TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
							TKWYTime tkwyTime = m_TKWYTime;

							if (tkwyData != null && (tkwyTime != null || _iPlaceID == 6 || _iPlaceID == 5))
							{
								int iDeliverserviceType = m_iDeliverserviceType;
								TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();

								if (tkwyAddress == null)
								{
									tkwyAddress = new TKWYAddress();
								}

								if (SlitteApp.isTKWY())
								{
									JSONObject jsonTKWYOrderRequest = new JSONObject();
									jsonTKWYOrderRequest.put("ReqData", "");
									jsonTKWYOrderRequest.put("OrderID", tkwyData.getOrderId());
									// For place ids 5 and 6 no time is read, since tkwyTime may be
									// null there, and 0 is sent for TimeID and PickUptime.
									jsonTKWYOrderRequest.put("TimeID", (_iPlaceID != 6 && _iPlaceID != 5) ? tkwyTime.getTimeId() : 0);
									jsonTKWYOrderRequest.put("ConfirmOrder", true);
									jsonTKWYOrderRequest.put("ConfirmType", 0);
									jsonTKWYOrderRequest.put("PlaceID", _iPlaceID);
									jsonTKWYOrderRequest.put("NumPickupTimes", 1);
									JSONArray jsonArrayPickUpTimes = new JSONArray();
									JSONObject jsonPickUpTime = new JSONObject();
									jsonPickUpTime.put("BlockTime", 0);
									jsonPickUpTime.put("PickUptime", (_iPlaceID != 6 && _iPlaceID != 5) ? tkwyTime.getTime() : 0);
									jsonPickUpTime.put("TimeID", (_iPlaceID != 6 && _iPlaceID != 5) ? tkwyTime.getTimeId() : 0);
									jsonPickUpTime.put("UseTime", true);
									jsonArrayPickUpTimes.put(jsonPickUpTime);
									jsonTKWYOrderRequest.put("PickUpTimes", jsonArrayPickUpTimes);
									jsonTKWYOrderRequest.put("Address", tkwyAddress.toJSON());
									jsonOrderRequest.put("TKWYOrderRequest", jsonTKWYOrderRequest);
                                    // This confirmation goes to BARFORCE_ORDER, because bToTKWY
                                    // stays false on this path.
                                    strFunction = "SendOrder";
								}
								else
								{
									JSONObject jsonOrderData = new JSONObject();
									jsonOrderData.put("OrderID", tkwyData.getOrderId());
									jsonOrderData.put("Type", iDeliverserviceType);
									// TimeID falls back to 0 when no time was chosen, which can
									// only happen here for place ids 5 and 6.
									jsonOrderData.put("TimeID", tkwyTime != null ? tkwyTime.getTimeId() : 0);

									if (iDeliverserviceType == 2)
									{
										jsonOrderData.put("LocationID", _iPlaceID);
									}

									// When the "facebook_connect" preference is positive, payment
									// info is attached. It holds PaidType 4, the stored
									// social-login id and token, and "person_id".
									if (Preferences.getPreference(SlitteApp.getAppContext(), "facebook_connect", 0) > 0)
									{
										JSONObject jsonPaymentInfo = new JSONObject();
										jsonPaymentInfo.put("PaidType", 4);
										jsonPaymentInfo.put("FBUserID", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", null));
										jsonPaymentInfo.put("FBAccessToken", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null));
										jsonPaymentInfo.put("TCardID", Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null));

										jsonOrderData.put("PaymentInfo", jsonPaymentInfo);
									}

									jsonOrderRequest.put("OrderData", jsonOrderData);
									// getDeliverserviceRemarks returns null when it has nothing to
									// send, and org.json then omits Remarks.
									jsonOrderRequest.put("Remarks", getDeliverserviceRemarks(iDeliverserviceType));
									jsonOrderRequest.put("Address", tkwyAddress.toJSON());
                                    strFunction = "cDevConfirmOrder";
								}
							}
							else
							{
								if (tkwyData != null)
									Logger.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!OrderID: " + tkwyData.getOrderId());
								// Reservation path: the reply must supply TKWYData, which the
								// response handling below stores when bIsReservation is set.
								bIsReservation = true;

								if (SlitteApp.isTKWY())
								{
									// Only this TKWY reservation goes to the TKWY web service;
									// every other path in this method uses BARFORCE_ORDER.
									bToTKWY = true;
                                    strFunction = "Order";

									// UpdateOrder
									if (tkwyData != null)
									{
										jsonOrderRequest.put("OrderID", tkwyData.getOrderId());
									}
								}
								else if (SlitteApp.isDeliverService())
								{
                                    strFunction = "cDevSendOrder";
								}
							}
						}
						else
						{
							// Plain table or location order. In pro mode a progress hint is shown
							// on the UI thread, and its start time is recorded for the 2000 ms
							// minimum display below.
							strFunction = "SendOrder";

							if (SlitteApp.isSlittePro())
							{
								_activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), SlitteApp.getAppContext().getString(R.string.order_working_progress_hint), null, null, true);
									}
								});
							}

							m_lDialogTime = System.currentTimeMillis();
						}

                        // Pro mode adds the staff member's name, id and person id from
                        // preferences. Missing values are null and are therefore omitted.
                        if(SlitteApp.isSlittePro())
                        {
                            String staffname = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBNAME", null);
                            String staffID = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBID", null);
                            String staffPersonID = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_PersonID", null);

                            jsonOrderRequest.put("StaffFBUserName", staffname);
                            jsonOrderRequest.put("StaffFBUserID", staffID);
                            jsonOrderRequest.put("StaffPersonID", staffPersonID);
                        }

						JSONObject jsonResponse;
						if (bToTKWY)
						{
							jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.TKWY, strFunction, jsonOrderRequest, true);
						}
						else
						{
							jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, strFunction, jsonOrderRequest, true);
						}

                        // Cleared after any completed send, whatever the reply. If building or
                        // sending throws, the comment is kept.
                        OrderArticleResManager.getInstance().setComment("");

						// A null reply changes nothing further: the send flag stays false and no
						// dialog appears.
						if (jsonResponse != null)
						{
							if (jsonResponse.has("ResponseStatus"))
							{
								JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
								final ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

								// ShowMessage is handled like OK for the local bookkeeping.
								// Further down, however, it leaves the send flag false and does
								// not finish the activity.
								if (responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal() ||
									responseStatus.getStatusCode() == ResponseStatusType.ShowMessage.ordinal())
								{
									// Promodus
									// falls PROMODUS dann Karte entfernen
									if (SlitteApp.isSlittePro())
									{
										// In pro mode the card is removed after an accepted order,
										// but only for non-delivery orders.
										if (!SlitteApp.isTKWY() && !SlitteApp.isDeliverService())
										{
											slitteProRemoveCard();
										}
									}

									// Reservation reply: the returned TKWYData is stored for the
									// confirmation step, and the address and minimum-order
									// displays are reset. The order items themselves are kept.
									if ((SlitteApp.isTKWY() || SlitteApp.isDeliverService()) && bIsReservation)
									{
										TKWYData tkwyData = new TKWYData(jsonResponse);
										OrderArticleResManager.getInstance().setTKWYData(tkwyData);
										EventBus.getInstance().post(new OnGPSAdressUpdateEvent("", "", false, true));

										EventBus.getInstance().post(new OnMinOrderAmountEvent("", false));
										OrderArticleResManager.getInstance().setOnMinOrderAmountEvent(new OnMinOrderAmountEvent("", false));
									}
									else
									{
										if (SlitteApp.isSlittePro())
										{
											slitteProRemoveCard();
										}

										// Outside pro mode the sent order is saved as a favourite.
										// With a last order key of -1 a new entry is added;
										// otherwise the entry at that key is overwritten and the
										// key is reset to -1. The snapshot is also kept as the
										// last order.
										if (!SlitteApp.isSlittePro())
										{
											if (OrderArticleResManager.getInstance().getLastOrderKey() == -1)
											{
												Preferences.setFavoriteOrder(SlitteApp.getAppContext(), jsonOrder, -1, "favorites", "favoritesCount", 20);
											}
											else
											{
												Preferences.setFavoriteOrder(SlitteApp.getAppContext(), jsonOrder, OrderArticleResManager.getInstance().getLastOrderKey(), "favorites", "favoritesCount", 20);
												OrderArticleResManager.getInstance().setLastOrderKey(-1);
											}

											// OrderList in letzte Bestellungen setzen
											OrderArticleResManager.getInstance().setLastOrderList(lhmOrderlist);
										}

										// After a completed delivery order the reservation data
										// and address are dropped. The next order then takes the
										// reservation path again.
										if (SlitteApp.isTKWY() || SlitteApp.isDeliverService())
										{
											OrderArticleResManager.getInstance().setTKWYData(null);
											OrderArticleResManager.getInstance().setTKWYAddress(null);
										}
										OrderArticleResManager.getInstance().clearOrder(-1);

										// Only a plain OK counts as sent: the flag becomes true
										// and the activity is finished with RESULT_OK.
										if (responseStatus.getStatusCode() != ResponseStatusType.ShowMessage.ordinal())
										{
											OrderArticleResManager.getInstance().setOrderSendOK(true);
											if (SlitteApp.isTKWY())
											{
												EventBus.getInstance().post(new OnSendOrderCompleteEvent());
												if (SlitteApp.isSlittePro())
												{
													// Keeps the pro progress hint visible for at least
													// 2000 ms. Shown at time t and answered at t+500,
													// the timer below dismisses it after the remaining
													// 1500 ms. Once 2000 ms have passed it is dismissed
													// right away.
													if (System.currentTimeMillis() - m_lDialogTime >= 2000)
													{
														if (m_dOneDialog != null)
														{
															m_dOneDialog.dismiss();
															m_dOneDialog = null;
															m_lDialogTime = -1;
														}
													}
													else
													{
														Timer t = new Timer();
														t.schedule(new TimerTask()
														{
															@Override
															public void run()
															{
																if (m_dOneDialog != null)
																{
																	m_dOneDialog.dismiss();
																	m_dOneDialog = null;
																	m_lDialogTime = -1;
																}
															}
														}, 2000 - (System.currentTimeMillis() - m_lDialogTime));
													}
												}
											}

											// Finishing runs on the UI thread, and dismissDialog
											// first closes whatever dialog is still showing.
											_activity.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													Logger.enter();
													// Pro: der Hinweis "Bestellung wird bearbeitet" schließt mit der Activity
													dismissDialog();
													_activity.setResult(Activity.RESULT_OK);
													_activity.finish();
												}
											});
										}
										else
										{
											OrderArticleResManager.getInstance().setOrderSendOK(false);
										}
									}
								}
								else
								{
									OrderArticleResManager.getInstance().setOrderSendOK(false);
									Logger.e("Fehler beim Senden des OrderRequest! " + responseStatus.getExceptionText());
								}

								// Any status code above OK shows the server's status message, and
								// the code decides which dialog is used.
								if (responseStatus.getStatusCode() > ResponseStatusType.OK.ordinal())
								{
									String strStatusMessages = responseStatus.getStatusMessage();

									// NotAuthorized replaces a showing dialog with the message.
									// Tapping OK marks the order as not sent and, in TKWY pro
									// mode, closes the hint under the same 2000 ms rule.
									if (responseStatus.getStatusCode() == ResponseStatusType.NotAuthorized.ordinal())
									{
										_activity.runOnUiThread(new Runnable()
										{
											public void run()
											{
												if (m_dOneDialog != null && m_dOneDialog.isShowing())
												{
													m_dOneDialog.dismiss();
												}

												if (m_dOneDialog != null && m_dOneDialog.isShowing())
												{
												}
												else
												{
													m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), strStatusMessages, SlitteApp.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface _dialog, int which)
														{
															_dialog.dismiss();
															OrderArticleResManager.getInstance().setOrderSendOK(false);

															if (SlitteApp.isTKWY())
															{
																if (SlitteApp.isSlittePro())
																{
																	if (System.currentTimeMillis() - m_lDialogTime >= 2000)
																	{
																		if (m_dOneDialog != null)
																		{
																			m_dOneDialog.dismiss();
																			m_dOneDialog = null;
																			m_lDialogTime = -1;
																		}
																	}
																	else
																	{
																		Timer t = new Timer();
																		t.schedule(new TimerTask()
																		{
																			@Override
																			public void run()
																			{
																				if (m_dOneDialog != null)
																				{
																					m_dOneDialog.dismiss();
																					m_dOneDialog = null;
																					m_lDialogTime = -1;
																				}
																			}
																		}, 2000 - (System.currentTimeMillis() - m_lDialogTime));
																	}
																}
															}
														}

													}, true);
												}
											}
										});
									}
									else
									{
										// Every other error code leaves the order marked as not
										// sent.
										OrderArticleResManager.getInstance().setOrderSendOK(false);

										final int iResponseStatusCode = responseStatus.getStatusCode();

										// Code 201 carries "articleId|amount" in the status text.
										// Spaces are removed first, so " 12 | 3 " yields article
										// 12 and amount 3 for OnArticleAmountErrorEvent. A text
										// without "|" throws inside the try and is only logged.
										if (responseStatus.getStatusCode() == 201)
										{
											try
											{
												final String strArticleID = responseStatus.getStatusText().replace(" ", "").substring(0, responseStatus.getStatusText().replace(" ", "").indexOf("|"));
												final String strArticleAmount = responseStatus.getStatusText().replace(" ", "").substring(responseStatus.getStatusText().replace(" ", "").indexOf("|") + 1);
												_activity.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Logger.enter();
														EventBus.getInstance().post(new OnArticleAmountErrorEvent(Integer.parseInt(strArticleID), Integer.parseInt(strArticleAmount)));
													}
												});

											}
											catch (Exception e)
											{
												e.printStackTrace();
												Logger.e(e.getMessage());
											}
										}

										// Codes other than 300 show the message. Confirming it
										// finishes the activity with RESULT_OK, except for code
										// 201, which leaves the activity open.
										if (responseStatus.getStatusCode() != 300)
										{
											_activity.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													// A dialog that is already showing is replaced only
													// when m_lDialogTime is positive. That holds for
													// non-delivery sends until a timer resets it to -1;
													// with 0 or -1 nothing new is shown.
													if (m_dOneDialog != null && m_dOneDialog.isShowing())
													{
														if (m_lDialogTime > 0)
														{
															m_dOneDialog.dismiss();
															m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), strStatusMessages, SlitteApp.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(DialogInterface _dialog, int which)
																{
																	_dialog.dismiss();
																	OrderArticleResManager.getInstance().setOrderSendOK(false);

																	// wenn User zur Order-Activity zurueckgeleitet werden soll
																	_activity.runOnUiThread(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			Logger.enter();
																			if (iResponseStatusCode != 201)
																			{
																				_activity.setResult(Activity.RESULT_OK);
																				_activity.finish();
																			}
																		}
																	});
																}

															}, true);
														}
													}
													else
													{
														m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), strStatusMessages, SlitteApp.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener()
														{

															@Override
															public void onClick(DialogInterface _dialog, int which)
															{
																_dialog.dismiss();
																OrderArticleResManager.getInstance().setOrderSendOK(false);
																_activity.runOnUiThread(new Runnable()
																{
																	@Override
																	public void run()
																	{
																		Logger.enter();
																		if (iResponseStatusCode != 201)
																		{
																			_activity.setResult(Activity.RESULT_OK);
																			_activity.finish();
																		}
																	}
																});
															}
														}, true);
													}
												}
											});
										}
										// Fehler-Code 300 => Minimalbestellwert wurde nicht erreicht
										else
										{
											// The 300 path shows no dialog. The message goes into
											// OnMinOrderAmountEvent, which is posted and also
											// stored in OrderArticleResManager. For a reservation
											// the returned TKWYData is kept, and OnDoNewOrderEvent
											// is posted as well.
											if ((SlitteApp.isTKWY() || SlitteApp.isDeliverService()) && bIsReservation)
											{
												TKWYData tkwyData = new TKWYData(jsonResponse);
												final String strStatusMessage = responseStatus.getStatusMessage();
												OrderArticleResManager.getInstance().setTKWYData(tkwyData);
												EventBus.getInstance().post(new OnGPSAdressUpdateEvent("", "", false, true));
												EventBus.getInstance().post(new OnMinOrderAmountEvent(strStatusMessage, true));

												// Do additinal Order
												EventBus.getInstance().post(new OnDoNewOrderEvent());

												OrderArticleResManager.getInstance().setOnMinOrderAmountEvent(new OnMinOrderAmountEvent(strStatusMessage, true));
											}
											else
											{
												EventBus.getInstance().post(new OnMinOrderAmountEvent(responseStatus.getStatusMessage(), true));
												OrderArticleResManager.getInstance().setOnMinOrderAmountEvent(new OnMinOrderAmountEvent(responseStatus.getStatusMessage(), true));
											}
										}
									}
								}
								else
								{
									// Status code at or below OK but a positive getStatus(): the
									// reservation data is dropped and the message is shown.
									// Tapping OK marks the order as sent and, in TKWY mode, posts
									// the completion event.
									if (responseStatus.getStatus() > 0)
									{
										OrderArticleResManager.getInstance().setTKWYData(null);
										final String strResponseStatusMessage = responseStatus.getStatusMessage();

										_activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface _dialog, int which)
													{
														_dialog.dismiss();
														OrderArticleResManager.getInstance().setOrderSendOK(true);

														if (SlitteApp.isTKWY())
														{
															EventBus.getInstance().post(new OnSendOrderCompleteEvent());
															if (SlitteApp.isSlittePro())
															{
																if (System.currentTimeMillis() - m_lDialogTime >= 2000)
																{
																	if (m_dOneDialog != null)
																	{
																		m_dOneDialog.dismiss();
																		m_dOneDialog = null;
																		m_lDialogTime = -1;
																	}
																}
																else
																{
																	Timer t = new Timer();
																	t.schedule(new TimerTask()
																	{
																		@Override
																		public void run()
																		{
																			if (m_dOneDialog != null)
																			{
																				m_dOneDialog.dismiss();
																				m_dOneDialog = null;
																				m_lDialogTime = -1;
																			}
																		}
																	}, 2000 - (System.currentTimeMillis() - m_lDialogTime));
																}
															}
														}
													}
												};

												// Same replacement rule as above: a showing dialog
												// is swapped only when m_lDialogTime is positive.
												if (m_dOneDialog != null && m_dOneDialog.isShowing())
												{
													if (m_lDialogTime > 0)
													{
														m_dOneDialog.dismiss();
														m_dOneDialog = DialogManager.showOkDialog(_activity, strResponseStatusMessage, oclOk, true);
													}
												}
												else
												{
													m_dOneDialog = DialogManager.showOkDialog(_activity, strResponseStatusMessage, oclOk, true);
												}
											}
										});
									}
								}
							}
						}
					}
					catch (Throwable e)
					{
						// Any exception while building, sending or parsing ends here. The order is
						// marked as not sent, and the stack trace is logged and sent to analytics.
						OrderArticleResManager.getInstance().setOrderSendOK(false);
						Logger.e(ExceptionUtils.getStackTrace(e));

						AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(e), false);
					}
				}

				// Cleared whether or not the send succeeded, and also when there was no network.
				m_bInUse = false;
			}
		});
	}


	/**
	 * Gibt den Order-JSONArray zurück.
	 * @param _lhmOrderlist LinkedHashMap<String, ArrayList<Article>> Die Bestellungsliste
	 * @return JSONArray mit Bestellungsdaten
	 */
	public JSONArray orderToJSON(LinkedHashMap<String, ArrayList<Article>> _lhmOrderlist)
	{
		// Flattens the order map into one JSON entry per distinct article, each with an "Amount".
		// Every map value is a group of articles, and articles with equal toJSON() strings are
		// merged: a group [A, A, B] yields A with Amount 2 and B with Amount 1. A null map returns
		// null, and a JSONException discards the whole result and returns null. Empty groups are
		// skipped with a log line.
		Logger.enter();
		JSONArray jsonOrderArticles = new JSONArray();

		if (_lhmOrderlist != null)
		{
			Iterator<ArrayList<Article>> iterator = _lhmOrderlist.values().iterator();

			while (iterator.hasNext())
			{
				ArrayList<Article> alArticles = iterator.next();
				if (alArticles != null && !alArticles.isEmpty())
				{
					try
					{
						// wenn ein Artkel aus mehreren gleichen besteht
						if (alArticles.size() > 1)
						{
							// eine HashMap anlegen in der alle Artikel mit ihrer Anzahl vorrätig sind
							HashMap<String, Integer> hmNumberOfSameArticles = new HashMap<String, Integer>();

							// gehe die Liste mit den gleichen Artikeln durch
							for (Article article : alArticles)
							{
								// Table check 2 stops the scan of this group: that article and any
								// after it in the list are not counted.
								if (article.getTableCheck() == 2)
								{
									break;
								}

								// generiere unique key für diesen Artikel
								String strArticleKey = article.toJSON().toString();
								int iNumberOfSameArticles = 1;

								// wenn key bereits vorhanden
								if (hmNumberOfSameArticles.containsKey(strArticleKey))
								{
									iNumberOfSameArticles = hmNumberOfSameArticles.get(strArticleKey) + 1;
								}

								// schreibe (aktualie) Anzahl von Artikel in Liste
								hmNumberOfSameArticles.put(strArticleKey, iNumberOfSameArticles);
							}

							// schreibe Artikel mit allen Informationen in Liste mit Bestellartikel
							for (Map.Entry<String, Integer> entry : hmNumberOfSameArticles.entrySet())
							{
								// The key is the article's own JSON text, so it is parsed back
								// into an object to which Amount is added. Merged entries of one
								// group come out in HashMap order, not list order.
								JSONObject jsonArticle = new JSONObject(entry.getKey());
								jsonArticle.put("Amount", entry.getValue());
								jsonOrderArticles.put(jsonArticle);
							}
						}
						else
						{
							// hole aktuellen Artikel
							Article article = alArticles.get(0);
							// A single article with table check 2 is left out entirely.
							if (article.getTableCheck() != 2)
							{
								JSONObject jsonArticle = article.toJSON();
								jsonArticle.put("Amount", 1); // Anzahl 1 hinzufügen

								// setzte gesamten Artikel in String
								jsonOrderArticles.put(jsonArticle);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						return null;
					}
				}
				else
				{
					Logger.e("Item in Orderlist hatte keinen Artikel zum Bestellen!");
				}
			}

			return jsonOrderArticles;
		}
		return null;
	}


	/**
	 * Führt eine Buchung für den Benutzer durch. Benötigt die Werte cardId und cardRFId, denn nur Cent sind ein int
	 * Wert.
	 *
	 * @param _personData PersonData Der Benutzer
	 * @param _iCent      int Anzahl der Cent die aufgeladen werden sollen
	 * @param _activity Activity
	 * @return Boolean ob KEIN Fehler aufgetreten ist
	 */
	public boolean slitteProAccountBooking(PersonData _personData, int _iCent, final Activity _activity)
	{
		// Books _iCent cents through AccountBooking. On status 1000 it reloads the account
		// bookings and the person data, and returns true only if both reloads return non-null. Any
		// other status with a response text shows that text on the UI thread; closing the dialog
		// finishes _activity unless it is a SlitteActivity. Person id and RF id must be non-null,
		// otherwise it logs and returns false.
		Logger.enter();
		boolean bReturn = false;
		if (_personData == null || _personData.getPersonId() == null || _personData.getRfid() == null)
		{
			Logger.e("accountBooking(): invalid _personData");
		}
		else
		{
			try
			{
				// JSONObject in dem der AccountBooking-Request steht
				JSONObject jsonRequest = new JSONObject();

				jsonRequest.put("AmountCent", _iCent);
				jsonRequest.put("SkipDoublettenCheck", false);
				// Requires a loaded terminal profile; the person id goes into ReqData.
				jsonRequest.put("ReqData", getPayBitSystemRequestData(SlitteApp.getTerminalProfileData().getTerminalProfileId(), _personData.getPersonId()));

				JSONObject jsonResponse = sendPayBitSystemRequest("AccountBooking", jsonRequest);
				RespData respData = new RespData(jsonResponse);

				if (respData.getStatus() == 1000)
				{
					// Buchungen holen
					ArrayList<Booking> alBookings = slitteProGetBookings(_personData, false);

					// Benutzer-Daten holen
					PersonData personData = getPersonData(_personData.getRfid(), true);

					if (alBookings != null && personData != null)
					{
						bReturn = true;
					}
					else
					{
						Logger.e("m_alBookings or personData == null");
					}
				}
				else
				{
					if (respData.getResponseText() != null)
					{
						final String strStatusMessages = respData.getResponseText();

						_activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// The error is shown only when no other dialog is showing, so a
								// failure while one is open is not displayed.
								if (m_dOneDialog != null && m_dOneDialog.isShowing())
								{
								}
								else
								{
									m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), strStatusMessages, SlitteApp.getAppContext().getString(R.string.ok), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface _dialog, int which)
										{
											_dialog.dismiss();
											if (!(_activity instanceof SlitteActivity))
											{
												_activity.finish();
											}
										}

									}, true);
								}
							}
						});
					}
					else
					{
						Logger.e("accountBooking(): invalid respData");
					}
				}
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		return bReturn;
	}


	/**
	 * Führt die Buchung für ein Benutzer durch. Nur nötige Daten sind cardId und cardRFId
	 *
	 * @param _personData PersonData Die Benutzer-Daten
	 * @param _bIsCoupon  Gibt an ob es ein Coupon ist.
	 * @return ArrayList Eine ArrayList mit Booking-Objekten.
	 */
	public ArrayList<Booking> slitteProGetBookings(PersonData _personData, boolean _bIsCoupon)
	{
		// Fetches coupon bookings or account bookings, chosen by _bIsCoupon, for the person under
		// the terminal profile. Statuses 1000 and 1014 both count as success, and only bookings
		// with a positive article count are returned. A null person, no terminal profile, another
		// status, a missing "bookings" array or any exception gives null. A present but empty
		// array gives an empty list.
		Logger.enter();
		ArrayList<Booking> alBookings = null;

		if (_personData != null)
		{
			try
			{
				JSONObject jsonRequest = new JSONObject();
				TerminalProfileData terminalProfileData = SlitteApp.getTerminalProfileData();

				if (terminalProfileData != null)
				{
					jsonRequest.put("ReqData", getPayBitSystemRequestData(terminalProfileData.getTerminalProfileId(), _personData.getPersonId()));
				}
				else
				{
					return alBookings;
				}

				String strMethod = "";

				if (_bIsCoupon)
				{
					strMethod = "GetCouponBookings";
				}
				else
				{
					strMethod = "GetAccountBookings";
				}

				JSONObject jsonResponse = sendPayBitSystemRequest(strMethod, jsonRequest);
				RespData respData = new RespData(jsonResponse);

				if (respData.getStatus() == 1000 || respData.getStatus() == 1014)
				{

					if (jsonResponse.has("bookings"))
					{
						JSONArray jsonArrayBookings = jsonResponse.getJSONArray("bookings");
						alBookings = new ArrayList<Booking>();
						if (jsonArrayBookings != null)
						{
							for (int i = 0; i < jsonArrayBookings.length(); i++)
							{
								Booking booking = new Booking(jsonArrayBookings.getJSONObject(i));
								if (booking.getArticleCount() > 0)
								{
									alBookings.add(booking);
								}
							}
						}
					}
					else
					{
						Logger.e("No bookings-JSONArray");
					}
				}
				else
				{
					if (respData.getResponseText() == null)
					{
						Logger.e("getBookings(): invalid respData");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (_personData == null)
			{
				Logger.e("getBookings(): _personData == null");
			}
		}
		return alBookings;
	}


	/**
	 * Setzt den UnpaidOrder-Request ab.
	 *
	 * @param _bShowError boolean Show error?
	 * @return ArrayList mit Unpaidorders
	 */
	public ArrayList<UnpaidOrder> slitteProGetUnpaidOrders(boolean _bShowError)
	{
		// Loads the unpaid articles per table for the current location and groups them into
		// UnpaidOrder objects by order id. A list is returned only when the reply has "Tables". No
		// network with _bShowError set, a null reply, no "Tables" or a JSONException all return
		// null. With _bShowError false the request is tried even offline, and the flag only
		// controls the null-reply log.
		Logger.enter();

		ArrayList<UnpaidOrder> alunpaidOrders = null;
		if ((_bShowError) && !StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			return alunpaidOrders;
		}
		else
		{
			alunpaidOrders = new ArrayList<UnpaidOrder>();

			try
			{
				JSONObject jsonRequest = new JSONObject();

				// LocationID is omitted when no location is set.
				if (SlitteApp.getLocation() != null)
				{
					jsonRequest.put("LocationID", SlitteApp.getLocation().getLocationId());
				}

				JSONObject jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "GetUnpaidArticles", jsonRequest, true);
				if (jsonResponse != null)
				{
					if (jsonResponse.has("Tables"))
					{
						HashMap<Long, UnpaidOrder> hmUnpaidOrders = new HashMap<Long, UnpaidOrder>();
						JSONArray jsonArrayTables = jsonResponse.getJSONArray("Tables");

						for (int i = 0; i < jsonArrayTables.length(); i++)
						{
							JSONObject jsonTable = jsonArrayTables.getJSONObject(i);

							if (!jsonTable.isNull("TableNo"))
							{
								String strTablenumber = jsonTable.getString("TableNo");

								if (!jsonTable.isNull("Articles"))
								{
									JSONArray jsonArrayArticles = jsonTable.getJSONArray("Articles");
									ArrayList<Article> alArticles = new ArrayList<Article>();

									for (int j = 0; j < jsonArrayArticles.length(); j++)
									{
										JSONObject jsonArticle = jsonArrayArticles.getJSONObject(j);
										Article article = new Article(jsonArticle);
										Article clonedArticle;
										long lOrderId = article.getOrderId();

										// Each article is expanded into one object per unpaid
										// unit, matching how slitteProSetArticlePayment counts one
										// selected object as one unit. An unpaid amount of 3 gives
										// the parsed article plus two copies from the copy
										// constructor; an amount of 0 adds nothing.
										for (int k = 0; k < article.getUnpaidAmount(); k++)
										{
											if (k > 0)
											{
												clonedArticle = new Article(article);
											}
											else
											{
												clonedArticle = article;
											}

											UnpaidOrder unpaidOrder;
											// Articles with the same order id join the same
											// UnpaidOrder, even across tables, and it keeps the
											// table number of the first one seen.
											if (!hmUnpaidOrders.containsKey(lOrderId))
											{
												unpaidOrder = new UnpaidOrder(lOrderId, strTablenumber, new ArrayList<Article>());
												hmUnpaidOrders.put(lOrderId, unpaidOrder);
											}
											else
											{
												unpaidOrder = hmUnpaidOrders.get(lOrderId);
											}
											unpaidOrder.addArticle(clonedArticle);
											alArticles.add(clonedArticle);
										}
									}
								}
							}
						}

						// The returned orders follow HashMap iteration order, not the server's
						// order.
						for (Map.Entry<Long, UnpaidOrder> entry : hmUnpaidOrders.entrySet())
						{
							alunpaidOrders.add(entry.getValue());
						}

						return alunpaidOrders;
					}
				}
				else
				{
					if (_bShowError)
						Logger.w("GetUnpaidArticles-Response == null");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Gibt die Daten für den Webservice-Request "OrderArticles" zurück
	 *
	 * @return AccountingData
	 */
	private AccountingData getAccountingData()
	{
		// Net-payment mode returns accounting type 1 with the login name ("person_id", else
		// "user_name") and the password from StaticMethods.getOrderMD5Password, but only when both
		// are stored; otherwise the object carries the type alone. Without net payment it needs
		// SlitteApp person data and sends its RF id with type 1, returning null when no person is
		// set.
		Logger.enter();
		AccountingData accountingData = null;

		// Wenn NetPayment für Slitte Android aktiviert
		if (Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated", false))
		{
			accountingData = new AccountingData();
			accountingData.setAccountingTypeId(1);

			String strLoginName = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", "");
			if (TextUtils.isEmpty(strLoginName))
			{
				strLoginName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
			}
			String strPassword = Preferences.getPreference(SlitteApp.getAppContext(), "password", "");

			if ((!TextUtils.isEmpty(strLoginName)) && (!TextUtils.isEmpty(strPassword)))
			{
				accountingData.setLoginName(strLoginName);
				accountingData.setPassword(StaticMethods.getOrderMD5Password(strPassword));
				accountingData.setCardRFID("");
			}
		}
		// Wenn NetPayment für Promodus aktiviert
		else
		{
			if (SlitteApp.getPersonData() == null)
			{
				return null;
			}

			accountingData = new AccountingData();
			accountingData.setCardRFID(SlitteApp.getPersonData().getRfid());
			accountingData.setAccountingTypeId(1);
		}

		return accountingData;
	}


	/**
	 * Gibt die JSONObject "Remarks" für den JSONObject-Parameter "OrderData" zurück
	 *
	 * @param _iType int
	 * @return JSONObject
	 */
	private JSONObject getDeliverserviceRemarks(int _iType)
	{
		// Collects the name field, the order comment, the social-login user name from preferences
		// and "person_id" into one object, skipping empty values. It returns null when none are
		// present or on a JSONException.
		Logger.enter();

		try
		{
			JSONObject jsonRemarks = new JSONObject();

			if (OrderArticleResManager.getInstance().getEditTextName() != null)
			{
				String strName = OrderArticleResManager.getInstance().getEditTextName();

				if (!TextUtils.isEmpty(strName))
				{
					jsonRemarks.put("Name", strName);
				}
			}

			String strNote = OrderArticleResManager.getInstance().getComment();
			if (!TextUtils.isEmpty(strNote))
			{
				jsonRemarks.put("Note", strNote);
			}

			String strFBUserName = new TKWYAddress().getFBUserNameFromPreferences();
			if (!TextUtils.isEmpty(strFBUserName))
			{
				jsonRemarks.put("FBUserName", strFBUserName);
			}

			String strTCardId = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null);
			if (!TextUtils.isEmpty(strTCardId))
			{
				jsonRemarks.put("TCardID", strTCardId);
			}

			if (jsonRemarks.length() > 0)
			{
				return jsonRemarks;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Führt die Bezahlung durch. UnpaidArticel wird gesetzt
	 *
	 * @param _alUnpaidArticles List der Unbezahlte Artikel.
	 * @param _callback         Ein Callback der die liste der unbezahlte Artikel anpasst.
	 * @return Gibt zurück ob die Arikel erfolgreich bezahlt wurden.
	 */
	public boolean slitteProSetArticlePayment(ArrayList<Article> _alUnpaidArticles, IUnpaidArticleListChange _callback)
	{
		// Pays the selected unpaid articles. CardID is the person's id, or the terminal's cash
		// payment card when no person is set, and is omitted when neither exists. Success needs
		// SetArticlePayment to return status OK and the unpaid list to reload afterwards. The
		// callback runs on both outcomes; the card is removed on success only when a person was
		// set, and on failure always. Without network it returns false at once.
		Logger.enter();

		if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			return false;
		}

		try
		{
			JSONObject jsonRequest = new JSONObject();
			JSONObject jsonRequestData = getRequestData(false, Globals.eDataTypes.None);

			jsonRequest.put("ReqData", jsonRequestData);

			if (SlitteApp.getPersonData() != null)
			{
				jsonRequest.put("CardID", SlitteApp.getPersonData().getPersonId());
			}
			else
			{
				if (SlitteApp.getTerminalProfileData() != null && SlitteApp.getTerminalProfileData().getCashPaymentCard() != null && !TextUtils.isEmpty(SlitteApp.getTerminalProfileData().getCashPaymentCard()))
				{
					jsonRequest.put("CardID", SlitteApp.getTerminalProfileData().getCashPaymentCard());
				}
			}

			ArrayList<Article> alUnpaidArticles = _alUnpaidArticles;
			JSONArray jsonArrayOrderArticles = new JSONArray();

			LinkedHashMap<Long, Integer> lhmOrderArticles = new LinkedHashMap<Long, Integer>();

			int iAmount;
			long lOrderArticleId;

			// Selected articles are counted per order-article id in first-seen order: ids 7, 7, 9
			// become [{7, Amount 2}, {9, Amount 1}].
			for (Article article : alUnpaidArticles)
			{
				if (article.isSelected())
				{
					lOrderArticleId = article.getOrderArticleId();
					if (!lhmOrderArticles.containsKey(lOrderArticleId))
					{
						iAmount = 1;
					}
					else
					{
						iAmount = lhmOrderArticles.get(lOrderArticleId) + 1;
					}
					lhmOrderArticles.put(lOrderArticleId, iAmount);
				}
			}

			JSONObject jsonOrderArticle;
			for (Map.Entry<Long, Integer> entry : lhmOrderArticles.entrySet())
			{
				jsonOrderArticle = new JSONObject();
				jsonOrderArticle.put("OrderArticleID", entry.getKey());
				jsonOrderArticle.put("Amount", entry.getValue());
				jsonArrayOrderArticles.put(jsonOrderArticle);
			}

			jsonRequest.put("PaymentInfo", jsonArrayOrderArticles);
			JSONObject jsonPaymentResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "SetArticlePayment", jsonRequest, true);

			// Reloading the unpaid orders is part of the success test; a null result makes the
			// call fail even after an accepted payment.
			ArrayList<UnpaidOrder> alOrders = slitteProGetUnpaidOrders(true);
			// A reply without ResponseStatus makes getJSONObject throw, which leads to the failure
			// path below.
			if (alOrders != null && jsonPaymentResponse != null && new ResponseStatus(jsonPaymentResponse.getJSONObject("ResponseStatus")).getStatusCode() == ResponseStatusType.OK.ordinal())
			{
				_callback.onUnpaidArticleListChange();

				if (SlitteApp.getPersonData() != null)
				{
					slitteProRemoveCard();
				}

				return true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		_callback.onUnpaidArticleListChange();
		slitteProRemoveCard();

		return false;
	}


	/**
	 * Entfernt die Karte am Device.
	 */
	public void slitteProRemoveCard()
	{
		// Unless "net_payment_activated_for_kiosk_mode" is set, it logs the guest out. Person data
		// and the stored login id, user name and password are cleared, and OnRemoveCardEvent is
		// posted. In kiosk net-payment mode it does nothing.
		Logger.enter();

		if (!Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false))
		{
			SlitteApp.setPersonData(null);
			Preferences.removePreference(SlitteApp.getAppContext(), "person_id");
			Preferences.removePreference(SlitteApp.getAppContext(), "user_name");
			Preferences.removePreference(SlitteApp.getAppContext(), "password");
			EventBus.getInstance().post(new OnRemoveCardEvent());
		}
	}


	/**
	 * Holt die aktiven Karten.
	 *
	 * @return boolean ob Web-Request erfolgreich war.
	 */
	public boolean slitteProGetActiveCards()
	{
		// Fetches the cards active at the current location, tags each with its table number, and
		// replaces the list in ActiveCardResManager. Returns true only when the reply has
		// "Tables", even with no cards. No network, no location, a null reply or a JSON error
		// returns false and leaves the stored list as it was.
		Logger.enter();

		if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			Logger.e("Network Error!");
			return false;
		}
		else if (SlitteApp.getLocation() == null)
		{
			Logger.e("No Location!");
			return false;
		}

		try
		{
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("LocationID", SlitteApp.getLocation().getLocationId());

			JSONObject jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "GetActiveCards", jsonRequest, true);
			if (jsonResponse != null && jsonResponse.has("Tables"))
			{
				ArrayList<Card> alCards = new ArrayList<Card>();
				JSONArray jsonArrayTables = jsonResponse.getJSONArray("Tables");
				for (int i = 0; i < jsonArrayTables.length(); i++)
				{
					JSONObject jsonTable = jsonArrayTables.getJSONObject(i);
					if (!jsonTable.isNull("TableNo"))
					{
						String strTablenumber = jsonTable.getString("TableNo");
						if (!jsonTable.isNull("Cards"))
						{
							JSONArray jsonArrayCards = jsonTable.getJSONArray("Cards");
							for (int j = 0; j < jsonArrayCards.length(); j++)
							{
								JSONObject jsonCard = jsonArrayCards.getJSONObject(j);
								Card card = new Card(jsonCard);
								card.setTablenumber(strTablenumber);
								alCards.add(card);
							}
						}
					}
				}
				ActiveCardResManager.getInstance().setListCards(alCards);

				return true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Meldet den Benutzer an
	 *
	 * @param _iMonth               Monat
	 * @param _iYear                Jahr
	 * @param _bIsRefresh           Boolean ob es eine Wiederanmeldung ist
	 * @param _callback             Callback
	 * @param _locationAccount      Boolean
	 * @param _nickname             Benutzername
	 * @param _password             Passwort
	 *
	 * @return Gibt zurück ob die Anmeldung erfolgreich war
	 */
	public boolean getAccountData(int _iMonth, int _iYear, boolean _bIsRefresh, ICallback _callback, boolean _locationAccount, String _nickname , String _password)
	{
		// Logs in against the account service and parses the gzip body with AndroidSaxFeedParser
		// into AccountData. The result is stored in ActiveCardResManager even when null. Explicit
		// user name and password take priority over the stored social-login token, and a location
		// account adds LocationPersonID from the settings. Returns true for HTTP 200 with non-null
		// data, and invokes the callback at the end on every path.
		Logger.enter();

		// geladene AccountData
		AccountData accountData;

		// Variable in die spaeter das Ergebnis reingeschrieben wird das die Funktion liefert
		boolean bReturn = false;

		// User-Credentials mit denen man sich gera anmeldet
		String strFBAccessToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null);
		String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", "");
		String strUserName = _nickname;
		String strPassword = _password;
        String locationPersonID = null;

		if(_locationAccount && SlitteApp.getSettings() != null)
		{
            locationPersonID = SlitteApp.getSettings().getLocationPersonID();
		}



		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Wenn User/Pass verfuegbar sind
		if (strUserName != null && !TextUtils.isEmpty(strUserName) && strPassword != null && !TextUtils.isEmpty(strPassword))
		{
			String strMD5Password = StaticMethods.createMD5Password(strPassword);


			nameValuePairs.add(new BasicNameValuePair("nickname", strUserName));
			nameValuePairs.add(new BasicNameValuePair("password", strMD5Password));
		}
		else if (!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId))
		{
			nameValuePairs.add(new BasicNameValuePair("accessToken", strFBAccessToken));
			nameValuePairs.add(new BasicNameValuePair("FacebookID", strFBUserId));
		} // Ende: else

        if(locationPersonID != null && !TextUtils.isEmpty(locationPersonID))
        {
            nameValuePairs.add(new BasicNameValuePair("LocationPersonID", locationPersonID));
        }


		nameValuePairs.add(new BasicNameValuePair("vintern", Integer.toString(StaticMethods.getVersionCode(SlitteApp.getAppContext()))));
		nameValuePairs.add(new BasicNameValuePair("id", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext())));
		nameValuePairs.add(new BasicNameValuePair("appname", SlitteApp.getAppName()));

		// bei Wiederanmeldung Monat und Jahr mitsenden
		int iMonth = _iMonth;
		int iYear = _iYear;
		// Month and year are sent only on a refresh; a first login ignores them.
		if (_bIsRefresh)
		{
			nameValuePairs.add(new BasicNameValuePair("month", Integer.toString(iMonth)));
			nameValuePairs.add(new BasicNameValuePair("year", Integer.toString(iYear)));

		}

		String strBASEURL = "https://accounts.example/login/NetApp/GetAccountData.aspx?";
		// The "PREF_DEBUG_TEST_SERVICE" preference switches to the development path of the same
		// service.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false))
		{
			strBASEURL = "https://accounts.example/login/NetAppDev/GetAccountData.aspx?";
		}
		HttpPost postRequest = new HttpPost(strBASEURL);

		try
		{
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(postRequest);

			//wenn statuscode OK
			int iStatusCode = response.getStatusLine().getStatusCode();
			if (iStatusCode == HttpStatus.SC_OK)
			{
				// The body is always read as gzip; an IOException while reading or parsing makes
				// the login return false.
				InputStream input = new GZIPInputStream(response.getEntity().getContent());

				AndroidSaxFeedParser parser = new AndroidSaxFeedParser(input);
				accountData = parser.parseAccountData();

				ActiveCardResManager.getInstance().setAccountData(accountData);

				//bei Login OK
				if (accountData != null)
				{
					// Only a first personal login stores "person_id" and posts
					// OnAccountDataLoaded. Refreshes and location-account logins leave the
					// preferences as they are.
					if (!_bIsRefresh && !_locationAccount)
					{
						Preferences.setPreference(SlitteApp.getAppContext(), "person_id", accountData.getPersonId());
						// Pro: die PersonID des mit Facebook angemeldeten Mitarbeiters (SendOrder StaffPersonID); "person_id" nimmt die Karte wieder mit
						if (TextUtils.isEmpty(strUserName))
						{
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_PersonID", accountData.getPersonId());
						}

						EventBus.getInstance().post(new OnAccountDataLoaded());
					}

					bReturn = true;
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (_callback != null)
		{
			_callback.callback();
		}

		return bReturn;
	}

	/**
	 * Meldet den Benutzer an
	 *
	 * @param _iMonth               Monat
	 * @param _iYear                Jahr
	 * @param _bIsRefresh           Boolean ob es eine Wiederanmeldung ist
	 * @param _callback             Callback
	 *
	 * @return Gibt zurück ob die Anmeldung erfolgreich war
	 */
	public boolean getAccountData(int _iMonth, int _iYear, boolean _bIsRefresh, ICallback _callback, boolean _locationAccount){
        // Same login with no explicit credentials, so only the stored social-login token, if any,
        // identifies the user.
        return getAccountData(_iMonth, _iYear, _bIsRefresh, _callback, _locationAccount, null, null);
    }


	/**
	 * Setzt einen Wert.
	 */
	public void setTKWYPlaceId(int _iPlaceId)
	{
		m_iTKWYPlaceId = _iPlaceId;
	}

	/**
	 * Gibt den Wert zurück.
	 */
	public int getTKWYPlaceId()
	{
		return m_iTKWYPlaceId;
	}

	/**
	 * Setzt einen Wert.
	 */
	public void setTKWYTime(TKWYTime _time)
	{
		// A null time makes sendOrderRequest reserve rather than confirm, except for place ids 5
		// and 6.
		m_TKWYTime = _time;
	}

	/**
	 * Ob die TKWY Zeit gesetzt wurde.
	 */
	public boolean isTKWYTimeSet()
	{
		return m_TKWYTime != null;
	}

	/**
	 * Setzt einen Wert.
	 */
	public void setTKWYUpdateGPSPosition(boolean _bUpdateGPSPosition)
	{
		m_bTKWYUpdateGPSPosition = _bUpdateGPSPosition;
	}

	/**
	 * Setzt Lieferart.
	 */
	public void setDeliverserviceType(int _iType)
	{
		m_iDeliverserviceType = _iType;
	}

	/**
	 * Gibt den Lieferart Code zurück.
	 */
	public int getDeliverserviceType()
	{
		return m_iDeliverserviceType;
	}

	/**
	 * Setzt die Buchungen.
	 */
	public void setSlitteProBookings(ArrayList<Booking> _alBookings, boolean _bIsCoupon, boolean _bIsArticlePayment)
	{
		Logger.enter();
		// Only the list is stored, as the app-wide pro bookings that slitteProCouponPayment later
		// reads.
		SlitteApp.setAllProBookings(_alBookings);
	}

	/**
	 * Führt die Buchung für ein Coupon durch. Benötigt nur die Cardid.
	 * Bei Erfolg werden die Buchungen neu geladen und gesetzt.
	 *
	 * @param _personData    PersonData Die Benutzer-Daten
	 * @return Boolean ob die Buchung erfolgreich war
	 */
	public boolean slitteProCouponPayment(PersonData _personData)
	{
		// Redeems the bookings with a positive pay count from SlitteApp's pro booking list. They
		// are sent as Positions with PaymentType 0 and the terminal's cash payment card in
		// ReqData. On status 1000 the coupon bookings are reloaded and stored, and it returns true
		// even if the reload gave null. Requires a loaded terminal profile and pro booking list.
		Logger.enter();
		boolean bReturn = false;

		if (_personData == null)
		{
			Logger.e("couponPayment(): invalid _personData");
		}
		else
		{
			String strSrcCardId = _personData.getPersonId();
			if (strSrcCardId == null)
			{
				Logger.e("couponPayment(): invalid _personData");
			}
			else
			{
				try
				{
					//Buchungen als JSONArray
					JSONArray jsonArrayBookings = new JSONArray();
					ArrayList<Booking> alBookings = SlitteApp.getAllProBookings();
					// nur Buchungen mit PayCount übernehmen
					for (Booking booking : alBookings)
					{
						if (booking.getPayCount() > 0)
						{
							jsonArrayBookings.put(booking.toJSON());

						}
					}

					JSONObject jsonRequest = new JSONObject();

					jsonRequest.put("SrcPersonID", strSrcCardId);
					jsonRequest.put("PaymentType", 0);

					TerminalProfileData terminalProfileData = SlitteApp.getTerminalProfileData();

					jsonRequest.put("ReqData", getPayBitSystemRequestData(terminalProfileData.getTerminalProfileId(), terminalProfileData.getCashPaymentCard()));
					jsonRequest.put("Positions", jsonArrayBookings);

					JSONObject jsonResponse = sendPayBitSystemRequest("CouponPayment", jsonRequest);

					RespData respData = new RespData(jsonResponse);
					if (respData.getStatus() == 1000)
					{
						// Buchung nochmal bekommen, um updaten
						ArrayList<Booking> alNewBookings = slitteProGetBookings(_personData, true);
						setSlitteProBookings(alNewBookings, true, false);
						bReturn = true;
					}
					else
					{
						if (respData.getResponseText() == null)
						{
							Logger.e("couponPayment(): invalid respData");
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}


		return bReturn;
	}


	/**
	 * Setzt ob die Addresse von GPS ist.
	 */
	public void setTKWYAddressFromGPS(boolean _bAddressFromGPS)
	{
		m_bTKWYAddressFromGPS = _bAddressFromGPS;
	}

	/**
	 * Setzt ob die GPS-Updates laufen sollen.
	 */
	public void setTKWYGPSUpdateOn(boolean _bOn)
	{
		m_bTKWYGPSUpdateOn = _bOn;
	}

	/**
	 * Ob die TKWY GPS-Updates laufen.
	 */
	public boolean isTKWYGPSUpdateOn()
	{
		return m_bTKWYGPSUpdateOn;
	}

	/**
	 * Setzt die Adresse.
	 */
	public void tkwySetDeliveryAddress(final Activity _activity)
	{
		// Sends the current delivery address to the server and applies the returned place when it
		// is accepted. TKWY mode applies it through events. Other modes set extra charge, place id
		// and type 2, and load times through addPickUpTimes on the same thread. It needs TKWYData
		// with an order id and an address, and runs only when the address came from GPS or a
		// network is present. On rejection, unless the address came from GPS, it clears the
		// address and shows the message.
		Logger.enter();

		// Calls within 300 ms of an accepted call are dropped. The flag is set here and a timer
		// clears it after 300 ms, however long the request takes.
		if (!m_bInUse)
		{
			m_bInUse = true;
			final Timer t = new Timer();

			t.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					m_bInUse = false;
				}
			}, 300);

			final TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
			final TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();

			if (tkwyData != null && tkwyData.getOrderId() != null && tkwyAddress != null)
			{
				if (m_bTKWYAddressFromGPS || StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
				{
					try
					{
						JSONObject jsonRequest = new JSONObject();
						jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));

						jsonRequest.put("Address", tkwyAddress.toJSON());

						JSONObject jsonResponse = null;

						if (SlitteApp.isTKWY())
						{
							jsonRequest.put("OrderID", tkwyData.getOrderId());

							if (tkwyAddress != null)
							{
								EventBus.getInstance().post(new OnAddressFoundEvent(tkwyAddress.getAddress()));
							}

							// Resending the address that was last applied skips the request and
							// reuses the stored times and first place. jsonResponse stays null, so
							// the reply handling below is skipped.
							if (m_tkwyAddressOld != null && m_tkwyAddressOld.getAddress().equalsIgnoreCase(tkwyAddress.getAddress()))
							{
								// falls selbe Adresse nochmal gesendet wird
								ArrayList<TKWYTime> alPickUpTimes = OrderArticleResManager.getInstance().getTKWYData().getTimes();

								// wenn PickupTimes vorhanden
								if (alPickUpTimes != null && !alPickUpTimes.isEmpty())
								{
									// erste TKWYPickUpTime als TKWYTime
									TKWYTime tkwyTime = alPickUpTimes.get(0);

									// A positive block time starts the countdown timer.
									if (tkwyTime.getBlockTime() > 0)
									{
										EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));
										EventBus.getInstance().post(new OnAdressSelectedEvent());
									}


									// Wahl der Place (letzte angezeigte)
									Place place = getPlace();


									if (place != null)
									{
										String strAddress = place.getPlaceName();

										if (strAddress != null)
										{
											int iExtraCharge;
											String[] straExtraChargeArray;
											String strExtraCharge;
											String[] straAddress = strAddress.split(",");

											if (SlitteApp.isTKWY())
											{
												// Änderungen über die neue Place erfahren
												EventBus.getInstance().post(new OnTKWYButtonTimeUpDateEvent(place.getPlaceId(), place.getDeliveryTime(), place, straAddress[0].trim()));
												EventBus.getInstance().post(new OnAdressSelectedEvent());
											}
											else
											{
												// Extracharge aktualisieren
												strExtraCharge = place.getExtraCharge();

												// Converts the extra-charge text to cents: "2.5"
												// gives 200 + 5·10 = 250, and "2.50" gives 200 + 50
												// = 250. Text without a dot is parsed unchanged, so
												// "3" gives 3.
												if (strExtraCharge.contains("."))
												{
													straExtraChargeArray = strExtraCharge.split("\\.");
													iExtraCharge = Integer.parseInt(straExtraChargeArray[0]) * 100;

													if (straExtraChargeArray[1].length() < 2)
													{
														iExtraCharge += Integer.parseInt(straExtraChargeArray[1]) * 10;
													}
													else
													{
														iExtraCharge += Integer.parseInt(straExtraChargeArray[1]);
													}
												}
												else
												{
													iExtraCharge = Integer.parseInt(strExtraCharge);
												}
												Logger.e("ConnectorExtraCharge: " + iExtraCharge);
												OrderArticleResManager.getInstance().setExtraCharge(iExtraCharge);

												setTKWYPlaceId(place.getPlaceId());
												OrderArticleResManager.getInstance().setPlaceID(place.getPlaceId());
												setDeliverserviceType(2);
												setTKWYExtraCharge(place.getExtraChargeValue());
												addPickUpTimes(_activity);
												m_tkwyAddressOld = tkwyAddress;
												OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);
												OrderArticleResManager.getInstance().setDeliveryServiceOrderType(Globals.eTKWYOrderTypes.Delivery);
												EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(true));
											}
										}
									}
								}
							}
							else
							{
								// A new address in TKWY mode goes to the TKWY service together
								// with the order id.
								jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.TKWY, "SetDeliveryAddress", jsonRequest, true);
							}
						}
						else
						{
							JSONObject jsonOrderData = new JSONObject();

							jsonOrderData.put("OrderID", tkwyData.getOrderId());
							jsonRequest.put("OrderData", jsonOrderData);

							// Deliver-service mode always sends the address, with the order id
							// wrapped in OrderData.
							jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "cDevSetAddress", jsonRequest, true);
						}

						if (jsonResponse != null)
						{
							if (jsonResponse.has("ResponseStatus"))
							{
								JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
								final ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

								int iStatus = responseStatus.getStatus();

								// Acceptance is judged by getStatus(), not getStatusCode(), and
								// the rejection check below uses the same value.
								if (iStatus == ResponseStatusType.OK.ordinal())
								{
									TKWYData newTkwyData = new TKWYData(jsonResponse);

									if (newTkwyData != null)
									{
										ArrayList<TKWYTime> alPickUpTimes = newTkwyData.getTimes();

										// wenn PickupTimes vorhanden
										if (alPickUpTimes != null && !alPickUpTimes.isEmpty())
										{
											// erste TKWYPickUpTime als TKWYTime
											TKWYTime tkwyTime = alPickUpTimes.get(0);

											if (tkwyTime.getBlockTime() > 0)
											{
												EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));
												EventBus.getInstance().post(new OnAdressSelectedEvent());
											}
										}
									}

									// The parsed TKWYData itself is not stored here; only its
									// first place is used, and addPickUpTimes later stores fresh
									// data.
									ArrayList<Place> alPlaces = newTkwyData.getPlaces();

									if (alPlaces != null && !alPlaces.isEmpty())
									{
										Place place = alPlaces.get(0);

										if (place != null)
										{
											String strAddress = place.getPlaceName();

											if (strAddress != null)
											{
												int iExtraCharge;
												String[] straExtraChargeArray;
												String strExtraCharge;
												String[] straAddress = strAddress.split(",");

												if (SlitteApp.isTKWY())
												{
													EventBus.getInstance().post(new OnTKWYButtonTimeUpDateEvent(place.getPlaceId(), place.getDeliveryTime(), place, straAddress[0].trim()));
													EventBus.getInstance().post(new OnAdressSelectedEvent());
													EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(true));
												}
												else
												{
													// Extracharge aktualisieren
													strExtraCharge = place.getExtraCharge();

													// Same text-to-cents conversion as in the shortcut
													// above.
													if (strExtraCharge.contains("."))
													{
														straExtraChargeArray = strExtraCharge.split("\\.");
														iExtraCharge = Integer.parseInt(straExtraChargeArray[0]) * 100;

														if (straExtraChargeArray[1].length() < 2)
														{
															iExtraCharge += Integer.parseInt(straExtraChargeArray[1]) * 10;
														}
														else
														{
															iExtraCharge += Integer.parseInt(straExtraChargeArray[1]);
														}
													}
													else
													{
														iExtraCharge = Integer.parseInt(strExtraCharge);
													}
													Logger.e("ConnectorExtraCharge: " + iExtraCharge);
													OrderArticleResManager.getInstance().setExtraCharge(iExtraCharge);

													setTKWYPlaceId(place.getPlaceId());
													OrderArticleResManager.getInstance().setPlaceID(place.getPlaceId());
													setDeliverserviceType(2);
													setTKWYExtraCharge(place.getExtraChargeValue());
													addPickUpTimes(_activity);
													m_tkwyAddressOld = tkwyAddress;
													OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);
													OrderArticleResManager.getInstance().setDeliveryServiceOrderType(Globals.eTKWYOrderTypes.Delivery);
													EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(true));
												}
											}
										}
									}
								}

								// A positive status means the address was rejected. An address
								// that came from GPS is kept, and no message is shown.
								if (iStatus > 0)
								{
									if (!m_bTKWYAddressFromGPS)
									{
										OrderArticleResManager.getInstance().setTKWYAddress(null);

										_activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												Logger.enter();
												DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface _dialog, int which)
													{
														_dialog.dismiss();
														EventBus.getInstance().post(new OnAdressSelectedEvent());
													}
												};

												if (m_dOneDialog == null || !m_dOneDialog.isShowing())
												{
													m_dOneDialog = DialogManager.showOkDialog(_activity, responseStatus.getStatusMessage(), oclOk, true);
												}

												EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(false));
											}
										});

										if (SlitteApp.isTKWY())
										{
											// Posts OnGPSAdressUpdateEvent with the select prompt
											// and the delivery label of the current mode.
											EventBus.getInstance().post(new OnGPSAdressUpdateEvent(SlitteApp.getAppContext().getString(R.string.tkwy_select_text), SlitteApp.getAppContext().getString(R.string.tkwy_delivery), false, false));
										}
										else
										{
											EventBus.getInstance().post(new OnGPSAdressUpdateEvent(SlitteApp.getAppContext().getString(R.string.tkwy_select_text), SlitteApp.getAppContext().getString(R.string.deliverservice_deliver), false, false));
										}
									}
								}
							}
						}
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
				}
			}
			else
			{
				Logger.w("value == null");
			}
		}
	}

	/**
	 * Setzt extra Kosten.
	 */
	public void setTKWYExtraCharge(int _iExtraCharge)
	{
		m_iTKWYExtraCharge = _iExtraCharge;

		if (SlitteApp.isDeliverService())
		{
			OrderArticleResManager.getInstance().setExtraCharge(_iExtraCharge);
		}
	}

	/**
	 * Fügt Zeiten hinzu.
	 */
	public void addPickUpTimes(final Activity _activity)
	{
		// Requests times for the current reservation: four times for m_iTKWYPlaceId from the TKWY
		// service, or the times for m_iDeliverserviceType from the deliver-service endpoint.
		// Success replaces the stored TKWYData and starts the countdown from the first time. An
		// error status clears the data, stops the progress bar, shows the message and returns.
		// Otherwise, including a null reply or a JSON error, it posts OnStopProgressBarEvent with
		// the place id or type and m_iTKWYExtraCharge.
		Logger.enter();
		TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();

		if (tkwyData != null)
		{
			ResponseStatus responseStatus = null;

			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				int iPlaceId = m_iTKWYPlaceId;
				int iDeliverserviceType = m_iDeliverserviceType;

				if (SlitteApp.isTKWY())
				{
					EventBus.getInstance().post(new OnTKWYChangeVisibilityEvent(iPlaceId, 0, false));
				}
				else
				{
					EventBus.getInstance().post(new OnDeliveryChangeVisibilityEvent(iDeliverserviceType, 0));
				}

				try
				{
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));

					JSONObject jsonResponse;

					if (SlitteApp.isTKWY())
					{
						// NumPickupTimes 4 asks for four slots; the confirmation in
						// sendOrderRequest sends 1.
						jsonRequest.put("OrderID", tkwyData.getOrderId());
						jsonRequest.put("NumPickupTimes", 4);
						jsonRequest.put("PlaceID", iPlaceId);
						jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.TKWY, "AddPickupTimes", jsonRequest, true);
					}
					else
					{
						JSONObject jsonOrderData = new JSONObject();

						jsonOrderData.put("OrderID", tkwyData.getOrderId());
						jsonOrderData.put("Type", iDeliverserviceType);
						jsonRequest.put("OrderData", jsonOrderData);

						jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "cDevGetTimes", jsonRequest, true);
					}

					if (jsonResponse != null)
					{
						if (jsonResponse.has("ResponseStatus"))
						{
							JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
							responseStatus = new ResponseStatus(jsonResponseStatus);

							if (responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal())
							{
								TKWYData newTkwyData = new TKWYData(jsonResponse);
								OrderArticleResManager.getInstance().setTKWYData(newTkwyData);

								if (newTkwyData != null)
								{
									ArrayList<TKWYTime> alTimes = newTkwyData.getTimes();

									if (alTimes != null && !alTimes.isEmpty())
									{
										TKWYTime tkwyTime = alTimes.get(0);
										EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));

										String strResponseMessage = responseStatus.getStatusMessage();

										// For deliver-service type 2 with at least one time,
										// OnDeliveryAddressValidationEvent(true, true) is posted
										// unless the status message contains the fixed sentence
										// tested here.
										if(!SlitteApp.isTKWY() && (iDeliverserviceType != 1 && ((iDeliverserviceType == 2) && (!strResponseMessage.contains("Wir k\u00f6nnen die Adresse leider nicht finden.") && alTimes.size() > 0))))
										{
											EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(true, true));
										}
									}
								}
							}
						}
					}

					if (responseStatus != null && responseStatus.getStatus() > 0)
					{
						OrderArticleResManager.getInstance().setTKWYData(null);

						// ShowMessage stops the progress with (0, -1); other errors use the event
						// without arguments.
						if (responseStatus.getStatus() == ResponseStatusType.ShowMessage.ordinal())
						{
							EventBus.getInstance().post(new OnStopProgressBarEvent(0, -1));
						}
						else
						{
							EventBus.getInstance().post(new OnStopProgressBarEvent());
						}

						final String strResponseStatusMessage = responseStatus.getStatusMessage();

						_activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface _dialog, int which)
									{
										_dialog.dismiss();
									}
								};

								if (m_dOneDialog == null || !m_dOneDialog.isShowing())
								{
									m_dOneDialog = DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.hint), strResponseStatusMessage, SlitteApp.getAppContext().getString(R.string.ok), oclOk, true);
								}
							}
						});

						return;
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}

				int iExtraCharge = m_iTKWYExtraCharge;

				if (SlitteApp.isTKWY())
				{
					EventBus.getInstance().post(new OnStopProgressBarEvent(iPlaceId, iExtraCharge));
				}
				else
				{
					EventBus.getInstance().post(new OnStopProgressBarEvent(iDeliverserviceType, iExtraCharge));
				}
			}
		}
	}

	/**
	 * Holt Places.
	 */
	public void tkwyGetPlaces(final Activity _activity, final boolean _bUpdateTime)
	{
		// Loads the places for the current reservation. On the UI thread it posts either
		// OnTKWYButtonTimeUpDateEvent for one place (_bUpdateTime) or
		// OnOrderServiceStartSelectionEvent with all places. The place is the one matching the
		// chosen service place id, else the first place; with no match or no name nothing is
		// posted. An error status clears TKWYData and shows the message unless a dialog is
		// showing.
		Logger.enter();
		TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();

		if (tkwyData != null)
		{
			ResponseStatus responseStatus = null;

			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				try
				{
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));
					jsonRequest.put("OrderID", tkwyData.getOrderId());
					JSONObject jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.TKWY, "GetPlaces", jsonRequest, true);

					if (jsonResponse != null)
					{
						if (jsonResponse.has("ResponseStatus"))
						{
							JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
							responseStatus = new ResponseStatus(jsonResponseStatus);

							if (responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal())
							{
								// Get Place //
								final TKWYData newTKWYData = new TKWYData(jsonResponse);

								if (newTKWYData != null)
								{
									// wahl der Place
									Place placesearch = null;
									if(OrderArticleResManager.getInstance().getChoosenServicePlace() != null)
									{
										// When several places share the chosen id, the last one in
										// the list wins.
										for (Place p : newTKWYData.getPlaces())
										{
											if (OrderArticleResManager.getInstance().getChoosenServicePlace().getPlaceId() == p.getPlaceId())
												placesearch = p;
										}
									}
									else if (newTKWYData.getPlaces() != null && !newTKWYData.getPlaces().isEmpty())
									{
										placesearch = newTKWYData.getPlaces().get(0);
									}

									final Place place = placesearch;
									String strAddress = place != null ? place.getPlaceName() : null;

									if (strAddress != null)
									{
										// Only the part of the place name before the first comma
										// is passed on as the label.
										final String[] straAddress = strAddress.split(",");

										_activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												Logger.enter();

												if (_bUpdateTime)
												{
													EventBus.getInstance().post(new OnTKWYButtonTimeUpDateEvent(place.getPlaceId(), place.getDeliveryTime(), place, straAddress[0].trim()));
												}
												else
												{
													EventBus.getInstance().post(new OnOrderServiceStartSelectionEvent(newTKWYData.getPlaces()));
												}
											}
										});
									}
								}
							}
						}
					}

					if (responseStatus != null && responseStatus.getStatus() > 0)
					{
						OrderArticleResManager.getInstance().setTKWYData(null);
						final String strResponseMessage = responseStatus.getStatusMessage();

						_activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Logger.enter();
								DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface _dialog, int which)
									{
										_dialog.dismiss();
									}
								};

								if (m_dOneDialog == null || !m_dOneDialog.isShowing())
								{
									m_dOneDialog = DialogManager.showOkDialog(_activity, strResponseMessage, oclOk, true);
								}
							}
						});
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
		} // Ende: if
	}

	/**
	 * Setzt ob die Bestellung storniert oder neu gestartet wird.
	 */
	public void setTKWYCancelType(int _iCancelType)
	{
		m_iTKWYCancelType = _iCancelType;
	}

	/**
	 * Storniert Bestellungen.
	 */
	public void tkwyCancelOrder(final boolean _bEndOfOrder, final TKWYData tkwyData)
	{
		// Cancels the reservation in tkwyData on a worker thread using m_iTKWYCancelType, and does
		// nothing while the busy flag is set. Type 0 clears TKWYData, order type and address
		// locally and, on success, posts OnDoNewOrderEvent unless _bEndOfOrder is set. Any other
		// type stores the returned TKWYData and restarts the countdown from its first time.
		Logger.enter();

		if (!m_bInUse)
		{
			m_bInUse = true;
			// The local clear happens before the server answers, so it stands even if the cancel
			// fails.
			if (m_iTKWYCancelType == 0)
			{
				OrderArticleResManager.getInstance().setTKWYData(null);
				OrderArticleResManager.getInstance().setOrderType(null);
				OrderArticleResManager.getInstance().setTKWYAddress(null);
			}
			if(tkwyData != null)
			{
				Logger.e("OrderID: " + tkwyData.getOrderId());
				ArrayList<TKWYTime> alTKWYTimes = tkwyData.getTimes();

				// wenn TKWYTimes
				if (alTKWYTimes != null && !alTKWYTimes.isEmpty())
				{
					// erstes Element
					TKWYTime tkwyTime = alTKWYTimes.get(0);

					if (tkwyTime != null)
					{
						if (tkwyTime.getBlockTime() == 0)
						{
						}
					}
				}
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
						{
							try
							{
								JSONObject jsonRequest = new JSONObject();
								jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));

								JSONObject jsonResponse;

								if (SlitteApp.isTKWY())
								{
									jsonRequest.put("OrderID", tkwyData.getOrderId());
									jsonRequest.put("CancelOrder", true);
									jsonRequest.put("CancelType", m_iTKWYCancelType);
									jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.TKWY, "CancelOrder", jsonRequest, true);
								}
								else
								{
									JSONObject jsonOrderData = new JSONObject();

									jsonOrderData.put("OrderID", tkwyData.getOrderId());
									jsonOrderData.put("CancelType", m_iTKWYCancelType);
									jsonRequest.put("OrderData", jsonOrderData);

									jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "cDevCancelOrder", jsonRequest, true);
								}

								if (jsonResponse != null)
								{
									if (jsonResponse.has("ResponseStatus"))
									{
										JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
										ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

										// Success is read from the status code in TKWY mode, but
										// from getStatus() in deliver-service mode.
										if ((SlitteApp.isTKWY() && responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal()) || (SlitteApp.isDeliverService() && responseStatus.getStatus() == ResponseStatusType.OK.ordinal()))
										{
											if (m_iTKWYCancelType == 0)
											{
												// Start new Order
												if (!_bEndOfOrder)
												{
													EventBus.getInstance().post(new OnDoNewOrderEvent());
												}
											}
											else
											{
												TKWYData tkwyData = new TKWYData(jsonResponse);
												OrderArticleResManager.getInstance().setTKWYData(tkwyData);

												if (tkwyData != null)
												{
													ArrayList<TKWYTime> alPickUpTimes = tkwyData.getTimes();

													if (alPickUpTimes != null && !alPickUpTimes.isEmpty())
													{
														// erste TKWYPickUpTime als TKWYTime
														TKWYTime tkwyTime = alPickUpTimes.get(0);
														EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));
													}
												}
											}
										}
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Cleared on every run of the task, including when there is no network.
						m_bInUse = false;
					}
				});

			}
		}
	}


	/**
	 * Storniert Bestellungen vom Ticker heraus. (ohne sie zu neu zu starten).
	 *
	 * @param _activity                Activity
	 * @param _iOrderID                OrderID der Bestellung
	 */
	public void tkwyCancelOrderFromTicker(final Activity _activity, final int _iOrderID)
	{
		// Cancels a past order by id from the ticker on a worker thread. TKWY mode sends OrderID
		// to the order service's CancelOrder; other modes send BFOrderID with CancelType 1 to
		// cDevCancelOrder. OK or ShowMessage reloads the ticker through SlitteDataService. A code
		// above OK shows the status message, codes above ShowMessage also post
		// OnLinkedAccountsEvent, and a code at or below OK posts only that event.
		Logger.enter();

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
				{
					try
					{
						JSONObject jsonRequest = new JSONObject();
						jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));

						JSONObject jsonResponse;
						if (SlitteApp.isTKWY())
						{
							jsonRequest.put("OrderID", _iOrderID);
							jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "CancelOrder", jsonRequest, true);
						}
						else
						{
							jsonRequest.put("BFOrderID", _iOrderID);

							JSONObject jsonOrderData = new JSONObject();
							jsonOrderData.put("CancelType", 1);

							jsonRequest.put("OrderData", jsonOrderData);
							jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.BARFORCE_ORDER, "cDevCancelOrder", jsonRequest, true);
						}

						if (jsonResponse != null)
						{
							if (jsonResponse.has("ResponseStatus"))
							{
								JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
								final ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);
								if (responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal() || responseStatus.getStatusCode() == ResponseStatusType.ShowMessage.ordinal())
								{
									// Ticker neuladen!!
									_activity.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
								}
								else
								{
									Logger.e("Fehler beim Senden des CancelOrderRequest!");
								}

								if (responseStatus.getStatusCode() > ResponseStatusType.OK.ordinal())
								{
									if (responseStatus.getStatusCode() > ResponseStatusType.ShowMessage.ordinal())
									{
										// Ticker und Accounts neuladen!!
										EventBus.getInstance().post(new OnLinkedAccountsEvent(true));
									}

									// Message Dialog
									final String strResponseStatus = responseStatus.getStatusMessage();

									_activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Logger.enter();
											if (m_dOneDialog == null)
											{
												m_dOneDialog = DialogManager.showOkDialog(_activity, strResponseStatus, null, true);
											}
											else if (!m_dOneDialog.isShowing())
											{
												m_dOneDialog = DialogManager.showOkDialog(_activity, strResponseStatus, null, true);
											}
										}
									});
								}
								else
								{
									// Ticker und Accounts neuladen!!
									EventBus.getInstance().post(new OnLinkedAccountsEvent(true));
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		// Runs right after the task is queued, not after the reply, so the local order state is
		// reset whether or not the cancel succeeds.
		OrderArticleResManager.getInstance().resetResources();
	}

	/**
	 * Gibt die Place zurück.
	 */
	private Place getPlace()
	{
		// Requires TKWYData in OrderArticleResManager, and returns its first place or null when
		// there are none.
		ArrayList<Place> alPlaces = OrderArticleResManager.getInstance().getTKWYData().getPlaces();
		Place place = null;

		// wenn Places vorhanden
		if (alPlaces != null && !alPlaces.isEmpty())
		{
			place = alPlaces.get(0);
		}

		return place;
	}

	/**
	 * Prüft ob UrlOrder vorhanden sind.
	 *
	 * @param _url Url
	 * @return Gibt zurück ob UrlOrder vorhanden sind.
	 */
	public boolean checkVisibilityOfOpenOrders(String _url)
	{
		// Asks the given URL for the user's open-order count, stores the count in
		// OrderArticleResManager, and returns whether it is positive. Every other outcome returns
		// true after a log line: a null or empty URL, no network, a non-200 status, an empty or
		// unparsable body, a missing "orders" key, or any exception.
		Logger.enter();

		if (_url == null || TextUtils.isEmpty(_url))
		{
		}
		else
		{
			// Appends getorders=true with "&" unless the URL already ends in "&". "?a=1" becomes
			// "?a=1&getorders=true", and "?a=1&" gets no second "&".
			String divider = _url.substring(_url.length() - 1, _url.length());
			String url = _url + ((divider.equalsIgnoreCase("&")) ? "" : "&") + "getorders=true";
			url = url.trim();

			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				DefaultHttpClient client = new DefaultHttpClient();
				try
				{
					HttpGet httpGet = new HttpGet(url);
					httpGet.setHeader("Accept-Encoding", "gzip,deflate");
					httpGet.setHeader("Content-Type", "application/json");
					httpGet.setHeader("Connection", "Keep-Alive");

					HttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = httpClient.getParams();
					// Connect and read timeouts are both 120000 ms (two minutes) and are set on
					// the client that executes the request.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);

					HttpResponse httpResponse = httpClient.execute(httpGet);
					StatusLine statusLine = httpResponse.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == HttpStatus.SC_OK)
					{
						InputStream inputStream = httpResponse.getEntity().getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuilder sbObject = new StringBuilder();
						String strLine = null;
						// Lines are joined without separators, which is enough for parsing a
						// single JSON object.
						while ((strLine = bufferedReader.readLine()) != null)
						{
							sbObject.append(strLine);
						}
						inputStream.close();
						if (sbObject != null && sbObject.length() > 0)
						{
							try
							{
								JSONObject jobject = new JSONObject(sbObject.toString());
								int orders = 0;
								if (jobject.has("orders"))
								{
									orders = jobject.getInt("orders");
									OrderArticleResManager.getInstance().setOpenUserOrdersCount(orders);

									if (orders > 0)
									{
										return true;
									}
									else
									{
										return false;
									}
								}
							}
							catch (Throwable t)
							{
								Logger.e(ExceptionUtils.getStackTrace(t));

								AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		Logger.e("Fehler beim Empfangen des JSON-Response!");

		return true;
	}


	/**
	 * Versteckt einen Dialog wenn es einen gibt.
	 */
	public void dismissDialog()
	{
		// Only a showing dialog is dismissed and released; a hidden one stays referenced. Errors
		// from dismiss are caught and printed.
		if (m_dOneDialog != null && m_dOneDialog.isShowing())
		{
			try
			{
				m_dOneDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			m_dOneDialog = null;
		}
	}

}
