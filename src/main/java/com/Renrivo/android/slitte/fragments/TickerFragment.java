/*
 * Displays the news ticker: a ListView filled from DBNewsManager under a header image. On API 11
 * and above that image sits fixed behind the list, fades and moves in parallax while scrolling,
 * and in portrait can drift with the gyroscope. A separately inflated header view, the one header
 * added to the list, stacks optional entries above the news: a Bluetooth hint, a check-in entry,
 * pending orders, an account QR code, an update entry and two kinds of ad banner. onCreate
 * prepares the activity reference, handler and QR generator, and onCreateView builds the views.
 * onActivityCreated registers with the EventBus, loads the list and fills each header entry once
 * by calling its handler directly; later bus events refresh single parts, with disk and database
 * work on TaskExecutor threads and view changes posted back through runOnUiThread.
 */
package com.Renrivo.android.slitte.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnCheckTickerItemBluetooth;
import com.Renrivo.android.slitte.events.OnShowCheckinItem;
import com.Renrivo.android.slitte.events.OnShowOrderItemEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TickerResManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.events.OnBannerChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTickerChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.ViewUtils;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsRequestHandler;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.Renrivo.android.slitte.widgets.AspectRatioImageView;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.slitte.widgets.TickerImage;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <b>File:</b> TickerFragment.java<br>
 * <b>Description:</b> Tab, in welchem die News bzw. der Ticker angezeigt wird<br>
 */
@TargetApi(9)
public class TickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	// //////////////////////////////////////////////////////////////////////
	// Private Members
	// /////////////////////////////////////////////////////////////////////
	private ListView			m_lvTicker					= null;
	/**
	 * Static header image. On API below 11 this field is repointed in onCreateView to the image
	 * inside the list header placeholder, so it scrolls with the list instead of staying fixed.
	 */
	private AspectRatioImageView			m_ivTickerHeader			= null;
	/**
	 * Branding overlay drawn over the header image; like m_ivTickerHeader it is repointed to the
	 * placeholder copy on API below 11.
	 */
	private AspectRatioImageView			m_TickerHeaderBranding			= null;
	/**
	 * Root view returned by onCreateView; all fixed views are looked up inside it.
	 */
	private View				m_vTickerViewContainer		= null;
	/**
	 * Adapter built by initList from the database news. It is null until the first load and again
	 * after onDestroy, which makes the next initList rebuild unconditionally.
	 */
	private TickerListAdapterDefault	m_listAdapter				= null;
	/**
	 * Custom view that shows the scaled background bitmap and is scrolled by the gyroscope timer;
	 * only used on API 11 and above.
	 */
	private TickerImage									m_cvTickerImage = null;
	private ProgressBar					m_pbTickerFragmentWaiting	= null;
	/**
	 * Activity captured in onCreate and used afterwards from worker threads and timer threads to
	 * reach the UI thread and resources.
	 */
	private Activity					m_activity					= null;
	private ChaynsRequestHandler		m_requestHandler			= null;
	/**
	 * List position saved by saveScrollPosition and restored after the adapter is replaced.
	 */
	private int							m_iListIndex				= 0;
	/**
	 * Pixel offset of the first visible row's top edge, negative when that row is partly scrolled
	 * off; restored together with m_iListIndex.
	 */
	private int							m_iTopPix					= 0;
	/**
	 * Gyroscope listener; non-null only while it is registered, so startTickerAnimationTimer
	 * registers it at most once until stopTickerAnimationTimer clears it.
	 */
	private SensorEventListener			m_gyroscopeListener			= null;
	/**
	 * Timer driving the header drift. A cancelled java.util.Timer cannot schedule again, so
	 * stopTickerAnimationTimer nulls it and the next start creates a new one.
	 */
	private Timer						m_tickerTimer				= null;
	/**
	 * Task scheduled on m_tickerTimer; its null check in startTickerAnimationTimer keeps repeated
	 * starts from scheduling a second task.
	 */
	private TimerTask					m_tickerTimerTask			= null;
	/**
	 * Gyroscope sums shared across threads: the sensor listener adds rotation values, the timer
	 * task reads them and resets both to zero. Being static, they are shared by every instance of
	 * this fragment.
	 */
	private static float				ax							= 0f;
	private static float				ay							= 0f;
	/**
	 * Handler on the main looper; all QR code scheduling runs through it so the posted runnables
	 * execute on the UI thread.
	 */
	private Handler						mHandler					= null;
	/**
	 * Runnable that calls startQRCodeTimer again, which reposts it, giving a QR refresh every five
	 * minutes until stopQRCodeTimer removes it.
	 */
	private QRCodeUpdater											m_qrUpdater									= null;
	/**
	 * Encoder for the account QR code. LocationID is set once in onCreate; PersonID and Timestamp
	 * are overwritten before every encode in generateQRCode.
	 */
	private QRCodeValueGenerator									m_qrValueGenerator							= null;
	private LayoutInflater											m_inflater									= null;
	/**
	 * Display width in pixels, 480 until onCreate reads the real value; ad banner images are
	 * scaled to this width.
	 */
	private int														m_displayWidth								= 480;
	/**
	 * QR code image of the account entry; assigned only when that entry becomes visible, and
	 * generateQRCode does nothing while it is null.
	 */
	private ImageView												m_ivPBAQrCode								= null;
	/**
	 * Header view added to the list; every optional entry (Bluetooth, check-in, orders, account,
	 * update, banners) is looked up inside it.
	 */
	private LinearLayout											m_headerView								= null;
	/**
	 * Fixed holder of the header images behind the list; onScroll hides it and shifts it for the
	 * parallax effect.
	 */
	private RelativeLayout											m_flTickerHeaderLayout						= null;
	/**
	 * First child of the header view. On API 11 and above it is an empty spacer that
	 * adjustInvisibleHeader sizes to the fixed header image, so list content starts below the
	 * picture; below API 11 it contains the image itself.
	 */
	private View													m_headerPlaceHolder							= null;
	/**
	 * One expiry timer per order news id, created lazily by startTimer; an id present here is
	 * never given a second timer.
	 */
	private LongSparseArray<Timer>									m_spaTKWYNewsTimers							= null;
	
	// //////////////////////////////////////////////////////////////////////
	// Constructor
	// /////////////////////////////////////////////////////////////////////
	public TickerFragment() {
		Logger.enter();
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Overrides / Overloads
	// /////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so fields set here are ready when views are built;
		// getActivity() is non-null because the fragment is attached at this point.
		Logger.enter();
		super.onCreate(savedInstanceState);
		
		m_activity = getActivity();
		m_requestHandler = new ChaynsRequestHandler(m_activity);
		// Bound to the main looper so QR generation runnables posted later touch the ImageView
		// from the UI thread.
		mHandler = new Handler(m_activity.getMainLooper());
		m_qrUpdater = new QRCodeUpdater();
		m_qrValueGenerator = new QRCodeValueGenerator();
		
		// The location id comes from an integer resource and stays fixed for the fragment's
		// lifetime.
		m_qrValueGenerator.LocationID = getResources().getInteger(R.integer.locationid);
		
		// Determine display width
		Display display = ((WindowManager)m_activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Width in pixels of the default display, used later to scale ad banner images.
		m_displayWidth = display.getWidth();
	}
	
	/**
	 * After rotation the work is posted 300 ms later on the list, so the views have their new
	 * sizes before the header image is rescaled and adjustInvisibleHeader reads widths and
	 * heights. Landscape always stops the gyroscope drift; portrait restarts it only on API 11 and
	 * above, where the animated view exists.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Logger.enter();
		super.onConfigurationChanged(newConfig);
		
		// m_lvTicker is null before onCreateView, so a configuration change before the views exist
		// does nothing.
		if (m_lvTicker != null) {
			m_lvTicker.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Logger.enter();
					setTitleImageAndBranding();
					adjustInvisibleHeader();
					
					if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						stopTickerAnimationTimer();
					} else if(Build.VERSION.SDK_INT >= 11){
						startTickerAnimationTimer();
					}
				}
			}, 300);
			
		}
		
	}
	
	/**
	 * Builds the view tree. The header view must be added to the list before initList sets the
	 * adapter in onActivityCreated, because older platforms reject addHeaderView after setAdapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.enter();
		/*
		 * Ticker init
		 */
		m_inflater = inflater;
		// Inflated without a parent; the fragment framework attaches the returned view.
		m_vTickerViewContainer = m_inflater.inflate(R.layout.fragment_ticker, null);
		m_lvTicker = (ListView)m_vTickerViewContainer.findViewById(R.id.lvFragmentTickerList);
		m_flTickerHeaderLayout = (RelativeLayout)m_vTickerViewContainer.findViewById(R.id.flFragmentTickerHeaderHolder);
		m_pbTickerFragmentWaiting = (ProgressBar)m_vTickerViewContainer.findViewById(R.id.pbTickerFragmentWaiting);
		// Tints the loading spinner; initList hides it once data is present.
		m_pbTickerFragmentWaiting.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		m_headerView = (LinearLayout)m_inflater.inflate(R.layout.fragment_ticker_header, null);
		
		m_ivTickerHeader = (AspectRatioImageView)m_vTickerViewContainer.findViewById(R.id.ivFragmentTickerHeader);
		m_cvTickerImage = (TickerImage)m_vTickerViewContainer.findViewById(R.id.cvFragmentTickerHeader);
		
		m_TickerHeaderBranding = (AspectRatioImageView) m_vTickerViewContainer.findViewById(R.id.ivFragmentTickerHeaderBranding);

		// Below API 11 the header image is moved into the list header: the fixed views are cleared
		// and hidden, and the image fields are repointed to the copies inside the placeholder, so
		// later code updates whichever views are active.
		if(Build.VERSION.SDK_INT < 11){
			m_headerPlaceHolder = m_inflater.inflate(R.layout.ticker_list_header_with_image, null);
			m_ivTickerHeader.setImageBitmap(null);
			m_TickerHeaderBranding.setImageBitmap(null);
			m_ivTickerHeader.setVisibility(View.GONE);
			m_TickerHeaderBranding.setVisibility(View.GONE);
			m_ivTickerHeader = (AspectRatioImageView)m_headerPlaceHolder.findViewById(R.id.ivFragmentTickerHeaderItem);
			m_TickerHeaderBranding = (AspectRatioImageView)m_headerPlaceHolder.findViewById(R.id.ivFragmentTickerHeaderBranding);
		}else{
			// On API 11 and above the placeholder is only a spacer; the fixed image behind the
			// list shows through it.
			m_headerPlaceHolder = m_inflater.inflate(R.layout.ticker_list_header, null);
		}
		
		// Index 0 keeps the image or spacer above all optional entries already in the header
		// layout.
		m_headerView.addView(m_headerPlaceHolder, 0);
		m_lvTicker.setDividerHeight(0);
		
		if(Build.VERSION.SDK_INT >= 11){
			// Disabling overscroll stops the list glow from covering the fixed header image.
			m_lvTicker.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		m_lvTicker.setSelector(R.color.list_selector_transparent);
		m_lvTicker.addHeaderView(m_headerView);
		// Scroll callbacks drive the fade and parallax of the fixed header in onScroll.
		m_lvTicker.setOnScrollListener(this);
		
		setTitleImageAndBranding();
		
		return m_vTickerViewContainer;
	}
	/**
	 * Setzt die Überschriftengrafik und die daugehörige Marke
	 */
	private void setTitleImageAndBranding() {
		// All file decoding and scaling runs on a TaskExecutor thread; view updates are posted
		// with runOnUiThread. The background image is loaded first, then the branding image, whose
		// presence switches the gyroscope animation on or off, then the static or animated header
		// view is made visible. Callers include onCreateView, onResume, rotation, download
		// completion and background image events, so the method can run several times and each run
		// overwrites the previous result.
		Logger.enter();
		
		TaskExecutor.executeAsynchronous(new Runnable() {
			
			@Override
			public void run() {
				
				Logger.enter();
				
				//Set background image
				File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "cut_background_image.png"));
				if (file != null) {
					if(file.exists()){
						Bitmap bmpCutBackgroundImage;
						
						// Below API 11 the decoded image goes through
						// createBackgroundImageWithBranding, and the separate branding step
						// further down runs only on API 11 and above.
						if (Build.VERSION.SDK_INT >= 11) {
							bmpCutBackgroundImage = BitmapFactory.decodeFile(file.getAbsolutePath());
						} else {
							bmpCutBackgroundImage = StaticMethods.createBackgroundImageWithBranding(BitmapFactory.decodeFile(file.getAbsolutePath()));
						}
						
						Bitmap bmpCutBackgroundImageScaled = null;
						
						// Extra margin of 80 px gives the animated image room to drift. It applies
						// only on API 11 and above, in portrait, when PREF_TICKER_IMAGE_ANIMATION
						// (absent counts as true) and PREF_TICKER_IMAGE_ANIMATION_ENABLED (absent
						// counts as false) are both set. The enabled flag read here was written by
						// the branding step of an earlier run.
						int extraMargin = 0;
						if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true) && Build.VERSION.SDK_INT >= 11) {
							if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
								if (m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
									extraMargin = 80;
								}
							}
						}
						
						int displaywidth = 0;
						if (Build.VERSION.SDK_INT >= 11) {
							if (bmpCutBackgroundImage != null) {
								int width = bmpCutBackgroundImage.getWidth();
								int height = bmpCutBackgroundImage.getHeight();
								
								Display display = m_activity.getWindowManager().getDefaultDisplay();
								Point size = new Point();
								
								display.getSize(size);
								displaywidth = size.x;
								
								// Uniform scale to display width plus margin. Example: display 720
								// px, margin 80, image 400 × 300 gives newWidth 800, scale 2.0,
								// and a scaled bitmap of 800 × 600.
								int newWidth = size.x + extraMargin;
								float scaleWidth = ((float)newWidth) / width;
								
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleWidth);
								
								bmpCutBackgroundImageScaled = Bitmap.createBitmap(bmpCutBackgroundImage, 0, 0, width, height, matrix, true);
							}
						}
						
						// Without a scaled copy (below API 11, or a failed decode, where both stay
						// null) the unscaled bitmap is used as is.
						if (bmpCutBackgroundImageScaled == null) {
							bmpCutBackgroundImageScaled = bmpCutBackgroundImage;
						}
						
						final Bitmap defaultBitmap = bmpCutBackgroundImageScaled;
						
						
						if(Build.VERSION.SDK_INT >= 11) {
							// The margin is passed as padding to the animated view, but that view
							// only receives the bitmap in portrait.
							m_cvTickerImage.setPadding(extraMargin);
							if (m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
								if(Build.VERSION.SDK_INT >= 11) {
									m_cvTickerImage.setBitmap(bmpCutBackgroundImageScaled);
								}
							}
						}
						
						final int paddingB = extraMargin;
						final int width = displaywidth;
						// Layout and ImageView changes must happen on the UI thread.
						m_activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (Build.VERSION.SDK_INT >= 11) {
									if (m_cvTickerImage.getVisibility() == View.VISIBLE) {
										if(defaultBitmap != null){
											// The animated view is sized to display width by
											// bitmap height minus margin. With the example above
											// that is 720 × 520, so the 800 × 600 bitmap has 80 px
											// of slack in each direction to drift into.
											m_cvTickerImage.setLayoutParams(new RelativeLayout.LayoutParams(width,defaultBitmap.getHeight() - paddingB));
										}
									}
								}
								
								m_ivTickerHeader.setImageBitmap(defaultBitmap);
								
								// Posted 300 ms later so the spacer is sized after the new image
								// has been laid out.
								m_lvTicker.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Logger.enter();
										adjustInvisibleHeader();
									}
								}, 300);
							}
						});
					}
				}
				
				// Branding image handling exists only on API 11 and above; below that it has
				// already been applied by createBackgroundImageWithBranding.
				if (Build.VERSION.SDK_INT >= 11) {
					/*
					 * Set the background branding
					 */
					File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundBranding, "cut_background_branding_image.png"));
					
					if (fileBranding != null) {
						if (fileBranding.exists()) {
							final Bitmap bmpCutBrandingImage = BitmapFactory.decodeFile(fileBranding.getAbsolutePath());
							
							// A decodable branding image is what turns on
							// PREF_TICKER_IMAGE_ANIMATION_ENABLED. A missing or undecodable file
							// turns it off and stops any running animation, so the drift exists
							// only together with a branding image.
							if (bmpCutBrandingImage != null) {
								Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", true);
								
								//Set tickerimage preference if not exists
								if(!Preferences.exists(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION")){
									Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true);
								}
								
								// Called from this worker thread; startTickerAnimationTimer posts
								// its own view changes to the UI thread.
								startTickerAnimationTimer();
								
								//Set branding
								m_activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										m_TickerHeaderBranding.setImageBitmap(bmpCutBrandingImage);
										m_lvTicker.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												Logger.enter();
												adjustInvisibleHeader();
											}
										}, 300);
									}
								});
							} else {
								Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false);
								stopTickerAnimationTimer();
							}
						} else {
							Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false);
							stopTickerAnimationTimer();
						}
						
						
						// The animated view replaces the static image only in portrait with both
						// animation preferences true; every other combination shows the static
						// ImageView and hides the animated one.
						if(m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
							if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true) && Build.VERSION.SDK_INT >= 11) {
								if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
									m_activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											m_ivTickerHeader.setVisibility(View.GONE);
											m_cvTickerImage.setVisibility(View.VISIBLE);
										}
									});
								} else {
									m_activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											m_ivTickerHeader.setVisibility(View.VISIBLE);
											m_cvTickerImage.setVisibility(View.GONE);
										}
									});
								}
							} else {
								m_activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										m_ivTickerHeader.setVisibility(View.VISIBLE);
										m_cvTickerImage.setVisibility(View.GONE);
									}
								});
							}
						} else {
							m_activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									m_ivTickerHeader.setVisibility(View.VISIBLE);
									m_cvTickerImage.setVisibility(View.GONE);
								}
							});
						}
						
					}
				}
			}
		});
		
	}
	/**
	 * Adjustiert die Headerhöhe
	 */
	private void adjustInvisibleHeader(){
		// Sets the spacer height so list content starts right under the fixed header. It takes the
		// static image size by default, the branding view size when that view has a background,
		// and the animated view size when it is visible in portrait with the animation preference
		// on. Sizes are read from laid-out views, which is why callers post it 300 ms later.
		Logger.enter();
		
		// Below API 11 the image is inside the list header itself, so no spacer sizing is needed.
		if(Build.VERSION.SDK_INT >= 11){
			LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(m_ivTickerHeader.getWidth(), m_ivTickerHeader.getHeight());
			if(m_TickerHeaderBranding.getBackground() != null){
				lpHeader = new LinearLayout.LayoutParams(m_TickerHeaderBranding.getWidth(), m_TickerHeaderBranding.getHeight());
			}
			
			if(m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				// Here an absent animation preference counts as false, while the other reads of
				// PREF_TICKER_IMAGE_ANIMATION default to true.
				if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", false)){
					if(m_cvTickerImage.getVisibility() == View.VISIBLE){
						lpHeader = new LinearLayout.LayoutParams(m_cvTickerImage.getWidth(), m_cvTickerImage.getHeight());
					}
				}
			}
			
			m_headerPlaceHolder.setLayoutParams(lpHeader);
		}
	}
	
	/**
	 * Runs once the activity exists. It registers with the EventBus, fills the list, loads both
	 * banner kinds and calls four handlers directly so their header entries appear without waiting
	 * for an event. The Bluetooth, account and order handlers ignore their argument, so null is
	 * passed; onShowCheckinItem needs a non-null event, so a show event is built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(savedInstanceState);
		
		EventBus.getInstance().register(this);
		
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", false);
		
		initList();
		
		showAdBannerPermanent();
		showAdBannerChanged();
		
		onCheckTickerItemBluetooth(null);
		onAccountDataLoaded(null);
		onShowOrderItemEvent(null);
		onShowCheckinItem(new OnShowCheckinItem(true));
		
		// Posted 300 ms later so the spacer is sized after the header has been laid out.
		m_lvTicker.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Logger.enter();
				adjustInvisibleHeader();
			}
		}, 300);
	}
	
	/**
	 * Reloads the header images and restarts the drift on API 11 and above, then resizes the
	 * spacer and rechecks the update entry, which has no other initial call.
	 */
	@Override
	public void onResume() {
		Logger.enter();
		
		super.onResume();
		
		EventBus.getInstance().register(this);
		if (Build.VERSION.SDK_INT >= 11) {
			
			setTitleImageAndBranding();
			// Start the move
			startTickerAnimationTimer();
		}
		adjustInvisibleHeader();
		onUpdateAvailable(null);
	}
	
	/**
	 * Stops the gyroscope listener, the drift timer and the pending QR refresh, so none of them
	 * keep running while the fragment is paused.
	 */
	@Override
	public void onPause() {
		Logger.enter();
		super.onPause();
		if(Build.VERSION.SDK_INT >= 11){
			stopTickerAnimationTimer();
		}
		stopQRCodeTimer();
	}
	
	/**
	 * Clearing m_listAdapter makes the next initList rebuild. Failures from unregistering on the
	 * EventBus are logged and ignored so destruction still completes.
	 */
	@Override
	public void onDestroy() {
		Logger.enter();
		Logger.e("Ticker wird zerstoert!");
		
		m_listAdapter = null;
		if(Build.VERSION.SDK_INT >= 11){
			stopTickerAnimationTimer();
		}
		super.onDestroy();
		
		try {
			EventBus.getInstance().unregister(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}
	
	//////////////////////////////////////////////////////
	// EventBus callbacks
	//////////////////////////////////////////////////////
	/**
	 * Prüft ob ein Bluetooth Eintrag in den Ticker gehängt werden muss.
	 * Dies wird getan wenn es min. 1 Beacon gibt und Bluetooth Bluetooth ausgeschaltet ist.
	 * Verschwindet aber bei aktivem Bluetooth.
	 */
	@Subscribe
	public void onCheckTickerItemBluetooth(OnCheckTickerItemBluetooth _event) {
		// Bluetooth LE beacons need API 18, so below that the entry is never touched. Three cases:
		// no beacons stored hides it; beacons with Bluetooth off shows a message whose click asks
		// the system to enable Bluetooth and reports back to the activity with
		// INTENT_BLUETOOTH_ACTIVATED; beacons with Bluetooth on hides it again.
		Logger.enter();
		
		// Only from API 18 on
		if(Build.VERSION.SDK_INT >= 18 && getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RelativeLayout rlBluetoothContainer = (RelativeLayout)m_headerView.findViewById(R.id.rlBluetoothContainer);
					
					boolean hasBeacons = DBBeaconManager.getInstance().hasBeacons();
					
					if (!hasBeacons) {
						rlBluetoothContainer.setVisibility(View.GONE);
					} else if (hasBeacons && !SlitteApp.isBluetoothOn()) {
						rlBluetoothContainer.setVisibility(View.VISIBLE);
						
						//Set title
						TextView tvMessage = (TextView)rlBluetoothContainer.findViewById(R.id.tvText);
						tvMessage.setTextColor(getResources().getColor(R.color.text_color_dark));
						tvMessage.setText(R.string.ticker_entry_bluetooth_disabled);
						
						rlBluetoothContainer.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								m_activity.startActivityForResult(enableBtIntent, SlitteActivity.INTENT_BLUETOOTH_ACTIVATED);
							}
						});
					}else if(hasBeacons && SlitteApp.isBluetoothOn()){
						rlBluetoothContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Zeigt das CheckIn Item im Ticker an, wenn das Event es verlangt
	 * und der Places-CheckIn sichtbar sein soll.
	 * 
	 * @param _event
	 */
	@Subscribe
	public void onShowCheckinItem(OnShowCheckinItem _event) {
		// The entry is hidden when the event asks for hiding, the fragment has lost its activity,
		// or the activity's checkPlacesCheckinVisibilty returns false. Otherwise it is shown with
		// the check-in text, and a click starts the check-in through LoginManager.
		Logger.enter();
		
		if (_event != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RelativeLayout rlFBCheckInContainer = (RelativeLayout)m_headerView.findViewById(R.id.rlFBCheckInContainer);
					
					// getActivity() is checked again because this runnable runs later on the UI
					// thread, when the fragment may already be detached.
					if (!_event.isShow() || getActivity() == null || !((SlitteActivity)getActivity()).checkPlacesCheckinVisibilty()) {
						rlFBCheckInContainer.setVisibility(View.GONE);
					} else {
						rlFBCheckInContainer.setBackgroundColor(getResources().getColor(R.color.fb_message_color));
						((ImageView)rlFBCheckInContainer.findViewById(R.id.ivUnreadSign)).setImageResource(R.drawable.places_slitte);
						
						rlFBCheckInContainer.setVisibility(View.VISIBLE);
						((TextView)rlFBCheckInContainer.findViewById(R.id.tvTitle)).setVisibility(View.GONE);
						TextView tvMessage = (TextView)rlFBCheckInContainer.findViewById(R.id.tvText);
						tvMessage.setText(R.string.facebook_ticker_check_in);
						tvMessage.setTextColor(getResources().getColor(R.color.fb_message_text_color));
						rlFBCheckInContainer.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LoginManager.getInstance().checkin(getActivity());
								
							}
						});
					}
				}
			});
		}
	}
	/**
	 * Zeigt das Bestell-Item im Ticker an, wenn eine Bestellung vorliegt
	 * @param _event
	 */
	@Subscribe
	public void onShowOrderItemEvent(OnShowOrderItemEvent _event) {
		// Orders are read on the calling thread, then the order container is rebuilt on the UI
		// thread: all old views are removed and one item_news view is added per order. The event
		// argument is not used, so any caller can refresh the entries. An empty or null list hides
		// the container.
		Logger.enter();

		final ArrayList<News> orders = DBNewsManager.getInstance().getOrders();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RelativeLayout rlOrderContainer = (RelativeLayout) m_headerView.findViewById(R.id.rlOrderContainer);
					
					if (orders != null && orders.size() > 0) {
						rlOrderContainer.removeAllViews();
						rlOrderContainer.setVisibility(View.VISIBLE);
						
						for (final News news : orders) {
							View order = m_inflater.inflate(R.layout.item_news, null);
							String strItemText;
							int iBackgroundColor;
							int iTextColor;
							int iIconRes;
							
							String strMessage = news.getMessage();
							String strPickupTime = news.getPickupTime();
							
							if (!TextUtils.isEmpty(strMessage)) {
								if (!TextUtils.isEmpty(strPickupTime)) {
									strMessage = strMessage.replace(strPickupTime, "" + strPickupTime);
								}
								if (news.getOrderNo() > 0) {
									String strOrderNo = Integer.toString(news.getOrderNo());
									strMessage = strMessage.replace(strOrderNo, "" + strOrderNo);
								}
							}
							
							strItemText =  strMessage;
							
							iBackgroundColor = SlitteApp.getAppContext().getResources().getColor(R.color.Percent80);
							iTextColor = SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark);
							iIconRes = R.drawable.bestellen_58x58;
							
							order.setBackgroundColor(iBackgroundColor);
							order.findViewById(R.id.tvTitle).setVisibility(View.GONE);
							((ImageView) order.findViewById(R.id.ivUnreadSign)).setImageResource(iIconRes);
							
							// Set title
							TextView tvMessage = (TextView)order.findViewById(R.id.tvText);
							tvMessage.setTextColor(iTextColor);
							tvMessage.setText(strItemText);
							
							// A click asks for confirmation. On yes the order is cancelled through
							// PayBitSystemConnector and its news row is deleted; this method does
							// not rebuild the container after that delete.
							order.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PayBitSystemConnector pbsc = PayBitSystemConnector.getInstance();
											pbsc.tkwyCancelOrderFromTicker(m_activity, news.getOrderId());
											
											DBNewsManager.getInstance().del("news", "_id=" + news.getId());
											dialog.dismiss();
										}
									};
									
									DialogManager.showYesNoDialog(m_activity, R.string.tkwy_cancel_order_title, SlitteApp.getAppContext().getString(R.string.tkwy_cancel_order_text, news.getOrderNo()), oclOk, null, true);
										
								}
							});
							
							// startTimer keeps one expiry timer per order id, so rebuilding the
							// entries on every event does not create duplicate timers.
							startTimer(news);
							
							rlOrderContainer.addView(order);
						}
					} else {
						rlOrderContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Zeigt das BestellConnect und das Accountitem 
	 * @param _event
	 */
	@Subscribe
	public synchronized void onAccountDataLoaded(OnAccountDataLoaded _event) {
		// Synchronized so overlapping events do not interleave while setting up listeners. The
		// entry is shown only when account visibility is on and account data exists. Tapping the
		// QR section passes a PNG snapshot of the code and the displayed name to
		// PayByAppCardActivity. Tapping the header toggles the section open or closed and starts
		// or stops the five-minute QR refresh.
		Logger.enter();
		
		if(Build.VERSION.SDK_INT >= 9 && getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RelativeLayout rlPBAContainer = (RelativeLayout)m_headerView.findViewById(R.id.rlPBAContainer);
					
					if (SlitteApp.checkAccountVisibility() && ActiveCardResManager.getInstance().getAccountData() != null && getActivity() != null) {
						rlPBAContainer.setVisibility(View.VISIBLE);
						m_ivPBAQrCode = (ImageView)rlPBAContainer.findViewById(R.id.ivQRCodeWidget);
						final FontFitTextView tvUserName = (FontFitTextView)rlPBAContainer.findViewById(R.id.tvQRCodeUserName);
						final View vSection = rlPBAContainer.findViewById(R.id.rlqrCodeSection);
						final ImageView ivThinOrder_Pfeil = (ImageView)rlPBAContainer.findViewById(R.id.ivThinOrder_Pfeil);
						ivThinOrder_Pfeil.setColorFilter(getActivity().getResources().getColor(R.color.Percent80));
						
						vSection.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The drawing cache turns the ImageView's current contents into a
								// bitmap, which is compressed losslessly to PNG bytes for the
								// intent extra.
								m_ivPBAQrCode.buildDrawingCache();
								Bitmap bmp = m_ivPBAQrCode.getDrawingCache();
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] byteArray = stream.toByteArray();
								
								Intent cardIntent = new Intent(getActivity(), PayByAppCardActivity.class);
								cardIntent.putExtra("INTENT_QR_CODE_DATA", byteArray);
								cardIntent.putExtra("INTENT_USERNAME_DATA", tvUserName.getText().toString());
								getActivity().startActivity(cardIntent);
								
							}
						});
						
						View vHeader = rlPBAContainer.findViewById(R.id.rlHeader);
						vHeader.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if(vSection.getVisibility() == View.VISIBLE){
									Logger.e("QR Collapse");
									ViewUtils.collapse(vSection);
									// Pivot type 1 is Animation.RELATIVE_TO_SELF with 0.5, 0.5, so
									// the arrow rotates about its centre; fillAfter keeps it at
									// the end angle, 0° when closed and 90° when open.
									RotateAnimation ra = new RotateAnimation(90, 0, 1, .5f, 1, .5f);
									ra.setDuration(500);
									ra.setFillEnabled(true);
								    ra.setFillAfter(true);
									ivThinOrder_Pfeil.startAnimation(ra);
									
									stopQRCodeTimer();
								}else{
									Logger.e("QR Expand");
									ViewUtils.expand(vSection);
									RotateAnimation ra = new RotateAnimation(0, 90, 1, .5f, 1, .5f);
									ra.setDuration(500);
									ra.setFillEnabled(true);
								    ra.setFillAfter(true);
									ivThinOrder_Pfeil.startAnimation(ra);
									
									startQRCodeTimer();
									
									// When the active account's person id matches the location's
									// person id (compared ignoring case), the location account
									// text is shown. Otherwise the stored Facebook first and last
									// name are joined with a space, and with no first name stored
									// the label is left unchanged.
									if(ActiveCardResManager.getInstance().getAccountData() != null && SlitteApp.getSettings() != null  && SlitteApp.getSettings().getLocationPersonID() != null
											&& ActiveCardResManager.getInstance().getAccountData().getPersonId().equalsIgnoreCase(SlitteApp.getSettings().getLocationPersonID())){
										tvUserName.setMinTextSize(1f);
										tvUserName.setTextOverride(getString(R.string.account_change_account_location));
									}else if(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", null) != null){
										tvUserName.setMinTextSize(1f);
										String userName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "") + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
										tvUserName.setTextOverride(userName);
									}
								}
							}
						});
						
					} else {
						rlPBAContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Zeigt das Update Item im Ticker an, wenn:
	 * 1. Die Version.code auf dem Server größer ist als die aktuell installierte
	 * 2. Die APP nicht aus dem Store installiert wurde.
	 * @param _event
	 */
	@Subscribe
	public void onUpdateAvailable(OnUpdateAvailableEvent _event) {
		// The stored server version defaults to 0, so without a stored value the entry stays
		// hidden. It shows only when that version is higher than the installed version code and
		// the app did not come from the store. A click with network starts APKDownloader for the
		// site-id based file name; without network only a toast appears.
		Logger.enter();
		
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final RelativeLayout rlUpateContainer = (RelativeLayout)m_headerView.findViewById(R.id.rlUpdateContainer);
					
					int serverVersion = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SERVER_APKVERSION", 0);
					
					if (serverVersion > StaticMethods.getVersionCode(SlitteApp.getAppContext()) && !SlitteApp.isInstalledFromStore()) {
						rlUpateContainer.setVisibility(View.VISIBLE);
						final ProgressBar pbUpdateProgress = (ProgressBar)rlUpateContainer.findViewById(R.id.pbUpdateProgress);
						rlUpateContainer.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
									APKDownloader downloader = new APKDownloader(new IValueCallback<Integer>() {
										
										@Override
										public void callback(final Integer Value) {
											// Progress arrives from the downloader; the bar is
											// updated on the UI thread and, at exactly 100, hidden
											// together with the whole entry.
											if(getActivity() != null){
												getActivity().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														pbUpdateProgress.setVisibility(View.VISIBLE);
														pbUpdateProgress.setProgress(Value);
														if(Value == 100){
															pbUpdateProgress.setVisibility(View.GONE);
															rlUpateContainer.setVisibility(View.GONE);
														}
													}
												});
											}
										}
									});
									downloader.execute(getResources().getString(R.string.site_id1) + "-" + getResources().getString(R.string.site_id2) + ".apk");
								} else {
									Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.ticker_update_error), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						rlUpateContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	
	/**
	 * Wird gefeuert wenn sich der Ticker geändert hat
	 * @param _event
	 */
	@Subscribe
	public void onTickerChangedEvent(OnTickerChangedEvent _event) {
		// Before reloading, database entries are cleaned up with the creation timestamp of the
		// last element of the list getNews returns. A failure there is logged and does not prevent
		// initList from running.
		ArrayList<News> tmpNews = DBNewsManager.getInstance().getNews(null, 0);
		
		if(tmpNews != null){
			try {
				if (tmpNews.size() > 0) {
					// Delete old entries
					DBNewsManager.getInstance().cleanUpOldNewsEntries(tmpNews.get(tmpNews.size() - 1).getCreationTimestamp());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.e(ex.getMessage());
			}
		}
		
		
		initList();
	}
	
	/**
	 * The annotation before the doc comment still marks this method as a subscriber. The rotating
	 * banner is refreshed first, then the permanent ones, each on its own async task.
	 */
	@Subscribe
	/**
	 * Zeigt ein bzw. mehrere Werbebanner an
	 */
	public void onBannerChangedEvent(OnBannerChangedEvent _event) {
		showAdBannerChanged();
		showAdBannerPermanent();
	}
	
	/**
	 * Wird gefeuert nach jedem Datenupdate
	 * @param _event
	 */
	@Subscribe
	public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent _event) {
		// Reacts only to successful downloads of ticker data or of all data. Then it reloads the
		// header images, restarts the drift on the UI thread with any exception ignored, and
		// refreshes the check-in and order entries.
		Logger.enter();
		
		if(_event.isSuccess() && (_event.getDataType() == Globals.eDataTypes.Ticker || _event.getDataType() == Globals.eDataTypes.All)){
			setTitleImageAndBranding();

			if(Build.VERSION.SDK_INT >= 11){
				m_activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							startTickerAnimationTimer();
						} catch (Exception e) {
						}
					}
				});
			}
		
			onShowCheckinItem(new OnShowCheckinItem(true));
			onShowOrderItemEvent(null);
		}
	}
	
	/**
	 * Wird gefeuert, wenn sich das TickerBackground-Image geändert hat
	 * @param _event
	 */
	@Subscribe
	public void onBackgroundImageUpdate(OnBackgroundImageUpdate _event){
		setTitleImageAndBranding();
	}
	// /////////////////////////////////////////////////////////////////////
	// Callbacks
	// /////////////////////////////////////////////////////////////////////
	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, int _iPosition, long _id) {
		// Requires a network connection; without one taps do nothing. Position 0 is the header
		// view, so list position p maps to adapter item p − 1; with three news items, positions 1
		// to 3 are valid and position 3 opens item 2. Album items open the photo album directly
		// when the Albums tab is displayed, otherwise the web detail view. Every other type first
		// tries handleItemURL.
		Logger.enter();
		
		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
			if (_iPosition == 0) {
				Logger.d("Klick auf das Image");
			} else if(_iPosition <= m_listAdapter.getCount()){
				final News finalNews = m_listAdapter.getItem(_iPosition - 1);
				
				switch (finalNews.getType()) {
					case News.TYPE_ALBUM:
						// open the album directly if the albums tab is displayed
						TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								Tab tab = DBTabsManager.getInstance().getTab("Albums");
								
								if (tab != null && tab.isDisplayed()) {
									return true;
								}
								
								return false;
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								Intent intent;
								
								if (result) {
									intent = new Intent(m_activity, PhotoAlbumImagesActivity.class);
									
									intent.putExtra("INTENT_EXTRA_ALBUM_DATA", Album.getDummyAlbum(finalNews.getAlbumID(), finalNews.getName(), finalNews.getDescription(), ""));
								} else {
									intent = new Intent(_view.getContext(), WebDetailActivity.class);
									intent.putExtra("INTENT_EXTRA_NEWS_DATA", finalNews);
								}
								
								Animation anim2 = AnimationUtils.loadAnimation(_view.getContext(), R.anim.ticker_item_click_anim);
								View view = _view.findViewById(R.id.rlTickerCard);
								if (view != null) {
									view.startAnimation(anim2);
								}
								
								// From API 16 the detail screen scales up from the tapped row's
								// bounds; earlier versions start it without options.
								if (Build.VERSION.SDK_INT >= 16) {
									Bundle scaleBundle = ActivityOptions.makeScaleUpAnimation(_view, 0, 0, _view.getWidth(), _view.getHeight()).toBundle();
									_view.getContext().startActivity(intent, scaleBundle);
								} else {
									_view.getContext().startActivity(intent);
								}
							}
						});
					break;
					default:
						News news = finalNews;
						if (!handleItemURL(news)) {
							Intent intent = new Intent(getActivity(), WebDetailActivity.class);
							intent.putExtra("INTENT_EXTRA_NEWS_DATA", news);
							
							View view = _view.findViewById(R.id.rlTickerCard);
							
							if (view != null) {
								Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.ticker_item_click_anim);
								view.startAnimation(anim1);
							}
							if (Build.VERSION.SDK_INT >= 16) {
								Bundle scaleBundle = ActivityOptions.makeScaleUpAnimation(_view, 0, 0, _view.getWidth(), _view.getHeight()).toBundle();
								getActivity().startActivity(intent, scaleBundle);
							} else {
								getActivity().startActivity(intent);
							}
						}
					break;
				}
			}
		}
	}
	
	/**
	 * Checks the current URL against possible Chayns Request
	 *
	 * @return true if an item URL has been handled
	 */
	private boolean handleItemURL(News _news) {
		boolean handled = true;
		
		if (!TextUtils.isEmpty(_news.getUrl())) {
			if (_news.getUrl().startsWith("slitte://") || _news.getUrl().startsWith("chayns://")) {
				try {
					m_requestHandler.chaynsCall(_news.getUrl());
				} catch (NumberFormatException e) {
					Logger.e(e.getMessage());
				}
			} else if (_news.getType() == News.TYPE_AD_BANNER) {
				Intent intent = new Intent(getActivity(), WebDetailActivity.class);
				intent.putExtra("INTENT_EXTRA_NEWS_DATA", _news);
				getActivity().startActivity(intent);
			} else {
				handled = false;
			}
		}
		return handled;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Only on API 11 and above, where the fixed header sits behind the list. Once any row other
	 * than the header is first, the fixed header is hidden. While the header row is first, its
	 * visible fraction sets the alpha: header height 500 and bottom 450 give 0.9. Values of 0.8 or
	 * below are not applied, so alpha stays at the last value above 0.8. The holder scrolls by a
	 * quarter of the row's top offset: top −200 gives scroll y 50, a slower parallax.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (firstVisibleItem > 0) {
				m_flTickerHeaderLayout.setVisibility(View.INVISIBLE);
			} else {
				m_flTickerHeaderLayout.setVisibility(View.VISIBLE);
				
				View vChild = m_lvTicker.getChildAt(firstVisibleItem);
				
				if (vChild != null) {
					if (m_ivTickerHeader != null && vChild.getBottom() > 0) {
						float flAlpha = (float)vChild.getBottom() / (float)m_ivTickerHeader.getHeight();
						if (flAlpha > .8) {
							m_ivTickerHeader.setAlpha(flAlpha);
						}
					}
					
					if (m_cvTickerImage != null && vChild.getBottom() > 0) {
						float flAlpha = (float)vChild.getBottom() / (float)m_cvTickerImage.getHeight();
						if (flAlpha > .8) {
							m_cvTickerImage.setAlpha(flAlpha);
						}
					}
					
					m_flTickerHeaderLayout.scrollTo(0, (vChild.getTop() / 4) * -1);
				}
			}
		}
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Private Methods
	// /////////////////////////////////////////////////////////////////////
	
	/**
	 * Shows the permanent ad banners in the ticker header
	 */
	private void showAdBannerPermanent() {
		
		// The database read runs in the background and the views are updated in onPostExecute. For
		// each banner, existing children tagged with a News of the same id are kept. Tagged
		// children not in the new list are collected up to that match and removed from the highest
		// index down, so earlier indexes stay valid. Missing banners are built and tagged with
		// their News, which lets later passes recognise them. An empty or null result hides the
		// container but leaves its children.
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ArrayList<News>>() {
			
			@Override
			protected ArrayList<News> doInBackground(String... params) {
				return DBNewsManager.getInstance().getAdBannersPermanent();
			}
			
			@Override
			protected void onPostExecute(ArrayList<News> _permanentBanner) {
				LinearLayout llAdBannerPermanentContainer = (LinearLayout)m_headerView.findViewById(R.id.llAdBannerPermanentContainer);
				
				if (_permanentBanner != null && _permanentBanner.size() > 0) {
					
					llAdBannerPermanentContainer.setVisibility(View.VISIBLE);
					
					for (News news : _permanentBanner) {
						boolean exists = false;
						// prepare indexes to be deleted (old permanent banners)
						ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
						
						for (int i = 0; i < llAdBannerPermanentContainer.getChildCount(); i++) {
							// if adbanner with same id already exists don't add the news again
							View child = llAdBannerPermanentContainer.getChildAt(i);
							
							if (child != null && child.getTag() != null && child.getTag() instanceof News) {
								News childNews = (News)child.getTag();
								
								if (childNews.getId() == news.getId()) {
									exists = true;
									break;
								}
								
								// delete already shown banner which is no longer in _permanentBanners
								if (!_permanentBanner.contains(childNews)) {
									removeIndexes.add(i);
								}
							}
						}
						
						// remove old views from container
						for (int r = removeIndexes.size() - 1; r >= 0; r--) {
							llAdBannerPermanentContainer.removeViewAt(removeIndexes.get(r));
						}
						
						if (!exists) {
							// add new adbanners
							View banner;
							int finalHeight = 200;
							// Web banners use the banner's own height, or 150 when it is zero or
							// negative, converted with pxToDp; the page loads only for http or
							// https URLs with a network connection.
							if (news.IsAdBannerWebView()) {
								banner = m_inflater.inflate(R.layout.item_ad_banner_webview, null);
								HTML5WebView webView = new HTML5WebView(getActivity(), true);
								Tab tab = new Tab();
								tab.setUrl(news.getUrl());
								webView.setTag(tab);
								webView.setWebViewClient(new SlitteWebViewClient(getActivity(), webView));
								if (news.getUrl() != null && (news.getUrl().startsWith("http://") || news.getUrl().startsWith("https://")) && StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
									webView.loadUrl(SlitteURLHelper.replaceURLParams(news.getUrl()));
									webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)webView.getLayoutParams();
									int height = news.getAdBannerWebViewHeight();
									if (height <= 0) {
										height = 150;
									}
									
									params.height = StaticMethods.pxToDp(height);
									webView.setLayoutParams(params);
								}
								LinearLayout container = (LinearLayout)banner.findViewById(R.id.adBannerWebViewContainer);
								container.addView(webView);
							} else {
								banner = m_inflater.inflate(R.layout.item_ad_banner, null);
								ImageView imageView = (ImageView)banner.findViewById(R.id.ivItemAdBannerImage);
								View viewToAnimate = banner.findViewById(R.id.rlForAnimation);
								
								if (news.getImageUrls() != null && news.getImageUrls().size() > 0) {
									// Image banners are scaled to display width: display 720 px
									// and an image of 600 × 200 give xScale 1.2 and a height of
									// 240. That height is also the slide-in distance; without
									// image data the default 200 is used.
									float xScale = (float)m_displayWidth / (float)news.getImageUrls().get(0).getWidth();
									int height = (int)(news.getImageUrls().get(0).getHeight() * xScale);
									finalHeight = height;
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
									params.height = height;
									imageView.setLayoutParams(params);
								}
								
								TickerResManager.getInstance().loadAdBannerImage(imageView, news, m_displayWidth);
								// The banner slides down into place from one banner height above
								// over 350 ms.
								Animation ani = new TranslateAnimation(0, 0, -finalHeight, 0);
								ani.setDuration(350);
								viewToAnimate.startAnimation(ani);
								banner.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										handleItemURL(news);
									}
								});
							}
							
							banner.setTag(news);
							llAdBannerPermanentContainer.addView(banner);
						}
					}
					
				} else {
					llAdBannerPermanentContainer.setVisibility(View.GONE);
				}
				
			}
			
		}, "");
	}
	
	/**
	 * Shows the first changed ad banner (only set for the first value => visibility gone if zero values)
	 */
	public void showAdBannerChanged() {
		
		// Shows a single rotating banner. The background step finds the currently shown banner and
		// picks the next one by the database count. With a count of 0 the result is null and the
		// container hides. With a count of 1 and a banner already shown, the shown one is kept.
		// With a count of 1 and nothing shown, or with 2 or more, getAdBannerChanged is asked with
		// the current banner.
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, News>() {
			
			@Override
			protected News doInBackground(String... params) {
				LinearLayout llAdBannerChangeContainer = (LinearLayout)m_headerView.findViewById(R.id.llAdBannerChangeContainer);
				
				// find the currently shown banner
				News oldNews = null;
				
				for (int i = 0; i < llAdBannerChangeContainer.getChildCount(); i++) {
					View child = llAdBannerChangeContainer.getChildAt(i);
					
					if (child != null && child.getTag() != null && child.getTag() instanceof News) {
						oldNews = (News)child.getTag();
						
						break;
					}
				}
				
				int dbBannersCount = DBNewsManager.getInstance().getAdBannerChangedCount();
				if (dbBannersCount <= 1 && (dbBannersCount != 1 || oldNews != null)) {
					if (dbBannersCount != 1) {
						oldNews = null;
					}
				} else {
					oldNews = DBNewsManager.getInstance().getAdBannerChanged(oldNews);
				}
				
				return oldNews;
			}
			
			@Override
			protected void onPostExecute(final News _changedBanner) {
				LinearLayout llAdBannerChangeContainer = (LinearLayout)m_headerView.findViewById(R.id.llAdBannerChangeContainer);
				
				if (_changedBanner != null) {
					llAdBannerChangeContainer.setVisibility(View.VISIBLE);
					
					boolean exists = false;
					
					// check if a banner with the same id already exists
					for (int i = 0; i < llAdBannerChangeContainer.getChildCount(); i++) {
						View child = llAdBannerChangeContainer.getChildAt(i);
						if (child != null && child.getTag() != null && child.getTag() instanceof News) {
							News childNews = (News)child.getTag();
							if (childNews.getId() == _changedBanner.getId()) {
								exists = true;
								break;
							}
						}
					}
					
					// A banner with the same id as the chosen one is left as is, so a count of 1
					// never rebuilds; otherwise the old banner is removed and the new one built
					// exactly as in showAdBannerPermanent.
					if (!exists) {
						llAdBannerChangeContainer.removeAllViews();
						View banner;
						int finalHeight = 200;
						if (_changedBanner.IsAdBannerWebView()) {
							banner = m_inflater.inflate(R.layout.item_ad_banner_webview, null);
							HTML5WebView webView = new HTML5WebView(getActivity(), true);
							Tab tab = new Tab();
							tab.setUrl(_changedBanner.getUrl());
							webView.setTag(tab);
							webView.setWebViewClient(new SlitteWebViewClient(getActivity(), webView));
							if (_changedBanner.getUrl() != null && (_changedBanner.getUrl().startsWith("http://") || _changedBanner.getUrl().startsWith("https://")) && StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
								webView.loadUrl(SlitteURLHelper.replaceURLParams(_changedBanner.getUrl()));
								webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)webView.getLayoutParams();
								int height = _changedBanner.getAdBannerWebViewHeight();
								if (height <= 0) {
									height = 150;
								}
								
								params.height = StaticMethods.pxToDp(height);
								webView.setLayoutParams(params);
							}
							LinearLayout container = (LinearLayout)banner.findViewById(R.id.adBannerWebViewContainer);
							container.addView(webView);
						} else {
							banner = m_inflater.inflate(R.layout.item_ad_banner, null);
							ImageView imageView = (ImageView)banner.findViewById(R.id.ivItemAdBannerImage);
							View viewToAnimate = banner.findViewById(R.id.rlForAnimation);
							
							if (_changedBanner.getImageUrls() != null && _changedBanner.getImageUrls().size() > 0) {
								float xScale = (float)m_displayWidth / (float)_changedBanner.getImageUrls().get(0).getWidth();
								int height = (int)(_changedBanner.getImageUrls().get(0).getHeight() * xScale);
								finalHeight = height;
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
								params.height = height;
								imageView.setLayoutParams(params);
							}
							
							TickerResManager.getInstance().loadAdBannerImage(imageView, _changedBanner, m_displayWidth);
							Animation ani = new TranslateAnimation(0, 0, -finalHeight, 0);
							ani.setDuration(350);
							viewToAnimate.startAnimation(ani);
							banner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									handleItemURL(_changedBanner);
								}
							});
						}
						
						banner.setTag(_changedBanner);
						llAdBannerChangeContainer.addView(banner);
					}
					
				} else {
					llAdBannerChangeContainer.setVisibility(View.GONE);
				}
				
			}
			
		}, "");
	}
	
	/**
	 * Records the first visible position and its top offset, so that replacing the adapter in
	 * initList does not jump the list back to the top. Exceptions are logged and leave the
	 * previous values in place.
	 */
	private void saveScrollPosition() {
		Logger.enter();
		
		try {
			if (m_lvTicker != null && m_lvTicker.getChildCount() > 0) {
				m_iListIndex = m_lvTicker.getFirstVisiblePosition();
				View v = m_lvTicker.getChildAt(0);
				m_iTopPix = (v == null) ? 0 : v.getTop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}
	
	/**
	 * Scrolls back to the position and pixel offset recorded by saveScrollPosition.
	 */
	private void restoreScrollPosition() {
		Logger.enter();
		
		try {
			if (m_lvTicker != null) {
				m_lvTicker.setSelectionFromTop(m_iListIndex, m_iTopPix);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}
	
	/**
	 * Starts the gyroscope drift only in portrait with both animation preferences true; in
	 * landscape everything is stopped instead. The null checks make repeated calls harmless: an
	 * existing timer, task or listener is reused, not duplicated. Only the visibility change is
	 * posted to the UI thread, so the method can be called from worker threads.
	 */
	private void startTickerAnimationTimer() {
		Logger.enter();
		
		if (m_activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true) && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
				if (m_ivTickerHeader != null && m_cvTickerImage != null) {
					m_activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							m_ivTickerHeader.setVisibility(View.GONE);
							m_cvTickerImage.setVisibility(View.VISIBLE);
						}
					});
				}
				
				if (m_tickerTimer == null) {
					m_tickerTimer = new Timer();
				}
				
				if (m_tickerTimerTask == null) {
					// Every 5 ms after a 10 ms delay the summed rotation is turned into pixels as
					// value / 5 × 2.55; a sum of 10 gives 5.1, applied as 5 px. A step is applied
					// only while the resulting scroll offset stays strictly between −40 and 40.
					// Both sums are reset after every tick, even when the step was rejected or
					// truncated to 0, so a sum of 1.5 (0.765 px) is dropped.
					m_tickerTimerTask = new TimerTask() {
						
						@Override
						public void run() {
							
							if (m_cvTickerImage != null) {
								float x = ax / 5 * 2.55f;
								float y = ay / 5 * 2.55f;
								
								if (m_cvTickerImage.getScrollX() + x > -40 && m_cvTickerImage.getScrollX() + x < 40) {
									final int tx = (int)x;
									m_activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											m_cvTickerImage.scrollBy(tx, 0);
										}
									});
								}
								if (m_cvTickerImage.getScrollY() + y > -40 && m_cvTickerImage.getScrollY() + y < 40) {
									final int ty = (int)y;
									m_activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											m_cvTickerImage.scrollBy(0, ty);
										}
									});
								}
								
								ax = 0;
								ay = 0;
							}
						}
					};
					m_tickerTimer.scheduleAtFixedRate(m_tickerTimerTask, 10, 5);
				}
				
				if (m_gyroscopeListener == null) {
					m_gyroscopeListener = new SensorEventListener() {
						
						@Override
						public void onSensorChanged(SensorEvent event) {
							// Rotation around the y axis moves the image sideways and rotation
							// around the x axis moves it up and down; other sensor types are
							// ignored.
							if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
								if (m_cvTickerImage != null) {
									ax += event.values[1];
									ay += event.values[0];
								}
							}
						}
						
						@Override
						public void onAccuracyChanged(Sensor sensor, int accuracy) {
						}
					};
					SlitteApp.registerSensorManager(m_gyroscopeListener);
				}
			}
		} else {
			stopTickerAnimationTimer();
		}
	}
	
	/**
	 * Cancels the task and timer, purges them and nulls both fields so the next start builds fresh
	 * ones, then unregisters the gyroscope listener. Each part ignores its own exceptions, so a
	 * failure in the first still lets the listener be removed.
	 */
	private void stopTickerAnimationTimer() {
		Logger.enter();
		
		try {
			if (m_tickerTimer != null) {
				if (m_tickerTimerTask != null) {
					m_tickerTimerTask.cancel();
				}
				m_tickerTimer.cancel();
				m_tickerTimer.purge();
				m_tickerTimerTask = null;
				m_tickerTimer = null;
			}
		} catch (Exception ex) {
		}
		
		try {
			if (m_gyroscopeListener != null) {
				SlitteApp.unregisterSensorListener(m_gyroscopeListener);
				m_gyroscopeListener = null;
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * After the given delay on the main handler, it checks that account data and the QR ImageView
	 * exist. It then fetches UTC time from TimeManager in the background and renders the encoded
	 * account value as a 400 × 400 QR bitmap, or 200 × 200 below API 11. If either check fails,
	 * only an error is logged.
	 */
	public void generateQRCode(final long _delay) {
		Logger.enter();
		// Generate the data after the given time
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (ActiveCardResManager.getInstance().getAccountData() != null && m_ivPBAQrCode != null) {
					TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {
						
						@Override
						protected Long doInBackground(String... params) {
							return TimeManager.getInstance().getUTCTime();
						}
						
						@Override
						protected void onPostExecute(Long _value) {
							m_qrValueGenerator.PersonID = ActiveCardResManager.getInstance().getAccountData().getPersonId();
							m_qrValueGenerator.Timestamp = _value;
							
							int width = 400;
							int height = 400;
							
							if (Build.VERSION.SDK_INT < 11) {
								width = 200;
								height = 200;
							}
							
							m_ivPBAQrCode.setImageBitmap(BarcodeUtils.createQRCode(m_qrValueGenerator.encodeForAccount(), width, height));
						}
					}, "");
				} else {
					Logger.e("Account QRCode konnte nicht erstellt werden.");
				}
			}
		}, _delay);
	}
	
	/**
	 * Each run generates a new code and reposts itself through startQRCodeTimer, so the QR code is
	 * refreshed every five minutes until stopQRCodeTimer.
	 */
	private class QRCodeUpdater implements Runnable {
		@Override
		public void run() {
			Logger.enter();
			startQRCodeTimer();
		}
	}
	
	/**
	 * Generates a code 200 ms from now and schedules the next refresh in 300000 ms, which is five
	 * minutes. Each call adds another pending post of the updater.
	 */
	public void startQRCodeTimer() {
		Logger.enter();
		generateQRCode(200);
		mHandler.postDelayed(m_qrUpdater, 300000);
	}
	
	/**
	 * removeCallbacks removes every pending post of the updater, but a generate runnable already
	 * posted by generateQRCode still runs once.
	 */
	public void stopQRCodeTimer() {
		Logger.enter();
		mHandler.removeCallbacks(m_qrUpdater);
	}
	
	/**
	 * Synchronized because it is called from onActivityCreated and from ticker change events. The
	 * database list is compared with the current adapter, and the adapter is replaced when the
	 * counts differ, any new id is absent from it, or there is no adapter or no list yet. Matching
	 * items pass their animation flag and event start time to the new objects, so rebuilt rows do
	 * not animate again. Either way the list is shown and the spinner hidden on the UI thread.
	 */
	private synchronized void initList() {
		Logger.enter();
		
		final ArrayList<News> newList = DBNewsManager.getInstance().getNews(null, 0);
		boolean bFound = false;
		boolean bHasAdded = false;
		
		if (m_listAdapter != null && newList != null) {
			int index = m_lvTicker.getHeaderViewsCount();
			int old = 0;
			if (m_listAdapter != null) {
				old = m_listAdapter.getCount() - index;
			}
			int newSize = newList.size();
			// 1. Sind neue Einträge dazu gekommen
			if (old != newSize) {
				bHasAdded = true;
			}
			for (News newsNew : newList) {
				// Hier nochmal prüfen obs schon hinzugefügt wurde
				if (m_listAdapter != null) {
					// The search stops at the first matching id; bFound is reset after each news
					// item so every entry is checked on its own.
					for (int i = 0; i < m_listAdapter.getCount(); i++) {
						if (newsNew.getId() == m_listAdapter.getItem(i).getId()) {
							newsNew.setHasAnimated(m_listAdapter.getItem(i).isHasAnimated());
							newsNew.setEventStartTime(m_listAdapter.getItem(i).getEventStartTime());
							bFound = true;
							break;
						}
					}
				}
				if (!bFound) {
					// ID wurde nicht gefunden
					// Es wurde ein neuer Eintrag gefunden
					// Füge ihn hinzu
					bHasAdded = true;
				}
				bFound = false;
			}
		} else {
			// Es wurden neue Items hinzugefügt
			bHasAdded = true;
		}
		
		// Nur wenn min. 1 Item hinzugefügt wurde, dann ändere die Daten
		if (bHasAdded) {
			m_activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Aktiviere das Layout, da es nun Daten besitzt
					if (m_lvTicker != null) {
						m_lvTicker.setVisibility(View.VISIBLE);
						m_pbTickerFragmentWaiting.setVisibility(View.GONE);
					}
					// Scrolleposition von der Liste beibehalten
					saveScrollPosition();
					
					m_listAdapter = new TickerListAdapterDefault(m_activity, newList);
					m_listAdapter.setNotifyOnChange(true);
					
					m_lvTicker.setAdapter(m_listAdapter);
					m_lvTicker.setOnItemClickListener(TickerFragment.this);
					restoreScrollPosition();
					
					// On product devices the OnTakeASelfie event is posted after every rebuild.
					if (SlitteApp.isProductDevice()) {
						EventBus.getInstance().post(new OnTakeASelfie());
					}
				}
			});
		} else {
			m_activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Aktiviere das Layout, da es nun Daten besitzt
					m_lvTicker.setVisibility(View.VISIBLE);
					m_pbTickerFragmentWaiting.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Schedules removal of an order entry at its expiration time, given in seconds and converted
	 * to milliseconds (1200 s becomes 1200000 ms). Only one timer per news id is created; later
	 * calls for the same id do nothing. An expiration already in the past makes java.util.Timer
	 * run the task immediately.
	 */
	private void startTimer(final News _news) {
		Logger.enter();
		
		if (_news != null) {
			final long lNewsId = _news.getId();
			
			if (m_spaTKWYNewsTimers == null) {
				m_spaTKWYNewsTimers = new LongSparseArray<Timer>();
			}
			
			if (m_spaTKWYNewsTimers.get(lNewsId) == null) {
				long lTimestamp = _news.getExpirationTimestamp() * 1000L;
				Timer timer = new Timer("News-Timer OrderNo: " + _news.getOrderNo());
				
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						
						// When it fires, the timer is removed from the map and stopped, the order
						// row is deleted and the order entries are rebuilt without it.
						Timer timer = m_spaTKWYNewsTimers.get(lNewsId);
						
						m_spaTKWYNewsTimers.remove(lNewsId);
						StaticMethods.stopTimer(timer);
						
						DBNewsManager.getInstance().del("news", "_id=" + lNewsId);
						onShowOrderItemEvent(new OnShowOrderItemEvent(false));
					}
				}, new Date(lTimestamp));
				
				m_spaTKWYNewsTimers.put(lNewsId, timer);
			}
		}
	}
}
