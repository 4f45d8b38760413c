package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowImageEvent;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.manager.TabResourceManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SlitteWebViewClient extends WebViewClient {

  /**
   * While true, onPageStarted leaves the progress bar alone; forceProgressbar sets it, and its
   * timer or a start/stop wait cursor command clears it.
   */
  private boolean m_bForceLoading = false;
  /**
   * Timer of the latest forceProgressbar call; each new call stops the previous one before
   * replacing it.
   */
  private Timer m_Timer = null;
  /**
   * Reloads left after load errors. It is never reset, so a client retries at most three failures
   * over its whole life and then blanks the page.
   */
  private int m_iReloadTrys = 3;
  private ProgressBar m_pbWaitCursor;
  private ProgressBar m_pbLoading;
  private Activity m_activity;
  private ImageView m_ivImage;
  private HTML5WebView m_htmlWebView = null;
  private ChaynsRequestHandler m_requestHandler = null;
  /**
   * One-shot flag set by setToClearHistory and consumed by the next doUpdateVisitedHistory.
   */
  private boolean m_bToClearHistory = false;

  public enum eWebviewRequests {
    News, Event
  }

  /**
   * Instantiate a new browser client for loading URL's into the WebView and handeling the Loading-Circle as the webmastermaybe want.
   * 
   * @param _html5WebView
   *          -> The Webview.
   * @param _progessBar
   *          -> The Progressbar in a corner to show, when is a URL loaded.
   * @param _activity
   *          -> The Activity as context.
   */
  public SlitteWebViewClient(final HTML5WebView _html5WebView, final ProgressBar _progessBar, final Activity _activity,
      final ImageView _ivImage, final ProgressBar _pbWaitCursor) {
    super();
    this.m_pbWaitCursor = _pbWaitCursor;
    this.m_pbLoading = _progessBar;
    this.m_activity = _activity;
    this.m_ivImage = _ivImage;
    this.m_htmlWebView = _html5WebView;
    // JavaScript bridge calls from the page go to this handler, which gets the web view and the
    // wait cursor.
    this.m_requestHandler = new ChaynsRequestHandler(m_htmlWebView, m_pbWaitCursor);
    try {
      // A failed event bus registration is only logged, so construction still completes.
      EventBus.getInstance().register(this);
    } catch (final Exception e) {
      e.printStackTrace();
      Logger.e(e.getMessage());
    }
  }

  public SlitteWebViewClient(final HTML5WebView _html5WebView, final ProgressBar _progessBar, final Activity _activity,
      final ImageView _ivImage, final ProgressBar _pbWaitCursor, final Tab _tab) {
    super();
    this.m_pbWaitCursor = _pbWaitCursor;
    this.m_pbLoading = _progessBar;
    this.m_activity = _activity;
    this.m_ivImage = _ivImage;
    this.m_htmlWebView = _html5WebView;

    // The tab stored as the tag is what the page callbacks read to pick the placeholder icon and
    // to mark the tab as loaded or not.
    if (m_htmlWebView != null) {
      m_htmlWebView.setTag(_tab);
    }

    m_requestHandler = new ChaynsRequestHandler(m_htmlWebView, m_pbWaitCursor);
    try {
      EventBus.getInstance().register(this);
    } catch (final Exception e) {
      e.printStackTrace();
      Logger.e(e.getMessage());
    }

    // Before the first page arrives, the web view is hidden and the tab's icon is shown in its
    // place. SRC_ATOP tints only the icon's opaque pixels with the tabstrip colour, so the
    // placeholder keeps the icon's shape.
    if (Build.VERSION.SDK_INT >= 11 && m_ivImage != null && _tab != null && m_htmlWebView != null) {
      m_htmlWebView.setVisibility(View.INVISIBLE);
      m_ivImage.setVisibility(View.VISIBLE);
      m_ivImage.setImageResource(TabResourceManager.getInstance().getBackgroundIconResourceIdByIconName(_tab.getIcon()));
      m_ivImage
          .setColorFilter(m_activity.getResources().getColor(R.color.tabstrip_background), PorterDuff.Mode.SRC_ATOP);
    }

    // check for debugging
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Remote debugging of web contents needs KitKat. It is switched only when the app allows it,
      // and then follows the preference, which defaults to false.
      if (SlitteApp.canWebViewDebugging()) {
        WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(),
            "PREF_WEBVIEW_DEBUGGING", false));
      }
    }

  }

  /**
   * Instantiate a new browser client for loading URL's into the WebView
   * 
   * @param _activity
   *          -> The Activity as context.
   * @param _adBannerWebView
   *          -> The Webview.
   */
  public SlitteWebViewClient(final Activity _activity, final HTML5WebView _adBannerWebView) {
    // Used for ad banners: no progress bars, image view or activity are stored, so they stay null
    // and the null-guarded UI steps in the callbacks are skipped.
    super();
    this.m_requestHandler = new ChaynsRequestHandler(_activity, _adBannerWebView);

    m_htmlWebView = _adBannerWebView;

    try {
      EventBus.getInstance().register(this);
    } catch (final Exception e) {
      e.printStackTrace();
      Logger.e(e.getMessage());
    }

    // check for debugging
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (SlitteApp.canWebViewDebugging()) {
        WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(),
            "PREF_WEBVIEW_DEBUGGING", false));
      }
    }
  }

  /**
   * Returning true tells the WebView the URL was handled here; false lets the WebView load it. The
   * branches are tested in order and the first match wins. Custom commands are matched
   * case-insensitively anywhere in the URL.
   */
  @Override
  public boolean shouldOverrideUrlLoading(final WebView _webView, final String _url) {
    Logger.enter();

    boolean bReturn = true;
    Log.i("WebViewClient", "shouldOverrideUrlLoading: " + _url);

    try {
      if (_url.toLowerCase().contains("slitte://chaynscall") || _url.toLowerCase().contains("chayns://chaynscall")) {
        m_requestHandler.chaynsCall(_url);

      } else if (_url.toLowerCase().contains("slitte://picture")) {

        final String strUrl = _url.replaceAll("(?i)slitte://picture=", "");
        if (!SlitteApp.isKioskMode()) {
          EventBus.getInstance().post(new OnShowImageEvent(strUrl));
        }

      } else if (_url.toLowerCase().contains("slitte://startwaitcursor")) {
        // Both wait cursor commands end any forced progress period, so the page takes over control
        // of the progress bar.
        m_bForceLoading = false;
        if (m_pbLoading != null) {
          m_pbLoading.setVisibility(View.VISIBLE);
        }
      } else if (_url.toLowerCase().contains("slitte://stopwaitcursor")) {
        m_bForceLoading = false;
        if (m_htmlWebView != null) {
          m_htmlWebView.onRefreshComplete();
        }

        if (m_pbLoading != null) {
          m_pbLoading.setVisibility(View.GONE);
        }
      } else if (_url.toLowerCase().contains("slitte://selecttab")) {

        final String s = _url.toLowerCase().replace("slitte://selecttab('", "").replace("')", "");
        EventBus.getInstance().post(new OnSelectTapEvent(s, null));
      } else if (_url.toLowerCase().contains("slitte://selectalbum")) {

        final String s = _url.toLowerCase().replace("slitte://selectalbum('", "").replace("')", "");
        EventBus.getInstance().post(new OnSelectAlbumEvent(s));
      } else if (_url.toLowerCase().contains("slitte://selectintercom")) {

        EventBus.getInstance().post(new OnSelectTapEvent("intercom", null));

      } else if (_url.toLowerCase().contains("slitte://showcaptionbutton")
          || _url.toLowerCase().contains("slitte://hidecaptionbutton")) {
        if (m_htmlWebView != null) {
          m_htmlWebView.initURLTabCaptionButton(_url);
        }
      } else if (_url.toLowerCase().contains("slitte://showbackbutton")
          || _url.toLowerCase().contains("slitte://hidebackbutton")) {
        if (m_htmlWebView != null) {
          m_htmlWebView.initURLTabBackEvent(_url);
        }
      } else if (_url.contains(".mp3")) {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(_url), "audio/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _webView.getContext().startActivity(intent);
        _webView.stopLoading();
        _webView.clearView();
      } else if (_url.contains(".mp4") || _url.contains(".3gp")) {
        if (_url.contains("facebook.com")) {
          // A Facebook login page that contains a video extension still loads normally in the web
          // view.
          if (_url.contains("login.php")) {
            bReturn = false;
          } else {
            // the video address follows the "!"
            final String strVideoUrl = _url.substring(_url.indexOf("!") + 1, _url.length());
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(strVideoUrl), "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            _webView.getContext().startActivity(intent);
            _webView.stopLoading();
            _webView.clearView();
          }
        } else {
          final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.parse(_url), "video/*");
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          _webView.getContext().startActivity(intent);
          _webView.stopLoading();
          _webView.clearView();
        }

      } else if (_url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(_url));
        _webView.getContext().startActivity(intent);

      } else if (_url.startsWith("mailto:")) {

        // Recipients and CC are split on commas; missing parts become an empty array or empty
        // string, so no extra is ever null.
        MailTo mt = MailTo.parse(_url);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[0] : mt.getTo().split(","));
        i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[0] : mt.getCc().split(","));
        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
        i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
        _webView.getContext().startActivity(i);

      } else if (_url.startsWith("http://") || _url.startsWith("https://")) {

        // Plain web links load inside this WebView.
        bReturn = false;
      } else {
        // um unbekannte protokolle öffnen zu können, werden sie an eine app andere als den browser geschickt.
        // wenn keine gefunden, gibt es einen crash. abfangen
        _webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
      }
    } catch (final Exception e) {
      // Any failure, for example no app for the intent, ends with a toast and a false return, so
      // the WebView then tries to load the URL itself.
      e.printStackTrace();
      Logger.e(e.getMessage());
      Toast.makeText(_webView.getContext(), SlitteApp.getAppContext().getResources().getString(R.string.no_app_found_to_handle_this), Toast.LENGTH_LONG).show();
      bReturn = false;
    }

    return bReturn;
  }

  @Override
  public void onPageStarted(final WebView _webView, final String _url, final Bitmap favicon) {
    Logger.enter();

    Log.i("WebViewClient", "onPageStartet: " + _url);

    // Cache mode distinguishes normal loads from cache-only loads, which skip the placeholder here
    // and the reveal in onPageFinished.
    int _iCacheMode = _webView.getSettings().getCacheMode();

    Tab _tab = null;
    if (_webView.getTag() instanceof Tab) {
      _tab = (Tab) _webView.getTag();
      // The tab counts as not loaded until onPageFinished marks it loaded.
      _tab.setUrlLoaded(false);
    }

    if (Build.VERSION.SDK_INT >= 11 && m_ivImage != null && _tab != null && _iCacheMode == WebSettings.LOAD_DEFAULT) {

      // The "About" tab never gets the placeholder; its image is hidden instead.
      if (!_tab.getName().equalsIgnoreCase("About")) {

        if (m_htmlWebView != null) {
          m_htmlWebView.setVisibility(View.INVISIBLE);
        }
        _webView.setVisibility(View.INVISIBLE);
        m_ivImage.setVisibility(View.VISIBLE);
        m_ivImage.setImageResource(TabResourceManager.getInstance().getBackgroundIconResourceIdByIconName(
            _tab.getIcon()));
        m_ivImage.setColorFilter(m_activity.getResources().getColor(R.color.tabstrip_background),
            PorterDuff.Mode.SRC_ATOP);
      } else {
        m_ivImage.setVisibility(View.GONE);
      }
    }

    // For tabs whose browser is "extern", every starting URL opens in an external app and loading
    // stops here; super and the progress bar are skipped.
    if (_url != null && _tab != null && !TextUtils.isEmpty(_tab.getBrowser())
        && _tab.getBrowser().toLowerCase().equals("extern")) {
      _webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
      _webView.stopLoading();
      _webView.clearView();
    } else {
      super.onPageStarted(_webView, _url, favicon);

      // The progress bar shows unless a forced period from forceProgressbar is running.
      if (!m_bForceLoading) {
        if (m_pbLoading != null) {
          m_pbLoading.setVisibility(View.VISIBLE);
        }
      }
    }

  }

  @Override
  public void onReceivedError(final WebView _webView, final int errorCode, final String description,
      final String failingUrl) {
    Logger.enter();
    Log.i("WebViewClient", "onReceivedError: " + failingUrl + " message: " + description);
    if (m_htmlWebView != null) {
      m_htmlWebView.onRefreshComplete();
    }
    // The placeholder fades out over 500 ms and the web view fades in over 1500 ms, so the error
    // state is visible instead of the icon.
    if (Build.VERSION.SDK_INT >= 11 && m_ivImage != null) {
      final AlphaAnimation alphaImage = new AlphaAnimation(1.0f, 0.0f);
      alphaImage.setDuration(500);
      alphaImage.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
          m_ivImage.setVisibility(View.GONE);
        }
      });
      m_ivImage.startAnimation(alphaImage);

      _webView.setVisibility(View.VISIBLE);
      final AlphaAnimation alphaWeb = new AlphaAnimation(0.0f, 1.0f);
      alphaWeb.setDuration(1500);
      _webView.startAnimation(alphaWeb);

    }

    if (m_pbLoading != null) {
      m_pbLoading.setVisibility(View.GONE);
    }

    _webView.stopLoading();
    _webView.clearView();

    // The tab is marked as not loaded so a failed page does not count as loaded.
    if (_webView.getTag() instanceof Tab) {
      final Tab _tab = (Tab) _webView.getTag();
      _tab.setUrlLoaded(false);
    }

    // Example: the first three errors reload the failing URL as the counter drops 3, 2, 1, 0. The
    // fourth error replaces the body with nothing through JavaScript.
    if (m_iReloadTrys > 0) {
      _webView.loadUrl(failingUrl);
      m_iReloadTrys--;
    } else {
      _webView.loadUrl("javascript:document.body.innerHTML=\"\"");
    }
  }

  @Override
  public void onPageFinished(final WebView _webView, final String _url) {
    Logger.enter();

    Log.i("WebViewClient", "onPageFinished: " + _url);

    Tab _tab = null;
    if (_webView.getTag() instanceof Tab) {
      _tab = (Tab) _webView.getTag();
      // Marks the tab loaded; onPageStarted and onReceivedError reset this.
      _tab.setUrlLoaded(true);
    }

    int _iCacheMode = _webView.getSettings().getCacheMode();

    // Cache-only loads keep the current visibility; other loads reveal the web view.
    if (Build.VERSION.SDK_INT >= 11 && m_ivImage != null && _iCacheMode != WebSettings.LOAD_CACHE_ONLY) {

      _webView.setVisibility(View.VISIBLE);

      // The placeholder fades out in 250 ms while the page fades in over 500 ms; the "About" tab
      // never had a placeholder, so it is only made visible.
      if (_tab != null && !_tab.getName().equalsIgnoreCase("About")) {

        final AlphaAnimation alphaImage = new AlphaAnimation(1.0f, 0.0f);
        alphaImage.setDuration(250);
        alphaImage.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(final Animation animation) {
          }

          @Override
          public void onAnimationRepeat(final Animation animation) {
          }

          @Override
          public void onAnimationEnd(final Animation animation) {
            m_ivImage.setVisibility(View.GONE);
          }
        });
        m_ivImage.startAnimation(alphaImage);

        final AlphaAnimation alphaWeb = new AlphaAnimation(0.0f, 1.0f);
        alphaWeb.setDuration(500);
        _webView.startAnimation(alphaWeb);
      }
      if (m_htmlWebView != null) {
        m_htmlWebView.setVisibility(View.VISIBLE);
      }
    }

    // With a network connection, the full finish path runs. Without one, only the refresh
    // indicator and the progress bar are stopped.
    if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
      super.onPageFinished(_webView, _url);

      if (m_htmlWebView != null) {
        m_htmlWebView.onRefreshComplete();
      }

      if (m_pbLoading != null) {
        m_pbLoading.setVisibility(View.GONE);
      }

      _webView.requestFocus(View.FOCUS_DOWN);

      // Runs the finished URL through the routing again, so a URL matching one of its cases runs
      // that action here too. An ordinary http(s) page just returns false without effect.
      shouldOverrideUrlLoading(_webView, _url);

      if (m_htmlWebView != null) {
        // Calls the page's JavaScript through the web view helper, passing the names "onLoad" and
        // "onFocus".
        m_htmlWebView.invokeJSMethode("onLoad", "onFocus");
      }
    } else {
      Logger.w("No Network Connection");
      if (m_htmlWebView != null) {
        m_htmlWebView.onRefreshComplete();
      }

      if (m_pbLoading != null) {
        m_pbLoading.setVisibility(View.GONE);
      }
    }

    // Cache-only loads are reported to the HTML5WebView with their URL and view.
    if (_iCacheMode == WebSettings.LOAD_CACHE_ONLY) {
      m_htmlWebView.onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(_url, _webView));
    }

    // Only when the owning fragment is a URLFragement that asks for it, the page's
    // ChaynsDocumentReady function is called. It receives the tab's global information JSON
    // inlined as an object literal.
    if (m_htmlWebView != null && m_htmlWebView.getFragment() instanceof URLFragement
        && ((URLFragement) m_htmlWebView.getFragment()).isSendDocumentReady()) {

      final JSONObject _globalInformation = GlobalInformation.getGlobalInformation(_tab);
      final String _strGlobalInformation = _globalInformation.toString();
      m_htmlWebView.loadUrl("javascript:ChaynsDocumentReady(" + _strGlobalInformation + ")");

    }
  }

  /**
   * Shows the progress bar for a fixed time, for example 5 seconds gives a 5000 ms delay. A new
   * call stops the old timer, so only the latest duration counts.
   */
  public void forceProgressbar(final int _iSeconds) {
    Logger.enter();
    m_bForceLoading = true;
    // Views may only be touched on the UI thread; this runs there, as does the timer task's hide
    // step below.
    m_activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (m_pbLoading != null) {
          m_pbLoading.setVisibility(View.VISIBLE);
        }
      }
    });

    StaticMethods.stopTimer(m_Timer);

    m_Timer = new Timer("ForceLoading-Timer");
    m_Timer.schedule(new TimerTask() {

      @Override
      public void run() {
        // Clearing the flag lets later page starts show the progress bar again.
        m_bForceLoading = false;

        m_activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (m_pbLoading != null) {

              if (m_htmlWebView != null) {
                m_htmlWebView.onRefreshComplete();
              }

              if (m_pbLoading != null) {
                m_pbLoading.setVisibility(View.GONE);
              }
            }
          }
        });

        // The timer stops itself after its single run, so its thread does not linger.
        StaticMethods.stopTimer(m_Timer);
      }
    }, _iSeconds * 1000);
  }

  /**
   * This is where we clear the history of the WebView.
   */
  @Override
  public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
    Logger.enter();
    // After setToClearHistory, the next history update clears the list instead of recording and
    // resets the flag, so each call clears only once.
    if (!m_bToClearHistory) {
      super.doUpdateVisitedHistory(view, url, isReload);

    } else {
      m_bToClearHistory = false;
      view.clearHistory();
    }
  }

  public void setToClearHistory() {
    m_bToClearHistory = true;
  }

}
