package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HTML5WebView extends PullToRefreshWebView {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Page function that runs instead of history navigation when going back; the empty string
	 * means plain WebView history is used. It is set and cleared by initURLTabBackEvent.
	 */
	private String m_strBackJSMethodeName = "";
	/**
	 * Set only by the (Context, Fragment) constructor and null otherwise; it is sent as-is with
	 * each OnSaveWebButtonMethodEvent.
	 */
	private Fragment m_fragment = null;

	/**
	 * Created in init as an anonymous subclass whose onProgressChanged posts OnURLProgressChanged
	 * instead of setting the window progress.
	 */
	private MyWebChromeClient mWebChromeClient;
	private WebViewClient m_WebViewClient = null;
	/**
	 * Holds only the function name, cut before "(" by setJSMethodeName; invokeJSMethode supplies
	 * the argument list.
	 */
	private String m_strJSMethodeName = null;
	public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = 
			new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	public static final String JS_PARAMS_ON_FOCUS = "onFocus";
	public static final String JS_PARAMS_ON_LOAD = "onLoad";

	/**
	 * True from onShowCustomView until onHideCustomView, even when a second custom view was
	 * refused; inCustomView instead checks mCustomView.
	 */
	private boolean mIsShowingCustomView;

	private FrameLayout mLayout;
	/**
	 * Container from the inflated layout that holds this view at index 0; it stays null for
	 * ad-banner instances.
	 */
	private FrameLayout mContentView;

	private View mCustomView;
	/**
	 * Shows the custom view while it is active and is GONE otherwise.
	 */
	private FrameLayout mCustomViewContainer;

	/**
	 * Callback of the custom view now shown; onHideCustomView tells it the view was hidden.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private FrameLayout mBrowserFrameLayout;

	/**
	 * Request code passed to startActivityForResult for the image chooser; the result goes to the
	 * activity set by setFileChooserCallbackActivity.
	 */
	public static final int FILECHOOSER_RESULTCODE = 4;
	/**
	 * When this is null, openFileChooser launches nothing and posts no OnFileChooserEvent.
	 */
	private Activity m_fileChooserCallbackActivity = null;

	private boolean m_onRefresh = false;
	private boolean m_onFirstLoad = true;

	private boolean m_noRefresh = true;

	private String m_fileChooserJSFunction = null;

	private String m_qrCodeScanFunction = null;

	private String m_strNFCCallbackPersonIDFunction = null;
	private String m_strNFCCallbackRfidFunction = null;
	private String m_strRequestPermissionURLParams = null;
	private boolean m_bHasInitiateFacebookConnect = false;
	private String m_strRequestPermissionsJSFunction = null;
	/**
	 * Page function that receives Bluetooth device and data events; setBluetoothCallback starts or
	 * stops scanning to match, and an error event clears it.
	 */
	private String m_strBluetoothCallback = null;
	/**
	 * Called once with 1 or 0 when an OnBluetoothEnabledCallback arrives, then cleared.
	 */
	private String m_strBluetoothEnabledCallback = null;

	public static final int INTENT_ACTION_BLUETOOTH_ENABLE = 16;

	public HTML5WebView(Context context) {
		super(context);
		init(context, false);

	}

	/**
	 * The only constructor that keeps a fragment; it uses the fragment_url layout through
	 * init(Context).
	 */
	public HTML5WebView(Context context, Fragment _fragment) {
		super(context);
		m_fragment = _fragment;
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, false);
	}
	/**
	 * With _adBanner true, no layout is inflated, so mBrowserFrameLayout, mContentView and
	 * mCustomViewContainer stay null and no pull labels are set.
	 */
	public HTML5WebView(Context context, boolean _adBanner) {
		super(context);
		init(context, _adBanner);
	}

	/**
	 * Shared setup for the non-fragment constructors. The context is cast to Activity, so any
	 * other context type throws ClassCastException. This view registers with the bus both at the
	 * start and at the end.
	 */
	private void init(Context context, boolean _adBanner) {
		EventBus.getInstance().register(this);

		mContext = context;
		mActivity = (Activity) mContext;
		mIsShowingCustomView = false;
		if (!_adBanner) {
			mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.urltab, null);
			ProgressBar pbWaitCursor = (ProgressBar) mBrowserFrameLayout.findViewById(R.id.pbWaitCursor);
			// The custom indeterminate drawable is applied only from API 11; older devices keep
			// the default spinner.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				pbWaitCursor.setIndeterminateDrawable(getResources().getDrawable(R.drawable.slitte_progress_new));
			}
			mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
			mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
		}
		// This override replaces MyWebChromeClient.onProgressChanged, so instances built here
		// never set the window progress feature.
		mWebChromeClient = new MyWebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				EventBus.getInstance().post(new OnURLProgressChanged(progress));
			}
		};
		getRefreshableView().setWebChromeClient(mWebChromeClient);

		if (!_adBanner) {
			getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh_pull));
			getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release));
			getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_loading));
		}
		// Overscroll is switched off so that scrolling past the page edge does not trigger a pull.
		this.setPullToRefreshOverScrollEnabled(false);
		WebSettings s = getRefreshableView().getSettings();
		s.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11. Pinch zoom stays on while the on-screen
		// zoom buttons are hidden.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			s.setDisplayZoomControls(false);
		}

		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setSavePassword(true);
		s.setSaveFormData(true);
		s.setJavaScriptEnabled(true);

		s.setPluginState(WebSettings.PluginState.ON);

		// enable navigator.geolocation
		s.setGeolocationEnabled(true);
		s.setGeolocationDatabasePath(
				getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");

		s.setDomStorageEnabled(true);

		// The app cache starts at 8 MB; onReachedMaxAppCacheSize can raise the quota later.
		s.setAppCacheMaxSize(8*1024*1024); //8MB
		String strAppCachePath =  SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
		s.setAppCachePath(strAppCachePath);

		//enable database
		s.setDatabasePath(
				getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
		s.setDatabaseEnabled(true);
		//enable user access to files
		s.setAllowFileAccess(true);
		//enable web app caching        
		s.setAppCacheEnabled(true);
		// Passing false clears only the in-memory cache; cached files on disk are kept.
		getRefreshableView().clearCache(false);

		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		if (!_adBanner) {
			// Index 0 puts this view beneath any other children of main_content.
			mContentView.addView(this, 0);
		}
		// The second registration is wrapped so any exception from it is logged and construction
		// still finishes.
		try {
			EventBus.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	/**
	 * Repeats the WebView settings of init(Context, boolean) but always inflates fragment_url and
	 * skips the progress-bar drawable step, so any change to the settings must be made in both
	 * methods.
	 */
	private void init(Context context) {
		EventBus.getInstance().register(this);

		mContext = context;
		mActivity = (Activity) mContext;
		mIsShowingCustomView = false;
		mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.fragment_url, null);
		mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
		mWebChromeClient = new MyWebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				EventBus.getInstance().post(new OnURLProgressChanged(progress));
			}
		};
		getRefreshableView().setWebChromeClient(mWebChromeClient);

		getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh_pull));
		getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release));
		getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_loading));

		this.setPullToRefreshOverScrollEnabled(false);
		WebSettings s = getRefreshableView().getSettings();
		s.setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			s.setDisplayZoomControls(false);
		}

		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setSavePassword(true);
		s.setSaveFormData(true);
		s.setJavaScriptEnabled(true);

		s.setPluginState(WebSettings.PluginState.ON);

		// enable navigator.geolocation
		s.setGeolocationEnabled(true);
		s.setGeolocationDatabasePath(
				getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");

		s.setDomStorageEnabled(true);

		s.setAppCacheMaxSize(8*1024*1024); //8MB
		String strAppCachePath =  SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
		s.setAppCachePath(strAppCachePath);

		//enable database
		s.setDatabasePath(
				getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
		s.setDatabaseEnabled(true);
		//enable user access to files
		s.setAllowFileAccess(true);
		//enable web app caching        
		s.setAppCacheEnabled(true);
		getRefreshableView().clearCache(false);

		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		mContentView.addView(this, 0);
		try {
			EventBus.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Hands the client straight to the inner WebView without storing it in m_WebViewClient.
	 */
	public void setWebViewClient(WebViewClient _client) {
		Logger.enter();
		getRefreshableView().setWebViewClient(_client);
	}

	/**
	 * Pauses only the inner WebView; bus registrations stay in place.
	 */
	public void onPause() {
		Logger.enter();
		getRefreshableView().onPause();
	}

	/**
	 * Registers with the main bus and the notification bus on each resume, on top of the
	 * registrations made in init.
	 */
	public void onResume() {
		Logger.enter();
		getRefreshableView().onResume();
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);
	}

	public boolean canGoBack() {
		Logger.enter();
		return getRefreshableView().canGoBack();
	}

	public void stopLoading() {
		Logger.enter();
		getRefreshableView().stopLoading();
	}

	public void clearView() {
		Logger.enter();
		getRefreshableView().clearView();
	}

	/**
	 * @param _value true for no refresh.
	 */
	public void setNoRefresh(boolean _value) {
		this.m_noRefresh = _value;
	}

	public void loadUrl(String _strUrl, boolean _withCache) {
		Logger.enter();
		if(_strUrl!=null&&_strUrl.toLowerCase().contains(".pdf")){
			_strUrl="http://docs.google.com/gview?embedded=true&url="+_strUrl;
			this.setMode(Mode.DISABLED);
		}
		getRefreshableView().getSettings();
		m_onRefresh = false;
		m_onFirstLoad = false;
		getRefreshableView().loadUrl(_strUrl);
	}
	public void loadUrl(String _strUrl) {
		this.loadUrl(_strUrl, true);
	}

	/**
	 * Reloads the event's URL into the event's web view only when the event carries a web view and
	 * a network connection is available.
	 */
	public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent _event) {
		if (_event.getWebView() != null) {
			if (StaticMethods.hasNetworkConnection(mActivity)) {
				_event.getWebView().loadUrl(_event.getURL());
			}
		}
	}

	public void goBack() {
		Logger.enter();
		getRefreshableView().goBack();
	}
	public FrameLayout getLayout() {
		return mLayout;
	}

	public WebViewClient getWebViewClient() {
		return m_WebViewClient;
	}

	/**
	 * True only while a custom view is attached; a refused second view leaves this unchanged even
	 * though isShowingCustomView becomes true.
	 */
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Routes through the chrome client so that padding, container visibility and this view's
	 * visibility are all restored together.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * Plugin surfaces are found by class name, and setZOrderOnTop(false) keeps them from being
	 * layered above the window.
	 */
	@Override
	public void addView(View child, int index) {
		if(child.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")){
			((SurfaceView) child).setZOrderOnTop(false);
		}
		super.addView(child, index);
	}

	public void setFileChooserCallbackActivity(Activity _activity) {
		Logger.enter();
		m_fileChooserCallbackActivity = _activity;
	}

	public View getBrowserFrameLayout() {
		return mBrowserFrameLayout;
	}
	public MyWebChromeClient getWebChromeClient() {
		return this.mWebChromeClient;
	}
	/**
	 * Video feature
	 *
	 */
	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * Decoded on first use and reused after that.
		 */
		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		/**
		 * Image chooser callback used by older WebView versions; it is not an override. It builds
		 * one camera intent per installed camera activity, each writing to the same file under
		 * Pictures/Image, plus an image picker, and combines them in a single chooser. The upload
		 * callback and the camera file URI are posted before the chooser starts, so the result
		 * handler can fill in the callback with either the picked content or the camera file.
		 */
		@SuppressWarnings("unused")	    
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			Logger.enter();
			if (m_fileChooserCallbackActivity != null) {
				// Determine Uri of camera image to  save.
				final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Image");
				// Creates the Image folder when it is missing so the camera app has a directory to
				// write into.
				if (!root.exists()) {
					root.mkdirs();
				}
				// The name comes from the current time in milliseconds; a value of 123456 gives
				// "IMG_123456.jpg".
				final String fname = "IMG_"+ String.valueOf(System.currentTimeMillis()) + ".jpg";
				final File sdImageMainDirectory = new File(root + File.separator + fname);
				final Uri imageUri = Uri.fromFile(sdImageMainDirectory);


				// Camera.

				final List<Intent> cameraIntents = new ArrayList<Intent>();
				final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				final PackageManager packageManager = m_fileChooserCallbackActivity.getPackageManager();
				final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
				// Each camera activity gets its own explicit intent carrying EXTRA_OUTPUT, so
				// every camera app appears as a separate chooser entry and saves to imageUri.
				for(ResolveInfo res : listCam) {
					final String packageName = res.activityInfo.packageName;
					final Intent i = new Intent(captureIntent);
					i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					i.setPackage(packageName);
					i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntents.add(i);

				}

				// Filechooser.
				final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				// Create the chooser Intent.
				final Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
				// The camera intents are shown as extra entries next to the file picker.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));


				// Posted before the activity starts so that the subscriber already holds the
				// callback and the camera URI when the result comes back.
				EventBus.getInstance().post(new OnFileChooserEvent(uploadMsg, imageUri));
				m_fileChooserCallbackActivity.startActivityForResult(chooserIntent, HTML5WebView.FILECHOOSER_RESULTCODE);
			}
		}

		/**
		 * Forwards to the two-argument overload with an empty accept type.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		/**
		 * The capture argument is dropped; the call forwards to the two-argument overload with an
		 * empty accept type.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, "");
		}

		/**
		 * Hides this view, sets the bottom padding to 1px and sets the showing flag before
		 * checking for an existing view. When a custom view is already attached, the new one is
		 * dismissed at once, while this view stays hidden and the flag stays true.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Logger.enter();
			mBrowserFrameLayout.setPadding(mBrowserFrameLayout.getPaddingLeft(),
					mBrowserFrameLayout.getPaddingTop(), mBrowserFrameLayout.getPaddingRight(), 1);
			HTML5WebView.this.setVisibility(View.GONE);
			mIsShowingCustomView = true;

			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		/**
		 * Grants twice the requested space: a request of 3 MB sets the quota to 6 MB.
		 */
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			Logger.enter();
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		/**
		 * Restores the bottom padding to 50dp (100px at density 2.0) and clears the flag. When no
		 * custom view is attached it returns early, before this view is made visible again.
		 */
		@Override
		public void onHideCustomView() {
			Logger.enter();
			Resources r = getResources();
			mBrowserFrameLayout.setPadding(mBrowserFrameLayout.getPaddingLeft(), mBrowserFrameLayout.getPaddingTop(),
					mBrowserFrameLayout.getPaddingRight(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, r.getDisplayMetrics()));

			mIsShowingCustomView = false;
			if (mCustomView == null) {
				return;
			}

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();

			HTML5WebView.this.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.video);

			}
			return mDefaultVideoPoster;

		}

		/**
		 * Inflated on first request and reused after that.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		}

		/**
		 * The page title becomes the activity title.
		 */
		@Override
		public void onReceivedTitle(WebView view, final String title) {
			((Activity) mContext).setTitle(title);
		}

		/**
		 * FEATURE_PROGRESS takes values from 0 to 10000, so the 0–100 percent is multiplied by
		 * 100; 45 becomes 4500.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) mContext).getWindow().setFeatureInt(android.view.Window.FEATURE_PROGRESS, newProgress * 100);
		}

		/**
		 * Shows a yes/no dialog for the requesting origin. Both answers pass retain=false, so the
		 * choice is not remembered and the next request prompts again.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final android.webkit.GeolocationPermissions.Callback callback) {
			// der Benutzer entscheidet, ob die Seite den Standort erhält
			DialogManager.showYesNoDialog((Activity) mContext, -1, mContext.getString(R.string.web_geolocation_prompt, origin), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, false);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			}, false);
		}

	}

	public boolean isShowingCustomView(){
		return mIsShowingCustomView;
	}
	
	/**
	 * @return the m_strJSMethodeName
	 */
	public String getJSMethodeName() {
		return m_strJSMethodeName;
	}
	public void initURLTabCaptionButton(String _strParams) {
		Logger.enter();
		if (this != null) {
			if (_strParams != null) {
				String[] straParams = _strParams.split("=");
				if (straParams != null) {
					if (straParams.length == 1) {
						if (_strParams.toLowerCase().contains("slitte://showcaptionbutton")) {
							EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, m_fragment, true));
						} else if (_strParams.toLowerCase().contains("slitte://hidecaptionbutton")) {
							EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, m_fragment, false));
						}

					} else if (straParams.length >= 2) {
						String[] straParams2 = straParams[1].split(",");
						if (straParams2 != null && straParams2.length >= 2) {
							String strButtonText=straParams2[0].replace("\"", "").trim();
							String strJSFunction = straParams2[1].trim();
							try {
								// If decoding fails, the label is kept in its undecoded form.
								strButtonText = URLDecoder.decode(strButtonText, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Logger.e(e.getMessage());
							}
							ActionBarWebButtonManager actionBarWebButtonManager = ActionBarWebButtonManager.getInstance();
							ActionBarWebButtonManager.WebButtonDataHolder dataHolder = actionBarWebButtonManager.new WebButtonDataHolder();
							dataHolder.strButtonText = strButtonText;
							dataHolder.strMethodeName = strJSFunction;
							dataHolder.webView = this;

							EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, m_fragment, true));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when a JavaScript back handler is set, even if the history is empty.
	 */
	public boolean canWebViewGoBack(){
		Logger.enter();
		return !TextUtils.isEmpty(m_strBackJSMethodeName)||getRefreshableView().canGoBack();
	}
	
	/**
	 * A JavaScript back handler takes priority over history. The handler string is loaded exactly
	 * as stored, parentheses included.
	 */
	public void goBackWebView(){
		Logger.enter();
		if(!TextUtils.isEmpty(m_strBackJSMethodeName)){
			getRefreshableView().loadUrl("javascript:"+m_strBackJSMethodeName);
		}
		else if(getRefreshableView().canGoBack()){
			getRefreshableView().goBack();
		}
	}
	
	public void initURLTabBackEvent(String _strParams) {
		Logger.enter();
		if (this != null) {
			if (_strParams != null) {
				String[] straParams = _strParams.split(",");
				if (straParams != null) {
					if (straParams.length == 1) {
						if (_strParams.toLowerCase().contains("slitte://hidebackbutton")) {
							m_strBackJSMethodeName="";
						} 
					} else if (straParams.length >= 2) {
						if (_strParams.toLowerCase().contains("slitte://showbackbutton")) {
							String strJSFunction = straParams[1].trim();
							m_strBackJSMethodeName = strJSFunction;
						}

					}
				}
			}
		}	
		}
	
	/**
	 * @param _strJSMethodeName the strJSMethodeName to set
	 */
	public void setJSMethodeName(String _strJSMethodeName) {
		// Keeps the text before the first "(", so "onScan(x)" becomes "onScan". Input without "("
		// makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
		m_strJSMethodeName = _strJSMethodeName.substring(0, _strJSMethodeName.indexOf("("));
	}
	
	/**
	 * Joins all parameters with "|" into one double-quoted string argument. For example,
	 * ("a","b","c") loads javascript:onScan("a|b|c"), and no parameters give onScan(""). Nothing
	 * happens when no method name is set.
	 */
	public void invokeJSMethode(String ... _params) {
		Logger.enter();
		String strParams = "";
		if (!TextUtils.isEmpty(m_strJSMethodeName)) {
			for (int i = 0; i < _params.length; i++) {
				if (i == _params.length - 1) {
					strParams += _params[i];
				} else {
					strParams += _params[i] + "|";
				}
			}
			Logger.d("javascript:" + m_strJSMethodeName + "(\"" + strParams + "\")");
			getRefreshableView().loadUrl("javascript:" + m_strJSMethodeName + "(\"" + strParams + "\")");
		}
	}
	
	/**
	 * This will call the super onRefreshComplete method plus 
	 * set the current load URL as first URL on history.
	 * @param bClearHistory 
	 */
	public void onRefreshComplete(boolean bClearHistory) {
		Logger.enter();
		onRefreshComplete();
		if (bClearHistory) {
			getRefreshableView().clearHistory();
		}
	}
	
	public void setOnRefresh(boolean _value) {
		this.m_onRefresh = _value;
	}
	
	public void setFileChooserJSFunction(String _function) {
		this.m_fileChooserJSFunction = _function;
	}
	
	public String getFileChooserJSFunction() {
		return this.m_fileChooserJSFunction;
	}
	public void setQRCodeFunction(String _function) {
		this.m_qrCodeScanFunction = _function;
	}
	public String getQRCodeFunction() {
		return this.m_qrCodeScanFunction;
	}
	
	public void setNFCCallbackPersonIDFunction(String _function) {
		this.m_strNFCCallbackPersonIDFunction = _function;
	}
	public String getNFCCallbackPersonIDFunction() {
		return this.m_strNFCCallbackPersonIDFunction;
	}
	
	public void setNFCCallbackRfidFunction(String _function) {
		this.m_strNFCCallbackRfidFunction = _function;
	}
	public String getNFCCallbackRfidFunction() {
		return this.m_strNFCCallbackRfidFunction;
	}
	
	public void setRequestPermissionURLParams(String _value) {
		this.m_strRequestPermissionURLParams = _value;
	}
	public String getRequestPermissionsURLParams() {
		return this.m_strRequestPermissionURLParams;
	}
	
	public void setRequestPermissionsJSFunction(String _function) {
		this.m_strRequestPermissionsJSFunction = _function;
	}
	public String getRequestPermissionsJSFunction() {
		return this.m_strRequestPermissionsJSFunction;
	}
	
	@Subscribe
	public void onRequestPermissionsChangedEvent(final OnRequestPermissionsChangedEvent _event) {
		Logger.enter();
		if (this.m_strRequestPermissionURLParams != null 
				|| this.m_strRequestPermissionsJSFunction != null) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (HTML5WebView.this.m_strRequestPermissionURLParams != null) {
							String url = getRefreshableView().getUrl();
							if (getRefreshableView().getTag() instanceof Tab) {
								Tab tab = (Tab) getRefreshableView().getTag();
								if (tab.getUrl() != null) {
									url = tab.getUrl();
								}
							} else if (getRefreshableView().getTag() instanceof String) {
								url = (String) getRefreshableView().getTag();
							}
							if (url != null) {
								String param = HTML5WebView.this.m_strRequestPermissionURLParams.substring(1, HTML5WebView.this.m_strRequestPermissionURLParams.length());
								url = url + (url.contains("?") ? "&"+param : "?"+param);
								loadUrl(SlitteURLHelper.replaceURLParams(url));
							}
							HTML5WebView.this.m_strRequestPermissionURLParams = null;
						}
						if (HTML5WebView.this.m_strRequestPermissionsJSFunction != null) {
							HTML5WebView.this.loadUrl("javascript:"
									+ HTML5WebView.this.m_strRequestPermissionsJSFunction + ("("+_event.isSuccess()+")"));
							HTML5WebView.this.m_strRequestPermissionsJSFunction = null;
						}
					}
				});
			}
		}
	}
	
	public void setHasInitiateFacebookConnect(boolean _value) {
		this.m_bHasInitiateFacebookConnect = _value;
	}
	
	/**
	 * Acts only on a successful login after setHasInitiateFacebookConnect(true), then resets the
	 * flag so the call runs once. The id, the escaped full name, the user name and "0" are each
	 * double-quoted and comma-joined, and the whole list is passed as one single-quoted string.
	 * For example, facebookLogin('"42","First Last","user","0"').
	 */
	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent _event) {
		if (_event.isSuccess()) {
			if (this.m_bHasInitiateFacebookConnect) {
				if (mActivity != null) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String strFacebookId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", "");
							String strFacebookName = (Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "")
									+ " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "")).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").trim();

							String strParams = "\"" + (strFacebookId == null ? "" : strFacebookId) + "\"";
							strParams += ",\"" + (strFacebookName == null ? "" : strFacebookName) + "\"";
							strParams += ",\"" + Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "") + "\"";
							strParams += ",\"0\"";
							HTML5WebView.this.loadUrl("javascript:facebookLogin('"
									+ strParams + "')");
							HTML5WebView.this.m_bHasInitiateFacebookConnect = false;
						}
					});
				}

			}
		}
	}
	public Fragment getFragment() {
		return m_fragment;
	}

	/**
	 * Backslashes are escaped first so the backslashes added by later replacements are not
	 * doubled. For example, it's becomes it\'s, and a line break becomes \n, so the value fits
	 * inside a single- or double-quoted JavaScript literal.
	 */
	private static String escapeJSString(String _value) {
		return _value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Passing null stops the Bluetooth scan and any other value starts it. The name stays set
	 * through device and data events until an error event clears it.
	 */
	public void setBluetoothCallback(String _callback) {
		this.m_strBluetoothCallback = _callback;
		if (this.m_strBluetoothCallback == null) {
			BluetoothManager.getInstance().stopScan();
		} else {
			BluetoothManager.getInstance().startScan();
		}
	}
	
	public void setBluetoothEnabledCallback(String _callback) {
		this.m_strBluetoothEnabledCallback = _callback;
	}
	
	/**
	 * The device's JSON is inserted as an object-literal argument; the callback stays set for
	 * further devices.
	 */
	@Subscribe
	public void onBluetoothDeviceFoundEvent(final OnBluetoothDeviceFoundEvent _event) {
		if (mActivity != null && this.m_strBluetoothCallback != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HTML5WebView.this.loadUrl("javascript:" + m_strBluetoothCallback + "(" + _event.getDevice().toJSON() + ")");
				}
			});
		}
	}
	
	/**
	 * The data is converted with "" + first, so null becomes "null", and is then escaped and
	 * single-quoted.
	 */
	@Subscribe
	public void onBluetoothDeviceReadDataEvent(final OnBluetoothDeviceReadDataEvent _event) {
		if (mActivity != null && this.m_strBluetoothCallback != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Logger.e("Bluetooth Data: " + _event.getData());
					HTML5WebView.this.loadUrl("javascript:" + m_strBluetoothCallback + "('" + escapeJSString("" + _event.getData()) + "')");
				}
			});
		}
	}
	
	/**
	 * After reporting the error, the callback is cleared, so later device and data events are
	 * ignored until setBluetoothCallback is called again.
	 */
	@Subscribe
	public void onBluetoothErrorEvent(final OnBluetoothErrorEvent _event) {
		if (mActivity != null && this.m_strBluetoothCallback != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HTML5WebView.this.loadUrl("javascript:" + m_strBluetoothCallback + "('" + _event.getError() + "')");
					HTML5WebView.this.m_strBluetoothCallback = null;
				}
			});
		}
	}
	
	/**
	 * The enabled state is read on the posting thread before the UI-thread task runs. The page
	 * receives 1 or 0, and the callback is then cleared.
	 */
	@Subscribe
	public void onBluetoothEnabledCallback(final OnBluetoothEnabledCallback _event) {
		if (mActivity != null && this.m_strBluetoothEnabledCallback != null) {
			final boolean enabled = BluetoothManager.getInstance().isBluetoothEnabled();
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HTML5WebView.this.loadUrl("javascript:" + m_strBluetoothEnabledCallback + "(" + (enabled ? 1 : 0) + ")");
					HTML5WebView.this.m_strBluetoothEnabledCallback = null;
				}
			});
		}
	}
}
