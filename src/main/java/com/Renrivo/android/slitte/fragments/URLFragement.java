/*
 * Hosts one tab's web page in a pull-to-refresh HTML5 web view and steers it with markers placed
 * between double hashes in the tab URL. onCreateView builds the view and tags it with the Tab.
 * onActivityCreated and reload read that tag and decide whether to load. loadUrl parses markers
 * such as captionbutton, onactivate, waitcursor, usenfc and facebookconnect, then loads the URL
 * with the stored extra params on the UI thread. A Play services location client is connected when
 * the URL needs coordinates, and onConnected runs reload again after saving a location. Event-bus
 * subscriptions, registered in onCreate and removed in onDestroy, pass progress, login, NFC card,
 * picture and debugging events into the page, mostly as JavaScript calls.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnProgressBarActiveEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.otto.Subscribe;

public class URLFragement extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView>, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	/**
	 * The refreshable WebView's tag holds the current Tab, and reload, onRefresh, facebookReload
	 * and setAdditionalParams read the tab from there rather than from m_tab.
	 */
	private HTML5WebView m_html5WebView = null;
	/**
	 * True unless the tab URL contains ##refresh##; while set, reload does not reload a tab that
	 * is already marked as loaded.
	 */
	private boolean m_bNoRefresh = false;
	/**
	 * Set by setLoadOnFirstShow and reset by onActivityCreated when it starts the first load, so
	 * that load happens once.
	 */
	private boolean m_bLoadOnShow = false;
	/**
	 * One-shot flag: the next reload skips the no-refresh check, then reload clears it before
	 * loading.
	 */
	private boolean m_bForceReload = false;
	/**
	 * Set when the URL contains ##FBLoginChangedCallBack##; a token change then calls the page's
	 * FBLoginChanged function instead of reloading.
	 */
	private boolean m_bFBCallback = false;
	/**
	 * Last seen facebook_access_token preference, the baseline reloadBecauseOfFBAccessTokenChanged
	 * compares against.
	 */
	private String m_strFBOldAccessTooken = "";
	/**
	 * Appended to every URL loadUrl loads; setAdditionalParams prefixes it with ? or & to match
	 * the tab URL.
	 */
	private String m_strAdditionalParams = "";

	private Activity m_activity = null;

	private LocationClient m_locationClient = null;
	/**
	 * Updated by the connection callbacks. reload connects only while this is DISCONNECTED, so
	 * once it is CONNECTED or FAILED, a geo URL loads at once.
	 */
	private Globals.ePlayServiceStatus m_eGeoStatus = Globals.ePlayServiceStatus.DISCONNECTED;

	private ProgressBar pbURLTabLoading = null;

	/**
	 * True while a picture choice is pending; facebookReload does nothing then, and
	 * onChoosePictureEvent clears it.
	 */
	private boolean m_isChoosePicture = false;
	private String m_strBLEDeviceFunctionName = null;
	private Tab m_tab = null;

	/**
	 * Whether the URL passed to the last loadUrl carried ##documentready##, reported by
	 * isSendDocumentReady.
	 */
	private boolean m_documentReadySend = false;

	private GPSManager m_gpsManager = null;
	/**
	 * True from getLiveGeoLocation(true, ..) until getLiveGeoLocation(false, ..); onConnected and
	 * onRefresh check it.
	 */
	private boolean m_isGPSScanning = false;
	private IValueCallback<Float> m_liveGeoCallback = null;
	private LocationListener m_liveGeoListener = null;
	/**
	 * Pending load from a facebookconnect URL; onLoggedInEvent runs it once after a successful
	 * login.
	 */
	private ICallback m_facebookConnectCallback = null;

	public URLFragement()
	{
		Logger.enter();
	}

	/**
	 * onCreateView reads the bundle argument only while m_tab is null, so a tab set here before
	 * that keeps the bundle tab from being used.
	 */
	public void setTab(Tab _tab) 
	{
		m_tab = _tab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		m_activity = getActivity();

		// The fragment serves as both connection and failure listener, so the callbacks below keep
		// m_eGeoStatus current. Connecting is left to reload and getLiveGeoLocation.
		m_locationClient = new LocationClient(m_activity, this, this);
		// Seeds the baseline so that only a token change after creation counts as a change.
		m_strFBOldAccessTooken = Preferences.getPreference(m_activity, "facebook_access_token", "");

		try
		{
			// Without this registration the @Subscribe methods receive no events; a failure is
			// only logged.
			EventBus.getInstance().register(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		// Only has an effect when the view already exists: its tab is marked not loaded so
		// reload's skip check does not keep the old page.
		if (m_html5WebView!=null && m_html5WebView.getRefreshableView()!=null && m_html5WebView.getRefreshableView().getTag() instanceof Tab)
			((Tab)m_html5WebView.getRefreshableView().getTag()).setUrlLoaded(false);
	}

	/**
	 * 
	 * @return True, if the web view can navigate back, else false.
	 */
	public boolean canNavigateBack()
	{
		if (m_html5WebView!=null)
			return m_html5WebView.canWebViewGoBack();
		return false;
	}

	@Override
	public void onStop()
	{
		Logger.enter();
		
		// Releases the location client on every stop; reload or getLiveGeoLocation connect it
		// again when needed.
		m_locationClient.disconnect();		
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();
		try
		{
			// Mirrors the registration in onCreate so the bus stops delivering to a destroyed
			// fragment.
			EventBus.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		super.onDestroy();
	}

	public void navigateBack()
	{
		if (m_html5WebView!=null)
			m_html5WebView.goBackWebView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Logger.enter();
		Tab tab = null;
		Bundle bundleArgs = getArguments();
		if (m_tab == null)
			tab = new Tab("","");
		if (bundleArgs!=null && tab!=null)
		{
			try
			{								
				// If the parcel is missing, setUrlLoaded throws, the exception is caught and
				// logged, and m_tab stays null. The tag is then null and later loads log "Args
				// waren null!".
				tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
				tab.setUrlLoaded(false);
				m_tab = tab;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}

		// Uses m_activity, so this depends on onCreate having run first.
		m_html5WebView = new HTML5WebView(m_activity, this);

		View vPage = m_html5WebView.getBrowserFrameLayout();
		// The same progress bar is handed to the web view client and updated by onProgressChanged.
		pbURLTabLoading = (ProgressBar) vPage.findViewById(R.id.pbURLTabLoading);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		
		// The web view client gets the progress bar, the background image view and the tab.
		m_html5WebView.setWebViewClient(new SlitteWebViewClient(m_html5WebView, pbURLTabLoading, m_activity, (ImageView)vPage.findViewById(R.id.ivUrlTabBackground), null, m_tab)
		{

		});
		vPage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT	));

		// Merke den Tab zu diesem Layout.
		m_html5WebView.getRefreshableView().setTag(m_tab);

		// Activiere den Refresher und die Listener.
		m_html5WebView.setOnRefreshListener(this);

		return vPage;
	}

	public void setLoadOnFirstShow(boolean _bLoadOnFirstShow)
	{
		Logger.enter();
		m_bLoadOnShow = _bLoadOnFirstShow;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
			Logger.d("savedInstanceState war nicht null");

		// Reads back the tab stored as the tag in onCreateView.
		Tab tabTag = (Tab) m_html5WebView.getRefreshableView().getTag();
		if (tabTag == null)
			Log.e("URLFragment: ", "Args waren null!");
		else if (TextUtils.isEmpty(tabTag.getUrl()))
			Log.i("URLFragment: ", "Kein URLTab");
		else
		{
			if (tabTag.getUrl().contains("##norefresh##"))
			{
				m_html5WebView.setNoRefresh(false);
			}
			// ##refresh## opts in to reloading; without it, a page that is already loaded is kept.
			if (!tabTag.getUrl().contains("##refresh##"))
			{
				m_bNoRefresh = true;
			}
			else
			{
				m_bNoRefresh = false;
			}
			if (tabTag.getUrl().contains("##FBLoginChangedCallBack##"))
			{
				m_bFBCallback = true;
			}

			m_html5WebView.setFileChooserCallbackActivity(m_activity);

			// Loads at once if setLoadOnFirstShow(true) came first or the tab's sort id is
			// negative; other tabs wait for an explicit reload.
			if (m_bLoadOnShow || (tabTag != null && tabTag.getSortId() < 0))
			{				
				m_bLoadOnShow = false;
				reload(false);				
			}
		}
	}

	public boolean getNotRefresh()
	{
		return m_bNoRefresh;
	}


	public HTML5WebView getWebView()
	{
		Logger.enter();
		return m_html5WebView;
	}

	/**
	 * Skipped while a picture choice is pending, so the page is not reloaded while it waits for
	 * the result.
	 */
	public void facebookReload()
	{
		Logger.enter();
		if (m_html5WebView!=null && m_html5WebView.getRefreshableView()!=null)
		{
			Tab tabTag = (Tab) m_html5WebView.getRefreshableView().getTag();
			if (tabTag == null)
				Log.e("reload: ", "Args waren null!");
			else if (TextUtils.isEmpty(tabTag.getUrl()))
				Log.i("reload: ", "Kein URLTab");
			else if (!m_isChoosePicture)
				reloadBecauseOfFBAccessTokenChanged(tabTag);
		}
	}

	public void setForceReloadOnNextLoad(boolean _bForceReload)
	{
		Logger.enter();
		m_bForceReload = _bForceReload;
	}

	public void reload(boolean _bForceReload)
	{
		Logger.enter();
		Tab tabTag = null;
		if (m_html5WebView==null || m_html5WebView.getRefreshableView()==null || m_html5WebView.getRefreshableView().getTag()==null)
			tabTag = null;
		else
			tabTag = (Tab) m_html5WebView.getRefreshableView().getTag();
		if (tabTag == null)
			Log.e("reload: ", "Args waren null!");
		else if (TextUtils.isEmpty(tabTag.getUrl()))
			Log.i("reload: ", "Kein URLTab");
		else
		{
			// A geo URL is not loaded on this pass: the client is only connected, and onConnected
			// saves a location and calls reload again. On that second pass the status is CONNECTED
			// and the else branch loads.
			if ((tabTag.getUrl().toLowerCase().contains("##longitude##") || tabTag.getUrl().toLowerCase().contains("##latitude##")) && m_eGeoStatus == Globals.ePlayServiceStatus.DISCONNECTED)
			{
				if (StaticMethods.checkPlayServices(m_activity))
					m_locationClient.connect();
			}
			else
			{
				// For ##fbtoken## tabs a token change has already reloaded the page, so returning
				// here avoids loading it twice.
				if (reloadBecauseOfFBAccessTokenChanged(tabTag))
					return;

				if (!(_bForceReload || m_bForceReload))
				{
					if (!tabTag.getUrl().toLowerCase().contains("##refresh##"))
						m_bNoRefresh = true;
					else
						m_bNoRefresh = false;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						// Below Honeycomb this skip never applies, so every unforced reload loads
						// again.
						if (tabTag.isUrlLoaded() && (tabTag.getUrl().toLowerCase().contains("##norefresh##") || m_bNoRefresh))
						{
							Log.i("reload", "");
							return;
						}
					}					
				}

				// Cleared before loading so the force applies to one load only.
				m_bForceReload = false;
				loadUrl(tabTag.getUrl(), null);
			}
		}
	}

	/**
	 * 
	 * @param _strParams The new Params = IMPORTANT: Remove the old Params from the URL!!!
	 */
	public void setAdditionalParams(String _strParams)
	{
		Logger.enter();
		Tab tabTag = (Tab) m_html5WebView.getRefreshableView().getTag();
		if (tabTag == null)
			Log.e("setAdditionalParams", "Args waren null!");
		else
		{
			String strBaseUrl = tabTag.getUrl();
			if (TextUtils.isEmpty(strBaseUrl))
				Log.i("setAdditionalParams", "Kein URLTab");
			else
			{
				if (strBaseUrl.contains("?"))
				{
					if (_strParams.startsWith("?"))
						_strParams = _strParams.replace("?", "&");
				}
				else
				{
					if (!_strParams.startsWith("?"))
					{
						if (_strParams.startsWith("&"))
						{
							_strParams = _strParams.substring(1);
						}
						_strParams = "?" + _strParams; 
					} 
				}
				m_strAdditionalParams = _strParams;
			}
		}
	}

	private void loadUrl(String _strUrl, ICallback _callback)
	{
		loadUrl(_strUrl, _callback, true);
	}

	/**
	 * _clearView blanks the current page before the new one loads; both steps run on the UI
	 * thread.
	 */
	private void loadUrl(final String _strUrl, final ICallback _callback, final boolean _clearView)
	{
		Logger.enter();
		final String strUrl = _strUrl + m_strAdditionalParams;

		if (m_html5WebView!=null && _strUrl!=null)
		{
			m_activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run()
				{
					if (_clearView)
						m_html5WebView.clearView();
				}
			});

			String[] straArgs = _strUrl.split("##");
			if (straArgs!=null)
			{
				for (int i=0;i<straArgs.length;i++)
				{
					if (straArgs[i].toLowerCase().contains("captionbutton="))
					{						
						String strParams = straArgs[i];						
						m_html5WebView.initURLTabCaptionButton(strParams);
					}
					else if (straArgs[i].toLowerCase().contains("onactivate="))
					{
						String[] straArgs2 = straArgs[i].split("=");
						if (straArgs2!=null && straArgs2.length>=2)
							m_html5WebView.setJSMethodeName(straArgs2[1]);
					}
					else if(straArgs[i].toLowerCase().contains("waitcursor="))
					{
						String[] straArgs2 = straArgs[i].split("=");
						if(straArgs2 != null && straArgs2.length>=2)
						{
							try
							{
								WebViewClient webViewClient = m_html5WebView.getWebViewClient();
								if(webViewClient != null && webViewClient instanceof SlitteWebViewClient)
								{
									// A value that is not a number, such as "waitCursor=x", throws
									// NumberFormatException, which is caught, so that marker is
									// ignored.
									int iSeconds = Integer.parseInt(straArgs2[1]);
									((SlitteWebViewClient)webViewClient).forceProgressbar(iSeconds);									
								}	
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}

			// Remember whether this URL-Fragment wants the document-ready notification
			if (_strUrl.toLowerCase().contains("##documentready##"))
			{
				m_documentReadySend = true;
			}
			else
			{
				m_documentReadySend = false;
			}

			// Enable NFC for this URL-Fragment
			if (_strUrl.toLowerCase().contains("##usenfc##"))
			{
				// The NFC event is posted only when SlitteApp.isSlittePro() holds and the device
				// is NFC-compatible; otherwise the marker has no effect.
				if (SlitteApp.isSlittePro() && StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
				{
					m_activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							EventBus.getInstance().post(new OnNFCEvent(true));
						}
					});
				}
			}

			if (_strUrl.toLowerCase().contains("##disablepulltorefresh##"))
			{
				// Nothing here switches the mode back on, so pull-to-refresh stays off for later
				// loads in this view.
				m_html5WebView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			boolean bNetPaymentActivatedForKiokMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);

			// The Facebook path applies only when the app is not pro, not in kiosk mode, and net
			// payment for kiosk mode is off. Otherwise the plain load below runs.
			if (!SlitteApp.isSlittePro() && !SlitteApp.isKioskMode() && !bNetPaymentActivatedForKiokMode && (_strUrl.toLowerCase().contains("##facebookconnect##") || _strUrl.toLowerCase().contains("##facebook-tobitcardlink##")))
			{
				m_facebookConnectCallback = new ICallback() {
					@Override
					public void callback()
					{
						m_activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if(strUrl.toLowerCase().contains("##facebook-tobitcardlink##"))
								{
									m_activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(strUrl));
										}
									});

								}
								else
									m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(strUrl));
							}
						});

						if (_callback!=null)
							_callback.callback();
					}
				};

				// With no open session the load is deferred: login starts and onLoggedInEvent
				// later runs m_facebookConnectCallback. With an open session the page loads at
				// once.
				if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened())
					LoginManager.getInstance().login(getActivity());
				else
				{
					m_activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(strUrl));
						}
					});
				}
			}
			else
			{
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// replaceURLParams gets the URL with the extra params attached. Clearing
						// history afterwards limits canNavigateBack to navigation after this load.
						m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(strUrl));
						((WebView)m_html5WebView.getRefreshableView()).clearHistory();

						if (_callback!=null)
							_callback.callback();
					}
				});

			}
		}
	}

	// Runs a script call in the web view without touching params, history or flags.
	private void loadJavascript(final String _strScript)
	{
		// Does nothing before onCreateView has built the view.
		if (m_html5WebView == null)
			return;
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_html5WebView.loadUrl(_strScript);
			}
		});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String _value)
	{
		if (_value == null)
			return null;
		// Backslashes are doubled first so the escapes added after them are not doubled again.
		// Example: it's becomes it\'s. A null value is passed through as null.
		return _value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Returns true only when it reloaded the page itself. The baseline is updated before acting,
	 * so each token change is handled once.
	 */
	private boolean reloadBecauseOfFBAccessTokenChanged(Tab _tabTag)
	{
		boolean returnValue = false;
		if (!(Preferences.getPreference(m_activity, "facebook_access_token", "").equals(m_strFBOldAccessTooken)))
		{
			m_strFBOldAccessTooken = Preferences.getPreference(m_activity, "facebook_access_token", "");
			if (m_bFBCallback)
			{
				if (TextUtils.isEmpty(m_strFBOldAccessTooken))
				{
					// An empty new token means logout, so the page function is called without
					// arguments.
					loadJavascript("javascript:FBLoginChanged()");
				}
				else
				{
					String fbid = Preferences.getPreference(m_activity, "facebook_id", "");
					// With no stored names this gives a single space.
					String fbname = Preferences.getPreference(m_activity, "facebook_firstname", "") + " " + Preferences.getPreference(m_activity, "facebook_lastname", "");
					// Example: a new token "abc" with id "42" calls FBLoginChanged('42', 'Ann
					// Lee', 'abc'), each value escaped for the quotes.
					loadJavascript("javascript:FBLoginChanged('"+escapeJsString(fbid)+"', '"+escapeJsString(fbname)+"', '"+escapeJsString(m_strFBOldAccessTooken)+"')");
				}
			}
			else if (_tabTag.getUrl().contains("##fbtoken##"))
			{
				loadUrl(_tabTag.getUrl(), null);
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Unlike reload, a pull always loads again and ignores the no-refresh flags. A missing tab or
	 * empty URL ends the refresh at once.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView)
	{
		Logger.enter();
		Tab tabTag = (Tab) m_html5WebView.getRefreshableView().getTag();
		// Clears any Bluetooth callback set by the current page before the page is loaded again.
		m_html5WebView.setBluetoothCallback(null);
		if (tabTag == null)
		{
			Log.e("reload: ", "Args waren null!");
			m_html5WebView.onRefreshComplete(true);
		}
		else if (TextUtils.isEmpty(tabTag.getUrl()))
		{
			Log.i("reload: ", "Kein URLTab");
			m_html5WebView.onRefreshComplete(true);
		}
		else
		{
			m_html5WebView.setOnRefresh(true);			
			// Stops live scanning before reloading; passing null also drops the stored speed
			// callback.
			if (m_isGPSScanning)
				getLiveGeoLocation(false, null);
			// The "About" tab keeps its current page while offline instead of loading.
			if (tabTag.getName().equalsIgnoreCase("About") && !StaticMethods.hasNetworkConnection(getActivity()))
				m_html5WebView.onRefreshComplete(true);
			else
				loadUrl(tabTag.getUrl(), null);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult _connectionResult)
	{
		Logger.enter();
		m_eGeoStatus = Globals.ePlayServiceStatus.FAILED;
	}

	@Override
	public void onConnected(Bundle _dataBundle)
	{
		Logger.enter();
		// Saving a location first means the reload below can fill the geo markers.
		StaticMethods.saveLastKownLocation(m_locationClient);
		m_eGeoStatus = Globals.ePlayServiceStatus.CONNECTED;
		reload(false);
		// Resumes scanning that getLiveGeoLocation(true, ..) requested while the client was still
		// disconnected.
		if (m_isGPSScanning)
			getLiveGeoLocation(m_isGPSScanning, m_liveGeoCallback);
	}

	public void getLastGeoLocation()
	{
		Logger.enter();
		StaticMethods.saveLastKownLocation(m_locationClient);
	}

	/**
	 * When the client is not connected, this only connects and returns; onConnected then calls it
	 * again with the stored callback. The GPSManager is created on first use. The callback is
	 * stored even when switching off, so passing null clears it.
	 */
	public void getLiveGeoLocation(boolean _on, final IValueCallback<Float> _callback)
	{
		Logger.enter();
		m_liveGeoCallback = _callback;
		if (m_gpsManager == null)
			m_gpsManager = new GPSManager(m_activity);
		
		if (_on)
		{
			m_isGPSScanning = true;
			if (!m_locationClient.isConnected())
			{
				m_locationClient.connect();
			}
			else
			{				
				if (m_liveGeoListener == null)
				{
					// The listener is created once and reused. Each fix is stored as longitude and
					// latitude preferences, and its speed is passed to the current callback.
					m_liveGeoListener = new LocationListener()
					{
						@Override
						public void onLocationChanged(Location location)
						{
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
							
							if (m_liveGeoCallback != null)
								m_liveGeoCallback.callback(location.getSpeed());						
						}
					};
				}		
				m_gpsManager.getLiveLocationData(m_liveGeoListener, true, m_locationClient);					
			}							
		}
		else
		{			
			m_isGPSScanning = false;
			// Detaching only happens while connected. When disconnected, the flag is cleared but
			// the listener is kept.
			if (m_locationClient.isConnected())
			{
				m_liveGeoListener = null;		
				m_gpsManager.getLiveLocationData(null, false, m_locationClient);			
			}
		}
	}

	public boolean isGPSScanning()
	{
		return m_isGPSScanning;
	}

	@Override
	public void onDisconnected()
	{
		Logger.enter();
		m_eGeoStatus = Globals.ePlayServiceStatus.DISCONNECTED;
	}

	/**
	 * Runs on the UI thread. The person-ID function receives the known person's id, or else the
	 * event's RFID, or "" when there is none.
	 */
	@Subscribe
	public void onProCard(final OnProCardEvent _event)
	{
		Logger.enter();
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// IF FALL (Pro-Card, JS ist verfuegbar)
					if (m_html5WebView.getNFCCallbackPersonIDFunction() != null)
					{
						PersonData personData = SlitteApp.getPersonData();

						if (personData != null)
						{
							m_html5WebView.loadUrl("javascript:" + m_html5WebView.getNFCCallbackPersonIDFunction() + "('" + personData.getPersonId() + "')");
						}
						else
						{
							String rfid = _event != null && _event.getRFID() != null ? _event.getRFID() : "";
							m_html5WebView.loadUrl("javascript:" + m_html5WebView.getNFCCallbackPersonIDFunction() + "('" + escapeJsString(rfid) + "')");
						}

						// Outside the pro build the person data is cleared after one use, so the
						// next card falls back to the RFID.
						if (!SlitteApp.isSlittePro())
						{
							SlitteApp.setPersonData(null);
						}
					}

					// IF FALL (JS-Callback fuer die RFID ist gesetzt)
					if (m_html5WebView.getNFCCallbackRfidFunction() != null)
					{
						String rfid = _event != null && _event.getRFID() != null ? _event.getRFID() : "";
						m_html5WebView.loadUrl("javascript:" + m_html5WebView.getNFCCallbackRfidFunction() + "('" + escapeJsString(rfid) + "')");
					}
				}
			});
		}
	}

	/**
	 * ##facebookconnect##: nach dem Login die Seite laden
	 */
	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event)
	{
		Logger.enter();
		if (_event.isSuccess() && m_facebookConnectCallback != null)
		{
			// Cleared before running, so a repeated login event does not load the page again.
			ICallback callback = m_facebookConnectCallback;
			m_facebookConnectCallback = null;
			callback.callback();
		}
	}

	@Subscribe
	public void onProgressChanged(OnURLProgressChanged _event)
	{
		Logger.enter();
		if (_event != null && pbURLTabLoading != null)
		{
			// Example: 30 shows the bar and posts true if it was hidden; 60 only updates the bar;
			// exactly 100 hides it and posts false.
			if (_event.getProgress() < 100 && pbURLTabLoading.getVisibility() == View.GONE)
			{
				EventBus.getInstance().post(new OnProgressBarActiveEvent(true));
				pbURLTabLoading.setVisibility(View.VISIBLE);
			}
			pbURLTabLoading.setProgress(_event.getProgress());
			if (_event.getProgress() == 100)
			{
				pbURLTabLoading.setVisibility(View.GONE);
				EventBus.getInstance().post(new OnProgressBarActiveEvent(false));
			}
		}
	}

	@Subscribe
	public void onWebViewDebuggingChanged(OnWebViewDebuggingChanged _event)
	{
		// The preference is read again on each event, and the setting applies to every WebView in
		// the process.
		WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
	}

	@Subscribe
	public void onChoosePictureEvent(final OnChoosePictureEvent _event)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_html5WebView.getFileChooserJSFunction() != null)
				{
					// A null URL is passed to the page as the literal null rather than a quoted
					// string.
					String loadedURL = "javascript:" + m_html5WebView.getFileChooserJSFunction() + "('" + escapeJsString(_event.getURL()) + "')";
					if (_event.getURL() == null)
					{
						loadedURL = "javascript:" + m_html5WebView.getFileChooserJSFunction() + "(null)";
					}
					m_html5WebView.loadUrl(loadedURL);
					// Cleared so the page function receives one result only.
					m_html5WebView.setFileChooserJSFunction(null);
				}
				// Runs even when no page function is set, so facebookReload works again
				// afterwards.
				m_isChoosePicture = false;
			}
		});
	}

	public boolean isSendDocumentReady()
	{
		return m_documentReadySend;
	}

	public void setIsChoosePicture(boolean _value)
	{
		m_isChoosePicture = _value;
	}

	public void fireQRCodeResult(String _result)
	{
		if (m_html5WebView != null)
		{
			// The QR function is cleared after one result, so each scan needs the page to set it
			// again.
			m_html5WebView.loadUrl("javascript:" + m_html5WebView.getQRCodeFunction() + "('" + escapeJsString(_result) + "');");
			m_html5WebView.setQRCodeFunction(null);
		}
	}

	public boolean isNFCEnabled()
	{
		// True when either NFC page callback is set.
		return m_html5WebView != null && (m_html5WebView.getNFCCallbackPersonIDFunction() != null || m_html5WebView.getNFCCallbackRfidFunction() != null);
	}

	public boolean isNFCRfidCallbackOn()
	{
		return m_html5WebView != null && m_html5WebView.getNFCCallbackRfidFunction() != null;
	}

	public boolean isNFCPersonIDCallbackOn()
	{
		return m_html5WebView != null && m_html5WebView.getNFCCallbackPersonIDFunction() != null;
	}
}
